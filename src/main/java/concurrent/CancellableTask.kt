package concurrent

import java.util.concurrent.FutureTask

/** A task that can be cancelled before or while it runs. */
class CancellableTask(action: Runnable) : FutureTask<Unit>(action, Unit)
