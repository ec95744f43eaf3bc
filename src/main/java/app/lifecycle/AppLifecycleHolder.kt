package app.lifecycle

import io.flutter.plugin.common.MethodChannel

/** Holds the pending result of the app-lifecycle platform call. */
class AppLifecycleHolder(val result: MethodChannel.Result)
