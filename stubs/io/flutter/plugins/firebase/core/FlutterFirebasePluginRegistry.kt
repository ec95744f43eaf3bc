// Stand-in for FlutterFire's plugin registry, which completes the tasks of the Firebase plugins.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource

class FlutterFirebasePluginRegistry {
    companion object {
        /** Completes the task with no result. */
        @JvmStatic
        fun a(tcs: TaskCompletionSource<*>) {
            @Suppress("UNCHECKED_CAST")
            (tcs as TaskCompletionSource<Any?>).setResult(null)
        }
    }
}
