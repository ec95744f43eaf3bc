// Stand-in for androidx.core's ActivityRecreator: the reflective handles it relaunches an activity
// through, looked up once, and the main-thread handler.
package androidx.core.app

import android.app.Activity
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import java.lang.reflect.Field
import java.lang.reflect.Method

object ActivityRecreatorHandles {
    /** The activity thread class. */
    @JvmField
    val activityThreadClass: Class<*>? = runCatching { Class.forName("android.app.ActivityThread") }.getOrNull()

    /** Activity.mMainThread. */
    @JvmField
    val mainThreadField: Field = Activity::class.java.getDeclaredField("mMainThread").apply { isAccessible = true }

    /** Activity.mToken. */
    @JvmField
    val tokenField: Field = Activity::class.java.getDeclaredField("mToken").apply { isAccessible = true }

    /** performStopActivity(token, saveState, reason). */
    @JvmField
    val performStopActivity3ParamsMethod: Method? = method("performStopActivity", IBinder::class.java, Boolean::class.java, String::class.java)

    /** performStopActivity(token, saveState). */
    @JvmField
    val performStopActivity2ParamsMethod: Method? = method("performStopActivity", IBinder::class.java, Boolean::class.java)

    /** requestRelaunchActivity, called on API 26 and 27 only. */
    @JvmField
    val requestRelaunchActivityMethod: Method? = method("requestRelaunchActivity", IBinder::class.java, List::class.java, List::class.java,
        Int::class.java, Boolean::class.java, android.content.res.Configuration::class.java,
        android.content.res.Configuration::class.java, Boolean::class.java, Boolean::class.java)

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    private fun method(name: String, vararg types: Class<*>): Method? =
        runCatching { activityThreadClass!!.getDeclaredMethod(name, *types).apply { isAccessible = true } }.getOrNull()
}
