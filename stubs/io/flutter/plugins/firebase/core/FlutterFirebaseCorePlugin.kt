// Stand-in for FlutterFire's core plugin: it manages Firebase apps for Dart.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

class FlutterFirebaseCorePlugin {
    companion object {
        /** Deletes the app named [appName], then completes [completion]. */
        @JvmStatic
        fun m(appName: String, completion: TaskCompletionSource<*>) {
            FirebaseApp.getInstance(appName).delete()
            completion.setResult(null)
        }
    }
}
