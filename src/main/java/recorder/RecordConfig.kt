package recorder

/** Where a recording is written, and its sample rate and channels. */
class RecordConfig(val path: String, val sampleRate: Int = 44100, val numChannels: Int = 1)
