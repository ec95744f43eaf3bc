// Stand-in for WorkManager's ListenableFuture helpers: the cancellation of a task.
package androidx.work

import concurrent.CancellableTask

object ListenableFutureKt {
    @JvmStatic
    fun cancel(task: CancellableTask) {
        task.cancel(false)
    }
}
