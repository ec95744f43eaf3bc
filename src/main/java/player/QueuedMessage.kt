package player

/** A message for [target], marked processed once handled. */
class QueuedMessage(val target: Target, val type: Int, val payload: Any?) {
    fun interface Target {
        fun handleMessage(type: Int, payload: Any?)
    }

    var isProcessed = false
    var isDelivered = false

    @Synchronized
    fun markProcessed(delivered: Boolean) {
        isDelivered = isDelivered || delivered
        isProcessed = true
    }
}
