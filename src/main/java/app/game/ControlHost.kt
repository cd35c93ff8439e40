package app.game

/** The settings page hosts the volume and control-mode widgets. */
typealias ControlHost = SettingsScreen
