/*
 * Checks the daily notification routines: how they are scheduled when exact alarms are refused,
 * what the receiver posts for a time of day, and the inactivity notification. fire() calls
 * DailyNotificationReceiver directly and adds TIME_OF_DAY only when one is given. rescheduled()
 * finds the follow-up alarm by its PendingIntent request code and fails unless exactly one alarm
 * matches.
 */
package com.selvedex.secureapp

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlarmManager
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DailyRoutinesTest {
    /**
     * Shadow of the system notification manager, used to find posted notifications by id.
     */
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Refuses exact alarms, as Android does without the permission. */
    @Implements(AlarmManager::class)
    class RefusingAlarmManager : ShadowAlarmManager() {
        // Only setAlarmClock is refused; other scheduling calls fall through to the normal shadow
        // and are recorded.
        @Implementation
        override fun setAlarmClock(info: AlarmManager.AlarmClockInfo, operation: PendingIntent) {
            throw SecurityException("exact alarms not allowed")
        }
    }

    private fun fire(timeOfDay: String?) =
        DailyNotificationReceiver().onReceive(app, Intent().apply { timeOfDay?.let { putExtra("TIME_OF_DAY", it) } })

    private fun rescheduled(requestCode: Int) =
        alarms().single { shadowOf(it.operation).requestCode == requestCode }

    @Test
    @Config(shadows = [RefusingAlarmManager::class])
    fun refusedExactAlarmsFallBackToInexact() {
        // Three routines are expected, each scheduled allow-while-idle with no alarm-clock info,
        // which is what a fallback from setAlarmClock looks like here.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        DailyNotificationHelper.scheduleAllRoutines(app)
        val alarms = alarms()
        assertEquals(3, alarms.size)
        assertTrue(alarms.all { it.allowWhileIdle && it.alarmClockInfo == null })
    }

    @Test
    fun eveningPostsTheDaysMessageAndReschedules() {
        fire("EVENING")
        val titles = listOf("🌙 Lock In Tomorrow's Wins", "🏅 Executive Review Time", "🧠 Strategic Decompression",
            "🌌 Clear Mind, Better Sleep", "💎 Secure Your Architecture", "🌠 Architect Your Future", "⭐ Celebrate the Micro-Wins")
        val notification = notifications.getNotification(5002)
        // The title rotates by day of year modulo 7: on day 45, 45 % 7 = 3 selects the fourth
        // title, "Clear Mind, Better Sleep".
        assertEquals(titles[Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % 7], notification.extras.getString("android.title"))
        assertEquals(R.drawable.selvedex_logo, notification.smallIcon.resId)
        assertNotNull(notification.getLargeIcon())
        assertEquals(MainActivity::class.java.name, notification.contentIntent.target())
        assertEquals("daily_EVENING", notification.contentIntent.saved().getStringExtra("NOTIFICATION_SOURCE"))
        // The evening alarm (request code 2002) must be rescheduled within the next 24 hours, at
        // 19 o'clock.
        val next = rescheduled(2002).triggerAtTime
        assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + 24 * 3_600_000L)
        assertEquals(19, Calendar.getInstance().apply { timeInMillis = next }.get(Calendar.HOUR_OF_DAY))
    }

    @Test
    fun missingExtraIsMorningAndBlockedNotificationsStillReschedule() {
        // A missing extra falls back to morning, which means notification 5001 and request code
        // 2001. With notifications disabled nothing is posted, yet the alarm is still rescheduled.
        fire(null)
        assertNotNull(notifications.getNotification(5001))
        rescheduled(2001)
        notifications.setNotificationsEnabled(false)
        fire("EVENING")
        assertNull(notifications.getNotification(5002))
        rescheduled(2002)
    }

    @Test
    fun inactivityReceiverPostsReengagementNotification() {
        InactivityReceiver().onReceive(app, Intent())
        val notification = notifications.allNotifications.single()
        assertEquals(DailyNotificationReceiver.CHANNEL_ID, notification.channelId)
        val channel = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel(notification.channelId)
        assertTrue(channel.shouldVibrate() && channel.shouldShowLights())
        assertEquals(MainActivity::class.java.name, notification.contentIntent.target())
    }
}
