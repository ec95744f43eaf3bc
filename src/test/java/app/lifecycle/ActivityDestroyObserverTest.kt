/*
 * Checks that an ActivityDestroyObserver, registered as application lifecycle callbacks, removes
 * itself only when the activity it was built with is destroyed. It also checks that its
 * onDestroy(LifecycleOwner) entry unregisters it. Registrations are counted by reading the
 * application's callback list through reflection.
 */
package app.lifecycle

import android.app.Activity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ActivityDestroyObserverTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Counts matching entries rather than checking for presence, so a duplicate registration would
     * show up as 2.
     */
    private fun registered() = ReflectionHelpers.getField<List<Any>>(app, "mActivityLifecycleCallbacks").count { it is ActivityDestroyObserver }

    @Test
    fun unregistersOnlyWhenItsOwnActivityIsDestroyed() {
        val own = Robolectric.buildActivity(Activity::class.java).setup()
        val observer = ActivityDestroyObserver(own.get())
        app.registerActivityLifecycleCallbacks(observer)
        Robolectric.buildActivity(Activity::class.java).setup().destroy()
        assertEquals(1, registered())
        own.destroy()
        assertEquals(0, registered())

        app.registerActivityLifecycleCallbacks(observer)
        // Reading this owner's lifecycle throws, so the test passes only if onDestroy never
        // touches it.
        observer.onDestroy(object : androidx.lifecycle.LifecycleOwner {
            override val lifecycle get() = throw UnsupportedOperationException()
        })
        assertEquals(0, registered())
    }
}
