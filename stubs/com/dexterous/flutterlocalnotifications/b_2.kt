// Stand-in for the flutter_local_notifications plug-in's helper that AlarmReceiver calls: it
// starts the given intent as a foreground service, through androidx.core's ContextCompat.
package com.dexterous.flutterlocalnotifications

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

object b_2 {
    @JvmStatic
    fun o(context: Context, intent: Intent) {
        ContextCompat.startForegroundService(context, intent)
    }
}
