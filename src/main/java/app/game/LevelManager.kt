package app.game

/** The menu's rates drawer (TimedRates) owns the login field and the keyboard. */
typealias LevelManager = TimedRates
