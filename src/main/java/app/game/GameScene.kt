/*
 * Builds every page of the interface once, at construction, and holds them together with the
 * page-switching state. The loading screen is built first and serves as both the shown page and
 * the requested page. Other code writes lastPage, or one of its alias properties, to request a
 * page, while currentPage holds the page shown now. Many properties are second names for the same
 * values or for the same renderer and application objects, so pages can read them under either
 * name.
 */
package app.game

import app.core.ResourceHelper
import app.game.dispatch.LambdaDispatcher
import app.scene.LevelScene
import app.scene.PaintScreen
import app.scene.MenuScreen
import app.scene.MainRenderer
import app.view.RefreshCallback
import velravan.alexey.princess2.GameApplicationSDK16
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.min

class GameScene(@JvmField val renderer: GameRenderer, @JvmField val app: GameApplicationSDK16) {
    init {
        ConcurrentLinkedQueue<() -> Unit>()
    }
    @JvmField
    val spacingLarge = 0.2f
    @JvmField
    val spacingSmall = 0.09f
    @JvmField
    val spacingMedium = 0.12f
    @JvmField
    val spacingTiny = 0.15f
    /** Other names of the values above and of the constructor's objects (set before the pages). */
    @JvmField
    val unitSize = spacingLarge
    /**
     * Button sizes reuse the spacing values: portrait is 0.15 by 0.09 and landscape is 0.12 by
     * 0.2.
     */
    @JvmField
    val buttonWidthPortrait = spacingTiny
    @JvmField
    val buttonHeightPortrait = spacingSmall
    @JvmField
    val buttonWidthLandscape = spacingMedium
    @JvmField
    val buttonHeightLandscape = spacingLarge
    @JvmField
    val context = renderer
    @JvmField
    val androidContext = app
    @JvmField
    val activityHolder = app
    @JvmField
    val activity = app
    @JvmField
    val controls = app
    @JvmField
    val ui = app
    /** Cleared by LoadingScreen once everything is loaded. */
    @JvmField
    var mainPage: LoadingScreen? = LoadingScreen(this).apply {
        // Inside apply, this is the LoadingScreen, so the button is built for the screen and not
        // for GameScene.
        loadingButton = LoadingButton(this)

    }
    @JvmField
    var currentPage: Scene = mainPage!!
    /** The page requested next; GameRenderer.onDrawFrame switches currentPage to it. */
    @JvmField
    var lastPage: Scene = mainPage!!
    @JvmField
    val backgroundTexture: GlTexture
    @JvmField
    val menu: app.scene.MenuScreen
    @JvmField
    val settings: SettingsScreen
    @JvmField
    val pause: PlayingState
    @JvmField
    val exitApp: ExitScreen
    @JvmField
    val askFeedback: AskFeedbackScreen
    @JvmField
    val adTransition: AdTransitionScreen
    @JvmField
    val dialog: PaintScreen
    @JvmField
    val play: LevelScene
    /** The results page, built by LevelScene on the first finished level and reused. */
    @JvmField
    var currentPanel: ResultsScreen? = null
    @JvmField
    val paintScreen: PaintScreen

