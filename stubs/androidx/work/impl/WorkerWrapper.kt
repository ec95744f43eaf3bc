// Stand-in for WorkManager's WorkerWrapper: the running worker of one unit of work.
package androidx.work.impl

import androidx.work.WorkerParameters

import work.WorkId

class WorkerWrapper(val id: WorkId, val runtimeExtras: WorkerParameters.RuntimeExtras?)
