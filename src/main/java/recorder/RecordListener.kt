package recorder

import audio.RecorderState

/** Hears the recording's states and failures. */
interface RecordListener {
    val stateCallback: StateCallback
    fun onFailure(e: Exception)

    fun interface StateCallback {
        fun onStateChanged(state: RecorderState)
    }
}
