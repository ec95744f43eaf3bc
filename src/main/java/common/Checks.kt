package common

import android.util.Log

/** Checks state and logs errors. */
object Checks {
    fun check(condition: Boolean) {
        if (!condition) throw IllegalStateException()
    }

    fun logError(tag: String, message: String, e: Throwable) {
        Log.e(tag, message, e)
    }
}
