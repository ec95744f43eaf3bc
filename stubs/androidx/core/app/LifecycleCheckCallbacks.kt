// Stand-in for androidx.core's ActivityRecreator lifecycle callbacks: they watch the activity
// being relaunched and get its token once it is known.
package androidx.core.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

class LifecycleCheckCallbacks(@JvmField val activity: Activity) : Application.ActivityLifecycleCallbacks {
    /** The token of the activity being relaunched. */
    @JvmField
    var currentlyRecreatingToken: Any? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
