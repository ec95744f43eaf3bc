// Stand-in for androidx.lifecycle's ProcessLifecycleOwner: counts of started and resumed
// activities, whether a pause and a stop were sent, and the registry it dispatches to.
package androidx.lifecycle

class ProcessLifecycleOwner : LifecycleOwner {
    @JvmField var startedCounter = 0
    @JvmField var resumedCounter = 0
    @JvmField var pauseSent = true
    @JvmField var stopSent = true
    @JvmField val registry = Registry(this)

    override val lifecycle: Lifecycle get() = registry

    /** Keeps the observers and the state, and hands each event to the observers. */
    class Registry(private val owner: LifecycleOwner) : Lifecycle() {
        private val observers = ArrayList<LifecycleObserver>()
        override var currentState = State.INITIALIZED

        override fun addObserver(observer: LifecycleObserver) {
            observers.add(observer)
        }

        override fun removeObserver(observer: LifecycleObserver) {
            observers.remove(observer)
        }

        /** Moves to the event's state and dispatches the event. */
        fun handleLifecycleEvent(event: Lifecycle.Event) {
            currentState = event.targetState
            observers.forEach { Lifecycling.lifecycleEventObserver(it).onStateChanged(owner, event) }
        }
    }
}
