/*
 * Handles Firebase Cloud Messaging for the app: new push tokens go to Freshchat and AppsFlyer,
 * Freshchat pushes go to the Freshchat SDK, and all other pushes become system notifications that
 * open HomeActivity. For each message, onMessageReceived first copies the notification part's
 * title, body and image URL into the service's fields and then calls one of two showNotification
 * overloads. Both overloads read those fields, so the fields must be set before either call.
 * Messages with a data map get routing extras chosen by its "page" key, while messages without one
 * open HomeActivity with no extras. Both overloads create the channel on Android O and later,
 * build the notification, and post it either at once or after Glide loads the image.
 */
package com.drarorix.store.notificationservice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat

import com.appsflyer.AppsFlyerLib
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.freshchat.consumer.sdk.Freshchat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.drarorix.store.R
import com.drarorix.store.ui.activities.home.HomeActivity

import java.util.Random

class NotificationService : FirebaseMessagingService() {
    private val TAG = "firebase-service"
    /**
     * Used both as the channel ID and as the builder's channel, so posts on Android O and later
     * land in the channel created just before them.
     */
    private val NOTIFICATION_CHANNEL_ID = "com.drarorix.store"
    /**
     * Per-message state that onMessageReceived overwrites on each non-Freshchat message and both
     * overloads read. Even data-driven notifications therefore take their title, text and image
     * from the notification part, and any of these may be null.
     */
    private var image: Uri? = null
    private var title: String? = null
    private var body: String? = null

