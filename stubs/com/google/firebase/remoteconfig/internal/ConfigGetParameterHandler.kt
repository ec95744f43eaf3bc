// Stand-in for Firebase Remote Config's ConfigGetParameterHandler: tells a listener which key was
// read from which container.
package com.google.firebase.remoteconfig.internal

import com.google.android.gms.common.util.BiConsumer

class ConfigGetParameterHandler {
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun notifyListener(listener: BiConsumer<*, *>?, key: String?, container: ConfigContainer?) {
            (listener as BiConsumer<String, ConfigContainer>).accept(key!!, container!!)
        }
    }
}
