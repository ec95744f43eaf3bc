package loading

import emoji.EmojiMetadataRepo

/** Gets the outcome of loading the emoji metadata. */
interface LoadCallback {
    fun onLoaded(repo: EmojiMetadataRepo)
    fun onFailed(throwable: Throwable?)
}
