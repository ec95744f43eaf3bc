// Stand-in for the fragment library's FragmentActivity: an activity with a lifecycle that tells
// its observers when it is created, and an observer added later that it is created already.
package androidx.fragment.app

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class FragmentActivity : Activity(), LifecycleOwner {
    private val observers = ArrayList<LifecycleObserver>()
    private var state = Lifecycle.State.INITIALIZED

    override val lifecycle = object : Lifecycle() {
        override val currentState get() = state
        override fun addObserver(observer: LifecycleObserver) {
            observers.add(observer)
            if (state.isAtLeast(Lifecycle.State.CREATED)) (observer as? LifecycleEventObserver)?.onStateChanged(this@FragmentActivity, Lifecycle.Event.ON_CREATE)
        }
        override fun removeObserver(observer: LifecycleObserver) { observers.remove(observer) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        state = Lifecycle.State.CREATED
        observers.forEach { (it as? LifecycleEventObserver)?.onStateChanged(this, Lifecycle.Event.ON_CREATE) }
    }
}
