// Stand-in for FlutterFire's plugin registry: the registered plugins, by channel name, and the
// completion of the Firebase plugins' tasks.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

object FlutterFirebasePluginRegistry {
    /** Each registered plugin's constants for an app, by channel name. */
    val constantsByChannel = HashMap<String, (FirebaseApp) -> Any?>()

    /** Completes the task with no result. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun completeWithoutResult(tcs: TaskCompletionSource<*>) {
        (tcs as TaskCompletionSource<Any?>).setResult(null)
    }

    /** Completes [completion] with every plugin's constants for [app]. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun completeWithPluginConstants(app: FirebaseApp, completion: TaskCompletionSource<*>) {
        (completion as TaskCompletionSource<Any?>).setResult(constantsByChannel.mapValues { it.value(app) })
    }
}
