// Stand-in for Room's serial executor: it runs its queued tasks one after another on an executor.
package androidx.room

import java.util.ArrayDeque
import java.util.concurrent.Executor

class J_2(private val executor: Executor) {
    val tasks = ArrayDeque<Runnable>()

    /** Starts the next queued task. */
    @Synchronized
    fun a() {
        tasks.poll()?.let(executor::execute)
    }
}
