// Stand-in for WorkManager's TimeLimiter: it stops work that has run out of time.
package androidx.work.impl.background.greedy

import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncherImpl

class TimeLimiter(val launcher: WorkLauncherImpl) {
    companion object {
        @JvmStatic
        fun stopWork(limiter: TimeLimiter, token: StartStopToken) {
            limiter.launcher.stopWork(token)
        }
    }
}
