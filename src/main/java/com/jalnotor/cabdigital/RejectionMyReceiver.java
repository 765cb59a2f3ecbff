/*
 * Answers a broadcast by clearing notification 0, loading the profile for the stored username, and
 * then sending a push with action reject to the sender, carrying the stored first name. The sender
 * and user emails come from static fields of ParsePushNotification, read when the broadcast
 * arrives, so they reflect the push parsed last.
 */
package com.jalnotor.cabdigital;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.Marker;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;

import java.util.concurrent.ExecutionException;

import networkactivity.GetMyProfile;
import networkactivity.UrlClass;

import org.json.JSONException;

import tinyDB.TinyDB;

public class RejectionMyReceiver extends BroadcastReceiver {

    Merlin merlin;
    MerlinsBeard merlinsBeard;
    String senderEmail, userEmail;
    TinyDB pref;

    GetMyProfile ProfileDetail;
    Context context;
    private String DeviceID;

    Marker nowMarker;
    String latitude, longitude;
    PushNotification notification;

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;
        notification=new PushNotification();
        merlin = new Merlin.Builder().withConnectableCallbacks().build(context);
        merlinsBeard = MerlinsBeard.from(context);
        pref = new TinyDB(context);

        // Static values read at receive time. If no push has set them yet, null is passed on to
        // the notification call.
        senderEmail = ParsePushNotification.senderEmail;
        userEmail = ParsePushNotification.userEmail;

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(0);

        ProfileDetail = new GetMyProfile();
        // A profile failure is only printed, and the reject push below is still sent.
        try {
            ProfileDetail.getProfileDetail(context, pref.getString(UrlClass.PREF_USERNAME));
        } catch (ExecutionException | JSONException | InterruptedException e) {
            e.printStackTrace();
        }

        try {
            // The stored first name is sent along, and reject is the action string this receiver
            // always uses.
            notification.PushNotification(context, senderEmail, pref.getString(UrlClass.FIRSTNAME_PREF), userEmail, "reject");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
