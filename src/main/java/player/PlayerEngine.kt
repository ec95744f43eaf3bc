package player

import analytics.EventCollector
import media.MediaTimeline
import source.MediaPeriodKey

/** The player: its playback state, and the analytics collector that reports on it. */
class PlayerEngine(val analytics: EventCollector) {
    var playbackInfo = PlaybackState(MediaTimeline(), MediaPeriodKey(Any()), 0L, 0L)

    fun currentTimeline(): MediaTimeline = playbackInfo.timeline
}
