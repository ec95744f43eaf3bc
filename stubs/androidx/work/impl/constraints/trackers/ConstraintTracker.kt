// Stand-in for WorkManager's ConstraintTracker: it tracks a constraint's state for its listeners.
package androidx.work.impl.constraints.trackers

class ConstraintTracker<T>(var currentState: T) {
    fun interface Listener<T> {
        fun onConstraintChanged(newValue: T)
    }

    companion object {
        /** Each of [listeners] gets the tracker's current state. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun notifyListeners(listeners: List<*>, tracker: ConstraintTracker<*>) {
            listeners.forEach { (it as Listener<Any?>).onConstraintChanged(tracker.currentState) }
        }
    }
}
