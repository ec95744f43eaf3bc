// Stand-in for androidx.lifecycle's ProcessLifecycleOwner: counts of started (c) and resumed (l)
// activities, whether a pause (m) and a stop (n) were sent, and the registry (p) it dispatches to.
package androidx.lifecycle

class J_2 : LifecycleOwner {
    @JvmField var c = 0
    @JvmField var l = 0
    @JvmField var m = true
    @JvmField var n = true
    @JvmField val p = Registry(this)

    override val lifecycle: Lifecycle get() = p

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
        fun e(event: Lifecycle.Event) {
            currentState = event.targetState
            observers.forEach { Lifecycling.lifecycleEventObserver(it).onStateChanged(owner, event) }
        }
    }
}
