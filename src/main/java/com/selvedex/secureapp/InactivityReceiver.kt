/*
 * Makes sure the daily channel exists, builds a notification whose tap reopens the app's launch
 * activity with a NOTIFICATION_SOURCE extra of "inactivity", and posts it under id 5003, logging
 * instead of crashing when posting is refused.
 */
package com.selvedex.secureapp

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * Fires when the 48-hour inactivity timer set by DailyNotificationHelper.resetInactivityTimer runs
 * out, and posts one re-engagement notification on the daily channel; its tap opens the app.
 */
class InactivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Runs before the builder, so the daily channel can be in place when the notification is
        // posted to it.
        DailyNotificationReceiver().ensureChannelExists(context)
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
            // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP brings
            // a running launch activity forward instead of stacking another.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("NOTIFICATION_SOURCE", "inactivity")
        }
        // FLAG_UPDATE_CURRENT refreshes the extras of an earlier pending intent with request code
        // 5003; FLAG_IMMUTABLE is required on Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            context, 5003, launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(context, DailyNotificationReceiver.CHANNEL_ID)
            .setSmallIcon(R.drawable.selvedex_logo)
            .setContentTitle("👋 Your ideas are waiting")
            .setContentText("It has been two days. Open Selvedex and pick up where you left off.")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
        try {
            // Reusing id 5003 replaces an earlier inactivity notification instead of adding a
            // second one.
            NotificationManagerCompat.from(context).notify(5003, builder.build())
        } catch (e: SecurityException) {
            Log.e("SelvedexNative", "❌ SecurityException posting inactivity notification: ${e.message}")
        }
    }
}
