package com.selvedex.secureapp

import android.app.Activity
import android.os.Bundle

/** Launcher activity: opening the app schedules the daily routines and resets the inactivity timer. */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DailyNotificationHelper.scheduleAllRoutines(this)
    }
}
