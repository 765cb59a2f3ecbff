/*
 * Turns an incoming Parse push into a notification saying the sender accepted a request:
 * getNotification parses the JSON payload from the intent, keeps the sender's name and the two
 * emails in fields, shows a toast and builds the notification. The email fields are static, so
 * each parsed push overwrites them for every instance.
 */
package com.jalnotor.cabdigital;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptedParsePushNotification extends ParsePushBroadcastReceiver {
    String notificationText;
    int notificationId = 0;
    public static String userEmail;
    public static String senderEmail;
    /**
     * Vibration pattern for setVibrate; in Android's format the first entry is the delay in
     * milliseconds before vibrating.
     */
    long[] time = {1000};


    public AcceptedParsePushNotification() {
        super();
    }

    @Override
    protected Notification getNotification(Context context, Intent intent) {
        JSONObject json = null;

        // AcceptNotification's push names no recipient, so that email is null then. getString
        // throws on any other missing key, and such a push shows no notification (null).
        try {

            json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            notificationText = json.getString("senderName");
            userEmail = json.optString("emailRecipient", null);
            senderEmail = json.getString("senderEmail");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        Toast.makeText(context, "AcceptedParsePushNotification : " + senderEmail, Toast.LENGTH_SHORT).show();

        // Defaults cover only sound, so the vibration pattern set here is kept; with auto-cancel
        // off, tapping the notification leaves it in the status bar.
        NotificationCompat.Builder mBuilder =
                new android.support.v7.app.NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setVibrate(time)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentTitle("Traquee Notification")
                        .setContentText(notificationText + " accepted your request")
                        .setAutoCancel(false);

        return mBuilder.build();
    }


}
