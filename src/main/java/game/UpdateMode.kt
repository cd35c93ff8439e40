package game

/** The executor's rendered-texture code names app.game.UpdateMode from this package. */
typealias UpdateMode = app.game.UpdateMode
