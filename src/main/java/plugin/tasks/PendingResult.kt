package plugin.tasks

/** The pending result is the wrapped pending result of a platform call. */
typealias PendingResult = bridge.ResultWrapper
