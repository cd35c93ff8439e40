/*
 * Extension properties and functions that give existing members the names the pages call. Each one
 * forwards straight to a single member and adds no logic or state of its own, so changing an
 * underlying member changes every caller of its forwarder.
 */
package app.game

import app.core.ResourceHelper
import app.scene.SceneHost
import app.task.AdConfig
import velravan.alexey.princess2.GameApplicationSDK16

/*
 * Names the UI pages use for members that are declared under other names: the button frames
 * (portrait = frameNormal, landscape = frameHighlight), the click action, sprite, renderer,
 * texture and application accessors, the ad config, the rates drawer (its theme index is the
 * drawer level, marked for redraw through enabled), and the menu's paint button that the results
 * page fades in as its "backdrop".
 */
var ToggleButton.portraitBounds: Button3DParams? get() = frameNormal; set(bounds) { frameNormal = bounds }
var ToggleButton.landscapeBounds: Button3DParams? get() = frameHighlight; set(bounds) { frameHighlight = bounds }
/**
 * Assigning null clears onPress; the getter returns whatever onPress holds at that moment.
 */
var ToggleButton.onClick: (() -> Any?)? get() = onPress; set(action) { onPress = action }
fun Sprite.setFrame(texture: GlTexture) = addTexture(texture)
fun Sprite.setTexture(texture: GlTexture, flipX: Boolean) = addFlippedTexture(texture, flipX)
fun Sprite.relayout() = updateMatrices()
fun Sprite.prepare() = register()
fun TexturedNode.applyColor(color: FloatArray) { this.color = color }
val GameRenderer.textures get() = uiFactory
val GameRenderer.scaleX get() = getScaleX()
/**
 * Returns the same value as the scaleX property; only the call form differs.
 */
fun GameRenderer.aspectRatio() = getScaleX()
fun ResourceHelper.textTexture(text: String) = obtainTextTexture(text)
fun ResourceHelper.getTextTexture(text: String, fontSize: Int) = obtainTextTexture(text, fontSize)
fun ResourceHelper.loadTexture(resId: Int) = obtainTexture(resId)
fun GlTexture.preload() = getForCurrentThread()
fun Model3D.allocate(count: Int) = generateRandomMesh(count)
val SceneHost.backdrop get() = backgroundLayer
val MenuIconButton.sprites get() = nodes
fun MenuIconButton.refresh() = flushNodes()
/**
 * Read on every access, so it returns whatever AppDispatchers.ioScope holds at that moment.
 */
val ioScope get() = AppDispatchers.ioScope
/**
 * The companion form takes the helper explicitly and forwards to that helper's obtainTexture.
 */
fun ResourceHelper.Companion.obtainTexture(helper: ResourceHelper, resId: Int) = helper.obtainTexture(resId)
val TimedRates.menuItem: MenuItem? get() = levelItem
val GameApplicationSDK16.logger get() = getLogger()
val GameApplicationSDK16.preferences get() = getPreferences()
val GameApplicationSDK16.config get() = getConfig()
val GameApplicationSDK16.executor get() = getExecutor()
val GameRenderer.gameState get() = getGameState()
val AdManager.config get() = adConfig
fun AdManager.isAdLoaded() = hasAvailableAd()
/**
 * Reads the interval from the application on every access, not from the config itself, so it
 * follows later changes to minAdIntervalMs.
 */
val AdConfig.minShowInterval get() = manager.app.minAdIntervalMs
val AdConfig.packageName get() = promoteName
val AdConfig.bitmap get() = promoteBitmap
fun GameApplicationSDK16.setWallpaper() = openWallpaperChooser()
var TimedRates.themeIndex get() = level; set(index) { level = index }
/**
 * Writing dirty writes enabled directly, so true and false pass through unchanged.
 */
var TimedRates.dirty get() = enabled; set(dirty) { enabled = dirty }
