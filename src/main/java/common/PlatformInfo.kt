package common

import android.os.Build

/** The device's platform. */
object PlatformInfo {
    /** The SDK level. */
    val level: Int get() = Build.VERSION.SDK_INT
}
