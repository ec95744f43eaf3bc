// Stand-in for WorkManager's WorkLauncherImpl: it starts and stops work on its processor.
package androidx.work.impl

import androidx.work.WorkerParameters

class WorkLauncherImpl(val processor: Processor) {

    fun stopWork(token: StartStopToken) {
        processor.stopWork(token)
    }

    companion object {
        @JvmStatic
        fun startWorkOnProcessor(launcher: WorkLauncherImpl?, token: StartStopToken?, runtimeExtras: WorkerParameters.RuntimeExtras?) {
            launcher!!.processor.startWork(token!!, runtimeExtras)
        }
    }
}
