package session

/** Tracks clients waiting for a session and those with an active one, and sessions by key. */
class SessionManager {
    val pendingClients = HashSet<SessionClient>()
    val activeClients = HashSet<SessionClient>()
    val sessionsByKey = HashMap<Any?, SessionInfo>()

    /** Tells [client] its session changed. */
    fun refresh(client: SessionClient) {
        client.onChanged.run()
    }
}
