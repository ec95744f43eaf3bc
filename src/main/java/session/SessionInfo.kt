package session

/** A session: its key, the handle of its queue, and what runs when it is activated. */
class SessionInfo(private val key: Any?, val handle: Handle?, val onActivate: Runnable) {
    /** Points at the session's [SessionQueue]. */
    class Handle(val owner: Any)

    fun key(): Any? = key
}
