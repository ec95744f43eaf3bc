package session

/** A client of one session at a time; [onChanged] runs when its session changes. */
class SessionClient(val onChanged: Runnable) {
    var session: SessionInfo? = null
}
