package com.selvedex.secureapp

import android.app.AlarmManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherSchedulesRoutines() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarms = shadowOf(am).scheduledAlarms
        alarms.forEach { println("${java.util.Date(it.triggerAtTime)} -> ${shadowOf(it.operation).savedIntent.component?.className}") }
        assertEquals(3, alarms.size)
    }
}
