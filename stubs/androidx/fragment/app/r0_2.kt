// Stand-in for androidx.fragment's r0_2: holds the transition implementation [a].
package androidx.fragment.app

class r0_2 {
    companion object {
        @JvmField
        val a = y0_2()
    }
}
