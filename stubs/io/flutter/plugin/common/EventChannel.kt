// Stand-in for Flutter's EventChannel: only its sink, which the project's code feeds events into.
package io.flutter.plugin.common

class EventChannel {
    interface EventSink {
        fun success(event: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    }
}
