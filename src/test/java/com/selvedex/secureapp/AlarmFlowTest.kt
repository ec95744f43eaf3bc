/*
 * Follows an alarm from scheduling, through the receiver, to the ringing foreground service and
 * its stop and snooze actions, using Robolectric shadows for the alarm manager, media player and
 * vibrator. NoExactAlarms makes exact scheduling throw, so the snooze path is checked with that
 * call refused. alarmIntent() builds the service intent the tests start from.
 */
package com.selvedex.secureapp

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.VibratorManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit

/** Throws as Android 12 and later do without the exact-alarm permission. */
@Implements(AlarmManager::class)
class NoExactAlarms : ShadowAlarmManager() {
    @Implementation
    override fun setExactAndAllowWhileIdle(type: Int, triggerAtTime: Long, operation: PendingIntent): Unit = throw SecurityException()
}

@RunWith(RobolectricTestRunner::class)
class AlarmFlowTest {
    private fun alarmIntent(id: Int, snoozes: Int) = Intent(app, AlarmService::class.java)
        .putExtra("ALARM_ID", id).putExtra("ALARM_LABEL", "Gym").putExtra("ALARM_SNOOZE_COUNT", snoozes)

    @Test
    fun scheduleReplacesAndCancels() {
        // Both calls use id 7, so the second must replace the first rather than add another alarm;
        // the trailing arguments map to label, note id, message, category and snooze count, in
        // that order.
        AlarmHelper.scheduleAlarm(app, 7, 1_000L, "First")
        AlarmHelper.scheduleAlarm(app, 7, 2_000L, "Call mum", "n1", "Go", "Work", 1)
        val alarm = alarms().single()
        assertEquals(listOf(AlarmManager.RTC_WAKEUP, 2_000L), listOf(alarm.type, alarm.triggerAtTime))
        assertEquals(AlarmReceiver::class.java.name, alarm.operation.target())
        val extras = alarm.operation.saved()
        assertEquals(listOf("Call mum", "n1", "Go", "Work"), listOf("ALARM_LABEL", "NOTE_ID", "MOTIVATIONAL_MESSAGE", "ALARM_CATEGORY").map(extras::getStringExtra))
        assertEquals(1, extras.getIntExtra("ALARM_SNOOZE_COUNT", -1))
        AlarmHelper.cancelAlarm(app, 7)
        assertTrue(alarms().isEmpty())
    }

    @Test
    fun receiverStartsServiceWithDefaultsAndBroadcastsTrigger() {
        // The intent has no label or category, so the started service is expected to receive the
        // defaults below.
        AlarmReceiver().onReceive(app, Intent().putExtra("ALARM_ID", 3).putExtra("ALARM_SNOOZE_COUNT", 1))
        val started = shadowOf(app).nextStartedService
        assertEquals(AlarmService::class.java.name, started.component!!.className)
        assertEquals(listOf("Selvedex Reminder", "Default"), listOf(started.getStringExtra("ALARM_LABEL"), started.getStringExtra("ALARM_CATEGORY")))
        assertEquals("TRIGGER", broadcastAction().getStringExtra("ACTION"))
        assertEquals(1, broadcastAction().getIntExtra("SNOOZE_COUNT", -1))
        // The broadcast is limited to this package by setPackage, so other apps do not receive it.
        assertEquals(app.packageName, broadcastAction().`package`)
    }

    @Test
    fun serviceRingsInForegroundAndStops() {
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        // Gives the shadow player media info for the default alarm URI so that it can be prepared
        // and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val controller = Robolectric.buildService(AlarmService::class.java, alarmIntent(4, 0)).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        val notification = service.lastForegroundNotification
        assertEquals(AlarmService.NOTIFICATION_ID, service.lastForegroundNotificationId)
        assertEquals(AlarmActivity::class.java.name, notification.fullScreenIntent.target())
        assertEquals(listOf("STOP", "SNOOZE"), notification.actions.map { it.title })
        assertTrue(shadowOf(app.getSystemService(VibratorManager::class.java).defaultVibrator).isVibrating)
        val player = shadowOf(ReflectionHelpers.getField<MediaPlayer>(controller.get(), "mediaPlayer"))
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        // Ten seconds of looper time are expected to bring the volume up to full, within 0.01.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(1.0f, player.leftVolume, 0.01f)
        // A second alarm (id 6) arriving while the first is ringing is expected to end the first
        // player.
        controller.withIntent(alarmIntent(6, 0)).startCommand(0, 2)
        assertEquals(ShadowMediaPlayer.State.END, player.state)

        controller.withIntent(Intent().setAction(AlarmService.ACTION_STOP)).startCommand(0, 3)
        assertTrue(service.isStoppedBySelf)
    }

    @Test @Config(shadows = [NoExactAlarms::class])
    fun snoozeActionReschedulesFiveMinutesOn() {
        val start = System.currentTimeMillis()
        // Exact scheduling throws here, yet one alarm must still be recorded, five minutes
        // (300,000 ms) out with 10 seconds of slack, and snooze count 1 becomes 2.
        val controller = Robolectric.buildService(AlarmService::class.java, alarmIntent(5, 1).setAction(AlarmService.ACTION_SNOOZE)).create().startCommand(0, 1)
        val alarm = alarms().single()
        assertTrue(alarm.triggerAtTime - start in 300_000L..310_000L)
        assertEquals(2, alarm.operation.saved().getIntExtra("ALARM_SNOOZE_COUNT", -1))
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }
}
