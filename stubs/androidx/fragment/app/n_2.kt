// Stand-in for androidx.fragment's n_2: a transition effect, [o] whether it pops, [n] the names of
// its shared elements.
package androidx.fragment.app

class n_2(val o: Boolean, val n: ArrayList<String> = ArrayList())
