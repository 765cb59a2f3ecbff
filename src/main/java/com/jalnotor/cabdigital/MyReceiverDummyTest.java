/*
 * Replays a fixed route for testing. When its broadcast arrives, it loads a JSON array from the
 * app asset "maps" and collects each element's "-lat" and "-lon" strings. It then posts the points
 * one at a time under the signed-in user's id through TrackUsersPostMethod. The profile fetch
 * starts before the asset load, and the load's callback reads the profile afterwards, so posting
 * depends on the profile being in place by then.
 */
package com.jalnotor.cabdigital;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import networkactivity.GetMyProfile;
import networkactivity.TrackUsersPostMethod;
import networkactivity.UrlClass;

import org.json.JSONException;

import tinyDB.TinyDB;

public class MyReceiverDummyTest extends BroadcastReceiver {
    Context context;
    TinyDB pref;
    Handler handler;
    GetMyProfile ProfileDetail;
    Marker nowMarker;
    /**
     * A field rather than a local because the anonymous Runnable changes it, and locals used in
     * inner classes must be effectively final.
     */
    int count;
    /**
     * Parallel lists: index i of latitude and longitude together form one point.
     */
    ArrayList<String> latitude = new ArrayList<>();
    ArrayList<String> longitude = new ArrayList<>();

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;
        pref = new TinyDB(context);
        handler = new Handler();
        ProfileDetail = new GetMyProfile();
        try {
            ProfileDetail.getProfileDetail(context, pref.getString(UrlClass.PREF_USERNAME));
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ion.with(context)
                .load("file:///android_asset/maps")
                .setLogging("Ion test logs", Log.VERBOSE)
                .setLogging("Ion test logs", Log.DEBUG)
                .setLogging("Ion test logs", Log.INFO)
                .setLogging("Ion test logs", Log.ERROR)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {

                    @Override
                    public void onCompleted(Exception e, JsonArray result) {

                         // Both lists grow in step, one entry per array element, so they always
                         // have equal length.
                         for (int i = 0; i < result.size(); i++) {
                             String lat = result.get(i).getAsJsonObject().get("-lat").getAsString();
                             String lng = result.get(i).getAsJsonObject().get("-lon").getAsString();
                             latitude.add(lat);
                             longitude.add(lng);

                        }
                         // Without the signed-in user's profile (its fetch failed) there is no
                         // user id to post the points under.
                         if (ProfileDetail.userpojoList.isEmpty()) {
                             return;
                         }
                         // The points go out 5 s apart on a worker thread, so the main thread is
                         // not held while they wait.
                         new Thread(new Runnable() {
                         @Override
                         public void run() {
                         // The sleep comes before each post. With 3 points, posts go out at about
                         // 5, 10 and 15 s after the thread starts.
                         for (count = 0; count<latitude.size(); count++) {
                             TrackUsersPostMethod TrackUser = new TrackUsersPostMethod();


                             try {
                                 Thread.sleep(5000);
                                 TrackUser.TrackFriendsPostMethod(context, String.valueOf(ProfileDetail.userpojoList.get(0).getUserid()),latitude.get(count), longitude.get(count));

                                 Log.e("Posting location data",latitude.get(count) +","+ longitude.get(count));


                             } catch (InterruptedException | ExecutionException e1) {
                                 // An interrupted sleep lands here too, so that point is skipped
                                 // and the loop moves on to the next one.
                                 e1.printStackTrace();
                             }

                         }
                         }
                         }).start();
                }
        });
    }
}
