// Stand-in for androidx.fragment's FragmentTransitionImpl: the transition implementation's view geometry.
package androidx.fragment.app

import android.graphics.Rect
import android.view.View

class FragmentTransitionImpl {
    companion object {
        /** Sets [rect] to the bounds of [view] on screen. */
        @JvmStatic
        fun getBoundsOnScreen(view: View?, rect: Rect) {
            val loc = IntArray(2)
            view!!.getLocationOnScreen(loc)
            rect.set(loc[0], loc[1], loc[0] + view.width, loc[1] + view.height)
        }
    }
}
