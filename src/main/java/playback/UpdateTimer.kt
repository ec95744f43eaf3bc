package playback

/** Counts the time since the last update of [host]'s delegate. */
class UpdateTimer(val host: Host) {
    /** Owns the object that updates. */
    class Host(val delegate: Any?)

    var elapsedTime = 0L
}
