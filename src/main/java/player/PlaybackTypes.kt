package player

import media.MediaTimeline

/** Decoder counters, carried by event 1020. */
class CounterSet

/** How a new format was taken; not kept. */
class FormatDetails

/** The player's playback thread. */
class PlayerInternal

/** A playlist entry with the timeline of its source. */
class SourceHolder {
    var timeline = MediaTimeline()
}

/** A timeline made of the child timelines of the playlist, holding all their periods. */
class CompositeTimeline(val childTimelines: Array<MediaTimeline>) :
    MediaTimeline(childTimelines.fold(emptyMap<Any, Long>()) { all, t -> all + t.periodOffsets })

/** A playback state from the playback thread, with the operations it acknowledges. */
class PlaybackStateUpdate(val state: PlaybackState, val operationAcks: Int, val hasDiscontinuity: Boolean = false, val discontinuityReason: Int = 0)

/** A failure while playing. */
class PlaybackFailure(message: String?) : Exception(message)
