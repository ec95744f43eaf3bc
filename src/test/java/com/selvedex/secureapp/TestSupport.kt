/*
 * Reads Robolectric's recorded state for the app tests, so assertions can inspect scheduled
 * alarms, what a PendingIntent would launch and the last alarm-action broadcast; target() and
 * broadcastAction() throw when nothing matches.
 */
package com.selvedex.secureapp

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app get() = RuntimeEnvironment.getApplication()
fun alarms() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
fun PendingIntent?.saved() = shadowOf(this).savedIntent
fun PendingIntent?.target() = saved().component!!.className
fun broadcastAction() = shadowOf(app).broadcastIntents.last { it.action == "SELVEDEX_ALARM_ACTION" }
