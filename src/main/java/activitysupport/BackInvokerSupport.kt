package activitysupport

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/** Wires an owner's back-invoked dispatcher into a back dispatcher. */
object BackInvokerSupport {
    /** Once [owner] is created, [dispatcher] gets its back-invoked dispatcher. */
    @JvmStatic
    fun addObserverForBackInvoker(owner: FragmentActivity, dispatcher: BackDispatcher) {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE) dispatcher.invoker = owner.onBackInvokedDispatcher
        })
    }
}
