/*
 * Full-screen alarm screen that shows over the lock screen with the alarm's label, the current
 * time, an icon chosen from label keywords or category, and an optional message, then waits for
 * one of two slide gestures. Sliding the stop bar ends AlarmService and closes the screen. Sliding
 * the snooze bar also ends the service, then either reschedules the alarm through AlarmHelper with
 * a higher snooze count or, once the limit is reached, reports that snoozing is used up. Both
 * snooze outcomes are announced with a SELVEDEX_ALARM_ACTION broadcast scoped to this package, and
 * the count read from this screen's launch intent is handed on to the next alarm.
 */
package com.selvedex.secureapp

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AlarmActivity : Activity() {

    /**
     * The service is stopped first, so the sound ends whether or not a snooze is granted. Trace: a
     * launch with count 0 schedules count 1 and toasts "Snoozed (1/2)", and count 1 schedules
     * count 2. Count 2 or higher takes the exhaust path, so an alarm gets at most two snoozes for
     * as long as the count is carried through each relaunch.
     */
    private fun snoozeAlarm(id: Int, label: String) {
        val currentSnoozeCount = intent.getIntExtra("ALARM_SNOOZE_COUNT", 0)
        
        // 1. Stop current ringing
        stopService(Intent(this, AlarmService::class.java))
        
        // 2. Check Limit (no further snooze once the count has reached 2)
        if (currentSnoozeCount >= 2) {
            android.widget.Toast.makeText(this, "Snooze limit reached. Task marked as missed.", android.widget.Toast.LENGTH_LONG).show()
            // EXHAUST_SNOOZE carries only the ID, and nothing is rescheduled on this path.
            val broadcastIntent = Intent("SELVEDEX_ALARM_ACTION").setPackage(packageName)
            broadcastIntent.putExtra("ACTION", "EXHAUST_SNOOZE")
            broadcastIntent.putExtra("ID", id)
            sendBroadcast(broadcastIntent)
            finish()
            return
        }

        // 3. Get Dynamic Duration from Preferences (Fallback to 5)
        val prefs = getSharedPreferences("FlutterSharedPreferences", android.content.Context.MODE_PRIVATE)
        // The value is read with getLong, so it must be stored as a long, because
        // SharedPreferences throws ClassCastException for another stored type. The file name and
        // the "flutter." key prefix follow the layout the Flutter shared_preferences plugin
        // writes.
        val snoozeMins = prefs.getLong("flutter.snooze_duration_mins", 5L).toInt()

        // 4. Schedule new snooze
        val nextSnoozeCount = currentSnoozeCount + 1
        // Example: the default 5 minutes gives 5 * 60 * 1000 = 300000 ms from now.
        val triggerTime = System.currentTimeMillis() + (snoozeMins * 60 * 1000)
        // Reusing the same id gives AlarmHelper the same request code, so this replaces any alarm
        // still pending under it. A null category is passed as null, not as the parameter default,
        // and AlarmReceiver later turns it into "Default".
        AlarmHelper.scheduleAlarm(
            this, 
            id, 
            triggerTime, 
            label, 
            intent.getStringExtra("NOTE_ID"), 
            intent.getStringExtra("MOTIVATIONAL_MESSAGE"), 
            intent.getStringExtra("ALARM_CATEGORY"),
            nextSnoozeCount
        )
        
        // 5. Broadcast the new snooze count
        val broadcastIntent = Intent("SELVEDEX_ALARM_ACTION").setPackage(packageName)
        // COUNT is the count after incrementing, the same value the new alarm carries.
        broadcastIntent.putExtra("ACTION", "SNOOZE")
        broadcastIntent.putExtra("ID", id)
        broadcastIntent.putExtra("COUNT", nextSnoozeCount)
        sendBroadcast(broadcastIntent)
        
        android.widget.Toast.makeText(this, "Snoozed ($nextSnoozeCount/2)", android.widget.Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * Stopping only ends the service and closes the screen; it sends no broadcast and schedules
     * nothing.
     */
    private fun stopAlarm() {
        stopService(Intent(this, AlarmService::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Show over lock screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        setContentView(R.layout.activity_alarm)

        val alarmId = intent.getIntExtra("ALARM_ID", -1)
        val label = intent.getStringExtra("ALARM_LABEL") ?: "Selvedex Reminder"
        val category = intent.getStringExtra("ALARM_CATEGORY") ?: "Default"
        val message = intent.getStringExtra("MOTIVATIONAL_MESSAGE")

        findViewById<View>(R.id.logoContainer)
        val pulseView = findViewById<View>(R.id.pulseView)
        val alarmIcon = findViewById<ImageView>(R.id.alarmIcon)
        val alarmLabel = findViewById<TextView>(R.id.alarmLabel)
        val alarmTime = findViewById<TextView>(R.id.alarmTime)
        val seekSnooze = findViewById<SeekBar>(R.id.seekSnooze)
        val seekStop = findViewById<SeekBar>(R.id.seekStop)

        alarmLabel.text = label
        // This shows the time the screen opened, in 24-hour format, not the scheduled trigger
        // time.
        alarmTime.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())

        // Dynamic Icon based on label or category
        val lowerLabel = label.lowercase()
        // Prioritized activity check
        val isWorkout = lowerLabel.contains("gym") || lowerLabel.contains("workout") || lowerLabel.contains("exercise")
        val isCall = lowerLabel.contains("call") || lowerLabel.contains("phone") || lowerLabel.contains("talk")
        val isShopping = lowerLabel.contains("milk") || lowerLabel.contains("buy") || lowerLabel.contains("shop") || lowerLabel.contains("grocer")
        val isMeeting = lowerLabel.contains("meet") || lowerLabel.contains("zoom") || lowerLabel.contains("event")
        val isMedicine = lowerLabel.contains("pill") || lowerLabel.contains("med") || lowerLabel.contains("doctor")

        // Branches are checked top to bottom, so label keywords win over category and earlier
        // groups win over later ones. For example, "Call doctor" sets both isCall and isMedicine
        // but gets the phone icon. Matching is by substring, so "med" also matches a word such as
        // "medium".
        when {
            isWorkout -> alarmIcon.setImageResource(android.R.drawable.ic_lock_power_off)
            isCall -> alarmIcon.setImageResource(android.R.drawable.stat_sys_phone_call)
            isShopping -> alarmIcon.setImageResource(android.R.drawable.ic_menu_manage)
            isMeeting -> alarmIcon.setImageResource(android.R.drawable.ic_menu_myplaces)
            isMedicine -> alarmIcon.setImageResource(android.R.drawable.ic_menu_day)
            // Category decides the icon only when no keyword matched. The comparison ignores case
            // but must be exact, so "Work" matches and "Workday" does not.
            category.lowercase() == "work" -> {
                alarmIcon.setImageResource(android.R.drawable.ic_menu_agenda)
            }
            category.lowercase() == "personal" -> {
                alarmIcon.setImageResource(android.R.drawable.ic_menu_myplaces)
            }
            category.lowercase() == "shopping" -> {
                alarmIcon.setImageResource(android.R.drawable.ic_menu_manage)
            }
            else -> {
                alarmIcon.setImageResource(R.drawable.selvedex_logo)
            }
        }

        if (!message.isNullOrEmpty()) {
            val aiMsgView = findViewById<TextView>(R.id.aiMessage)
            aiMsgView.text = message
            aiMsgView.visibility = View.VISIBLE
        }

        // Pulse Animation
        val pulseAnim = AlphaAnimation(0.2f, 0.6f).apply {
            duration = 1000
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
        // REVERSE plays each direction for 1000 ms, so the alpha goes 0.2 → 0.6 → 0.2 every 2 s
        // and keeps repeating.
        pulseView.startAnimation(pulseAnim)

        // Entrance Animation (Slide Up)
        val slideUp = TranslateAnimation(0f, 0f, 100f, 0f).apply {
            duration = 800
            interpolator = DecelerateInterpolator()
        }
        findViewById<View>(android.R.id.content).startAnimation(slideUp)

        // Stop Interaction
        seekStop.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // Only the release counts. Progress above 85 snaps to 100 and stops the alarm; a
            // release at 60 animates from 60 back to 0 over 300 ms, so a partial drag does
            // nothing.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    if (seekBar.progress > 85) {
                        seekBar.progress = 100
                        stopAlarm()
                    } else {
                        // Rubber band snap back
                        val anim = ObjectAnimator.ofInt(seekBar, "progress", seekBar.progress, 0)
                        anim.duration = 300
                        anim.start()
                    }
                }
            }
        })

        // Snooze Interaction
        seekSnooze.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // This uses the same release threshold as the stop bar, with alarmId and label
            // captured from onCreate.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    if (seekBar.progress > 85) {
                        seekBar.progress = 100
                        snoozeAlarm(alarmId, label)
                    } else {
                        val anim = ObjectAnimator.ofInt(seekBar, "progress", seekBar.progress, 0)
                        anim.duration = 300
                        anim.start()
                    }
                }
            }
        })
    }
}
