package activitysupport

/** Holds a runnable that is to run later, once. */
class DeferredRunnableHolder {
    var pendingRunnable: Runnable? = null
}
