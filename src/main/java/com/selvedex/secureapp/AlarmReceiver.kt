/*
 * Handles a fired alarm. It reads the extras AlarmHelper packed and fills in a fallback label and
 * category. It then starts AlarmService with the same ALARM_* extras and broadcasts a TRIGGER
 * event inside the app, so the service always gets a non-null label and category.
 */
package com.selvedex.secureapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val alarmId = intent.getIntExtra("ALARM_ID", -1)
        val label = intent.getStringExtra("ALARM_LABEL") ?: "Selvedex Reminder"
        val noteId = intent.getStringExtra("NOTE_ID")
        val message = intent.getStringExtra("MOTIVATIONAL_MESSAGE")
        val category = intent.getStringExtra("ALARM_CATEGORY") ?: "Default"
        // The count is 0 for a first alarm; snoozed alarms carry the count that AlarmActivity
        // raised.
        val snoozeCount = intent.getIntExtra("ALARM_SNOOZE_COUNT", 0)
        
        android.util.Log.d("SelvedexNative", "🔔 Alarm Received: ID=$alarmId, Label=$label, Category=$category, SnoozeCount=$snoozeCount")
        val serviceIntent = Intent(context, AlarmService::class.java).apply {
            putExtra("ALARM_ID", alarmId)
            putExtra("ALARM_LABEL", label)
            putExtra("NOTE_ID", noteId)
            putExtra("MOTIVATIONAL_MESSAGE", message)
            putExtra("ALARM_CATEGORY", category)
            putExtra("ALARM_SNOOZE_COUNT", snoozeCount)
        }
        
        // From API 26 a background receiver may not start a plain service, so a foreground start
        // is used, and the service must then call startForeground promptly or it is stopped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, serviceIntent)
        } else {
            context.startService(serviceIntent)
        }

        // Listeners read SNOOZE_COUNT here, not the ALARM_SNOOZE_COUNT key used between the alarm
        // components. The broadcast goes to this app's own package only.
        val updateIntent = Intent("SELVEDEX_ALARM_ACTION").apply {
            setPackage(context.packageName)
            putExtra("ACTION", "TRIGGER")
            putExtra("ID", alarmId)
            putExtra("LABEL", label)
            putExtra("CATEGORY", category)
            putExtra("MOTIVATIONAL_MESSAGE", message)
            putExtra("SNOOZE_COUNT", snoozeCount)
        }
        context.sendBroadcast(updateIntent)
    }
}
