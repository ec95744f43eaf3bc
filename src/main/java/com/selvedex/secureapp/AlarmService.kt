/*
 * Runs a ringing alarm as a foreground service. Each start either stops the service, reschedules
 * the alarm five minutes later through AlarmHelper, or posts a full-screen alarm notification and
 * starts looping sound and vibration. The MediaPlayer, Vibrator and wake lock fields are shared
 * between the start path and onDestroy, which tears all of them down, so stop and snooze only need
 * to call stopSelf. The wake lock taken in onCreate keeps the CPU awake while the alarm rings.
 * Volume starts low and a main-thread Runnable raises it step by step.
 */
package com.selvedex.secureapp

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log

import androidx.core.app.NotificationCompat

class AlarmService : Service() {
    private var mediaPlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private val handler = Handler(Looper.getMainLooper())

    // Volume escalation
    private var currentVolume = 0.4f
    /**
     * Each run adds 0.1 to the volume and reposts itself one second later while the volume is
     * below 1.0. From the starting 0.4 that takes about six steps, so with the two-second delay in
     * playAlarmSound the sound is at full volume about seven seconds after it starts. onDestroy
     * removes it so it stops touching a released player.
     */
    private val volumeFader = object : Runnable {
        override fun run() {
            if (currentVolume < 1.0f) {
                currentVolume += 0.1f
                mediaPlayer?.setVolume(currentVolume, currentVolume)
                handler.postDelayed(this, 1000)
            }
        }
    }

    companion object {
        const val CHANNEL_ID = "selvedex_native_alarms"
        const val NOTIFICATION_ID = 1001
        const val ACTION_STOP = "com.selvedex.STOP_ALARM"
        const val ACTION_SNOOZE = "com.selvedex.SNOOZE_ALARM"
    }

    override fun onCreate() {
        super.onCreate()
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Selvedex::AlarmWakeLock")
        // The timeout lets the lock go by itself after 600 000 ms even if onDestroy never runs.
        // onDestroy checks isHeld first because releasing a lock that is no longer held throws.
        wakeLock?.acquire(10 * 60 * 1000L) // 10 mins max
    }

