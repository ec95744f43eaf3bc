// Stand-in for androidx.fragment's special effect of the operation [operation], completed by the
// operation's owner [Operation.owner].
package androidx.fragment.app

class SpecialEffect(val operation: Operation) {
    var completed = false

    class Operation(val owner: Owner)

    class Owner {
        /** Completes [effect]. */
        fun completeEffect(effect: SpecialEffect) {
            effect.completed = true
        }
    }
}
