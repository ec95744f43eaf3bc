/*
 * Keeps three reminders alive with AlarmManager: a 9:00 morning broadcast and a 19:00 evening
 * broadcast to DailyNotificationReceiver, and an inactivity broadcast to InactivityReceiver 48
 * hours out. setAlarmClock alarms fire once, so the receiver calls rescheduleNextDay after each
 * daily alarm to book the following day. Every alarm is booked through setAlarmClock, falling back
 * to inexact setAndAllowWhileIdle when that throws SecurityException. Fixed request codes with
 * FLAG_UPDATE_CURRENT mean that rescheduling replaces an existing alarm instead of adding another.
 */
package com.selvedex.secureapp

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import java.util.Calendar

/**
 * DailyNotificationHelper
 *
 *   • Uses the Android "alarm" system service directly
 *   • Registers alarms via setAlarmClock
 *   • Re-registers itself on every fire via DailyNotificationReceiver
 */
object DailyNotificationHelper {

    /**
     * Distinct request codes keep the morning, evening and inactivity PendingIntents from
     * replacing one another.
     */
    private const val MORNING_ALARM_ID = 2001  // PendingIntent request code
    private const val EVENING_ALARM_ID = 2002  // PendingIntent request code
    private const val INACTIVITY_ALARM_ID = 3001  // 48h inactivity re-engagement

    /**
     * Schedules the morning and evening notifications and the inactivity timer.
     */
    fun scheduleAllRoutines(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Without exact-alarm permission on Android 12 and later, this branch only logs a
            // warning and books the same three alarms. The denied setAlarmClock then throws
            // SecurityException, and scheduleExact and resetInactivityTimer fall back to the
            // inexact call.
            if (!alarmManager.canScheduleExactAlarms()) {
                Log.w("SelvedexNative", "⚠️ SCHEDULE_EXACT_ALARM not granted — using inexact daily alarm")
                scheduleMorningNotification(context, alarmManager)
                scheduleEveningNotification(context, alarmManager)
                resetInactivityTimer(context, alarmManager)
                Log.d("SelvedexNative", "✅ All daily routines scheduled (Morning 9 AM + Evening 7 PM)")
                return
            }
        }

        scheduleMorningNotification(context, alarmManager)
        scheduleEveningNotification(context, alarmManager)
        resetInactivityTimer(context, alarmManager)

