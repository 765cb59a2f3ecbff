/*
 * Looks up one user's last reported location on the server and redraws that user's map marker
 * there. TrackUserGetMethod stores the user id in a static field and starts a TrackUserAsyncTask
 * with the track URL plus that id. GET fetches the body off the UI thread. onPostExecute then
 * reads Latitude, Logitude and UserId and hands that UserId to GetUsers_UserID. Its processFinish
 * callback replaces the marker kept under that id in CustomCDContactsAdapter.MapHashmap with a new
 * one at the fetched position. The shared flag CustomCDContactsAdapter.isRunningAsyncTask decides
 * whether each task may start, and animateMarker separately slides a marker to a new position over
 * 500 ms.
 */
package networkactivity;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalnotor.cabdigital.CustomCDContactsAdapter;
import com.jalnotor.cabdigital.Maps_Page;
import com.jalnotor.cabdigital.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackUserGetMethod {


    /**
     * Static, so every instance and task share them: each call to TrackUserGetMethod replaces
     * userid, and each profile callback replaces firstname.
     */
    public static String result,userid,firstname;
    GetUsers_UserID getuserFromID,userCredentials;
    /**
     * Static list that each onPostExecute replaces with an empty one; the profile callback later
     * appends to whichever list is current when it fires.
     */
    static ArrayList<UserPOJO> userArrayList;
    UserPOJO userPOJO;
    int markerid;

    CustomCDContactsAdapter CdContactsAdapter;

    boolean isEnabled_local;

    List<TrackUserAsyncTask> asyncTasks = new ArrayList<>();
    boolean isRunning = true;

    /**
     * Static handle to the latest task only; a new call overwrites it without affecting a task
     * already started.
     */
    public static TrackUserAsyncTask asyncTask;

    /**
     * An ordinary void method that shares the class name, not a constructor, so it is called on an
     * existing instance. SERIAL_EXECUTOR runs the background requests one after another in the
     * order they were queued.
     */
    public void TrackUserGetMethod(int marker_from_hash, Context context, String userID) throws ExecutionException, InterruptedException {
        asyncTask = new TrackUserAsyncTask(context);
        userid = userID;
        markerid = marker_from_hash;

            asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, UrlClass.TrackGetUrl + userID);


        if (asyncTask.isCancelled()) {
            asyncTask.cancel(true);
        }

    }

    /**
     * Credentials from UrlClass.API_KEY are registered for any host and port before the GET. A
     * null content stream yields "Did not work!", and any exception, such as a failed connection,
     * is logged and the empty string returned, so callers can receive text that is not JSON.
     */
    public static String GET(String TrackUrl){
        InputStream inputStream = null;
        String result = "";
        try {

            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            AuthScope auth = new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT);
            UsernamePasswordCredentials ucred = new UsernamePasswordCredentials(UrlClass.API_KEY, "");
            ((DefaultHttpClient) httpclient).getCredentialsProvider().setCredentials(auth, ucred);
            // make GET request to the given TrackUrl
             HttpResponse httpResponse = httpclient.execute(new HttpGet(TrackUrl));

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
        }

        return result;
    }
    /**
     * readLine drops line terminators and lines are joined with nothing between them, so lines
     * "ab" and "cd" come back as "abcd"; JSON still parses because whitespace between tokens is
     * optional. The stream is closed only when reading finishes without an exception.
     */
    private static  String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    public void animateMarker(final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        // new Handler() binds to the calling thread's Looper and every frame is posted back to it,
        // so animateMarker must be called on a Looper thread, normally the UI thread.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = Maps_Page.mMap.getProjection();
         // Round-trips the position through the current projection, so the start point is the
         // coordinate under the marker's on-screen pixel.
         Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // This is the fraction of the 500 ms that has elapsed, capped at 1 so the last
                // frame lands on the target. At 250 ms, t = 0.5 and the marker sits halfway
                // between start and target.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed
                        / 500));
                // Linear blend of start and target: from longitude 10 toward 20, t = 0.25 gives
                // 0.25*20 + 0.75*10 = 12.5.
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // About 60 frames a second until the first frame at or after 500 ms, where t is
                // exactly 1 and the chain stops.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // Visibility changes only after the last frame, so a marker that is to be
                    // hidden stays visible while it moves.
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Non-static inner class, so it reads and writes userid, userPOJO, userArrayList and
     * getuserFromID on the enclosing object.
     */
    public class TrackUserAsyncTask extends AsyncTask<String, Void, String> {
        Context context;

        String resultTemp;



        public TrackUserAsyncTask(Context context) {
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // When the shared flag is false the task cancels itself before its request starts, so
            // onPostExecute never runs for it and no marker changes.
            if (CustomCDContactsAdapter.isRunningAsyncTask) {

            } else {
                cancel(true);
            }
        }

        /**
         * Runs in place of onPostExecute for a cancelled task; setting the flag back to true lets
         * the next task pass the onPreExecute check unless something clears it again.
         */
        @Override
        protected void onCancelled() {
            CustomCDContactsAdapter.isRunningAsyncTask = true;

        }

        @Override
        protected String doInBackground(String... urls) {
            if (!CustomCDContactsAdapter.isRunningAsyncTask || isCancelled()) {
                Log.e("Trackusergetmethod check cancel", "Cancelling in progress : " + CustomCDContactsAdapter.isRunningAsyncTask);
            }

            List<UserPOJO> userpojoList = new ArrayList<UserPOJO>();
            // urls[0] is the full URL built in TrackUserGetMethod. The raw body is returned as is
            // for onPostExecute to parse on the UI thread; the parse below only sets the outer
            // userPOJO, and a JSONException there is printed without changing what is returned.
            resultTemp = GET(urls[0]);
            JSONObject reader;

            try {

                reader = new JSONObject(resultTemp);
                userPOJO = new UserPOJO();
                userPOJO.setUserid(Integer.parseInt(reader.getString("UserId")));
                userPOJO.setModified_date(reader.getString("ModifiedDate"));

                userpojoList.add(userPOJO);


            } catch (JSONException e) {
                e.printStackTrace();
            }


            return resultTemp;
        }

        @Override
        protected void onPostExecute(String s) {

            try {

                JSONObject getLat_Lon = null;

                userArrayList = new ArrayList<UserPOJO>();

                // Expects the keys Latitude, Logitude and UserId; "Logitude" matches the key
                // TrackUsersPostMethod sends. A missing key or an empty body throws JSONException,
                // and an empty or null coordinate NumberFormatException; both are caught below,
                // and no marker changes.
                getLat_Lon = new JSONObject(s);


                // getString turns a JSON number into text, so a coordinate sent as 12.5 or as
                // "12.5" both end up as 12.5 here.
                double lat_from_server = Double.valueOf(getLat_Lon.getString("Latitude"));
                double lon_from_server = Double.valueOf(getLat_Lon.getString("Logitude"));
                // Final so the profile callback can capture it; the new marker goes at this
                // position, not at anything in the profile response.
                final LatLng position = new LatLng(lat_from_server, lon_from_server);
                Log.e("USER ID & LATLNG", userid + "," + lat_from_server + "," + lon_from_server);


                // The lookup uses the UserId from the location response, not the static userid
                // field, and processFinish receives the body GetUsers_UserID passes back.
                getuserFromID = new GetUsers_UserID(new GetUsers_UserID.AsyncResponse() {
                    @Override
                    public void processFinish(String output) throws JSONException {

                        JSONObject jsonObject = new JSONObject(output);
                        userPOJO = new UserPOJO();
                        userPOJO.setUserid(Integer.parseInt(jsonObject.getString("UserId")));
                        userPOJO.setFirstname(jsonObject.getString("FirstName"));
                        userPOJO.setLastname(jsonObject.getString("Lastname"));
                        userPOJO.setEmailid(jsonObject.getString("Email"));
                        userPOJO.setMobile_no(jsonObject.getString("MobileNo"));
                        userPOJO.setModified_date(jsonObject.getString("ModifiedDate"));

                        // "1" sets true and "0" sets false; any other number leaves
                        // isEnabled_local as an earlier response set it.
                        if (Integer.parseInt(jsonObject.getString("IsEnabled")) == 1) {
                            isEnabled_local = true;
                        } else if (Integer.parseInt(jsonObject.getString("IsEnabled")) == 0) {
                            isEnabled_local = false;
                        }
                        userPOJO.setIsEnabled(isEnabled_local);
                        userArrayList.add(userPOJO);


                        String UserId = jsonObject.getString("UserId");
                        firstname = jsonObject.getString("FirstName");
                        String PDate = jsonObject.getString("ModifiedDate");


                        // Every JSON read comes before this point, so a missing key throws
                        // JSONException out of the callback before the old marker is touched.
                        // Removing the old marker and then overwriting the hash entry keeps one
                        // marker per user id.
                        if (CustomCDContactsAdapter.MapHashmap.get(UserId) != null) {
                            Marker marker_from_hash = CustomCDContactsAdapter.MapHashmap.get(jsonObject.getString("UserId"));
                            marker_from_hash.remove();
                        }
                        Marker newMarker = Maps_Page.mMap.addMarker(new MarkerOptions().title(firstname).snippet(PDate)
                                .position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.app_maps_marker)));

                        CustomCDContactsAdapter.MapHashmap.put(UserId, newMarker);

                    }
                }, getLat_Lon.getString("UserId"));

                // Reached only when the location parsed, so a bad location response starts no
                // profile request.
                getuserFromID.execute();

            } catch (JSONException | NumberFormatException ex) {


                ex.printStackTrace();
            }

            super.onPostExecute(s);

        }
    }


}