    override fun onDestroy() {
        // Removing the fader before the player is released keeps it from calling setVolume on a
        // released MediaPlayer.
        handler.removeCallbacks(volumeFader)
        mediaPlayer?.stop()
        mediaPlayer?.release()
        vibrator?.cancel()
        if (wakeLock?.isHeld == true) wakeLock?.release()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        // A null intent comes when the system restarts this START_STICKY service. It has no
        // action, so it falls through to ringing with id -1 and the default label and category.
        val alarmId = intent?.getIntExtra("ALARM_ID", -1) ?: -1
        val title = intent?.getStringExtra("ALARM_LABEL") ?: "Selvedex Reminder"
        val category = intent?.getStringExtra("ALARM_CATEGORY") ?: "Default"
        val motivationalMessage = intent?.getStringExtra("MOTIVATIONAL_MESSAGE")
        val snoozeCount = intent?.getIntExtra("ALARM_SNOOZE_COUNT", 0) ?: 0
        val noteId = intent?.getStringExtra("NOTE_ID")

        // Stop only calls stopSelf. Sound, vibration and the wake lock are cleaned up in
        // onDestroy.
        if (action == ACTION_STOP) {
            stopSelf()
            return START_NOT_STICKY
        }

        if (action == ACTION_SNOOZE) {
            // The snooze fires 5 minutes from now (300 000 ms) under the same alarm id. The label,
            // note id, category and message are carried over, and the snooze count goes up by one.
            val nextTime = System.currentTimeMillis() + (5 * 60 * 1000)
            AlarmHelper.scheduleAlarm(
                this,
                alarmId,
                nextTime,
                title,
                noteId,
                motivationalMessage,
                category,
                snoozeCount + 1
            )
            stopSelf()
            return START_NOT_STICKY
        }

        Log.d("SelvedexNative", "AlarmService: onStartCommand ID=$alarmId, Category=$category")
        
        createNotificationChannel()
        
        val alarmActivityIntent = Intent(this, AlarmActivity::class.java).apply {
            putExtra("ALARM_ID", alarmId)
            putExtra("ALARM_LABEL", title)
            putExtra("NOTE_ID", noteId)
            putExtra("ALARM_CATEGORY", category)
            putExtra("MOTIVATIONAL_MESSAGE", motivationalMessage)
            putExtra("ALARM_SNOOZE_COUNT", snoozeCount)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        // Request codes alarmId, alarmId + 1 and alarmId + 2 keep the full-screen, stop and snooze
        // PendingIntents of one alarm apart; for alarm 7 they are 7, 8 and 9. FLAG_UPDATE_CURRENT
        // swaps in the newest extras when an alarm with the same id rings again.
        val pendingIntent = PendingIntent.getActivity(
            this,
            alarmId,
            alarmActivityIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val stopIntent = Intent(this, AlarmService::class.java).apply { setAction(ACTION_STOP) }
        val stopPendingIntent = PendingIntent.getService(this, alarmId + 1, stopIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        // Snooze carries the alarm's details so the rescheduled alarm keeps them
        val snoozeIntent = Intent(this, AlarmService::class.java).apply {
            setAction(ACTION_SNOOZE)
            putExtra("ALARM_ID", alarmId)
            putExtra("ALARM_LABEL", title)
            putExtra("NOTE_ID", noteId)
            putExtra("ALARM_CATEGORY", category)
            putExtra("MOTIVATIONAL_MESSAGE", motivationalMessage)
            putExtra("ALARM_SNOOZE_COUNT", snoozeCount)
        }
        val snoozePendingIntent = PendingIntent.getService(this, alarmId + 2, snoozeIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Selvedex Alarm Ringing")
            .setContentText(title)
            .setSmallIcon(R.drawable.selvedex_logo)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setFullScreenIntent(pendingIntent, true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .addAction(android.R.drawable.ic_menu_close_clear_cancel, "STOP", stopPendingIntent)
            .addAction(android.R.drawable.ic_menu_recent_history, "SNOOZE", snoozePendingIntent)

        val notification = builder.build()
        // The service is promoted to the foreground with this notification before sound and
        // vibration start. The STOP and SNOOZE buttons come back into onStartCommand as service
        // intents carrying ACTION_STOP or ACTION_SNOOZE.
        startForeground(NOTIFICATION_ID, notification)

        playAlarmSound()
        startVibrating()

        // START_STICKY asks the system to recreate the service if it is killed while ringing,
        // which leads to the null-intent case above.
        return START_STICKY
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Native Critical Alarms",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                // The channel is silent because the sound comes from the looping MediaPlayer in
                // playAlarmSound, which can be faded in.
                setSound(null, null)
            }
            // Calling this on every ring is allowed, because creating a channel whose id already
            // exists does not add a second one.
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    private fun playAlarmSound() {
        try {
            // When no default alarm sound is set, the default ringtone is used instead.
            var alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            if (alarmUri == null) {
                alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            }
            
            // A player still ringing for an earlier alarm is released before it is replaced.
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer()
            mediaPlayer?.apply {
                setDataSource(applicationContext, alarmUri)
                // USAGE_ALARM routes playback through the alarm stream, so its loudness follows
                // the alarm volume setting and not the media volume.
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                isLooping = true
                setVolume(currentVolume, currentVolume)
                // prepare is synchronous and throws if the source cannot be opened, which lands in
                // the catch below.
                prepare()
                start()
            }
            
            // The fade is only scheduled once playback has started without an exception.
            handler.postDelayed(volumeFader, 2000)
        } catch (e: Exception) {
            // The player that failed is released, and onDestroy finds none to stop.
            mediaPlayer?.release()
            mediaPlayer = null
            Log.e("AlarmService", "Failed to play alarm sound", e)
        }
    }

    private fun startVibrating() {
        // Android 12 and later get the vibrator from VibratorManager, while older versions use the
        // deprecated VIBRATOR_SERVICE.
        vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vm = getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vm.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            getSystemService(VIBRATOR_SERVICE) as Vibrator
        }

        // The pattern is no initial delay, 500 ms on and 500 ms off. Repeat index 0 loops it from
        // the start until onDestroy cancels the vibrator.
        val pattern = longArrayOf(0, 500, 500)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createWaveform(pattern, 0))
        } else {
            @Suppress("DEPRECATION")
            vibrator?.vibrate(pattern, 0)
        }
    }

    /**
     * Binding is not supported, so the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
