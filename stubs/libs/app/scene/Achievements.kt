// Stand-in for the game-services achievements client (a sign-in service no registry serves), not
// the real client: it is always signed in and reports nothing anywhere.
package app.scene

/**
 * app is the application; unlock(index) reports achievement index as unlocked.
 */
class Achievements(@JvmField val app: Any) {
    fun unlock(index: Int) {}
}