    /**
     * Called when FCM issues a new registration token; the same token goes to Freshchat for its
     * pushes and to AppsFlyer for uninstall tracking.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "onNewToken: $token")
        Freshchat.getInstance(applicationContext).setPushRegistrationToken(token)
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Any exception drops the message silently.
        try {
            // Freshchat messages are handed to the Freshchat SDK and never reach either
            // showNotification overload.
            if (Freshchat.isFreshchatNotification(remoteMessage)) {
                super.onMessageReceived(remoteMessage)
                Freshchat.handleFcmMessage(applicationContext, remoteMessage)
            } else {
                // Not a Freshchat notification
                Log.d("NotificationService", "From: " + remoteMessage.notification?.body)
                this.title = remoteMessage.notification?.title
                this.body = remoteMessage.notification?.body
                this.image = remoteMessage.notification?.imageUrl
                // A message with no data map is shown only when both title and body are present;
                // otherwise nothing is posted.
                if (remoteMessage.data.isEmpty()) {
                    if (title!=null && body!=null) {
                        // The !! are needed because title and body are mutable properties, which
                        // Kotlin cannot smart-cast after the null check.
                        showNotification(title!!, body!!)
                    }
                } else {
                    // Any non-empty data map takes this path, even one with no "page" key.
                    val datalist: MutableMap<String, String> = remoteMessage.data
                    showNotification(datalist)
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Builds a HomeActivity intent whose extras depend on the data map, then posts the
     * notification with the title, text and image taken from the fields.
     */
    private fun showNotification(datalist: MutableMap<String, String>) {
        Log.d("NotificaTIONSERVICE","data received for notification $datalist")
        val intent = Intent(this, HomeActivity::class.java)

        // A missing "page" key becomes the string "null" and, like any unmatched value, leaves the
        // intent without extras. For example, {"page": "brand page", "id": "42"} yields data=brand
        // and brand_id=42.
        when (datalist["page"].toString()) {
            "order page" -> {
                intent.putExtra("data", "order")
            }
            "sale page" -> {
                // toString() turns a missing id or sale_name into the text "null", while branches
                // that pass datalist[...] directly store a null extra instead.
                val id = datalist["id"].toString()
                val name = datalist["sale_name"].toString()
                Log.d("NotificationService", "showNotification: $id")
                intent.putExtra("sale_id", id)
                intent.putExtra("name", name)
                intent.putExtra("data", "sale")
            }
            "product page" -> {
                intent.putExtra("data", "product")
                // The product branch stores its id under the live_id key, the same key the live
                // branch uses.
                intent.putExtra("live_id", datalist["id"])
            }
            "live page" -> {
                intent.putExtra("data", "live")
                intent.putExtra("live_id", datalist["id"])
            }
            "pebble page" -> {
                val id = datalist["id"].toString()
                intent.putExtra("data", "pebble")
                intent.putExtra("id", id)
            }
            "category level 3 page" -> {
                intent.putExtra("data", "category level 3")
                intent.putExtra("lvl3_id", datalist["id"])
                intent.putExtra("name", datalist["name"])
            }
            "category level 2 page" -> {
                intent.putExtra("data", "category level 2")
                intent.putExtra("lvl2_id", datalist["id"])
                intent.putExtra("name", datalist["name"])
            }
            "sub collection page" -> {
                intent.putExtra("data", "sub collection")
                intent.putExtra("id", datalist["id"])
            }
            "brand page" -> {
                intent.putExtra("data", "brand")
                intent.putExtra("brand_id", datalist["id"])
            }
            "influencer page" -> {
                intent.putExtra("data", "influencer")
                intent.putExtra("influencer_id", datalist["id"])
            }
            "wishlist page" -> {
                intent.putExtra("data", "wishlist")
            }
            "cart page" -> {
                intent.putExtra("data", "cart")
            }
        }
        // Extras do not distinguish PendingIntents, so each notification gets its own request
        // code to keep its own extras.
        val pendingIntent = PendingIntent.getActivity(this, Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O on. Creating one whose ID already exists keeps the
        // existing channel and the settings the user changed, so repeating this on every message
        // is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification", importance)
            notificationChannel.description = "HYPD store"
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.BLUE
            // Durations are in milliseconds and alternate between off and on: wait 100, vibrate
            // 400, wait 100, vibrate 400.
            notificationChannel.vibrationPattern = longArrayOf(100, 400, 100, 400)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // DEFAULT_ALL asks for the default sound, vibration and lights, though on Android O and
        // later the channel's settings govern these instead.
        val notificationBuilder =
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_stat_notification_hypd)
                .setColorized(true).setColor(resources.getColor(R.color.black))
                .setContentIntent(pendingIntent).setContentTitle(title).setContentText(body)
                .setContentInfo("Info")

        Log.i(TAG, "showImage: $image")
        // With an image, the notification is posted after the bitmap loads. If loading fails,
        // it is posted without the image.
        val imageUrl = image
        // Image notifications always use ID 0, so a newer one replaces any that is still showing.
        // Notifications without an image use a random ID and stack.
        if (imageUrl != null) {
            // onMessageReceived runs on a background thread, so the Glide load is started from the
            // main looper. Its listener then posts the notification once the bitmap is ready or
            // the load has failed.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                // Requests the bitmap at a 200 by 200 pixel target size; submit() starts the load
                // without a view to draw into.
                Glide.with(applicationContext).asBitmap()
                    .load(imageUrl)
                    .apply(
                        RequestOptions()
                            .override(200, 200)
                    ).listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                            e: GlideException?, model: Any?,
                            target: Target<Bitmap>?, isFirstResource: Boolean,
                        ): Boolean {
                            notificationManager.notify(0, notificationBuilder.build())
                            // Returning false lets Glide finish the request normally, after the
                            // notification has been posted here.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap?, model: Any?, target: Target<Bitmap>?,
                            dataSource: DataSource?, isFirstResource: Boolean,
                        ): Boolean {

                            // bigLargeIcon(null) hides the large icon while the notification is
                            // expanded, so the picture is not shown twice.
                            notificationBuilder.setLargeIcon(resource)
                                .setStyle(
                                    NotificationCompat.BigPictureStyle()
                                        .bigPicture(resource)
                                        .bigLargeIcon(null)
                                )
                            notificationManager.notify(0, notificationBuilder.build())
                            return false
                        }
                    }
                    ).submit()
            }
        } else {
            notificationManager.notify(Random().nextInt(), notificationBuilder.build())
        }
    }

    /**
     * Posts a notification for a message that has a title and body but no data map.
     */
    private fun showNotification(title: String, body: String) {
        System.out.println()
        val intent = Intent(this, HomeActivity::class.java)
        // With request code 0 and an intent without extras, every plain notification shares one
        // PendingIntent that opens HomeActivity with no routing data.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification", importance)
            notificationChannel.description = "HYPD store"
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.vibrationPattern = longArrayOf(100, 400, 100, 400)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val notificationBuilder =
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_stat_notification_hypd)
                .setColorized(true).setColor(resources.getColor(R.color.black))
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setContentInfo("Info")


        // The image is read here, from this message's notification part. If loading fails,
        // the notification is posted without the image.
        val imageUrl = image
        // Matches the data overload: ID 0 whether or not the bitmap loads, and a random ID when
        // there is no image.
        if (imageUrl != null) {
            val handler = Handler(Looper.getMainLooper())
            handler.post(Runnable {
                Glide.with(applicationContext).asBitmap()
                    .load(imageUrl)
                    .apply(
                        RequestOptions()
                            .override(200, 200)
                    ).listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                            e: GlideException?, model: Any?,
                            target: Target<Bitmap>?, isFirstResource: Boolean,
                        ): Boolean {
                            notificationManager.notify(0, notificationBuilder.build())
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap?, model: Any?, target: Target<Bitmap>?,
                            dataSource: DataSource?, isFirstResource: Boolean,
                        ): Boolean {

                            notificationBuilder.setLargeIcon(resource)
                                .setStyle(
                                    NotificationCompat.BigPictureStyle()
                                        .bigPicture(resource)
                                        .bigLargeIcon(null)
                                )
                            notificationManager.notify(0, notificationBuilder.build())
                            return false
                        }
                    }
                    ).submit()
            })
        } else {
            notificationManager.notify(Random().nextInt(), notificationBuilder.build())
        }
    }
}
