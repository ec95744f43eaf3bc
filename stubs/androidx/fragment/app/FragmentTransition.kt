// Stand-in for androidx.fragment's FragmentTransition: holds the transition implementation
// [PLATFORM_IMPL].
package androidx.fragment.app

class FragmentTransition {
    companion object {
        @JvmField
        val PLATFORM_IMPL = FragmentTransitionImpl()
    }
}
