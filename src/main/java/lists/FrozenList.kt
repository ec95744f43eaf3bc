package lists

/** An unmodifiable copy of a list. */
class FrozenList private constructor(private val items: List<Any?>) : List<Any?> by items {
    companion object {
        fun copyOf(items: Collection<Any?>): FrozenList = items as? FrozenList ?: FrozenList(ArrayList(items))
    }
}
