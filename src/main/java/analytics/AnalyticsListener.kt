package analytics

/** Gets each analytics event with its time and id. */
fun interface AnalyticsListener {
    fun onEvent(eventTime: EventTime, eventId: Int, event: Any)
}
