/*
 * Property keys, also reachable through the alias NodeProperty for the same type.
 */
package app.game

/** Keys of the per-node properties in SceneNode. */
enum class PropertyKey { Program, ExtraTextures }

typealias NodeProperty = PropertyKey
