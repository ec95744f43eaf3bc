/*
 * Launches whatever activity the package's launch intent names, then checks the alarms it leaves
 * scheduled. Alarms for DailyNotificationReceiver must fall at 9 and 19 o'clock local time. The
 * one other alarm must target InactivityReceiver and lie 47 to 48 hours ahead, and every alarm
 * must carry alarm-clock info.
 */
package com.selvedex.secureapp

import android.app.Activity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date

/** The start: the launch intent opens the launcher activity; prints the alarms it set going. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherSchedulesDailyNotificationsAndInactivityTimer() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup()
        alarms().forEach { println("Alarm at ${Date(it.triggerAtTime)} -> ${it.operation.target()}") }
        // partition splits by target, so any alarm for a third receiver lands in the inactivity
        // list and makes single() fail.
        val (daily, inactivity) = alarms().partition { it.operation.target() == DailyNotificationReceiver::class.java.name }
        assertEquals(listOf(9, 19), daily.map { Calendar.getInstance().apply { timeInMillis = it.triggerAtTime }.get(Calendar.HOUR_OF_DAY) }.sorted())
        assertEquals(InactivityReceiver::class.java.name, inactivity.single().operation.target())
        assertTrue(inactivity[0].triggerAtTime - System.currentTimeMillis() in 47 * 3_600_000L..48 * 3_600_000L)
        assertTrue(alarms().all { it.alarmClockInfo != null })
    }
}
