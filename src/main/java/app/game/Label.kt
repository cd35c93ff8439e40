/*
 * Settings-screen sprite whose content and placement depend on kind. Kinds 1 and 2 are frames,
 * kind 3 shows the app version in yellow, and every other kind shows the R.string.happy text and
 * calls register(). updateMatrices places frames by orientation, judged by renderer.scaleX > 1,
 * and places the text kinds relative to owner.volumeBar; pressing a kind 0 label calls
 * owner.onResize().
 */
package app.game

import velravan.alexey.princess2.R
import app.core.ResourceHelper

class Label(val owner: SettingsScreen, val kind: Int) : Sprite(owner, owner.host.renderer) {
    init {
        when (kind) {
            // Kind 1 reuses the host's ramka0 texture, while kind 2 obtains its own frame texture.
            1 -> addTexture(owner.host.ramka0)
            2 -> addTexture(ResourceHelper.obtainTexture(owner.host.renderer.uiFactory, R.drawable.ramka, 0, 0, 0, 0, 62))

            3 -> {
                var versionString: String

                val renderer = owner.host.renderer
                val activity = renderer.app

                // If the package info lookup throws, the label shows an empty string.
                try {
                    versionString = activity.getString(R.string.version) + ":  " +
                            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
                } catch (e: Throwable) {
                    e.printStackTrace()
                    versionString = ""
                }

                addFlippedTexture(ResourceHelper.obtainTextTexture(renderer.uiFactory, versionString, 0, 62), true)
                val node = nodes.last() as TexturedNode
                // RGBA colour: opaque yellow.
                node.color = floatArrayOf(1.0f, 1.0f, 0.0f, 1.0f)
            }

            else -> {

                val app=owner.host
                val renderer = app.renderer

                // Only kinds other than 1, 2 and 3 call register().
                register()

                val back = renderer.app.getString(R.string.happy)
                addFlippedTexture(ResourceHelper.obtainTextTexture(renderer.uiFactory, back, renderer.fontSize * 2, 60), true)
                (nodes.last() as TexturedNode).scaleFactor = 0.8f
            }
        }
    }

    override fun onInit() {
        // Only kind 0 reacts to a press.
        if (kind == 0) {
            owner.onResize()
        }
    }

    override fun updateMatrices() {

        when(kind) {
            // Kind 0 sits above the volume bar at posY + 0.42 of its height; e.g. a bar at 0.5
            // with height 0.2 puts the label at 0.584. Both orientations use the same values.
            0 -> {
                val settings =owner
                if (settings.host.renderer.scaleX > 1f) {
                    val volumeBar = settings.volumeBar
                    scaleX = volumeBar.scaleX * 0.5f
                    scaleY = volumeBar.scaleY * 0.15f
                    posX = 0.5f
                    posY = volumeBar.scaleY * 0.42f + volumeBar.posY
                } else {
                    val volumeBar = settings.volumeBar
                    scaleX = volumeBar.scaleX * 0.5f
                    scaleY = volumeBar.scaleY * 0.15f
                    posX = 0.5f
                    posY = volumeBar.scaleY * 0.42f + volumeBar.posY
                }
                super.updateMatrices()
                return
            }

            1 ->{
                // Landscape uses a tall half-width frame centred on screen; portrait a full-width
                // frame at 0.4.
                if (owner.host.renderer.scaleX > 1f) {
                    posX = 0.5f
                    posY = 0.5f
                    scaleX = 0.5f
                    scaleY = 1.0f
                } else {
                    posX = 0.5f
                    posY = 0.4f
                    scaleX = 1.0f
                    scaleY = 0.5f
                }
                super.updateMatrices()
                return
            }

            2 -> {
                if (owner.host.renderer.scaleX > 1f) {
                    posX = 0.5f
                    posY = 0.5f
                    scaleX = 0.45f
                    scaleY = 0.7f
                } else {
                    posX = 0.5f
                    posY = 0.4f
                    scaleX = 0.9f
                    scaleY = 0.35f
                }
                super.updateMatrices()
                return
            }
        }

        // Reached for every kind except 0, 1 and 2, including the version label of kind 3.
        val owner: SettingsScreen = this.owner

        if (owner.host.renderer.scaleX > 1f) {
            scaleX = 0.25f
            scaleY = 0.1f
            posX = 0.5f
            posY = 0.1f * 0.7f
        } else {
            // In portrait the label's bottom edge lines up with the volume bar's bottom edge; e.g.
            // bar at 0.5 with height 0.2 gives 0.5 - 0.1 + 0.035 = 0.435.
            scaleX = 0.5f
            scaleY = 0.07f
            posX = 0.5f

            val volumeBar = owner.volumeBar

            posY = volumeBar.posY - volumeBar.scaleY / 2.0f + 0.07f / 2.0f}

        super.updateMatrices()
    }
}
