package source

/** The period id of the playback queue is the media period key that analytics reads. */
typealias PeriodId = MediaPeriodKey
