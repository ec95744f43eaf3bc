// Stand-in for FlutterFire's Remote Config plugin: sets defaults and reports configs for Dart.
package io.flutter.plugins.firebase.firebaseremoteconfig

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class FirebaseRemoteConfigPlugin {
    companion object {
        /** Sets [values] as the defaults of [remoteConfig], then completes [completion]. */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun i(values: Map<*, *>?, remoteConfig: FirebaseRemoteConfig?, completion: TaskCompletionSource<*>?) {
            remoteConfig!!.setDefaults(values as Map<String, Any?>)
            (completion as TaskCompletionSource<Any?>).setResult(null)
        }

        /** Completes [completion] with the config values of [app]. */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun f(app: FirebaseApp?, plugin: FirebaseRemoteConfigPlugin?, completion: TaskCompletionSource<*>?) {
            (completion as TaskCompletionSource<Any?>).setResult(FirebaseRemoteConfig.getInstance(app!!).getAll())
        }
    }
}
