/*
 * Drives AlarmActivity through intents that carry the alarm extras, then checks what it shows and
 * what its two slide controls do. open() builds and sets up the activity, and iconOf() and slide()
 * build on it to read the icon's resource id or to fake a finished drag.
 */
package com.selvedex.secureapp

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AlarmActivityTest {

    /**
     * Every call uses alarm id 9, which the snooze test relies on when it cancels that alarm
     * between its two phases.
     */
    private fun open(label: String?, category: String? = null, message: String? = null, snoozes: Int = 0) =
        Robolectric.buildActivity(AlarmActivity::class.java, Intent(app, AlarmActivity::class.java)
            .putExtra("ALARM_ID", 9).putExtra("ALARM_LABEL", label).putExtra("ALARM_CATEGORY", category)
            .putExtra("MOTIVATIONAL_MESSAGE", message).putExtra("ALARM_SNOOZE_COUNT", snoozes)).setup().get()

    private fun iconOf(label: String, category: String? = null) =
        shadowOf(open(label, category).findViewById<ImageView>(R.id.alarmIcon).drawable).createdFromResId

    private fun slide(activity: AlarmActivity, bar: Int, progress: Int): SeekBar {
        val seekBar = activity.findViewById<SeekBar>(bar)
        seekBar.progress = progress
        // Setting progress does not end a drag, so the stop-tracking callback is invoked by hand
        // to simulate lifting the finger.
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        return seekBar
    }

    @Test
    fun showsLabelTimeIconAndMessage() {
        val activity = open("Team meeting", message = "You've got this")
        assertEquals("Team meeting", activity.findViewById<TextView>(R.id.alarmLabel).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.alarmTime).text.matches(Regex("\\d\\d:\\d\\d")))
        val message = activity.findViewById<TextView>(R.id.aiMessage)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals("You've got this", message.text.toString())
        assertEquals(View.GONE, open("Nap").findViewById<TextView>(R.id.aiMessage).visibility)
    }

    @Test
    fun iconFollowsLabelKeywordsThenCategory() {
        // Label keywords are checked before the category: "Report" has no keyword and falls to the
        // WORK icon, while "Nap" with no category gets the app logo.
        assertEquals(android.R.drawable.ic_menu_myplaces, iconOf("Team meeting"))
        assertEquals(android.R.drawable.ic_menu_manage, iconOf("Buy pills"))
        assertEquals(android.R.drawable.ic_menu_day, iconOf("Immediate"))
        assertEquals(android.R.drawable.ic_menu_agenda, iconOf("Report", "WORK"))
        assertEquals(R.drawable.selvedex_logo, iconOf("Nap"))
    }

    @Test
    fun slideToStopPastThresholdStopsElseSpringsBack() {
        val activity = open("Nap")
        // 80 is short of the stop threshold, so after a second of looper time the bar must be back
        // at 0 and the activity still open; 90 reaches the threshold.
        val bar = slide(activity, R.id.seekStop, 80)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(0, bar.progress)
        assertFalse(activity.isFinishing)
        slide(activity, R.id.seekStop, 90)
        assertEquals(AlarmService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun slideToSnoozeReschedulesUntilTheLimit() {
        // A stored duration of 10 minutes gives an expected trigger 600,000 ms after start, with
        // 10 seconds of slack for test runtime; snooze count 1 becomes 2.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putLong("flutter.snooze_duration_mins", 10L).commit()
        val activity = open("Nap", snoozes = 1)
        val start = System.currentTimeMillis()
        slide(activity, R.id.seekSnooze, 100)
        val alarm = alarms().single()
        assertTrue(alarm.triggerAtTime - start in 600_000L..610_000L)
        assertEquals(2, alarm.operation.saved().getIntExtra("ALARM_SNOOZE_COUNT", -1))
        assertEquals("SNOOZE", broadcastAction().getStringExtra("ACTION"))
        assertEquals(2, broadcastAction().getIntExtra("COUNT", -1))
        assertTrue(activity.isFinishing)

        // Removes the first snooze's alarm so the emptiness check below covers only the second
        // slide, where count 2 reaches the limit.
        AlarmHelper.cancelAlarm(app, 9)
        slide(open("Nap", snoozes = 2), R.id.seekSnooze, 100)
        assertEquals("EXHAUST_SNOOZE", broadcastAction().getStringExtra("ACTION"))
        assertTrue(alarms().isEmpty())
    }
}
