package render

/** Counts the renders still pending. */
class PendingCounter(var pendingCount: Int = 0)
