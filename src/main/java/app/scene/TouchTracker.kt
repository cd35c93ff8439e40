package app.scene

/** The touch listener keeps the per-pointer touch histories that GestureDispatcher reads. */
typealias TouchTracker = TouchHandler
