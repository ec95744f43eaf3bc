package analytics

import source.MediaPeriodKey

/** When an analytics event happened, in elapsed real time, and the period it concerns. */
data class EventTime(val realtimeMs: Long, val periodId: MediaPeriodKey?)
