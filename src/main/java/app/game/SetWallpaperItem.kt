/*
 * A settings widget labelled from a string resource; onInit logs a debug click event and asks the
 * game activity to set the wallpaper.
 */
package app.game

import velravan.alexey.princess2.R

class SetWallpaperItem(val owner: SettingsScreen) : Widget(
    owner, owner.game.renderer, owner.game.renderer.uiFactory.obtainTextTexture(
        owner.game.renderer.app.getString(R.string.settings_wallpaper)
    )
) {

    override fun onInit() {
        val game = owner.game
        game.activity.getLogger()
        Logger.debug("Button_click", "SetWallpaperButton")
        game.activity.setWallpaper()
    }
}
