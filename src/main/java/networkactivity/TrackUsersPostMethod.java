/*
 * Reports a position for a user to the tracking endpoint. TrackFriendsPostMethod starts a
 * TrackUserAsyncTask with the post URL, user id, latitude and longitude. Its doInBackground passes
 * them to postTrack, which adds the device's ANDROID_ID, POSTs them as JSON with API-key
 * credentials and returns the response body.
 */
package networkactivity;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackUsersPostMethod {
    private String DeviceID;
    /**
     * Static, so it holds the latest response from any instance; postTrack resets it to null
     * first, so it stays null when the request throws IOException.
     */
    public static String result;
    String json;
    TrackUserAsyncTask asyncTask;

    /**
     * The execute arguments are positional and must stay in postTrack's order: URL, user id,
     * latitude, longitude.
     */
    public void TrackFriendsPostMethod(Context context, String userID, String latitude, String longitude) throws ExecutionException, InterruptedException {

        asyncTask = new TrackUserAsyncTask(context);

        // Start new Async Task for Api call with POST request and given url
        asyncTask.execute(UrlClass.TrackPostUrl,userID, latitude, longitude);

    }

public String postTrack(Context context,String PostUrl, String userID, String latitude, String longitude) throws JSONException, UnsupportedEncodingException {

        result = null;
        HttpParams my_httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(my_httpParams, HttpVersion.HTTP_1_1);
        HttpClient httpclient = new DefaultHttpClient(my_httpParams);
        AuthScope auth = new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT);
        UsernamePasswordCredentials ucred = new UsernamePasswordCredentials(UrlClass.API_KEY, "");
        ((DefaultHttpClient) httpclient).getCredentialsProvider().setCredentials(auth, ucred);
        HttpPost HttpPost = new HttpPost(PostUrl);
        // ANDROID_ID is the per-device id from the system settings, sent so the server gets a
        // device id alongside the user id.
        DeviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject jsonObject = new JSONObject();
        Log.e("Posting data to server", userID+","+latitude+","+longitude);
        jsonObject.put("UserId", userID);
        jsonObject.put("DeviceId", DeviceID);
        jsonObject.put("Latitude", latitude);
        // Coordinates go out as JSON strings, not numbers, under the key "Logitude", the same key
        // TrackUserGetMethod reads back.
        jsonObject.put("Logitude", longitude);

        json = jsonObject.toString();

        HttpPost.setHeader("Content-Type", "application/json");
        StringEntity se = new StringEntity(json);


        try {
            HttpPost.setEntity(se);
            HttpResponse httpresponse = httpclient.execute(HttpPost);
            // A response without a body (204, for example) has no entity.
            InputStream inputStream = httpresponse.getEntity() != null ? httpresponse.getEntity().getContent() : null;
            if (inputStream != null)
                result = convertInputStreamToString_post(inputStream);
            else
                result = "Did not work!";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Joins lines with no separator and closes the stream only when reading succeeds.
     */
    private static String convertInputStreamToString_post(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;

    }

    /**
     * Has no onPostExecute, so the returned body reaches callers only through the static result
     * field.
     */
    public class TrackUserAsyncTask extends AsyncTask<String, Void, String> {

        Context context;
        String resultTemp;

        public TrackUserAsyncTask(Context context) {
            this.context = context;


        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // On either exception the trace is printed and resultTemp keeps its previous
                // value, which is null for a new task.
                resultTemp = postTrack(context,params[0],params[1],params[2],params[3]);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return resultTemp;
        }
    }
}
