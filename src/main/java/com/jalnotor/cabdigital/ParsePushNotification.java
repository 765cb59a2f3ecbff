/*
 * Receives push broadcasts and reads the JSON payload from the "com.parse.Data" extra. It shows
 * one notification for each message type in sendOraccept: "send", "accept", "reject", "unfollow"
 * or "requested". Any other value shows nothing. The parsed addresses are stored in static fields
 * that MyReceiver and NotificationActivity later read to address their replies. Each type uses its
 * own fixed notification id from 0 to 4, so a new message replaces the earlier one of the same
 * type while different types stay side by side.
 */
package com.jalnotor.cabdigital;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import tinyDB.TinyDB;

public class ParsePushNotification extends BroadcastReceiver {
    int notificationId = 0;
    long[] time = {1000};

    public static int addCount = 0;

    String notificationText;
    public static String userEmail;
    public static String senderEmail;
    /**
     * Static and overwritten by every push, so it holds the type of the latest message.
     */
    public static String sendOraccept;

    PushNotification parsePushNotification;
    TinyDB pref;
    String email2;
    String email;



    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The keys match those PushNotification writes. A missing senderName, senderEmail or
            // sendOraccept throws JSONException, which is only printed, so no notification
            // appears.
            JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            notificationText = json.getString("senderName");
            // AcceptNotification's push names no recipient.
            userEmail = json.optString("emailRecipient", null);
            senderEmail = json.getString("senderEmail");
            sendOraccept = json.getString("sendOraccept");
            Log.e("Retrieving notification data",json.toString());
            // Type names are compared ignoring case, so "Send" and "SEND" also match.
            if(sendOraccept.equalsIgnoreCase("send"))
            {
                generateRequestNotification(notificationText, context);
            }
            else if(sendOraccept.equalsIgnoreCase("accept")) {
                generateSimpleNotification(notificationText, context);
            }
            else if(sendOraccept.equalsIgnoreCase("reject"))
            {
                generateRejectionNotification(notificationText, context);
            }
            else if(sendOraccept.equalsIgnoreCase("unfollow"))
            {
                generateUnfollowNotification(notificationText, context);
            }
            else if(sendOraccept.equalsIgnoreCase("requested"))
            {
                generateRequestToTrackNotification(notificationText, context);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Track button broadcasts to MyReceiver, which accepts and starts tracking. The Reject
     * button broadcasts to RejectionMyReceiver. Both PendingIntents use request code 0 but target
     * different components, so they stay distinct. Id 0 is the id MyReceiver cancels once the
     * request is accepted.
     */
    public void generateRequestNotification(String notificationText,Context context) {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // creating intent for push notification action : Track Button

        Intent bIntent = new Intent(context.getApplicationContext(),
                MyReceiver.class);

        PendingIntent pend_intent = PendingIntent.getBroadcast(  context, 0,
                bIntent,0);

        // creating intent for push notification action : Reject Button

        Intent notificationIntent = new Intent(context.getApplicationContext(),
                RejectionMyReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,notificationIntent,0);

        Log.e("Tracking user count for gps signal",""+MyReceiver.trackingUserCount);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.notification_icon)
                .setVibrate(time)
                .setSound(soundUri)
                .setContentTitle("Traquee Notification")
                .setContentText(notificationText + " sent a request to track you")
                .addAction(R.drawable.add112, "Track", pend_intent)
                .addAction(R.drawable.cancel22, "Reject", pendingIntent)
                .setAutoCancel(false); //to not cancel notification on selection


        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(0, mBuilder.build());
    }
    /**
     * Shown to the requester after the other user accepts. It uses id 1 and has no buttons.
     */
    public void generateSimpleNotification(String notificationText,Context context) {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.notification_icon)
                .setVibrate(time)
                .setSound(soundUri)
                .setContentTitle("Traquee Notification")
                .setContentText(notificationText + " accepted your tracking request")
                .setAutoCancel(false);



        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(1, mBuilder.build());
    }

    // request for track
    public void generateRequestToTrackNotification(String notificationText,Context context) {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.notification_icon)
                .setVibrate(time)
                .setSound(soundUri)
                .setContentTitle("Traquee Notification")
                .setContentText(notificationText + " requested you to track ")
                .setAutoCancel(false);



        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(4, mBuilder.build());
    }

    /**
     * Uses id 2 and has no buttons.
     */
    public void generateRejectionNotification(String notificationText,Context context) throws JSONException {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.notification_icon)
                .setVibrate(time)
                .setSound(soundUri)
                .setContentTitle("Traquee Notification")
                .setContentText(notificationText + " rejected your tracking request")
                .setAutoCancel(false);


        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(2, mBuilder.build());


    }

    public void generateUnfollowNotification(String notificationText,Context context) throws JSONException {


        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The count never drops below zero. For example, 1 becomes 0, while 0 stays 0 when an
        // unfollow arrives with no tracker counted.
        if(MyReceiver.trackingUserCount>0) {
            MyReceiver.trackingUserCount--;
        }
        // At zero the indicator, if showing, stops blinking and is hidden. MyReceiver's next fix
        // then sees zero and removes its location updates.
        if(MyReceiver.trackingUserCount==0)
        {
            if(Maps_Page.satRec.getVisibility() == View.VISIBLE) {
                MyReceiver.animation.cancel();
                Maps_Page.satRec.setVisibility(View.INVISIBLE);
                Log.e("SAT REC IMAGE VISIBILITY","Image visible");
            }
        }
        Log.e("Deleting tracking user count for gps signal",""+MyReceiver.trackingUserCount);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.notification_icon)
                .setVibrate(time)
                .setSound(soundUri)
                .setContentTitle("Traquee Notification")
                .setContentText(notificationText + " has unfollowed you")
                .setAutoCancel(false);


        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(3, mBuilder.build());


    }
}
