package app.ui

/**
 * A scene renderer with the node it places itself every frame.
 */
class PointerHolder(@JvmField val renderer: Any, @JvmField val node: Any)
