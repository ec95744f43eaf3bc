// Stand-in for androidx.fragment's Fragment: only the shared-element callback it enters with.
package androidx.fragment.app

import androidx.core.app.SharedElementCallback

open class Fragment {
    @JvmField
    var enterTransitionCallback: SharedElementCallback? = null

    open fun getEnterTransitionCallback(): SharedElementCallback? = enterTransitionCallback
}
