package items

/** Where an item's entry comes from: the entry, if found, and its index. */
interface ItemSource {
    fun findEntry(): Any?
    fun getIndex(): Int
}
