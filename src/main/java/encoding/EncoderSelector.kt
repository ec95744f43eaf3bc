package encoding

import android.media.MediaFormat
import recorder.RecordConfig
import recorder.RecordThread

/** Picks the encoder and the PCM format for a recording. */
class EncoderSelector {
    fun selectEncoder(config: RecordConfig, thread: RecordThread): Pair<AudioEncoder, MediaFormat> =
        AudioEncoder(config.path) to MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, config.sampleRate, config.numChannels)
}
