package recorder

import audio.AudioCapture
import audio.RecorderState
import encoding.AudioEncoder
import encoding.EncoderSelector
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean

/** One recording: it captures audio and encodes it until stopped. */
class RecordThread(val config: RecordConfig, val listener: RecordListener) {
    var capture: AudioCapture? = null
    var encoder: AudioEncoder? = null
    val running = AtomicBoolean(true)
    val paused = AtomicBoolean(false)
    /** Released when a paused recording resumes. */
    val resumeSignal = Semaphore(0)

    fun encoderSelector() = EncoderSelector()

    fun isRunning() = running.get()

    fun notifyStarted() = listener.stateCallback.onStateChanged(RecorderState.RECORD)

    /** Stops capturing and encoding, and reports STOP. */
    fun release() {
        running.set(false)
        capture?.stop()
        encoder?.stop()
        listener.stateCallback.onStateChanged(RecorderState.STOP)
    }
}
