package player

import analytics.EventCollector
import analytics.ListenerSet
import androidx.media3.common.Format
import media.MediaTimeline
import media.ReportedState
import source.MediaPeriodKey

/** The player: its playback state, and the analytics collector that reports on it. */
class PlayerEngine(val analytics: EventCollector) {
    var playbackInfo = PlaybackState(MediaTimeline(), MediaPeriodKey(Any()), 0L, 0L)
    val listeners = ListenerSet<PlayerListener>()
    var reportedState: ReportedState? = null
    var currentFormat: Format? = null
    var pendingOperationAcks = 0
    var pendingDiscontinuity = false
    var pendingDiscontinuityReason = 0
    var maskingIndex = -1
    var maskingPosition = 0L
    /** The sources in the playlist, one per child timeline. */
    val holders = ArrayList<SourceHolder>()
    val period = MediaTimeline.Period()
    var lastUpdate: InfoUpdate? = null

    /** What came with the last playback info update besides the state. */
    data class InfoUpdate(val timelineChangeReason: Int, val positionDiscontinuity: Boolean, val discontinuityReason: Int, val discontinuityPosition: Long, val oldMaskingIndex: Int)

    fun currentTimeline(): MediaTimeline = playbackInfo.timeline

    fun updatePlaybackInfo(state: PlaybackState, timelineChangeReason: Int, positionDiscontinuity: Boolean, discontinuityReason: Int, discontinuityPosition: Long, oldMaskingIndex: Int) {
        playbackInfo = state
        lastUpdate = InfoUpdate(timelineChangeReason, positionDiscontinuity, discontinuityReason, discontinuityPosition, oldMaskingIndex)
    }
}
