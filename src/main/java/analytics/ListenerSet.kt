package analytics

import java.util.concurrent.CopyOnWriteArrayList

/** Listeners that get each event sent, until the set is released. */
class ListenerSet<T> {
    fun interface Event<T> {
        fun invoke(listener: T)
    }

    private val listeners = CopyOnWriteArrayList<T>()
    private var released = false

    fun add(listener: T) {
        if (!released) listeners.add(listener)
    }

    fun send(eventId: Int, event: Event<T>) {
        if (!released) listeners.forEach(event::invoke)
    }

    /** Drops every listener; nothing sent afterwards reaches anyone. */
    fun release() {
        released = true
        listeners.clear()
    }
}
