package tracing

import android.os.Build

/** Trace support; [level] is the API level whose trace calls are used. */
object TraceSupport {
    @JvmField
    val level = Build.VERSION.SDK_INT
}
