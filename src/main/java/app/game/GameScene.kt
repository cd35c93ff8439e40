package app.game

import app.core.ResourceHelper
import app.game.dispatch.LambdaDispatcher
import app.scene.LevelScene
import app.scene.PaintScreen
import app.scene.SpriteRenderer2
import velravan.alexey.princess2.GameApplicationSDK16
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.min

/**
 * Builds every screen up front. Until navigation changes it, mainPage is both the current and the
 * last page.
 */
class GameScene(val renderer: GameRenderer, val app: GameApplicationSDK16) {
    init {
        ConcurrentLinkedQueue<() -> Unit>()
    }
    val spacingLarge = 0.2f
    val spacingSmall = 0.09f
    val spacingMedium = 0.12f
    val spacingTiny = 0.15f
    var mainPage: LoadingScreen = LoadingScreen(this).apply {
        loadingButton = LoadingButton(this)

    }
    var currentPage: Scene = mainPage
    var lastPage: Scene = mainPage
    val backgroundTexture: GlTexture
    val menu: app.scene.GameScreen
    val inputHandler: SettingsScreen
    val viewController: PlayingState
    val overlay: ExitHandler
    val hud: AskFeedbackScreen
    val audioPlayer: AdTransitionScreen
    val dialog: PaintScreen
    val shop: LevelScene
    var currentPanel: GameScreen? = null

    init {
        backgroundTexture = ResourceHelper.obtainPairTexture(renderer.uiFactory, 2131099832, 2131099833)
        val menu_ = app.scene.GameScreen(this).apply menuScope@{
            val regenButton = PulsingButton(this, renderer).apply {
                periodY = 500f
                periodX = 500f
                register()
                (nodes[0] as TexturedNode).texture = renderer.playIcon;
                (nodes[1] as TexturedNode).texture = renderer.pauseIcon;
                // The label texture is rendered at twice the renderer font size.
                addFlippedTexture(renderer.uiFactory.getTextTexture(renderer.app.getString(2131492979), (renderer.fontSize * 2).toInt()), true)

                println("interface3D.myRenderer.fontSize=" + renderer.fontSize)
                (nodes.first() as TexturedNode).maxScale = 0.8f
                owner = LambdaDispatcher(0x07, this@menuScope)
            }

            val inputButtonsSkin = MenuButton(this, renderer, 0x01)
            overlay=CarouselHost(this,renderer)

            // This throws ClassCastException unless the renderer is a SpriteRenderer2.
            val spriteRenderer=renderer as SpriteRenderer2
            val entriesSprite =NumberLabel(this@menuScope,renderer,spriteRenderer.primitiveRenderer)
            entriesSprite.rightAligned=true
            entriesSprite.onChange=TouchInput(0x02,entriesSprite,this@menuScope)
            val sprites=ArrayList<NumberLabel>().also{it.add(entriesSprite)}

        }
        menu = menu_
        inputHandler = SettingsScreen(this)
        viewController = PlayingState(this)

        // overlay, hud, audioPlayer and dialog are vals and must each be assigned exactly once in
        // this init.
        overlay = ExitHandler(this)
        hud = AskFeedbackScreen(this)
        audioPlayer = AdTransitionScreen(this)
        dialog = PaintScreen(this)

        run {
            // getMenu returns the menu as a Scene, so it is cast back here to reach
            // backgroundLayer.
            val menu = getMenu() as app.scene.GameScreen
            menu.backgroundLayer = MenuButton(menu, menu.host.renderer, 0)
        }
        // Keep the current level within the reached level index
        val rendererApp = renderer.app
        val maxLevel = min(Int.MAX_VALUE, app.getConfig().levelIndex)
        val config = rendererApp.getConfig()
        // Keeps currentLevel from exceeding levelIndex.
        config.currentLevel = min(config.levelIndex, maxLevel)
        // The level scene starts with no items. Its number label is registered in callbacks.
        shop = LevelScene(this).apply {
            initialItems = ArrayList()
            val lockTexture = renderer.uiFactory.obtainTexture(2131099757)
            val selectionTexture = renderer.uiFactory.obtainTexture(2131099756)
            val overlay = UiOverlay(this, renderer, selectionTexture)
            val locks = LevelButtonControl(this, renderer, lockTexture)
            val entriesSprite =NumberLabel(this@apply,renderer,(renderer as SpriteRenderer2).primitiveRenderer)
            entriesSprite.rightAligned=true
            entriesSprite.onChange=TouchInput(0x03,entriesSprite,this@apply)

            callbacks = ArrayList()
            callbacks.add(entriesSprite)
        }
    }


    fun getMenu() = (menu as Scene)
}
