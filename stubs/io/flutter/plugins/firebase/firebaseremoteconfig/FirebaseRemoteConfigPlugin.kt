// Stand-in for FlutterFire's Remote Config plugin: it streams config updates to Dart listeners.
package io.flutter.plugins.firebase.firebaseremoteconfig

import com.google.android.gms.tasks.TaskCompletionSource
import io.flutter.plugin.common.EventChannel

class FirebaseRemoteConfigPlugin {
    /** The sinks of the config-update listeners, by app name. */
    val listenersMap = HashMap<String, EventChannel.EventSink>()

    companion object {
        /** Drops every listener of [plugin], then completes [completion]. */
        @JvmStatic
        fun h(plugin: FirebaseRemoteConfigPlugin, completion: TaskCompletionSource<*>) {
            plugin.listenersMap.clear()
            completion.setResult(null)
        }
    }
}
