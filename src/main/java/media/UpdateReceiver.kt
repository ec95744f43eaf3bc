package media

/** Refreshes what it shows when an update arrives. */
fun interface UpdateReceiver {
    fun refresh()
}
