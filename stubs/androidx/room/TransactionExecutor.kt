// Stand-in for Room's TransactionExecutor: it runs its queued tasks one after another on an executor.
package androidx.room

import java.util.ArrayDeque
import java.util.concurrent.Executor

class TransactionExecutor(private val executor: Executor) {
    val tasks = ArrayDeque<Runnable>()

    /** Starts the next queued task. */
    @Synchronized
    fun scheduleNext() {
        tasks.poll()?.let(executor::execute)
    }
}
