package loading

// TEMP placeholder for branch 0.
interface LoadCallback {
    fun onFailed(e: Throwable)
}
