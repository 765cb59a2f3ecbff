/*
 * Provides one static helper for the no-network dialog and instance helpers for phone actions.
 * Call_Person and Sms_Person hand off to other apps through intents. SENDSOS and sendSMS send
 * directly through SmsManager, and sendSMS also registers two receivers on the given context that
 * toast the send and delivery outcome. The caller must unregister those receivers, as
 * Password_reset does in onStop.
 */
package com.jalnotor.cabdigital;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.io.IOException;

import networkactivity.ShowAlert;

/**
 * Calls, SMS and the no-network alert shared by the screens.
 */
public class UniversalMethods {

    /**
     * These action strings tie each PendingIntent to its receiver's IntentFilter, so the same
     * string must be used on both sides.
     */
    private static final String SENT = "SMS_SENT";
    private static final String DELIVERED = "SMS_DELIVERED";

    // Registered on the caller's context by sendSMS; the caller unregisters them.
    public BroadcastReceiver sentReceiver;
    public BroadcastReceiver deliveredReceiver;

    public static void alertNetwork(Context context) {
        ShowAlert.showAlertDialog(context, "No network", "Please check your internet connection and try again.");
    }

    public void SENDSOS(Context context, String number, String message, double lat, double lng) throws IOException {
        // Appends the coordinates after a space: message "Help" with 12.5 and 77.25 sends "Help
        // 12.5,77.25". It requests no send or delivery reports.
        SmsManager.getDefault().sendTextMessage(number, null, message + " " + lat + "," + lng, null, null);
    }

    public void Call_Person(Context context, String number) {
        // ACTION_CALL places the call at once instead of opening the dialer, so the app needs the
        // call-phone permission.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    public void Sms_Person(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
    }

    public void sendSMS(Context context, String number, String text) {
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);

        // Each call overwrites both fields, so only the most recent pair of receivers stays
        // reachable for unregistering.
        sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The result code is what SmsManager set when firing the PendingIntent; RESULT_OK
                // means success, and every other code is reported as not sent.
                Toast.makeText(c, getResultCode() == Activity.RESULT_OK ? "SMS sent" : "SMS not sent",
                        Toast.LENGTH_SHORT).show();
            }
        };
        deliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Toast.makeText(c, getResultCode() == Activity.RESULT_OK ? "SMS delivered" : "SMS not delivered",
                        Toast.LENGTH_SHORT).show();
            }
        };
        // The receivers are registered before the send, so a report that comes back quickly is not
        // missed.
        context.registerReceiver(sentReceiver, new IntentFilter(SENT));
        context.registerReceiver(deliveredReceiver, new IntentFilter(DELIVERED));

        SmsManager.getDefault().sendTextMessage(number, null, text, sentPI, deliveredPI);
    }
}
