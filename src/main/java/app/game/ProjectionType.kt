/*
 * Two projection kinds, Ortho and Persp, with no behaviour attached.
 */
package app.game

enum class ProjectionType { Ortho, Persp }
