// Stand-in for WorkManager's Processor: it keeps the running worker of each work id, starting and
// stopping them by token.
package androidx.work.impl

import androidx.work.WorkerParameters

import work.WorkId

class Processor {
    val running = HashMap<WorkId, WorkerWrapper>()

    /** Starts the work of [token] unless it is already running. */
    fun startWork(token: StartStopToken, runtimeExtras: WorkerParameters.RuntimeExtras?): Boolean {
        if (token.id in running) return false
        running[token.id] = WorkerWrapper(token.id, runtimeExtras)
        return true
    }

    fun stopWork(token: StartStopToken): Boolean = running.remove(token.id) != null

    companion object {
        /** The worker of [id] has finished: it no longer runs. */
        @JvmStatic
        fun removeFinishedWorker(processor: Processor?, id: WorkId?, workerWrapper: WorkerWrapper?) {
            processor!!.running.remove(id, workerWrapper)
        }
    }
}
