/*
 * Handles Firebase Cloud Messaging pushes and token refreshes. onMessageReceived reads event_type,
 * title and body from the data payload and, only for new_reservation, calls sendNotification,
 * which posts a high-priority notification opening OnboardingActivity with shouldShowApartment
 * set. onNewToken keeps the latest token in the device_token preferences file under the same key.
 * sendNotification registers the channel on Oreo and later before posting.
 */
package com.velberio.presentation.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.velberio.R
import com.velberio.presentation.activity.OnboardingActivity

class VelberioFirebaseMessagingService: FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val eventType: String? = remoteMessage.data["event_type"]
        val title: String? = remoteMessage.data["title"]
        val message: String? = remoteMessage.data["body"]
        if (eventType == "new_reservation") {
            // Both values are asserted non-null, so a new_reservation payload missing title or
            // body throws NullPointerException here.
            sendNotification(title!!, message!!)
        }
        Log.e("","")
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val sharedPreferences: SharedPreferences = applicationContext.getSharedPreferences("device_token", MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        // The key is fixed, so each refreshed token overwrites the previous one.
        editor.putString("device_token", token)
        editor.apply()

    }

    fun sendNotification(title: String, message: String) {
        val notificationIntent = Intent(this, OnboardingActivity::class.java)
        notificationIntent.putExtra("shouldShowApartment", true)
        // Request code 0 is shared by every notification, and FLAG_ONE_SHOT lets the intent fire
        // once; Android 12+ requires the mutability flag.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext, 0, notificationIntent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        // Must equal the id of the channel created below, because on Oreo and later a notification
        // on an unregistered channel is not shown.
        val channelId = "Velberio"
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
        val notificationManager: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Velberio notifications",
                NotificationManager.IMPORTANCE_HIGH
            )
            // Creating a channel whose id already exists does not add a second channel.
            notificationManager.createNotificationChannel(channel)
        }
        // With the fixed id 1, a new notification replaces one still showing instead of stacking
        // beside it.
        notificationManager.notify(1, builder.build())
    }
}
