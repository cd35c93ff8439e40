/*
 * Runs one startup step chosen by mode. Mode 0 restores the control type from preferences and 1
 * reads the locale and level values. Mode 2 sets the volume-key stream, 3 fetches the executor's
 * scene as a GameRenderer, and 4 builds the privacy and wallpaper items. Every other mode builds
 * the gravity toggle on the menu.
 */
package app.game

import android.media.AudioManager
import android.os.Build
import app.scene.GameRenderer
import app.scene.GravityToggleAction
import velravan.alexey.princess2.GameApplicationSDK16
import velravan.alexey.princess2.R

class StartupTask(val mode: Int, val app: GameApplicationSDK16)
: Runnable
{
    override fun run()
    {
        var app = this.app
        when (mode)
        {
            0 ->
            {
                var typeName : String? = null
                var type : ButtonType? = null
                try {
                    try {
                        // A null preference becomes the text "null" here; a ClassCastException
                        // leaves typeName null, and then no type is chosen.
                        typeName = "${app.preferences.getString("controlType")}"
                    }
                    catch (e: ClassCastException) {}

                    if (typeName != null) {
                        for (buttonType in ButtonType.values()) {
                            // Names match without regard to case, so a stored lower-case name
                            // still selects its constant.
                            if (typeName.equals(buttonType.name, true)) {
                                type = buttonType
                                break
                            }
                        }
                    }
                } catch (e: Throwable) { Logger.logThrowable(app.logger, e) }

                app.controlType = type ?: app.controlType
                return
            }
            1 ->
            {
                // From API 24 the configuration holds a locale list and its first entry is read;
                // older versions have only the single locale field.
                if (Build.VERSION.SDK_INT >= 24) {
                    val loc = app.resources.configuration.locales.get(0)
                    Logger.debug("Lang", loc.language)
                } else {
                    val loc = app.resources.configuration.locale
                    Logger.debug("Lang", loc.language)
                }


                // Logger.debug prints nothing, so mode 1 has no visible output.
                Logger.debug("inSampleBySize", "${app.speedLevel}")
                Logger.debug("inSampleByMemory", "${app.qualityLevel}")
                Logger.debug("defInSampleSize", "${app.detailLevel}")
            }
            2 ->
            {
                // The volume keys adjust music volume while the
                // activity is shown.
                app.activity?.volumeControlStream = AudioManager.STREAM_MUSIC
            }
            3 ->
            {
                app.getExecutor().getScene() as GameRenderer
            }
            4 ->
            {
                var policyButton = PrivacyPolicyButton(app.executor.gameState.settings)
                var wallpaperButton = SetWallpaperItem(app.executor.gameState.settings)
            }
            else ->
            {
                var gameScene = app.executor.gameState
                var gravityButton = ToggleButton(gameScene.menu, app.executor)
                // With spacingTiny 0.04 and spacingSmall 0.1, normalX is 1 - 0.04 * 3 / 2 = 0.94
                // and normalY is 0.05; the highlight frame uses spacingMedium and spacingLarge the
                // same way.
                var normalX = 1.0f - gameScene.spacingTiny * 3f / 2f
                var normalY = gameScene.spacingSmall / 2f
                var bounds = Button3DParams(normalX, normalY, gameScene.spacingTiny, gameScene.spacingSmall)
                gravityButton.frameNormal = bounds
                var highlightX = 1.0f - gameScene.spacingMedium * 3f / 2f
                var highlightY = gameScene.spacingLarge / 2f
                bounds = Button3DParams(highlightX, highlightY, gameScene.spacingMedium, gameScene.spacingLarge)
                gravityButton.frameHighlight = bounds

                var gravityOn = app.getExecutor().uiFactory.obtainTexture(R.drawable.gravity_on)

                var gravityOff = app.getExecutor().uiFactory.obtainTexture(R.drawable.gravity_off)
                // The action gets both textures, while the image node added below starts with
                // gravityOn.
                gravityButton.onPress = GravityToggleAction(app, gravityButton, gravityOff, gravityOn)
                gravityButton.register()
                var image = TexturedNode(gravityButton, gravityOn, true)
                gravityButton.nodes.add(image)
                return
            }
        }
    }


}
