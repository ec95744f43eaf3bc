package activitysupport

import android.window.OnBackInvokedDispatcher

/** Dispatches back presses, through the platform's back-invoked dispatcher once it has one. */
class BackDispatcher {
    var invoker: OnBackInvokedDispatcher? = null
}
