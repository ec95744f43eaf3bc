/*
 * Tracks one Activity and removes itself from the application's activity callbacks when that
 * activity is destroyed. The removal can start from the application callback or from a lifecycle
 * owner's onDestroy, which both go through onActivityDestroyed.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Only onActivityDestroyed and onDestroy do anything; every other callback is left empty.
 */
class ActivityDestroyObserver(val activity: Activity) : Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The check uses reference identity, so destruction of any other activity is ignored.
        if (this.activity === activity) {
            // The cast expects the application context to be an Application.
            if (activity.applicationContext != null) {
                (activity.applicationContext as Application).unregisterActivityLifecycleCallbacks(this)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // The owner argument is ignored. Removal is always keyed to the stored activity, whatever
        // owner reports the destroy.
        this.onActivityDestroyed(activity)

    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }
}
