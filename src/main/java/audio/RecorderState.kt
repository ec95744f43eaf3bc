package audio

/** The recorder's states, with the codes Dart gets. */
enum class RecorderState(val code: Int) {
    PAUSE(0), RECORD(1), STOP(2)
}
