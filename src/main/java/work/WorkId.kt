package work

/** Identifies a unit of work by its id and generation. */
data class WorkId(val id: String, val generation: Int = 0)
