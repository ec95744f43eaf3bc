package audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaFormat
import android.media.MediaRecorder
import recorder.RecordConfig

/** Captures 16-bit PCM from the microphone in the [format]'s rate and channels. */
class AudioCapture(config: RecordConfig, format: MediaFormat) {
    private val channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
    private val buffer: ByteArray
    val record: AudioRecord

    init {
        val rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        val mask = if (channels == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO
        val size = AudioRecord.getMinBufferSize(rate, mask, AudioFormat.ENCODING_PCM_16BIT)
        buffer = ByteArray(size)
        record = AudioRecord(MediaRecorder.AudioSource.MIC, rate, mask, AudioFormat.ENCODING_PCM_16BIT, size)
    }

    /** The bytes read now; none when nothing was read. */
    fun read(): ByteArray = buffer.copyOf(maxOf(record.read(buffer, 0, buffer.size), 0))

    fun stop() {
        record.stop()
        record.release()
    }
}
