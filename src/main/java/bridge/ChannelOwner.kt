package bridge

import io.flutter.plugin.common.MethodChannel

/** Owns the method channel to Dart, while attached. */
class ChannelOwner(var channel: MethodChannel?)
