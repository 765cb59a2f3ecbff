/*
 * Runs once per process at startup: it configures the Parse push client against the push address
 * in UrlClass and registers this device's installation in the background. It then starts
 * NetworkCheck so the connected flag is current before any screen reads it.
 */
package com.jalnotor.cabdigital;

import android.app.Application;
import android.content.Context;

import com.parse.Parse;
import com.parse.ParseInstallation;

import networkactivity.NetworkCheck;
import networkactivity.UrlClass;

/**
 * The application: starts the push SDK and the connectivity watch once per process.
 */
public class AppClass extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("cabdigital")
                .clientKey("cabdigital")
                .server(UrlClass.PushServerUrl)
                .build());
        ParseInstallation.getCurrentInstallation().saveInBackground();
        NetworkCheck.start(this);
    }

    public static void alertNetwork(Context context) {
        // Delegates to UniversalMethods, so callers holding only the application class can still
        // raise the no-network dialog.
        UniversalMethods.alertNetwork(context);
    }
}
