package app.particle

/** The particle life and update functions of the results page. */
typealias ParticleCurve = app.curve.EffectCurve
