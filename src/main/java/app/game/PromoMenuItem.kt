/*
 * A tile on the exit screen whose textures, tap action and placement are all chosen by viewType.
 * The constructor builds the textures, and for type 1, type 4 and the default branch it also adds
 * the tile to owner.items. onInit handles a tap: type 0 finishes the host activity, type 1 only
 * sets lastPage to the menu, and type 4 opens the promoted app's store page. updateMatrices places
 * each type in screen fractions, many relative to owner.resumeAction and owner.pauseAction, and
 * skips layout while resumeAction has no nodes.
 */
package app.game

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import app.callbacks.StatelessCallback
import app.core.ResourceHelper
import velravan.alexey.princess2.R

/**
 * Types 1 to 5 have their own branches in init and updateMatrices. Type 0 has no branch in init
 * and gets the exit button from else, while in updateMatrices the else branch covers type 5 and
 * any other value and lays out the ad image.
 */
class PromoMenuItem(val owner: ExitScreen, private val viewType: Int) :
    LayoutTile(owner, owner.scene.renderer) {

    init {
        // Type 0 and any unlisted value fall to else, which builds the button labelled
        // R.string.exit.
        when (viewType) {
            1 -> {
                val ctx = owner.scene
                val renderer = ctx.renderer
                // Only type 1, type 4 and the default branch add themselves to owner.items.
                owner.items.add(this)
                addTexture(renderer.playIcon)
                this.nodes[0].setColor(renderer.highlightColor)
                addTexture(renderer.pauseIcon)
                val manager = renderer.uiFactory
                val label = renderer.app.getString(R.string.action_resume)
                // The label is rendered at twice the renderer's font size and becomes the last
                // node, which is why nodes.last() is read next.
                addFlippedTexture(
                    ResourceHelper.obtainTextTexture(
                        manager, label, renderer.fontSize * 2, 60
                    ), true
                )
                val labelNode = nodes.last()
                // Caps the label's scale at 0.8; the exit label below is capped at 0.7.
                labelNode.maxScale = 0.8f
                val color =
                    floatArrayOf(0f, 1.0f, 0.0f, 0.7f)
                val iconNode = nodes[0]
                iconNode.color = color
                this.listener = ActionCallback(1, this, color)
            }

            2 -> {
                val renderer = owner.scene.renderer
                val manager = renderer.uiFactory
                val label = renderer.app.getString(R.string.vk_ad_title)
                // The caption text is requested with a size argument of 0, unlike the buttons,
                // which use fontSize * 2.
                addFlippedTexture(
                    ResourceHelper.obtainTextTexture(manager, label, 0, 58),
                    true
                )
            }

            3 -> {
                val renderer = owner.scene.renderer
                val manager = renderer.uiFactory
                val label = renderer.app.getString(R.string.vk_rate_title)
                addFlippedTexture(
                    ResourceHelper.obtainTextTexture(manager, label, 0, 62),
                    true
                )
                this.listener = StatelessCallback(1)
            }

            4 -> {
                // The frame draws only ramka0; updateMatrices stretches it around the resume and
                // pause tiles.
                addTexture(owner.scene.ramka0)
                owner.items.add(this)
            }

            // Type 5 starts with no nodes; updateMatrices adds the ad bitmap texture once the ad
            // config has one.
            5 -> {
            }

            else -> {
                val ctx = owner.scene
                val renderer = ctx.renderer
                owner.items.add(this)
                addTexture(renderer.playIcon)
                this.nodes[0].setColor(renderer.highlightColor)
                addTexture(renderer.pauseIcon)
                val manager = renderer.uiFactory
                val label = renderer.app.getString(R.string.exit)
                addFlippedTexture(
                    ResourceHelper.obtainTextTexture(
                        manager, label, renderer.fontSize * 2, 60
                    ), true
                )
                val labelNode = nodes.last()
                labelNode.maxScale = 0.7f
            }
        }
    }

    /**
     * Handles a tap by viewType; types 2, 3, 5 and any unlisted value do nothing here.
     */
    override fun onInit() {
        when (viewType) {
            0 -> {
                val ctx = owner
                ctx.scene.lastPage = ctx.scene.menu
                val host = ctx.scene.app.activity
                // With no activity attached, only lastPage changes and the app keeps running.
                if (host != null) {
                    host.myApplication.logger
                    AppLog.info("MainActivity closeApp()")
                    host.finish()
                }
            }

            1 -> {
                val ctx = owner
                // Resume only switches the last page back to the menu; nothing is closed.
                ctx.scene.lastPage = ctx.scene.menu
            }

            2, 3 -> {
            }

            4 -> {
                val ctx = owner
                // Matches updateMatrices, which lays this frame out only while resumeAction has
                // nodes, so an unlaid-out frame ignores taps.
                if (ctx.resumeAction.nodes.isEmpty()) {
                    return
                }
                val gameScene = ctx.scene
                // ignore repeated clicks within two seconds
                if (System.currentTimeMillis() - ctx.startTime < 2000) {
                    return
                }
                try {
                    // The timestamp is stored before any launch attempt, so a failed attempt also
                    // starts the window. A tap at t=10000 ms blocks taps until t=12000, when the
                    // difference is no longer below 2000.
                    ctx.startTime = System.currentTimeMillis()
                    val appContext = gameScene.renderer.app
                    val gameApp = gameScene.app
                    appContext.logger
                    AppLog.debug(
                        "ExitApp",
                        "My Ad click. " + (gameApp.getAdManager()?.adConfig
                            ?.packageName)
                    )
                    val target =
                        gameApp.getAdManager()?.adConfig?.packageName ?: return
                    val marketIntent = Intent(
                        Intent.ACTION_VIEW, Uri.parse("market://details?id=$target")
                    )
                    val result = appContext.packageManager.queryIntentActivities(marketIntent, 0)
                    // prefer the Play Store app, otherwise open the store page in a browser
                    val marketApp = result.firstOrNull {
                        it.activityInfo.applicationInfo.packageName == "com.android.vending"
                    }
                    if (marketApp == null) {
                        val browserIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$target")
                        )
                        // Android requires NEW_TASK when startActivity is called from a
                        // non-Activity Context.
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        appContext.startActivity(browserIntent)
                        return
                    }
                    val activityInfo = marketApp.activityInfo
                    val component = ComponentName(
                        activityInfo.applicationInfo.packageName,
                        activityInfo.name
                    )
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // Setting the component pins the intent to the Play Store activity found
                    // above, so the system does not offer other market handlers.
                    marketIntent.component = component
                    appContext.startActivity(marketIntent)
                } catch (t: Throwable) {
                    // Any failure, such as ActivityNotFoundException from startActivity, is logged
                    // and swallowed.
                    AppLog.logThrowable(gameScene.renderer.app.logger, t)
                }
            }
        }
    }

    /**
     * Caption types 2 and 3 flush the resume tile first, then themselves, and do neither while
     * resumeAction has no nodes; all other types flush normally.
     */
    override fun flushNodes() {
        when (viewType) {
            2, 3 -> {
                val ctx = owner
                if (!ctx.resumeAction.nodes.isEmpty()) {
                    ctx.resumeAction.flushNodes()
                    super.flushNodes()
                }
            }

            else -> super.flushNodes()
        }
    }

    /**
     * Sizes and positions are screen fractions. renderer.scaleX above 1.0 means width exceeds
     * height (for 1920×1080, 1920 / 1500 = 1.28), which selects the small square layout; otherwise
     * a wide, flat one is used.
     */
    override fun updateMatrices() {
        when (viewType) {
            0 -> {
                val ctx = owner
                if (ctx.scene.renderer.scaleX > 1.0f) {
                    scaleX = 0.2f
                    scaleY = 0.2f
                    // Exit and resume share a row: posX is 0.5 minus or plus half the width, so
                    // with scaleX 0.2 the exit tile gets 0.4 and the resume tile gets 0.6.
                    posX = 0.5f - scaleX / 2f
                    posY = 0.85f
                } else {
                    scaleX = 0.5f
                    scaleY = 0.1f
                    posX = 0.5f - scaleX / 2f
                    posY = 0.7f
                }
                if (ctx.resumeAction.nodes.isEmpty()) {
                    // Without resume content, the button drops to posY 0.5.
                    posY = 0.5f
                }
                super.updateMatrices()
            }

            1 -> {
                val ctx = owner
                if (ctx.scene.renderer.scaleX > 1.0f) {
                    scaleX = 0.2f
                    scaleY = 0.2f
                    posX = 0.5f + scaleX / 2f
                    posY = 0.85f
                } else {
                    scaleX = 0.5f
                    scaleY = 0.1f
                    posX = 0.5f + scaleX / 2f
                    posY = 0.7f
                }
                if (ctx.resumeAction.nodes.isEmpty()) {
                    // Same fallback as the exit tile, so both buttons keep a common row.
                    posY = 0.5f
                }
                super.updateMatrices()
            }

            2 -> {
                val ctx = owner
                if (!ctx.resumeAction.nodes.isEmpty()) {
                    // The caption follows the resume tile. A resume tile at posX 0.6, posY 0.85
                    // and scale 0.2 gives posX 0.54, posY 0.93 and scale 0.04.
                    posX = ctx.resumeAction.posX - ctx.resumeAction.scaleX * 0.3f
                    posY = ctx.resumeAction.posY + ctx.resumeAction.scaleY * 0.4f
                    scaleX = ctx.resumeAction.scaleX * 0.2f
                    scaleY = ctx.resumeAction.scaleY * 0.2f
                    super.updateMatrices()
                }
            }

            3 -> {
                val ctx = owner
                if (!ctx.resumeAction.nodes.isEmpty()) {
                    // A fixed placement in wide and tall layouts that ignores the resume tile's
                    // position; resume content only gates whether the tile is laid out.
                    if (ctx.scene.renderer.scaleX > 1.0f) {
                        posX = 0.5f
                        posY = 0.2f
                        scaleX = 0.25f
                        scaleY = 0.1f
                    } else {
                        posX = 0.5f
                        posY = 0.3f
                        scaleX = 0.4f
                        scaleY = 0.05f
                    }
                    super.updateMatrices()
                }
            }

            4 -> {
                val ctx = owner
                if (!ctx.resumeAction.nodes.isEmpty()) {
                    // The frame is 1.2 times the resume tile's width. If pause and resume both sit
                    // at posY 0.85 with scaleY 0.2, then offsetY is 0.75, the top is 0.85 + 0.12 =
                    // 0.97, scaleY becomes 0.22 and posY becomes 0.11 + 0.75 = 0.86.
                    scaleX = ctx.resumeAction.scaleX * 1.2f
                    val offsetY =
                        ctx.pauseAction.posY - ctx.pauseAction.scaleY * 0.5f
                    scaleY =
                        ctx.resumeAction.posY + ctx.resumeAction.scaleY * 0.6f - offsetY
                    posX = 0.5f
                    posY = scaleY / 2f + offsetY
                    super.updateMatrices()
                }
            }

            else -> {
                val ctx = owner
                val sceneRef = ctx.scene
                // Lays out the ad image only when the ad config has both a package name and a
                // bitmap; with a config missing either one, each layout pass just logs both
                // values.
                val adConfig = sceneRef.app.getAdManager()?.adConfig
                if (adConfig != null) {
                    if (adConfig.packageName != null && adConfig.bitmap != null) {
                        // The texture is built once, on the first pass that finds a bitmap. It is
                        // stored in uiFactory.textureCache under its toString() key, and then
                        // owner.refresh() is called.
                        if (nodes.isEmpty()) {
                            val adBitmap = sceneRef.app.getAdManager()?.adConfig?.bitmap
                            if (adBitmap != null) {
                                val texture = BitmapTexture(
                                    sceneRef.renderer.uiFactory,
                                    adBitmap
                                )
                                sceneRef.renderer.uiFactory.textureCache[texture.toString()] =
                                    texture
                                this.addFlippedTexture(texture, true)
                                ctx.refresh()
                            }
                        }
                        // Wide screens get a 0.3 × 0.4 image at the centre height; tall ones get
                        // 0.5 × 0.25, slightly higher at 0.47.
                        if (sceneRef.renderer.scaleX > 1.0f) {
                            posX = 0.5f
                            posY = 0.5f
                            scaleX = 0.3f
                            scaleY = 0.4f
                        } else {
                            posX = 0.5f
                            posY = 0.47f
                            scaleX = 0.5f
                            scaleY = 0.25f
                        }
                        super.updateMatrices()
                    } else {
                        adConfig.manager.app.logger
                        AppLog.print(
                            "AD_Control",
                            "appToPromoute=${adConfig.packageName}   image=${adConfig.bitmap}"
                        )
                    }
                }
            }
        }
    }

    private fun clearSelection() {}

    private fun resetAnimation() {}

    private fun releaseResources() {}
}
