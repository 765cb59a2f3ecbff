/*
 * Runs the login screen. onCreate binds the views, sets their fonts and wires the clicks; Register
 * opens Register_Activity and Forgot Password opens Password_reset. Sign-in validates both fields,
 * then runs GetUserAsyncTask with the email and password. Its callback parses the returned user
 * record, compares its password with the typed one and checks the account's enabled flag. On
 * success it stores the credentials in TinyDB, tags the Parse installation with the email and
 * opens Maps_Page. MerlinsBeard connectivity checks guard both buttons and run on every resume.
 */
package com.jalnotor.cabdigital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.andreabaccega.widget.FormEditText;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;
import com.parse.ParseInstallation;
import com.vstechlab.easyfonts.EasyFonts;

import java.util.ArrayList;
import java.util.List;

import networkactivity.GetUserAsyncTask;
import networkactivity.ShowAlert;
import networkactivity.UrlClass;
import networkactivity.UserPOJO;

import org.json.JSONException;
import org.json.JSONObject;

import otpPinView.Password_reset;

import tinyDB.TinyDB;

public class Login_Activity extends Activity implements View.OnClickListener {

    /**
     * Password is static and set on each validated sign-in attempt, and the callback compares the
     * server record against it. The callback reads its own parameter named FinalResult, not this
     * field.
     */
    public static String Password, FinalResult;
    String UserName, emailid;
    GetUserAsyncTask getUsers;
    /**
     * Both TinyDB instances are built from this activity. pref_db holds the credentials and SOS
     * number; Firstname_TinyDB holds the first name.
     */
    TinyDB pref_db, Firstname_TinyDB;
    /**
     * isEnabled_local is set from the IsEnabled field of the latest user record and read later in
     * the same callback.
     */
    boolean isAvailable = false, isEnabled_local;
    UserPOJO userPOJO;
    /**
     * Replaced by a fresh list in each callback that parses a user, so index 0 is always that
     * response's user.
     */
    public List<UserPOJO> userpojoList;
    Merlin merlin;
    MerlinsBeard merlinsBeard;
    @Bind(R.id.forgotPassword_textview)
    TextView forgotPassword_textview;
    @Bind(R.id.signin_button)
    Button signIn_button;
    @Bind(R.id.register_login_button)
    Button register_button;
    @Bind(R.id.email_id_et)
    FormEditText emailId_et;
    @Bind(R.id.password_et)
    FormEditText password_et;
    @Bind(R.id.loginTextView)
    TextView loginTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginpage);
        // Must follow setContentView so the binder can find the views. The typeface and listener
        // calls below need these fields already set.
        ButterKnife.bind(this);
        merlin = new Merlin.Builder().withConnectableCallbacks().build(this);
        // MerlinsBeard gives the one-off isConnected check used before each button action and in
        // onResume.
        merlinsBeard = MerlinsBeard.from(this);
        pref_db = new TinyDB(this);
        userpojoList = new ArrayList<UserPOJO>();
        Firstname_TinyDB = new TinyDB(this);

        forgotPassword_textview.setTypeface(EasyFonts.robotoRegular(this));
        signIn_button.setTypeface(EasyFonts.robotoRegular(this));
        register_button.setTypeface(EasyFonts.robotoRegular(this));
        emailId_et.setTypeface(EasyFonts.robotoRegular(this));
        loginTextView.setTypeface(EasyFonts.robotoThin(this));
        password_et.setTypeface(EasyFonts.robotoRegular(this));

        // Both buttons share this activity's onClick, which tells them apart by view ID.
        signIn_button.setOnClickListener(this);
        register_button.setOnClickListener(this);

        forgotPassword_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login_Activity.this, Password_reset.class));
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_login_button:
                // Without a connection this only shows the alert; the register screen still opens.
                if (!merlinsBeard.isConnected()) {
                    AppClass.alertNetwork(this);
                }
                startActivity(new Intent(this, Register_Activity.class));
                break;
            case R.id.signin_button:

                // Without a connection, sign-in stops here at the break.
                if (!merlinsBeard.isConnected()) {
                    AppClass.alertNetwork(this);
                    break;
                }
                FormEditText[] allFields =
                        {emailId_et, password_et};

                boolean allValid = true;

                for (FormEditText field : allFields) {
                    // testValidity is called before the && so every field runs its check and shows
                    // its error. For example, an invalid email makes allValid false, but the
                    // password is still tested; writing allValid && first would skip it.
                    allValid = field.testValidity() && allValid;
                }

                if (allValid) {
                    Password = password_et.getText().toString();
                    UserName = emailId_et.getText().toString();
                    // The callback gets the raw response. The text "invalid email id", in any
                    // letter case, means the email is not registered. Anything else is parsed as a
                    // JSON user object, and a parse failure leaves processFinish as a
                    // JSONException.
                    getUsers = new GetUserAsyncTask(new GetUserAsyncTask.AsyncResponse() {
                        @Override
                        public void processFinish(String FinalResult) throws JSONException {
                            if (FinalResult.equalsIgnoreCase("invalid email id")) {
                                ShowAlert.showAlertDialog(Login_Activity.this, "Login Failed", "User ID not registered ! Kindly proceed with registration");
                            } else {

                                JSONObject json = new JSONObject(FinalResult);
                                userpojoList = new ArrayList<UserPOJO>();
                                userPOJO = new UserPOJO();
                                // UserId is read as a string and parsed, so a non-numeric value
                                // throws NumberFormatException.
                                userPOJO.setUserid(Integer.parseInt(json.getString("UserId")));

                                userPOJO.setFirstname(json.get("FirstName").toString());
                                userPOJO.setLastname(json.get("LastName").toString());
                                userPOJO.setEmailid(json.get("Email").toString());
                                userPOJO.setMobile_no(json.get("MobileNo").toString());
                                userPOJO.setModified_date(json.get("ModifiedDate").toString());
                                userPOJO.setGender(json.get("Gender").toString());
                                userPOJO.setSecurity_question(json.get("SecurityQuestion").toString());
                                userPOJO.setSecurity_answer(json.get("SecurityAnswer").toString());
                                userPOJO.setBirthday(json.get("Birthday").toString());
                                userPOJO.setCountryCode(json.get("CountryCode").toString());
                                userPOJO.setPassword(json.get("Password").toString());
                                // The first name is stored before the password check, so it is
                                // written even when login then fails.
                                Firstname_TinyDB.putString(UrlClass.FIRSTNAME_PREF, json.getString("FirstName"));

                                // On a mismatch only this alert appears; both checks below need a
                                // matching password, so they do nothing.
                                if (!Password.equals(userPOJO.getPassword()))
                                    ShowAlert.showAlertDialog(Login_Activity.this, "Login Failed", "Username or password is incorrect. Please try again");

                                // IsEnabled 1 enables and 0 disables. Any other number leaves
                                // isEnabled_local as the previous attempt set it, or false on the
                                // first attempt.
                                if (Integer.parseInt(json.get("IsEnabled").toString()) == 1) {
                                    isEnabled_local = true;
                                } else if (Integer.parseInt(json.getString("IsEnabled")) == 0) {
                                    isEnabled_local = false;
                                }
                                userPOJO.setIsEnabled(isEnabled_local);
                                userpojoList.add(userPOJO);
                                // A matching password on a disabled account shows this alert and
                                // stays here. For example, the correct password with IsEnabled 0
                                // gives "This account is disabled".
                                if (userpojoList.get(0).getPassword().equals(Password) && !isEnabled_local)
                                    ShowAlert.showAlertDialog(Login_Activity.this, "Login Failed", "This account is disabled");
                                if (userpojoList.get(0).getPassword().equals(Password) && isEnabled_local) {
                                    pref_db.putString(UrlClass.PREF_USERNAME, emailId_et.getText().toString());
                                    pref_db.putString(UrlClass.PREF_PASSWORD, Password);
                                    // Writes SOSNUMBER back with its current value, so it stays
                                    // unchanged.
                                    pref_db.putString(UrlClass.SOSNUMBER, pref_db.getString(UrlClass.SOSNUMBER));
                                    // Tags the device's Parse installation with the typed email
                                    // under userName. saveInBackground returns without waiting for
                                    // the save.
                                    ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                                    installation.put("userName", emailId_et.getText().toString());
                                    installation.saveInBackground();
                                    startActivity(new Intent(Login_Activity.this, Maps_Page.class));
                                    // finish removes the login screen, so Back from the map does
                                    // not return here.
                                    finish();
                                }
                            }
                        }
                    }, Login_Activity.this, emailId_et.getText().toString(), Password);

                    getUsers.execute();
                } else {
                    // Shown when either field fails its validator.
                    Toast.makeText(this, "Enter all your credentials to login", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs each time the screen comes to the foreground, including right after onCreate.
        super.onResume();
        if (!merlinsBeard.isConnected()) {
            AppClass.alertNetwork(this);
        }
    }
}
