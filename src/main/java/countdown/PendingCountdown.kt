package countdown

/** Counts ticks down from [remaining] and completes when it reaches zero. */
class PendingCountdown(var remaining: Int) {
    val lock = Any()
    var cancelled = false
    var failure: Throwable? = null
    var completed = false

    fun complete() {
        completed = true
    }
}
