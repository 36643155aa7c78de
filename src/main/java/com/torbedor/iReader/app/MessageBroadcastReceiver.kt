/*
 * Declares a BroadcastReceiver subclass whose onReceive leaves each delivered intent unhandled.
 */
package com.torbedor.iReader.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MessageBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }
}
