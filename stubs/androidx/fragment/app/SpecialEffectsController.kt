// Stand-in for androidx.fragment's SpecialEffectsController: only its Operation, an operation on
// the fragment [Operation.fragment].
package androidx.fragment.app

class SpecialEffectsController {
    class Operation(val fragment: Fragment)
}
