/*
 * Sends one push through Parse to every installation whose "userName" equals emailRecipient. The
 * JSON payload holds senderName, emailRecipient, senderEmail and sendOraccept, which
 * ParsePushNotification on the receiving device reads to choose a notification. The method shares
 * the class name but is an ordinary void method, so callers create an instance first. Sending runs
 * in the background: success shows a toast and failure is only logged.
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

public class PushNotification {
	public void PushNotification(final Context context,String emailRecipient,String senderName,String senderEmail,String accept_send) throws JSONException 
    {
		     JSONObject jsonPush = new JSONObject();
		  	 jsonPush.put("senderName", senderName);
	    	 jsonPush.put("emailRecipient", emailRecipient);
	    	 jsonPush.put("senderEmail", senderEmail);
	    	 jsonPush.put("sendOraccept",accept_send);
             ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
	    	 pushQuery.whereEqualTo("userName", emailRecipient); // Set our Installation query
             ParsePush push = new ParsePush();
             push.setQuery(pushQuery);
	    	 push.setData(jsonPush);
             push.sendInBackground(new SendCallback() {
				@Override
				public void done(ParseException e) {
					if( e == null){
						Toast.makeText(context, "Notification sent successfully", Toast.LENGTH_SHORT).show();
                        return;
					}
					else{
						Log.i("EXCEPTION NOTIFICATION SENT STATUS",e.toString());
					}
					
				}
			});
    		
    }
}
