package com.selvedex.secureapp

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import java.util.Calendar

/**
 * DailyNotificationReceiver
 *
 * Entry point for MORNING and EVENING daily notifications.
 * For each notification type it:
 *   1. Picks a day-rotating message from the matching pool (morning/evening)
 *   2. Posts a notification with the selvedex logo as small and large icon + BigPictureStyle (rich expanded view)
 *   3. Re-registers the SAME alarm for the next calendar day via DailyNotificationHelper
 *
 * MESSAGE STRATEGY:
 *   – A curated list of messages is stored per time-of-day.
 *   – The message rotates daily using (Calendar.DAY_OF_YEAR % list.size).
 */
class DailyNotificationReceiver : BroadcastReceiver() {

    companion object {
        /**
         * The settings below only take effect when a channel with this ID is first created.
         * Devices that already have the channel keep its old settings.
         */
        const val CHANNEL_ID = "selvedex_daily_v1"
        const val CHANNEL_NAME = "Daily Reminders"
    }

    /**
     * Guarantee the notification channel exists.
     * Does nothing if the channel already exists — safe to call every time.
     */
    fun ensureChannelExists(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "Daily morning & evening reminders"
                    enableLights(true)
                    enableVibration(true)
                }
                manager.createNotificationChannel(channel)
                Log.d("SelvedexNative", "✅ Created notification channel: $CHANNEL_ID")
            }
        }
    }

    // ── Message Pools ─────────────────────────────────────────────────────────

    /**
     * Morning wake-up challenges — 10 punchy, corporate professional-centric prompts.
     * Day-of-year indexing ensures a different challenge every day with zero randomness.
     */
    private val morningMessages = listOf(
        "🌅 Ready to Own Today?" to "The canvas is blank. Open Selvedex and sketch out your blueprint for success. Let's make it happen.",
        "🚀 Elevate Your Workflow" to "Top performers don't guess their next move. Jump into Selvedex to organize your thoughts and dominate the day.",
        "💡 Unleash Your Potential" to "Every monumental achievement started as a simple note. Capture your breakthrough in Selvedex right now.",
        "🎯 Precision Focus Activated" to "Cut the noise. Tap to open Selvedex, define your Top 3 priorities, and execute flawlessly today.",
        "💎 Craft Your Masterpiece" to "Greatness is built daily. Open your Secure Vault in Selvedex and start building today's legacy.",
        "⚡ Momentum Starts Here" to "Don't let brilliant ideas slip away into the morning fog. Lock them down in Selvedex instantly.",
        "🧠 Command Your Day" to "Free your mind from clutter. Offload your tasks into Selvedex and operate with absolute clarity.",
        "🌟 Success is Systematized" to "Your success system is waiting inside. Tap here to review your Selvedex goals and get to work.",
        "🏆 The Unfair Advantage" to "While others are distracted, you are organized. Capitalize on it. Open Selvedex and plan your victory.",
        "🦅 Rise and Execute" to "No excuses today. Open Selvedex, isolate your mission, and refuse to settle until it's done."
    )

    /**
     * Evening wrap-up prompts — 7 reflective, professional check-in messages.
     */
    private val eveningMessages = listOf(
        "🌙 Lock In Tomorrow's Wins" to "The secret to a stress-free morning is planning the night before. Open Selvedex and set your agenda.",
        "🏅 Executive Review Time" to "What did you conquer today? Audit your progress in Selvedex and optimize your strategy for tomorrow.",
        "🧠 Strategic Decompression" to "Don't carry today's chaos into tomorrow. Dump your unresolved thoughts securely into Selvedex.",
        "🌌 Clear Mind, Better Sleep" to "Your thoughts are safe with us. Archive your day in Selvedex's encrypted vault before you rest.",
        "💎 Secure Your Architecture" to "Before you power down, solidify your architecture for tomorrow. 5 minutes in Selvedex changes everything.",
        "🌠 Architect Your Future" to "Today is history. Tomorrow is opportunity. Map out the next 24 hours right now in Selvedex.",
        "⭐ Celebrate the Micro-Wins" to "Progress is cumulative. Log today's victories in Selvedex and build your momentum for the week."
    )

    /** Day-of-year index — advances every calendar day, rolling over at year-end. */
    private fun dayOfYear(): Int = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)

    /**
     * DAY_OF_YEAR runs from 1 to 365 or 366. For example, day 45 picks morning index 45 % 10 = 5
     * and evening index 45 % 7 = 3. At year-end the index jumps (day 365 gives morning 5, then 1
     * January gives 1) instead of continuing in sequence.
     */
    private fun getMorningContent(): Pair<String, String> =
        morningMessages[dayOfYear() % morningMessages.size]

    private fun getEveningContent(): Pair<String, String> =
        eveningMessages[dayOfYear() % eveningMessages.size]

    // ── Receive ───────────────────────────────────────────────────────────────

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra is treated as MORNING, both for the message and for rescheduling.
        val timeOfDay = intent.getStringExtra("TIME_OF_DAY") ?: "MORNING"
        Log.d("SelvedexNative", "🔔 DailyNotificationReceiver fired: $timeOfDay")

        // Re-create channel if missing
        ensureChannelExists(context)

        // Rescheduling runs even when the notification is skipped or fails to post, so the daily
        // chain continues.
        showDailyNotification(context, timeOfDay)

        // Re-register the SAME alarm for the next day
        DailyNotificationHelper.rescheduleNextDay(context, timeOfDay)
    }

    // ── Notification builder ──────────────────────────────────────────────────

    private fun showDailyNotification(context: Context, timeOfDay: String) {
        // Respect runtime POST_NOTIFICATIONS permission on Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // areNotificationsEnabled is the only check used. It returns false when the user has
            // blocked the app's notifications.
            val hasPermission = NotificationManagerCompat.from(context).areNotificationsEnabled()
            if (!hasPermission) {
                Log.w("SelvedexNative", "⚠️ POST_NOTIFICATIONS not granted — skipping daily notification")
                return
            }
        }

        val isMorning = timeOfDay == "MORNING"
        // Fixed IDs mean a new morning post replaces the previous morning one, so at most one of
        // each type is shown. The ID is also the PendingIntent request code.
        val notificationId = if (isMorning) 5001 else 5002

        // Tap → open the app
        val launchIntent = context.packageManager
            .getLaunchIntentForPackage(context.packageName)
            ?.apply {
                // The source extra reaches the launched activity as "daily_MORNING" or
                // "daily_EVENING".
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("NOTIFICATION_SOURCE", "daily_$timeOfDay")
            }
        val pendingIntent = PendingIntent.getActivity(
            context, notificationId, launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Get today's content from the rotation pools
        val (title, body) = if (isMorning) getMorningContent() else getEveningContent()

        // Pre-load the selvedex logo for both large icon and BigPictureStyle
        val largeBitmap: Bitmap? = try {
            // decodeResource returns null when the drawable is not a bitmap, for example a vector.
            // In that case no large icon is set and the big picture is null.
            BitmapFactory.decodeResource(context.resources, R.drawable.selvedex_logo)
        } catch (e: Exception) {
            Log.e("SelvedexNative", "Failed to decode notification large icon: ${e.message}")
            null
        }

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.selvedex_logo)       // status bar + collapsed view
            .also { b -> largeBitmap?.let { b.setLargeIcon(it) } } // collapsed + expanded header
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(
                NotificationCompat.BigPictureStyle()
                    // In expanded view: show the logo as the big picture, without a large icon
                    .bigPicture(largeBitmap)
                    .bigLargeIcon(null as Bitmap?)
                    .setSummaryText(body)
            )
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setShowWhen(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setColor(0xFF6C63FF.toInt())
            .setColorized(true)

        try {
            // Posting can still throw SecurityException if the permission is revoked after the
            // check above. The exception is caught so that rescheduling in onReceive still runs.
            NotificationManagerCompat.from(context).notify(notificationId, builder.build())
            Log.d("SelvedexNative", "✅ Daily $timeOfDay notification posted (id=$notificationId)")
        } catch (e: SecurityException) {
            Log.e("SelvedexNative", "❌ SecurityException posting notification: ${e.message}")
        }
    }
}
