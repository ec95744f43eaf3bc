// Stand-in for FlutterFire's core plugin: it manages Firebase apps for Dart and answers with their
// details.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

class FlutterFirebaseCorePlugin {
    companion object {
        /** Completes [completion] with the name and options of [app]. */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun completeWithAppDetails(plugin: FlutterFirebaseCorePlugin?, app: FirebaseApp?, completion: TaskCompletionSource<*>?) {
            val options = app!!.options
            (completion as TaskCompletionSource<Any?>).setResult(
                mapOf(
                    "name" to app.name,
                    "options" to mapOf(
                        "apiKey" to options.apiKey,
                        "appId" to options.applicationId,
                        "projectId" to options.projectId,
                        "messagingSenderId" to options.gcmSenderId,
                        "storageBucket" to options.storageBucket
                    ),
                    "isAutomaticDataCollectionEnabled" to app.isDataCollectionDefaultEnabled
                )
            )
        }

        /** Deletes the app named [appName], then completes [completion]. */
        @JvmStatic
        fun deleteApp(appName: String, completion: TaskCompletionSource<*>) {
            FirebaseApp.getInstance(appName).delete()
            completion.setResult(null)
        }
    }
}
