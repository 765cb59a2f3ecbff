/*
 * Accepts a tracking request when its broadcast arrives, then sends this device's location to the
 * server until nobody tracks it. onReceive raises the shared trackingUserCount, clears the request
 * notification, starts the profile fetch, registers this object for location updates and pushes an
 * "accept" reply to the requester. Each fix reaches onLocationChanged, which posts it through
 * PostLocationData while the device is online and the profile is loaded, and blinks the indicator
 * on Maps_Page. An unfollow lowers the count in ParsePushNotification, and the next fix at zero
 * unregisters the listener.
 */
package com.jalnotor.cabdigital;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;

import java.util.List;
import java.util.concurrent.ExecutionException;

import networkactivity.GetMyProfile;
import networkactivity.NetworkCheck;
import networkactivity.UrlClass;

import org.json.JSONException;

import tinyDB.TinyDB;

public class MyReceiver extends BroadcastReceiver implements LocationListener {
    /**
     * Static so ParsePushNotification can cancel the blink when tracking ends. It is replaced by a
     * new animation on each posted fix.
     */
    public static Animation animation;
    /**
     * Number of accepted trackers. It is static, so every MyReceiver instance and
     * ParsePushNotification share one value. Each accepted request adds one and each unfollow
     * removes one, stopping at zero.
     */
    public static int trackingUserCount = 0;
    /**
     * Its userpojoList supplies the user id under which each fix is posted.
     */
    GetMyProfile ProfileDetail;
    Merlin merlin;
    MerlinsBeard merlinsBeard;
    TinyDB pref;
    PushNotification notification;
    String userEmail, senderEmail;
    /**
     * Kept because the LocationListener callbacks receive no Context but still need system
     * services.
     */
    Context context;
    Marker nowMarker;
    private String DeviceID;
    String latitude, longitude;



    @Override
    public void onReceive(final Context context, final Intent intent) {

        this.context = context;

        pref = new TinyDB(context);

        notification = new PushNotification();

        merlin = new Merlin.Builder().withConnectableCallbacks().build(context);

        merlinsBeard = MerlinsBeard.from(context);

        // Static values from the last push ParsePushNotification parsed, so when two requests
        // arrive the reply goes to the later one.
        senderEmail = ParsePushNotification.senderEmail;

        userEmail = ParsePushNotification.userEmail;

        // Signed out: the request is not accepted and nothing starts.
        if(Maps_Page.STOPEVERYTHING) {
            abortBroadcast();
            return;
        }

         // Counted before any updates are requested. onLocationChanged keeps posting only while
         // this is above zero.
         trackingUserCount++;

        Log.e("Added tracking user count for gps signal", ""+trackingUserCount);

        // this will cancel the tracking request notification
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is the id generateRequestNotification uses, so this removes the notification whose
        // Track button fired this broadcast.
        nMgr.cancel(0);

        // will request a continuous track for sent/ tracking user
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        int fineLocation_permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);

        int coarseLocation_permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        ProfileDetail = new GetMyProfile();
        try {
            // A failed fetch is only printed. onLocationChanged checks userpojoList before it
            // reads from it.
            ProfileDetail.getProfileDetail(context, pref.getString(UrlClass.PREF_USERNAME));
        } catch (ExecutionException | JSONException | InterruptedException e1) {
            e1.printStackTrace();
        }

        // Either permission is enough. With neither, no updates start, no reply is sent and the
        // app is not brought forward.
        if (fineLocation_permissionCheck == PackageManager.PERMISSION_GRANTED || coarseLocation_permissionCheck == PackageManager.PERMISSION_GRANTED)
        {
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                // Minimum interval 5000 ms and minimum distance 0 m, so fixes can arrive every 5 s
                // even while standing still.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
            }
            else if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                Toast.makeText(context, "Reaching out GPS satellite", Toast.LENGTH_SHORT).show();
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, this);
            }
            else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
                //both gps and network provider are available
                if (lm.getProvider(LocationManager.GPS_PROVIDER).getAccuracy() < lm.getProvider(LocationManager.NETWORK_PROVIDER).getAccuracy()) {
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, this);
                } else {
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
                }
            }

            // will notify the user back that track request is accepted
            try {
                // Arguments are recipient, sender name and sender address. The reply goes to the
                // requester (senderEmail), is signed with the stored first name and this user's
                // address, and has type "accept".
                notification.PushNotification(context, senderEmail, pref.getString(UrlClass.FIRSTNAME_PREF), userEmail, "accept");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            //bring the app to the foreground via the splash screen if another app is on top
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

            if(!(taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName())))
            {
                Intent i = new Intent(context, MainSplashScreen.class);
                // Needed because the activity is started from a receiver's Context rather than
                // from an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        // Once nobody tracks this device (the last unfollow, or sign-out), the updates end.
        if (trackingUserCount == 0) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            return;
        }
        DeviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());

        // Hidden first and shown again only after a fix is posted, so the indicator stays hidden
        // while offline or without a profile.
        Maps_Page.satRec.setVisibility(View.GONE);

        // Without the profile (its fetch failed) there is no user id to post the fix under.
        if (merlinsBeard.isConnected() && NetworkCheck.isConnected && trackingUserCount > 0 && !ProfileDetail.userpojoList.isEmpty()) {
            String userid = String.valueOf(ProfileDetail.userpojoList.get(0).getUserid());
            Log.e("Posting data tracking user count for gps signal", ""+trackingUserCount);

            PostLocationData(context, DeviceID, userid, latitude, longitude);

            if (Maps_Page.satRec.getVisibility() == View.GONE) {
                Maps_Page.satRec.setVisibility(View.VISIBLE);
            }


            // Alpha goes from 1 to 0 over 1 s and then reverses, repeating forever, so one full
            // blink takes 2 s. Starting a new animation on the view replaces the previous one.
            animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(1000);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);

            Maps_Page.satRec.startAnimation(animation);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    /**
     * Posts one fix as a JSON body of four string fields to TrackPostUrl. It uses the API key as
     * the basic-auth user with an empty password and a 60 s timeout. The call is asynchronous and
     * returns at once.
     */
    public void PostLocationData(final Context context, String DeviceID, String userid, String latitude, String longitude){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("UserId", userid);
        jsonObject.addProperty("DeviceId", DeviceID);
        jsonObject.addProperty("Latitude", latitude);
        jsonObject.addProperty("Logitude", longitude);

        Ion.with(context)
                .load("POST", UrlClass.TrackPostUrl)
                .setTimeout(60000)
                .basicAuthentication(UrlClass.API_KEY, "")
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A request that failed outright gives a null result and is dropped
                        // without notice. Only a reply whose status is not "success" is logged and
                        // toasted.
                        if(result!=null) { // if a response was received
                            if (!result.get("status").getAsString().equalsIgnoreCase("success")) { // if request unsuccessful
                                Log.e("Ion result in receiver", result.toString()); // log ion result and give alert
                                Toast.makeText(context, "Error in uploading location data", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
}
