package streams

import io.flutter.plugin.common.EventChannel

/** Streams recorded audio bytes to Dart while listened to. */
class AudioStreamHandler {
    var eventSink: EventChannel.EventSink? = null
}

/** Streams recorder states and errors to Dart while listened to. */
class StateStreamHandler {
    var eventSink: EventChannel.EventSink? = null
}
