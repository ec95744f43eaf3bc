// Stand-in for WorkManager's StartStopToken: the token that starts and stops one unit of work.
package androidx.work.impl

import work.WorkId

class StartStopToken(val id: WorkId)
