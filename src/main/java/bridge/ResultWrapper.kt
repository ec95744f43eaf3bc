package bridge

import io.flutter.plugin.common.MethodChannel

/** Wraps the pending result of a platform call. */
class ResultWrapper(val result: MethodChannel.Result)
