// Stand-in for android_alarm_manager_plus's AlarmService: it handles alarm intents in order.
package dev.fluttercommunity.plus.androidalarmmanager

import android.content.Intent
import java.util.concurrent.CountDownLatch

object AlarmService {
    val handledIntents = ArrayList<Intent>()

    /** Handles [intent], then counts [latch] down. */
    @JvmStatic
    fun handleIntent(intent: Intent, latch: CountDownLatch) {
        handledIntents.add(intent)
        latch.countDown()
    }
}
