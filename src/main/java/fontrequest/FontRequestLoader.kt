package fontrequest

import android.content.Context
import android.provider.FontRequest
import android.provider.FontsContract

import java.util.concurrent.Executor

import loading.LoadCallback

import plugin.tasks.TaggedRunnable

/** Loads the emoji metadata from the font that [request] fetches from a font provider. */
class FontRequestLoader(val context: Context, private val request: FontRequest) {
    val lock = Any()
    var callback: LoadCallback? = null
    var executor: Executor? = null

    /** Keeps [callback] and loads on the executor (TaggedRunnable tag 3). */
    fun load(callback: LoadCallback) {
        synchronized(lock) {
            this.callback = callback
        }
        executor!!.execute(TaggedRunnable(this, 3))
    }

    /** The first font the provider returns for the request. */
    fun fetchFont(): FontsContract.FontInfo {
        val result = FontsContract.fetchFonts(context, null, request)
        if (result.statusCode != FontsContract.FontFamilyResult.STATUS_OK) {
            throw RuntimeException("fetchFonts failed (" + result.statusCode + ")")
        }
        return result.fonts.firstOrNull() ?: throw RuntimeException("fetchFonts failed (empty result)")
    }

    /** Drops the callback and the executor once loading is over. */
    fun cleanUp() {
        synchronized(lock) {
            callback = null
            executor = null
        }
    }
}
