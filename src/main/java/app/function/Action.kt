package app.function

/** A job handed around to be run later; its result, if any, is the caller's to read. */
typealias Action = () -> Any?
