package compat

import android.app.Application

import androidx.core.app.LifecycleCheckCallbacks

/** Runs the step [tag] picks on a pair of values. */
class PairTaskRunnable(val tag: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        when (tag) {
            // the relaunch callbacks get the activity's token
            3 -> (first as LifecycleCheckCallbacks).currentlyRecreatingToken = second
            // the relaunch callbacks are unregistered from the application
            4 -> (first as Application).unregisterActivityLifecycleCallbacks(second as Application.ActivityLifecycleCallbacks)
        }
    }
}
