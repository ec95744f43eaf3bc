package strictmode

/** A strict-mode policy violation. */
class PolicyViolation(message: String?) : RuntimeException(message)
