/*
 * As soon as it is created, sends a "reject" push back to the requester, signed with the stored
 * first name. The recipient and sender addresses are the static values ParsePushNotification kept
 * from the latest request, and the activity sets no layout.
 */
package com.jalnotor.cabdigital;

import android.app.Activity;
import android.os.Bundle;

import networkactivity.UrlClass;

import org.json.JSONException;

import tinyDB.TinyDB;

public class NotificationActivity extends Activity {
    PushNotification parsePushNotification;
    TinyDB pref;
    String senderEmail;
    String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref = new TinyDB(this);

        parsePushNotification = new PushNotification();
        senderEmail = ParsePushNotification.senderEmail;
        userEmail = ParsePushNotification.userEmail;
        try {
            parsePushNotification.PushNotification(this, senderEmail, pref.getString(UrlClass.FIRSTNAME_PREF), userEmail, "reject");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
