package common

/** Gives an int. */
fun interface IntSource {
    fun read(): Int
}
