package app.scene

/**
 * Stand-in for the game-services achievements client (a sign-in service no registry serves):
 * data is the application, unlock(index) reports achievement index as unlocked. Nothing in the
 * tree builds one, so DressUpScene.achievements stays null and the scene skips it.
 */
class Achievements(@JvmField val data: Any) {
    fun unlock(index: Int) {}
}
