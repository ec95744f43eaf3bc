/*
 * Schedules and cancels alarm broadcasts to AlarmReceiver through AlarmManager, using the alarm id
 * as the PendingIntent request code. Scheduling packs the label, note, message, category and
 * snooze count into the intent so the receiver can pass them on. Cancelling builds a new intent
 * for the same component and request code, and it still matches because extras are ignored when
 * PendingIntents are compared.
 */
package com.selvedex.secureapp

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

object AlarmHelper {
    fun scheduleAlarm(
        context: Context, 
        id: Int, 
        timeInMillis: Long, 
        label: String,
        noteId: String? = null,
        motivationalMessage: String? = null,
        category: String? = "Default",
        snoozeCount: Int = 0
    ) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        
        android.util.Log.d("SelvedexNative", "AlarmHelper: Scheduling ID=$id at $timeInMillis (${java.util.Date(timeInMillis)}) Category=$category")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // This check only logs; scheduling continues, and the exact call below may then throw.
            if (!alarmManager.canScheduleExactAlarms()) {
                android.util.Log.e("SelvedexNative", "AlarmHelper: FAILED - Cannot schedule exact alarms (Permission denied by OS)")
            }
        }
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            putExtra("ALARM_ID", id)
            putExtra("ALARM_LABEL", label)
            putExtra("NOTE_ID", noteId)
            putExtra("MOTIVATIONAL_MESSAGE", motivationalMessage)
            putExtra("ALARM_CATEGORY", category)
            putExtra("ALARM_SNOOZE_COUNT", snoozeCount)
        }
        
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this id, so
        // scheduling an id again replaces its pending alarm. FLAG_IMMUTABLE supplies the
        // mutability flag that API 31+ requires.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 
            id, 
            intent, 
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        try {
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device, and the
            // AllowWhileIdle variant lets the alarm fire during Doze.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                timeInMillis,
                pendingIntent
            )
        } catch (e: SecurityException) {
            // Without the exact-alarm permission the call above throws; the alarm is then set
            // inexact, as DailyNotificationHelper falls back, and may be deferred.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent)
        }
        
        Log.d("AlarmHelper", "⏰ Scheduled Alarm: ID=$id at ${java.util.Date(timeInMillis)}")
    }

    fun cancelAlarm(context: Context, id: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AlarmReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context, 
            id, 
            intent, 
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        alarmManager.cancel(pendingIntent)
        Log.d("AlarmHelper", "🛑 Cancelled Alarm: ID=$id")
    }
}
