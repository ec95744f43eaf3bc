// Stand-in for Flutter's MethodChannel: the engine that carries calls to Dart is not here, so the
// channel hands each call to the handler it was made with.
package io.flutter.plugin.common

class MethodChannel(val name: String, private val handler: (String?, Any?) -> Unit) {

    /** The answer to one platform call. */
    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }

    fun invokeMethod(method: String?, arguments: Any?) {
        handler(method, arguments)
    }
}
