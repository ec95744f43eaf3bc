package session

/** The tasks of a session, run in order while no operation is active. */
class SessionQueue {
    val pendingTasks = ArrayList<Any?>()
    var activeOperation: Any? = null

    fun isBusy(): Boolean = activeOperation != null || pendingTasks.isNotEmpty()
}
