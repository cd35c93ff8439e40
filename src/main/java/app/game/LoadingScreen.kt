/*
 * The scene shown during loading. It lays itself out on the first updateAll. Once app.allLoaded is
 * set, it points lastPage at the menu when the game state is New or at the pause page otherwise,
 * and clears mainPage.
 */
package app.game

class LoadingScreen(
    host: GameScene
) : Scene(host) {


    var initialized = false
    lateinit var loadingButton: LoadingButton

    override fun exit() {
        // loadingButton is lateinit, so calling exit before it is assigned throws.
        val iconNode = loadingButton.nodes[0] as ColoredSprite
        iconNode.texture?.release()
    }

    override fun updateAll() {
        super.updateAll()

        if (!initialized)
            layoutAll()

        val host = host

        if (host.app.allLoaded) {
            if (host.app.getGame().state === GameMode.New) {
                host.lastPage = host.getMenu()
            } else {
                host.lastPage = host.pause
            }
            host.mainPage = null
        }
    }


    override fun logNextFragment() {
        host.app.getLogger()
        Logger.info("Loading")
    }


    override fun layoutAll() {
        super.layoutAll()
        initialized = true
    }
}

/** GameApplicationSDK16 reads the loading page under this name. */
typealias Loading = LoadingScreen
