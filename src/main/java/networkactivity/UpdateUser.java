/*
 * Updates the profile whose id MyProfilePage.userId holds, through an authenticated PUT, showing a
 * blocking progress dialog while it runs. postuserdetails stores the context and starts
 * HttpAsyncTaskPost. onPreExecute shows the dialog, doInBackground calls postData off the UI
 * thread, and onPostExecute closes the dialog and shows a toast when postData returned null. The
 * request body is built as in UpdatePassword.postData.
 */
package networkactivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutionException;

import myprofile.MyProfilePage;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUser {

    /**
     * Set by postuserdetails before the task starts because onPreExecute and onPostExecute use it
     * for the dialog and the toast; a later call with another context replaces it for every task
     * still running.
     */
    Context context;

    ProgressDialog pd;


    /**
     * Call from the UI thread: onPreExecute runs on the thread that calls execute and creates a
     * dialog there. Returns before the request completes.
     */
    public void postuserdetails(Context context,String Gender, String FirstName, String LastName, String MobileNo, String SecurityQuestion, String SecurityAnswer, String DateofBirth, String Password, String CountryCode,
                                String isEnabled) throws InterruptedException, ExecutionException, JSONException {

        this.context=context;
        String userupdateUrl = UrlClass.UserIdUrl+ MyProfilePage.userId;
        HttpAsyncTaskPost async = new HttpAsyncTaskPost();
        Log.e("USER UPDATE URL",userupdateUrl);
        // Same positional order as postData's parameters; indices 6 and 8, SecurityAnswer and
        // Password, are the ones masked in the log.
        async.execute(userupdateUrl,Gender,FirstName,LastName,MobileNo,SecurityQuestion,SecurityAnswer,DateofBirth,Password,CountryCode, String.valueOf(isEnabled));

    }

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
     * Blocking network call meant for the background thread. "DONE" means some HTTP response came
     * back, with any status; null means execute threw IOException, the case onPostExecute reports
     * to the user.
     */
    public String postData(String URL, String Gender, String FirstName, String LastName, String MobileNo, String SecurityQuestion, String SecurityAnswer, String DateofBirth, String Password, String CountryCode, String isEnabled) throws JSONException, UnsupportedEncodingException {

        UserPOJO userPOJO = new UserPOJO();
        String result = null;
        HttpParams my_httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(my_httpParams, HttpVersion.HTTP_1_1);
        HttpClient httpclient = new DefaultHttpClient(my_httpParams);

        AuthScope auth = new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT);
        UsernamePasswordCredentials ucred = new UsernamePasswordCredentials(UrlClass.API_KEY, "");
        ((DefaultHttpClient) httpclient).getCredentialsProvider().setCredentials(auth, ucred);

        HttpPut httpPut = new HttpPut(URL);
        userPOJO.setFirstname(FirstName);
        userPOJO.setLastname(LastName);
        userPOJO.setMobile_no(MobileNo);
        userPOJO.setSecurity_question(SecurityQuestion);
        userPOJO.setSecurity_answer(SecurityAnswer);
        userPOJO.setBirthday(DateofBirth);
        userPOJO.setGender(Gender);
        userPOJO.setPassword(Password);
        userPOJO.setCountryCode(CountryCode);
        // Only "1", in any case, enables; anything else, including "null" from a null argument,
        // becomes false and is sent as "0".
        if (isEnabled.equalsIgnoreCase("1")) {
            userPOJO.setIsEnabled(true);
        } else {
            userPOJO.setIsEnabled(false);
        }


        JSONObject jsonObject = new JSONObject();
        jsonObject.put("FirstName", userPOJO.getFirstname());
        jsonObject.put("LastName", userPOJO.getLastname());
        jsonObject.put("MobileNo", userPOJO.getMobile_no());
        jsonObject.put("Birthday", userPOJO.getBirthday());
        jsonObject.put("Gender", userPOJO.getGender());
        jsonObject.put("SecurityQuestion", userPOJO.getSecurity_question());
        jsonObject.put("SecurityAnswer", userPOJO.getSecurity_answer());
        jsonObject.put("CountryCode", userPOJO.getCountryCode());
        jsonObject.put("Password", userPOJO.getPassword());
        jsonObject.put("IsEnabled", isEnabled.equalsIgnoreCase("1") ? "1" : "0");

        String json = jsonObject.toString();

        httpPut.setHeader("Content-Type", "application/json");

        StringEntity se = new StringEntity(json);

        try {
            httpPut.setEntity(se);
            HttpResponse httpResponse = httpclient.execute(httpPut);
            result="DONE";
            // Reason phrase only, such as "OK", not the numeric status.
            Log.e("STATUS CODE PUT METHOD","STATUS CODE UPDATE : "+httpResponse.getStatusLine().getReasonPhrase());
        } catch (IOException e) {
            e.printStackTrace();
        }


        return result;
    }


    /**
     * Non-static inner class, so it reads context and writes pd on the enclosing UpdateUser.
     */
    private class HttpAsyncTaskPost extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Updating your profile.Please wait...");
            pd.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it; it stays up until onPostExecute calls
            // cancel.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... urls) {

            String result = null;
            try {
                for (int i=0;i<urls.length;i++)
                {
                    // security answer and password are masked
                    Log.e("URLS",(i == 6 || i == 8) ? "***" : urls[i]);
                }
                // A JSONException or UnsupportedEncodingException also leaves result null, which
                // shows the same failure toast as a network error.
                result = postData(urls[0], urls[1], urls[2], urls[3], urls[4], urls[5], urls[6], urls[7], urls[8], urls[9], urls[10]);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            // Checked exceptions are caught above, so every path that does not throw reaches
            // onPostExecute and closes the dialog, unless the task is cancelled. Null when the PUT
            // failed.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog closes on success and failure alike; only null shows a message, since an
            // HTTP error status still returns "DONE".
            pd.cancel();
            if (s == null) {
                Toast.makeText(context, "Your profile could not be updated, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