    init {
        // Loaded from two resource ids as one paired texture.
        backgroundTexture = ResourceHelper.obtainPairTexture(renderer.uiFactory, 2131099832, 2131099833)
        // The menuScope label lets the nested button blocks pass the MenuScreen itself, where this
        // would otherwise be the button.
        val menuScreen = MenuScreen(this).apply menuScope@{
            val playButton = PulsingButton(this, renderer).apply {
                periodY = 500f
                periodX = 500f
                // The button is registered before its nodes are changed. The casts below throw
                // ClassCastException if its first two nodes are not TexturedNode.
                register()
                (nodes[0] as TexturedNode).texture = renderer.playIcon;
                (nodes[1] as TexturedNode).texture = renderer.pauseIcon;
                // Adds a text label rendered at twice the renderer font size.
                addFlippedTexture(renderer.uiFactory.getTextTexture(renderer.app.getString(2131492979), (renderer.fontSize * 2).toInt()), true)

                println("interface3D.myRenderer.fontSize=" + renderer.fontSize)
                (nodes.first() as TexturedNode).maxScale = 0.8f
                // The button's owner is a LambdaDispatcher built with code 0x07 and the menu
                // screen.
                owner = LambdaDispatcher(0x07, this@menuScope)
            }

            val settingsButton = MenuIconButton(this, renderer, 0x01)
            // carousel is a property of the MenuScreen, set through the apply receiver.
            carousel=CarouselHost(this,renderer)

            // This throws ClassCastException unless the renderer is a MainRenderer.
            val mainRenderer=renderer as MainRenderer
            val entriesSprite =NumberLabel(this@menuScope,renderer,mainRenderer.primitiveRenderer)
            entriesSprite.rightAligned=true
            // onChange is a RefreshCallback holding code 0x02, the label and the menu screen.
            entriesSprite.onChange=RefreshCallback(0x02,entriesSprite,this@menuScope)
            val sprites=ArrayList<NumberLabel>().also{it.add(entriesSprite)}

        }
        menu = menuScreen
        // The remaining pages are built after menu is assigned, and each one receives this
        // GameScene.
        settings = SettingsScreen(this)
        pause = PlayingState(this)

        // exitApp, askFeedback, adTransition and dialog are vals and must each be assigned exactly once in
        // this init.
        exitApp = ExitScreen(this)
        askFeedback = AskFeedbackScreen(this)
        adTransition = AdTransitionScreen(this)
        dialog = PaintScreen(this)
        // paintScreen and dialog refer to the same PaintScreen instance.
        paintScreen = dialog

        run {
            val menu = getMenu() as app.scene.MenuScreen
            // The menu's background layer is a MenuIconButton with code 0, reached through getMenu
            // and cast back to MenuScreen.
            menu.backgroundLayer = MenuIconButton(menu, menu.host.renderer, 0)
        }
        // Keep the current level within the reached level index
        val rendererApp = renderer.app
        val maxLevel = min(Int.MAX_VALUE, app.getConfig().levelIndex)
        val config = rendererApp.getConfig()
        // For example, with levelIndex 5 a saved currentLevel of 8 becomes 5, while a saved 3
        // stays 3.
        config.currentLevel = min(config.currentLevel, maxLevel)
        // The level page starts with no items and gets an overlay, lock buttons and a
        // right-aligned count label whose callback code is 0x03.
        play = LevelScene(this).apply {
            initialItems = ArrayList()
            val lockTexture = renderer.uiFactory.obtainTexture(2131099757)
            val selectionTexture = renderer.uiFactory.obtainTexture(2131099756)
            val overlay = UiOverlay(this, renderer, selectionTexture)
            val locks = LevelButtonControl(this, renderer, lockTexture)
            val entriesSprite =NumberLabel(this@apply,renderer,(renderer as MainRenderer).primitiveRenderer)
            entriesSprite.rightAligned=true
            entriesSprite.onChange=RefreshCallback(0x03,entriesSprite,this@apply)

            callbacks = ArrayList<NumberLabel>().also { it.add(entriesSprite) }
        }
    }


    /**
     * Upcasts menu to Scene; the background setup above casts it back to MenuScreen.
     */
    fun getMenu() = (menu as Scene)

    /** Other names of the pages and values above, as the pages and sprites read them. */
    constructor(renderer: GameRenderer) : this(renderer, renderer.app)
    val homeScreen get() = menu
    val ramka0 get() = backgroundTexture
    fun screen() = menu
    /**
     * These three properties are plain aliases of lastPage for both reads and writes.
     */
    var nextScreen: Scene get() = lastPage; set(page) { lastPage = page }
    var activeMenu: Scene get() = lastPage; set(page) { lastPage = page }
    var pendingAction: Scene get() = lastPage; set(page) { lastPage = page }
    /** Reads the page shown now; a write requests the next page, as lastPage does. */
    var currentScreen: Scene get() = currentPage; set(page) { lastPage = page }
    /**
     * Unlike currentScreen, a write here replaces the shown page at once instead of requesting it.
     */
    var visiblePage: Scene get() = currentPage; set(page) { currentPage = page }
}

/**
 * Both names denote GameScene itself.
 */
typealias GameSettings = GameScene
typealias SceneAppConfig = GameScene
