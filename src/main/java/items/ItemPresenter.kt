package items

/** Shows the entries cached in its registry; [changed] marks that the cache was updated. */
class ItemPresenter {
    val registry = ItemRegistry()
    var changed = false
    var shown: List<Any?> = emptyList()

    /** Shows the cached entries in index order. */
    fun refresh() {
        shown = registry.cache.byIndex.toSortedMap().values.toList()
    }
}

class ItemRegistry {
    val cache = ItemCache()
}

class ItemCache {
    val byIndex = HashMap<Int, Any?>()
}
