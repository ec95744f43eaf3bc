package common

import android.util.Log

/** Logs errors through android.util.Log, with the throwable kept apart from the message. */
object Checks {
    fun logError(tag: String, message: String, e: Throwable) {
        Log.e(tag, message, e)
    }
}
