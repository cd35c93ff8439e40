package app.scene

/** The page behind the results page: the menu, whose paint button is faded in as its backdrop. */
typealias SceneHost = MenuScreen
