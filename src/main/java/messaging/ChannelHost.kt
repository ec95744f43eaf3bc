package messaging

import io.flutter.plugin.common.MethodChannel

/** Holds the method channel to Dart, null while none is attached. */
class ChannelHost {
    var channel: MethodChannel? = null
}
