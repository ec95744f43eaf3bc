package lists

/** Collects items for a [FrozenList]. */
class FrozenListBuilder {
    private val items = ArrayList<Any?>()

    fun add(item: Any?): FrozenListBuilder = apply { items.add(item) }

    fun build(): FrozenList = FrozenList.copyOf(items)
}
