// Stand-in for FlutterFire's Remote Config plugin: sets defaults, reports configs and streams config
// updates to Dart listeners.
package io.flutter.plugins.firebase.firebaseremoteconfig

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import io.flutter.plugin.common.EventChannel

class FirebaseRemoteConfigPlugin {
    /** The sinks of the config-update listeners, by app name. */
    val listenersMap = HashMap<String, EventChannel.EventSink>()

    companion object {
        /** Sets [values] as the defaults of [remoteConfig], then completes [completion]. */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun setDefaults(values: Map<*, *>?, remoteConfig: FirebaseRemoteConfig?, completion: TaskCompletionSource<*>?) {
            remoteConfig!!.setDefaults(values as Map<String, Any?>)
            (completion as TaskCompletionSource<Any?>).setResult(null)
        }

        /** Completes [completion] with the config values of [app]. */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun completeWithConfigValues(app: FirebaseApp?, plugin: FirebaseRemoteConfigPlugin?, completion: TaskCompletionSource<*>?) {
            (completion as TaskCompletionSource<Any?>).setResult(FirebaseRemoteConfig.getInstance(app!!).getAll())
        }

        /** Drops every listener of [plugin], then completes [completion]. */
        @JvmStatic
        fun removeEventListeners(plugin: FirebaseRemoteConfigPlugin, completion: TaskCompletionSource<*>) {
            plugin.listenersMap.clear()
            completion.setResult(null)
        }
    }
}
