package tracking

import com.google.common.collect.ImmutableList
import media.MediaTimeline
import player.PlayerEngine
import source.MediaPeriodKey

/** Follows the queue of media periods and which of them is playing, being read and current. */
class PeriodTracker {
    var queue: ImmutableList<*> = ImmutableList.copyOf(emptyList<MediaPeriodKey>())
    var playingId: MediaPeriodKey? = null
    var readingPeriodId: MediaPeriodKey? = null
    var currentId: MediaPeriodKey? = null
    var timeline: MediaTimeline? = null

    /** Takes the player's timeline as the one the tracked periods belong to. */
    fun update(timeline: MediaTimeline) {
        this.timeline = timeline
    }

    companion object {
        /**
         * The period the player is in: the queued period equal to the player's current period (its
         * uid and ad group), else the playing one.
         */
        fun resolveCurrent(player: PlayerEngine, queue: ImmutableList<*>?, playingId: MediaPeriodKey?, timeline: MediaTimeline?): MediaPeriodKey? =
            queue?.firstOrNull { it == player.playbackInfo.periodId } as MediaPeriodKey? ?: playingId
    }
}