        Log.d("SelvedexNative", "✅ All daily routines scheduled (Morning 9 AM + Evening 7 PM)")
    }

    // ── Re-register the alarm of the given type for its next occurrence ───────

    fun rescheduleNextDay(context: Context, type: String) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The type must be exactly "MORNING" or "EVENING", the TIME_OF_DAY values the schedule
        // methods put in their intents. Any other string schedules nothing.
        if (type == "MORNING") scheduleMorningNotification(context, alarmManager)
        else if (type == "EVENING") scheduleEveningNotification(context, alarmManager)
    }

    /**
     * Resets the 48-hour inactivity timer. InactivityReceiver fires if the
     * timer is not reset again within 48 hours.
     */
    fun resetInactivityTimer(context: Context, alarmManager: AlarmManager? = null) {
        val am = alarmManager ?: (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // The same request code and an identical Intent on every call give a matching
        // PendingIntent. AlarmManager therefore replaces the earlier inactivity alarm, and each
        // call pushes the deadline another 48 hours forward.
        val pending = PendingIntent.getBroadcast(
            context, INACTIVITY_ALARM_ID,
            Intent(context, InactivityReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // 48 * 60 * 60 * 1000L is 172 800 000 ms, and the L suffix keeps the product in Long
        // arithmetic.
        val fireAt = System.currentTimeMillis() + 48 * 60 * 60 * 1000L

        // Use exact alarm for deterministic execution
        try {
            am.setAlarmClock(AlarmManager.AlarmClockInfo(fireAt, pending), pending)
        } catch (e: SecurityException) {
            Log.e("SelvedexNative", "❌ SecurityException scheduling alarm: ${e.message}")
            try {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireAt, pending)
                Log.d("SelvedexNative", "⚠️ Using setAndAllowWhileIdle fallback since exact alarms are disabled.")
            } catch (e2: Exception) {
                Log.e("SelvedexNative", "❌ Even fallback alarm failed: ${e2.message}")
            }
        }
        Log.d("SelvedexNative", "⏰ Inactivity timer reset — fires in 48h")
    }

    // ── Morning Notification — 9:00 AM ────────────────────────────────────────

    private fun scheduleMorningNotification(context: Context, alarmManager: AlarmManager) {
        val intent = Intent(context, DailyNotificationReceiver::class.java).apply {
            putExtra("TIME_OF_DAY", "MORNING")
        }
        val pending = PendingIntent.getBroadcast(
            context, MORNING_ALARM_ID, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // At 20:30, today's 9:00 has already passed, so this returns 9:00 tomorrow; at 08:15 it
        // returns 9:00 today.
        val fireAt = nextOccurrence(hour = 9, minute = 0)
        scheduleExact(alarmManager, fireAt, pending)
        Log.d("SelvedexNative", "⏰ Scheduled MORNING notification for ${
            java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
                .format(java.util.Date(fireAt))
        }")
    }

    // ── Evening Notification — 7:00 PM ────────────────────────────────────────

    private fun scheduleEveningNotification(context: Context, alarmManager: AlarmManager) {
        val intent = Intent(context, DailyNotificationReceiver::class.java).apply {
            putExtra("TIME_OF_DAY", "EVENING")
        }
        val pending = PendingIntent.getBroadcast(
            context, EVENING_ALARM_ID, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val fireAt = nextOccurrence(hour = 19, minute = 0)
        scheduleExact(alarmManager, fireAt, pending)
        Log.d("SelvedexNative", "⏰ Scheduled EVENING notification for ${
            java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
                .format(java.util.Date(fireAt))
        }")
    }

    // ── Helper: compute next occurrence of HH:MM ──────────────────────────────

    /** Returns the next clock-time occurrence of [hour]:[minute] (always in the future). */
    private fun nextOccurrence(hour: Int, minute: Int): Long {
        // Calendar.getInstance uses the device's default time zone, so the hour is local
        // wall-clock time.
        val cal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // If the time has already passed today → bump to tomorrow
            if (timeInMillis <= System.currentTimeMillis()) {
                // A time equal to now also counts as passed, so a time computed at exactly
                // 19:00:00.000 goes to the next day. Adding to DAY_OF_YEAR carries over into the
                // next month and year.
                add(Calendar.DAY_OF_YEAR, 1)
            }
        }
        return cal.timeInMillis
    }

    // ── Helper: register alarm (falls back to setAndAllowWhileIdle) ───────────

    private fun scheduleExact(alarmManager: AlarmManager, timeInMillis: Long, pendingIntent: PendingIntent) {
        // Use setAlarmClock for deterministic execution
        try {
            // setAlarmClock books an exact wake-up that also runs in Doze. On Android 12 and later
            // it throws SecurityException when exact alarms are not allowed.
            alarmManager.setAlarmClock(
                AlarmManager.AlarmClockInfo(timeInMillis, pendingIntent),
                pendingIntent
            )
        } catch (e: SecurityException) {
            Log.e("SelvedexNative", "❌ SecurityException scheduling alarm: ${e.message}")
            try {
                // The fallback uses RTC_WAKEUP wall-clock time, and the system may deliver it
                // later than asked. A failure here is only logged, and no alarm is booked.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent)
                Log.d("SelvedexNative", "⚠️ Using setAndAllowWhileIdle fallback since exact alarms are disabled.")
            } catch(e2: Exception) {
                Log.e("SelvedexNative", "❌ Even fallback alarm failed: ${e2.message}")
            }
        }
    }

}
