package R

import emoji.EmojiMetadataRepo

import java.util.concurrent.ThreadPoolExecutor

import loading.LoadCallback

/** Passes the outcome on to [callback], then shuts down the [executor] the load ran on. */
class LoadCallbackRelay(private val callback: LoadCallback?, private val executor: ThreadPoolExecutor?) : LoadCallback {
    override fun onLoaded(repo: EmojiMetadataRepo) {
        try {
            callback?.onLoaded(repo)
        } finally {
            executor?.shutdown()
        }
    }

    override fun onFailed(throwable: Throwable?) {
        try {
            callback?.onFailed(throwable)
        } finally {
            executor?.shutdown()
        }
    }
}
