// Stand-in for androidx.fragment's D0_2: an operation on the fragment [c].
package androidx.fragment.app

class D0_2(val c: Fragment)
