// Stand-in for the Remote Config plugin's config-update listener: it forwards updated keys.
package io.flutter.plugins.firebase.firebaseremoteconfig

import io.flutter.plugin.common.EventChannel

class `FirebaseRemoteConfigPlugin$onListen$1` {
    companion object {
        /** Sends the [updatedKeys] to the [sink]. */
        @JvmStatic
        fun a(sink: EventChannel.EventSink, updatedKeys: ArrayList<Any?>) {
            sink.success(updatedKeys)
        }
    }
}
