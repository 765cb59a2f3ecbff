/*
 * Sends a Parse push telling the devices whose installation userName equals senderEmail that
 * senderName accepted the tracking request; the data payload carries both values plus an accept
 * marker under sendOraccept. A toast reports success, and a failure is only logged.
 */
package com.jalnotor.cabdigital;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.SendCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptNotification {


    /**
     * A method that shares the class name, not a constructor; JSONException can only come from
     * building the payload, before anything is sent.
     */
    public void AcceptNotification(final Context context, String senderEmail, String senderName) throws JSONException {


        JSONObject jsonPush = new JSONObject();
        jsonPush.put("senderName", senderName);
        jsonPush.put("senderEmail", senderEmail);
        jsonPush.put("sendOraccept", "accept");

        ParseQuery<ParseInstallation> query = ParseInstallation.getQuery();
        query.whereEqualTo("userName", senderEmail);
        ParsePush push = new ParsePush();
        push.setQuery(query); // Set our Installation query
        push.setMessage(senderName + " accepted your tracking request");
        push.setData(jsonPush);
        push.sendInBackground(new SendCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Toast.makeText(context,"Acceptation sent successfully",Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("EXCEPTION NOTIFICATION SENT STATUS",""+e.toString());
                }

            }
        });
    }






}
