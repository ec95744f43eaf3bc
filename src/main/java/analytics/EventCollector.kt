package analytics

import android.os.SystemClock

import player.PlayerEngine
import source.MediaPeriodKey
import tracking.PeriodTracker

/** Collects the player's events and hands each to the analytics listeners with its event time. */
class EventCollector {
    var player: PlayerEngine? = null
    val periodTracker = PeriodTracker()
    val listeners = ListenerSet<AnalyticsListener>()

    fun eventTimeFor(periodId: MediaPeriodKey?): EventTime = EventTime(SystemClock.elapsedRealtime(), periodId)

    fun currentEventTime(): EventTime = eventTimeFor(periodTracker.currentId)

    fun readingEventTime(): EventTime = eventTimeFor(periodTracker.readingPeriodId)

    fun sendEvent(eventTime: EventTime, eventId: Int, event: Any) {
        listeners.send(eventId) { it.onEvent(eventTime, eventId, event) }
    }
}
