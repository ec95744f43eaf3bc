package player

import media.MediaTimeline
import source.MediaPeriodKey

/** What is playing: the timeline, the period, its position and the position asked for, in ms. */
data class PlaybackState(
    val timeline: MediaTimeline,
    val periodId: MediaPeriodKey,
    val position: Long,
    val requestedPosition: Long
)
