/*
 * Updates a user's profile fields, password included, by sending them as JSON in a PUT with
 * API-key credentials to that user's URL. postuserdetails builds the URL from the given id and
 * starts HttpAsyncTaskPost. On a background thread, its doInBackground logs the arguments with
 * secrets masked and calls postData. Nothing is reported back: the task returns "DONE" whatever
 * the outcome.
 */
package networkactivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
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
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePassword {

    ProgressDialog pd;


    /**
     * Returns as soon as the task is queued, before the PUT is sent.
     */
    public void postuserdetails(Context context,String UserId,String Gender, String FirstName, String LastName, String MobileNo, String SecurityQuestion, String SecurityAnswer, String DateofBirth, String Password, String CountryCode,
                                String isEnabled) throws InterruptedException, ExecutionException, JSONException {

        String userupdateUrl = UrlClass.UserIdUrl+UserId;
        HttpAsyncTaskPost async = new HttpAsyncTaskPost(context);
        Log.e("USER UPDATE URL",userupdateUrl);
        // Index 0 is the URL, then Gender, FirstName, LastName, MobileNo, SecurityQuestion,
        // SecurityAnswer, DateofBirth, Password, CountryCode and isEnabled, matching postData's
        // parameters. String.valueOf turns a null isEnabled into the text "null", which postData
        // treats like any value other than "1".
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
     * Performs the PUT on the calling thread, so it belongs on a background thread. DateofBirth is
     * sent under the key "Birthday". Returns "DONE" once any HTTP response arrives, whatever its
     * status, and null when execute throws IOException.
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
        // Only "1", in any case, counts as enabled; "0", "true", "null" or any other text gives
        // false, and the JSON then carries "0".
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
            // Logs the status line's reason phrase, such as "OK" for 200, not the numeric code.
            Log.e("STATUS CODE PUT METHOD","STATUS CODE UPDATE : "+httpResponse.getStatusLine().getReasonPhrase());
        } catch (IOException e) {
            e.printStackTrace();
        }


        return result;
    }


    private class HttpAsyncTaskPost extends AsyncTask<String,Void,String> {

        Context context;

        public HttpAsyncTaskPost(Context context)
        {
            this.context=context;
        }


        @Override
        protected String doInBackground(String... urls) {

            try {
                // Indices 6 and 8 are SecurityAnswer and Password in the order postuserdetails
                // passes them, so reordering the arguments means moving this mask too.
                for (int i=0;i<urls.length;i++)
                {
                    // security answer and password are masked
                    Log.e("URLS",(i == 6 || i == 8) ? "***" : urls[i]);
                }
                postData(urls[0], urls[1], urls[2], urls[3], urls[4], urls[5], urls[6], urls[7], urls[8], urls[9], urls[10]);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            // postData's result is not checked; exceptions are printed above and "DONE" comes back
            // in every case.
            return "DONE";
        }

    }
}
