package events

/** The tagged listener event is the analytics listener event. */
typealias TaggedListenerEvent = analytics.ListenerEvent
