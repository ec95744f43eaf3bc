package callbacks

/** Takes an int. */
fun interface IntReceiver {
    fun receive(value: Int)
}
