package support

import analytics.EventTime
import player.CounterSet

/** An analytics callback, named by [tag], with its event time and counters. */
data class EventInvocation(val eventTime: EventTime, val counters: CounterSet, val tag: Int)
