package playback

/** Takes the requests for an update. */
class UpdateTarget {
    var updateRequested = false
}
