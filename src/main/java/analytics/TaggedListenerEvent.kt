package analytics

/** An analytics event whose [tag] names the listener callback it stands for. */
data class TaggedListenerEvent(val tag: Int)
