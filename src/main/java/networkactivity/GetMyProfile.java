package networkactivity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Loads the signed-in user's record into userpojoList.
 */
public class GetMyProfile {

    public List<UserPOJO> userpojoList = new ArrayList<UserPOJO>();

    /**
     * Blocks until the record is in userpojoList. The request runs on a worker thread, so this may
     * be called on the main thread. An unknown email ("invalid email id") throws JSONException.
     */
    public void getProfileDetail(Context context, final String email) throws ExecutionException, InterruptedException, JSONException {
        FutureTask<String> request = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return GetUserAsyncTask.fetch(UrlClass.UserEmailUrl + email);
            }
        });
        new Thread(request).start();
        JSONObject json = new JSONObject(request.get());

        UserPOJO userPOJO = new UserPOJO();
        userPOJO.setUserid(Integer.parseInt(json.getString("UserId")));
        userPOJO.setFirstname(json.getString("FirstName"));
        userPOJO.setLastname(json.getString("LastName"));
        userPOJO.setEmailid(json.getString("Email"));
        userPOJO.setMobile_no(json.getString("MobileNo"));
        userPOJO.setModified_date(json.getString("ModifiedDate"));
        userPOJO.setGender(json.getString("Gender"));
        userPOJO.setSecurity_question(json.getString("SecurityQuestion"));
        userPOJO.setSecurity_answer(json.getString("SecurityAnswer"));
        userPOJO.setBirthday(json.getString("Birthday"));
        userPOJO.setCountryCode(json.getString("CountryCode"));
        userPOJO.setPassword(json.getString("Password"));
        userPOJO.setIsEnabled(json.getString("IsEnabled").equals("1"));
        userpojoList.clear();
        userpojoList.add(userPOJO);
    }
}
