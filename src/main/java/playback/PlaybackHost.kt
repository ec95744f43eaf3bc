package playback

import analytics.EventCollector

/** Hosts playback: the analytics collector of its player. */
class PlaybackHost(val collector: EventCollector)
