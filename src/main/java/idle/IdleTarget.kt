package idle

/** A target with no work to run. */
interface IdleTarget
