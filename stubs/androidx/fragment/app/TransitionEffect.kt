// Stand-in for androidx.fragment's transition effect: [isPop] whether it pops, [sharedElementNames]
// the names of its shared elements.
package androidx.fragment.app

class TransitionEffect(val isPop: Boolean, val sharedElementNames: ArrayList<String> = ArrayList())
