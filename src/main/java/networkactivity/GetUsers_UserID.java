package networkactivity;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;

import java.io.IOException;

/**
 * Fetches the user record for a user id and hands the server's answer to processFinish on the
 * main thread; "" when the request fails.
 */
public class GetUsers_UserID extends AsyncTask<Void, Void, String> {

    public interface AsyncResponse {
        void processFinish(String output) throws JSONException;
    }

    private AsyncResponse delegate;
    private String userId;

    public GetUsers_UserID(AsyncResponse delegate, String userId) {
        this.delegate = delegate;
        this.userId = userId;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return GetUserAsyncTask.fetch(UrlClass.UserIdUrl + userId);
        } catch (IOException e) {
            Log.e("GetUsers_UserID", "Request failed", e);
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
}
