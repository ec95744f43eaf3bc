package cleanup

/** Something that releases what it holds when asked. */
fun interface CleanupTarget {
    fun cleanup()
}
