// Stand-in for WorkManager's WorkerParameters: only the runtime extras handed to a started worker.
package androidx.work

class WorkerParameters {
    class RuntimeExtras
}
