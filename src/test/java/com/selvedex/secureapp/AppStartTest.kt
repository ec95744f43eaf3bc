package com.selvedex.secureapp

import android.app.AlarmManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date

/** The app's start: Android's launch intent opens the launcher activity, which prints the alarms it set going. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherSchedulesDailyNotificationsAndInactivityTimer() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java), launch).setup()
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        alarms.forEach { println("Alarm at ${Date(it.triggerAtTime)} -> ${shadowOf(it.operation).savedIntent.component!!.className}") }
        val targets = alarms.map { shadowOf(it.operation).savedIntent.component!!.className to it.triggerAtTime }
        val hourOf = { time: Long -> Calendar.getInstance().apply { timeInMillis = time }.get(Calendar.HOUR_OF_DAY) }
        assertEquals(listOf(9, 19), targets.filter { it.first == DailyNotificationReceiver::class.java.name }.map { hourOf(it.second) }.sorted())
        val inactivityIn = targets.single { it.first == InactivityReceiver::class.java.name }.second - System.currentTimeMillis()
        assertTrue(inactivityIn in 47 * 3_600_000L..48 * 3_600_000L)
        assertTrue(alarms.all { it.alarmClockInfo != null })
    }
}
