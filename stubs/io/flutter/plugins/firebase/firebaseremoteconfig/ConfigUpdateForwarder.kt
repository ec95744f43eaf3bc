// Stand-in for the Remote Config plugin's config-update listener: it forwards updated keys.
package io.flutter.plugins.firebase.firebaseremoteconfig

import io.flutter.plugin.common.EventChannel

class ConfigUpdateForwarder {
    companion object {
        /** Sends the [updatedKeys] to the [sink]. */
        @JvmStatic
        fun sendUpdatedKeys(sink: EventChannel.EventSink, updatedKeys: ArrayList<Any?>) {
            sink.success(updatedKeys)
        }
    }
}
