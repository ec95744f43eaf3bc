// Stand-in for Firebase Remote Config: one config per Firebase app, holding its default values.
package com.google.firebase.remoteconfig

import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.internal.ConfigContainer

class FirebaseRemoteConfig {
    var defaults = ConfigContainer(emptyMap())

    fun setDefaults(values: Map<String, Any?>) {
        defaults = ConfigContainer(HashMap(values))
    }

    fun getAll(): Map<String, Any?> = defaults.configs

    companion object {
        private val instances = HashMap<String, FirebaseRemoteConfig>()

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseRemoteConfig =
            synchronized(instances) { instances.getOrPut(app.name) { FirebaseRemoteConfig() } }
    }
}
