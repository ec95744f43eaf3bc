// Stand-in for androidx.fragment's f_2: a special effect of the operation [c], completed by the
// operation's owner [a].
package androidx.fragment.app

class f_2(val c: Operation) {
    var completed = false

    class Operation(val a: Owner)

    class Owner {
        /** Completes [effect]. */
        fun c(effect: f_2) {
            effect.completed = true
        }
    }
}
