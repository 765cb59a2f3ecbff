package com.jalnotor.cabdigital;

import android.app.Activity;
import android.os.Bundle;

import networkactivity.UrlClass;

import org.json.JSONException;

import tinyDB.TinyDB;

public class NotificationActivity extends Activity {
    PushNotification parsePushNotification;
    TinyDB pref;
    String email;
    String email2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref = new TinyDB(this);

        parsePushNotification = new PushNotification();
        email = ParsePushNotification.senderEmail;
        email2 = ParsePushNotification.userEmail;
        try {
            parsePushNotification.PushNotification(this, email, pref.getString(UrlClass.FIRSTNAME_PREF), email2, "reject");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
