package listeners

/** What a touched sprite hands its touch data to. */
typealias FloatsListener = (Any?) -> Any?
