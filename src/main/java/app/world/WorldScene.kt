/*
 * Aliases only: both names resolve to app.scene classes, with no behaviour added.
 */
package app.world

/** The 3D world scene and the GL-side renderer, as app.game.GameRenderer names them. */
typealias WorldScene = app.scene.GameRenderer
typealias WorldRenderer = app.scene.MainRenderer
