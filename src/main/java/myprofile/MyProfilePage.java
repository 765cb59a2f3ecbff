/*
 * Fills the form with the signed-in user's server record at startup and writes edits back when
 * Save is tapped. The email stored under PREF_USERNAME selects the record through GetMyProfile,
 * which blocks until the answer arrives. The fetched UserPOJO is kept so that fields not on the
 * form are sent back as they were, and userId is published statically for UpdateUser. The SOS
 * number lives only on the device.
 */
package myprofile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnotor.cabdigital.R;

import java.util.concurrent.ExecutionException;

import networkactivity.GetMyProfile;
import networkactivity.UpdateUser;
import networkactivity.UrlClass;
import networkactivity.UserPOJO;

import org.json.JSONException;

import tinyDB.TinyDB;

/**
 * The signed-in user's details from the server, editable and saved back through UpdateUser, and
 * the SOS number kept in TinyDB.
 */
public class MyProfilePage extends Activity {

    // Read by UpdateUser for the PUT address.
    public static String userId;

    TinyDB pref;
    UserPOJO user;
    EditText firstname_et, lastname_et, mobile_et, countrycode_et, birthday_et, sos_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);
        pref = new TinyDB(this);
        firstname_et = (EditText) findViewById(R.id.profile_firstname_et);
        lastname_et = (EditText) findViewById(R.id.profile_lastname_et);
        mobile_et = (EditText) findViewById(R.id.profile_mobile_et);
        countrycode_et = (EditText) findViewById(R.id.profile_countrycode_et);
        birthday_et = (EditText) findViewById(R.id.profile_birthday_et);
        sos_et = (EditText) findViewById(R.id.profile_sos_et);

        GetMyProfile profileDetail = new GetMyProfile();
        try {
            // getProfileDetail waits on its worker thread, so onCreate does not continue until the
            // record is loaded or the call throws.
            profileDetail.getProfileDetail(this, pref.getString(UrlClass.PREF_USERNAME));
        } catch (ExecutionException | JSONException | InterruptedException e) {
            e.printStackTrace();
        }
        // The list holds at most one record, the one just fetched.
        user = profileDetail.userpojoList.get(0);
        // Static and overwritten on each open, so it holds the id of the profile opened most
        // recently.
        userId = String.valueOf(user.getUserid());

        ((TextView) findViewById(R.id.profile_email_text)).setText(user.getEmailid());
        firstname_et.setText(user.getFirstname());
        lastname_et.setText(user.getLastname());
        mobile_et.setText(user.getMobile_no());
        countrycode_et.setText(user.getCountryCode());
        birthday_et.setText(user.getBirthday());
        // Comes from local preferences, not from the server record.
        sos_et.setText(pref.getString(UrlClass.SOSNUMBER));

        findViewById(R.id.profile_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the server update, so the number is kept even if the update fails.
                pref.putString(UrlClass.SOSNUMBER, sos_et.getText().toString().trim());
                try {
                    // Gender, security question/answer and password are sent back unchanged.
                    new UpdateUser().postuserdetails(MyProfilePage.this, user.getGender(),
                            firstname_et.getText().toString(), lastname_et.getText().toString(),
                            mobile_et.getText().toString(), user.getSecurity_question(),
                            user.getSecurity_answer(), birthday_et.getText().toString(),
                            user.getPassword(), countrycode_et.getText().toString(), "1");
                } catch (InterruptedException | ExecutionException | JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
