package networkactivity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the user record for an email (or, through GetUsers_UserID, a user id) and hands the server's answer (the user's JSON, or
 * "invalid email id") to processFinish on the main thread; "" when the request fails.
 */
public class GetUserAsyncTask extends AsyncTask<Void, Void, String> {

    public interface AsyncResponse {
        void processFinish(String output) throws JSONException;
    }

    private AsyncResponse delegate;
    private String url;

    public GetUserAsyncTask(AsyncResponse delegate, Context context, String email, String password) {
        this(delegate, UrlClass.UserEmailUrl + email);
    }

    GetUserAsyncTask(AsyncResponse delegate, String url) {
        this.delegate = delegate;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return fetch(url);
        } catch (IOException e) {
            Log.e("GetUserAsyncTask", "Request failed", e);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            delegate.processFinish(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking GET with the API key as basic-auth user and an empty password; returns the body,
     * also for an error status.
     */
    static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.encodeToString((UrlClass.API_KEY + ":").getBytes("UTF-8"), Base64.NO_WRAP));
        try {
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            StringBuilder body = new StringBuilder();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
                reader.close();
            }
            return body.toString();
        } finally {
            connection.disconnect();
        }
    }
}
