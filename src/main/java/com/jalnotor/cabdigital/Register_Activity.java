/*
 * Runs the sign-up screen: it collects a user's details, checks the form locally, then checks the
 * number and email against remote services before handing off to the passcode screen. A tap on
 * register starts a chain of three Ion requests, each started from the previous one's callback:
 * the phone-validation service, the full user list (to reject a mobile number already on file),
 * and the email lookup. Only when all three pass does it build the user JSON and a five-digit
 * passcode. After the user confirms a dialog, it calls methods.sendSMS with the passcode and
 * starts Passcode_Screen with the JSON and credentials as extras. The gender checkboxes act as an
 * either-or pair, and onStop unregisters the sent and delivered receivers held by methods.
 */
package com.jalnotor.cabdigital;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.andreabaccega.widget.FormEditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;
import com.vstechlab.easyfonts.EasyFonts;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import networkactivity.GetUsersEmailCheckAsyncTask;
import networkactivity.NetworkCheck;
import networkactivity.PostUser;
import networkactivity.ShowAlert;
import networkactivity.UrlClass;
import networkactivity.UserPOJO;

import com.koushikdutta.async.http.NameValuePair;
import com.koushikdutta.async.http.BasicNameValuePair;

import tinyDB.TinyDB;

public class Register_Activity extends Activity {
    /**
     * Helper that sends the passcode SMS. Its sentReceiver and deliveredReceiver fields are what
     * onStop unregisters, so it must be this same instance that sends.
     */
    UniversalMethods methods = new UniversalMethods();
    Merlin merlin;
    MerlinsBeard merlinsBeard;
    GetUsersEmailCheckAsyncTask getUsers;
    PostUser postUser = new PostUser();
    /**
     * Set from the checkboxes on each valid register tap. If neither box is checked it keeps its
     * earlier value, null on first use, and that value goes into both the JSON and the static
     * gender field.
     */
    String Gender;





    String OTP;

    /**
     * Preference store. The register tap writes the region code found for the typed country code
     * under REGION_CODE, which is an empty string when no entry matches.
     */
    TinyDB sos_pref;
    @Bind(R.id.female_checkbox)
    CheckBox female_chkbox;

    @Bind(R.id.male_checkbox)
    CheckBox male_chkbox;

    @Bind(R.id.emailId_et)
    FormEditText email_et;

    @Bind(R.id.firstname_et)
    FormEditText firstname_et;

    @Bind(R.id.lastname_et)
    FormEditText lastname_et;

    @Bind(R.id.dateofbirth_et)
    FormEditText dateofbirth_et;

    @Bind(R.id.mobilenumber_et)
    FormEditText mobilenumber_et;

    @Bind(R.id.username_et)
    FormEditText username_et;

    @Bind(R.id.password_et)
    FormEditText password_et;

    @Bind(R.id.register_button)
    Button register_button;

    @Bind(R.id.showpassword_checkbox)
    CheckBox showPassword_Chkbox;

    @Bind(R.id.country_code_et)
    FormEditText countrycode_et;

    @Bind(R.id.sos_et)
    FormEditText sos_et;

    @Bind(R.id.t_c_text)
    TextView tc_text;

    @Bind(R.id.registerText)
    TextView registerText;

    /**
     * Static Values
     ***/
    public static String registerFirstname;
    /**
     * These statics are copied from the form only after the email check passes, just before the
     * passcode dialog. They hold the last attempt that reached that point and stay null until one
     * does.
     */
    public static String registerLastname;
    public static String registerEmail;
    public static String registerMobileNumber;
    public static String registerPassword;
    public static String registerCountryCode;
    public static String registerbirthday;
    public static String gender;

    /**
     * Replaced with a new object on each attempt that reaches the passcode step. The dialog's OK
     * handler reads this static field when it adds the JSONOBJECT extra, so it sends whichever
     * object was built last.
     */
    public static JsonObject jsonObject;
    public static ProgressDialog pd;
    boolean AlreadyRegistered;
    String OTPMobile;
    /**
     * Mobile numbers from the server's user list. It is appended to on every lookup and not
     * cleared in this class, so numbers from earlier taps stay. That does not change the result of
     * the contains check.
     */
    ArrayList<String> MobileNumberList = new ArrayList<>();


    /**
     * Sets up the form: bindings, fonts, the date picker, the terms link, the password toggle, the
     * gender pair and the register handler. No request is made here; all network work starts from
     * the register button.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registerpage);

        // Must follow setContentView, because the bound views are found in the inflated layout and
        // every @Bind field is used right below.
        ButterKnife.bind(this);
        sos_pref = new TinyDB(this);

        merlin = new Merlin.Builder().withConnectableCallbacks().build(this);
        // Queried on each register tap. Together with NetworkCheck.isConnected it decides whether
        // any request is made.
        merlinsBeard = MerlinsBeard.from(this);

        registerText.setTypeface(EasyFonts.robotoThin(this));
        firstname_et.setTypeface(EasyFonts.robotoRegular(this));
        lastname_et.setTypeface(EasyFonts.robotoRegular(this));
        dateofbirth_et.setTypeface(EasyFonts.robotoRegular(this));
        mobilenumber_et.setTypeface(EasyFonts.robotoRegular(this));
        username_et.setTypeface(EasyFonts.robotoRegular(this));
        register_button.setTypeface(EasyFonts.robotoRegular(this));
        female_chkbox.setTypeface(EasyFonts.robotoRegular(this));
        male_chkbox.setTypeface(EasyFonts.robotoRegular(this));

        countrycode_et.setTypeface(EasyFonts.robotoRegular(this));
        sos_et.setTypeface(EasyFonts.robotoRegular(this));

        // Clickable but not focusable in touch mode, so a tap opens the date picker instead of the
        // keyboard.
        dateofbirth_et.setClickable(true);
        dateofbirth_et.setFocusableInTouchMode(false);

        dateofbirth_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on today's date every time, not on a date already in the field.
                final Calendar now = Calendar.getInstance();
                final int mYear = now.get(Calendar.YEAR);
                final int mMonth = now.get(Calendar.MONTH);
                final int mDate = now.get(Calendar.DATE);
                DatePickerDialog dialog = new DatePickerDialog(Register_Activity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // DatePicker months count from 0, hence the +1. The parts are not zero
                        // padded, so the third month's seventh day is written as year-3-7.
                        dateofbirth_et.setText(year
                                + "-" + (monthOfYear + 1) + "-" + dayOfMonth);


                    }
                }, mYear, mMonth, mDate);
                dialog.show();
            }
        });

        // Tapping the terms text opens Privacy_PolicyPage on top of this screen, which stays in
        // the back stack behind it.
        tc_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Register_Activity.this, Privacy_PolicyPage.class));
            }
        });

        showPassword_Chkbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Unchecked masks the password. Checked swaps in
                        // HideReturnsTransformationMethod, which shows the characters as typed.
                        if (!isChecked) {
                            password_et.setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());

                        } else {

                            password_et.setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());

                        }
                    }
                });

        male_chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With the female listener below, this keeps exactly one box checked once either
                // changes. Checking male unchecks female, whose listener then sets male to true.
                // Male is already true, so no further callback fires. Unchecking male checks
                // female in the same way. Before either box changes, the layout decides, and both
                // may be unchecked.
                if (male_chkbox.isChecked())
                    female_chkbox.setChecked(false);
                else
                    female_chkbox.setChecked(true);
            }
        });

        female_chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirror of the male listener. The round trip ends because the second setChecked
                // finds the box already in the wanted state, and an unchanged state fires no
                // listener.
                if (female_chkbox.isChecked())
                    male_chkbox.setChecked(false);
                else
                    male_chkbox.setChecked(true);
            }
        });

        register_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // countrycode_et and sos_et are not in this list and are not validated here. An
                // empty country code leads to an empty region code and an empty country parameter.
                FormEditText[] allFields = {
                        email_et,
                        firstname_et,
                        lastname_et,
                        dateofbirth_et,
                        username_et,
                        mobilenumber_et,
                        password_et};

                boolean allValid = true;
                for (FormEditText field : allFields) {
                    // testValidity is called before the && so every field is checked and shows its
                    // own error even after one has failed. Swapping the operands would stop
                    // testing at the first invalid field.
                    allValid = field.testValidity() && allValid;
                }

                if (allValid) {

                    // Both the live connection check and the shared NetworkCheck flag must be
                    // true. Otherwise the tap ends here with no message.
                    if (merlinsBeard.isConnected() && NetworkCheck.isConnected) {
                        if (male_chkbox.isChecked())
                            Gender = "Male";
                        else if (female_chkbox.isChecked())
                            Gender = "Female";
                        // The region code, the second part of the matching CountryCodes entry, is
                        // what the phone check sends as country, not the dialling code the user
                        // typed.
                        String RegionCode = GetCountryZipCode(countrycode_et.getText().toString());
                        sos_pref.putString("REGION_CODE", RegionCode);
                        final JsonObject object = new JsonObject();
                        object.addProperty("number", "+" + countrycode_et.getText().toString() + mobilenumber_et.getText().toString());

                        Log.e("Json Number", object.toString());

                        NameValuePair apiKey = new BasicNameValuePair("X-Mashape-Key", "YOUR_MASHAPE_KEY");
                        NameValuePair contentHeader = new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded");
                        NameValuePair accept = new BasicNameValuePair("Accept", "application/json");
                        // First request goes to the phone-validation service. It passes the region
                        // code and the local number as query parameters and sets the key and
                        // Accept headers. The region lookup runs again here instead of reusing
                        // RegionCode, and gives the same result.
                        Ion.with(Register_Activity.this)
                                .load(UrlClass.PhoneCheckUrl + "?country=" + GetCountryZipCode(countrycode_et.getText().toString()) + "&telephone=" + mobilenumber_et.getText().toString())
                                .setHeader(apiKey)
                                .setHeader(accept)
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        // Each of the three callbacks handles a failed request or
                                        // an unparsable reply the same way: one alert, then the
                                        // chain stops.
                                        if (e != null) {
                                            ShowAlert.showAlertDialog(Register_Activity.this, "Registration Failed", "Server not reachable. Try again later.");
                                            return;
                                        }
                                        Log.e("Mobile Validation", result.toString());

                                        // valid is read as a string and compared without case, so
                                        // a JSON boolean or a string both work. Any other value
                                        // matches neither branch and nothing further happens.
                                        if (result.get("valid").getAsString().equalsIgnoreCase("false")) {
                                            AlertDialog alertDialog = new AlertDialog.Builder(Register_Activity.this).create();
                                            alertDialog.setTitle("Registration Failed");
                                            alertDialog.setMessage("Invalid mobile number. Kindly, try again with a valid mobile number.");
                                            alertDialog.setButton(-3, "OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // Finishing the screen here discards the typed form,
                                                    // so the user has to open registration again.
                                                    Register_Activity.this.finish();
                                                }
                                            });
                                            alertDialog.show();

                                        } else if (result.get("valid").getAsString().equalsIgnoreCase("true")) {
                                            //If result is valid then proceed for registration
                                            Ion.with(Register_Activity.this)
                                                    .load(UrlClass.UserUrl)
                                                    .basicAuthentication(UrlClass.API_KEY, "")
                                                    .asJsonArray()
                                                    .setCallback(new FutureCallback<JsonArray>() {
                                                        // Callback of the second request, which loads the
                                                        // full user list with basic auth, using the API key
                                                        // as user name and an empty password.
                                                        @Override
                                                        public void onCompleted(Exception e, JsonArray result) {
                                                            if (e != null) {
                                                                ShowAlert.showAlertDialog(Register_Activity.this, "Registration Failed", "Server not reachable. Try again later.");
                                                                return;
                                                            }
                                                            for (int i = 0; i < result.size(); i++) {
                                                                // Each element must be an object with a MobileNo
                                                                // string. The stored values are compared with the
                                                                // number typed without its country code, so the same
                                                                // local number already on file under another country
                                                                // code still counts as taken.
                                                                MobileNumberList.add(result.get(i).getAsJsonObject().get("MobileNo").getAsString());

                                                            }

                                                            if (MobileNumberList.contains(mobilenumber_et.getText().toString())) {
                                                                AlertDialog alertDialog = new AlertDialog.Builder(Register_Activity.this).create();
                                                                alertDialog.setTitle("Registration Failed");
                                                                alertDialog.setMessage("User already exists, kindly login");
                                                                alertDialog.setButton(-3, "OK", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });

                                                                alertDialog.show();
                                                                Log.d("Already Registered user", mobilenumber_et.getText().toString());
                                                            } else {
                                                                // Third request: the typed email is appended to the
                                                                // email-lookup URL and the reply is read as plain
                                                                // text.
                                                                Ion.with(Register_Activity.this)
                                                                        .load(UrlClass.UserEmailUrl + email_et.getText().toString())
                                                                        .basicAuthentication(UrlClass.API_KEY, "")
                                                                        .asString()
                                                                        .setCallback(new FutureCallback<String>() {
                                                                            @Override
                                                                            public void onCompleted(Exception e, String result) {
                                                                                if (e != null) {
                                                                                    ShowAlert.showAlertDialog(Register_Activity.this, "Registration Failed", "Server not reachable. Try again later.");
                                                                                    return;
                                                                                }
                                                                                // Any reply other than the text invalid email id,
                                                                                // ignoring case, is taken to mean the email is
                                                                                // already registered. That includes an empty body.
                                                                                if (!(result.equalsIgnoreCase("invalid email id"))) {

                                                                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                                                                    ShowAlert.showAlertDialog(Register_Activity.this, "Registration Failed", "User already exists, kindly login");
                                                                                } else {

                                                                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


                                                                                    // These copies are taken now. The OK handler below
                                                                                    // rereads the form fields for the SMS and the
                                                                                    // extras, so an edit made while the dialog is open
                                                                                    // reaches the intent but not these statics.
                                                                                    registerFirstname = firstname_et.getText().toString();
                                                                                    registerLastname = lastname_et.getText().toString();
                                                                                    registerEmail = email_et.getText().toString();
                                                                                    registerMobileNumber = mobilenumber_et.getText().toString();
                                                                                    gender = Gender;
                                                                                    registerbirthday = dateofbirth_et.getText().toString();
                                                                                    registerPassword = password_et.getText().toString();
                                                                                    registerCountryCode = countrycode_et.getText().toString();

                                                                                    /**
                                                                                     * Json Object is created to store user details
                                                                                     ***/
                                                                                    final UserPOJO userpojo = new UserPOJO();
                                                                                    // The POJO is a staging step. Its getters fill
                                                                                    // jsonObject under the keys of the user records,
                                                                                    // such as MobileNo, the same key read back from the
                                                                                    // user list above.
                                                                                    userpojo.setFirstname(firstname_et.getText().toString());
                                                                                    userpojo.setLastname(lastname_et.getText().toString());
                                                                                    userpojo.setEmailid(email_et.getText().toString());
                                                                                    userpojo.setMobile_no(mobilenumber_et.getText().toString());
                                                                                    userpojo.setSecurity_question("What's your pet name ?");
                                                                                    userpojo.setSecurity_answer("Jacky");
                                                                                    userpojo.setBirthday(dateofbirth_et.getText().toString());
                                                                                    userpojo.setGender(Gender);
                                                                                    userpojo.setPassword(password_et.getText().toString());
                                                                                    userpojo.setCountryCode(countrycode_et.getText().toString());


                                                                                    jsonObject = new JsonObject();
                                                                                    jsonObject.addProperty("FirstName", userpojo.getFirstname());
                                                                                    jsonObject.addProperty("Lastname", userpojo.getLastname());
                                                                                    jsonObject.addProperty("Email", userpojo.getEmailid());
                                                                                    jsonObject.addProperty("MobileNo", userpojo.getMobile_no());
                                                                                    jsonObject.addProperty("Birthday", userpojo.getBirthday());
                                                                                    jsonObject.addProperty("Gender", userpojo.getGender());
                                                                                    jsonObject.addProperty("SecurityQuestion", userpojo.getSecurity_question());
                                                                                    jsonObject.addProperty("SecurityAnswer", userpojo.getSecurity_answer());
                                                                                    jsonObject.addProperty("CountryCode", userpojo.getCountryCode());
                                                                                    jsonObject.addProperty("Password", userpojo.getPassword());

                                                                                    // Generated once per attempt and kept final so the
                                                                                    // SMS text and the PASSCODE extra carry the same
                                                                                    // value. See generatePasscode for its range.
                                                                                    final String passcode = String.valueOf(
                                                                                            generatePasscode());


                                                                                    AlertDialog alertDialog = new AlertDialog.Builder(Register_Activity.this).create();
                                                                                    alertDialog.setTitle("Registration");
                                                                                    alertDialog.setMessage("Kindly input the 5 digit pass code sent to your registered mobile number in the next screen. Please make sure you have a working SMS plan.");
                                                                                    // -3 is DialogInterface.BUTTON_NEUTRAL, so OK
                                                                                    // appears as the dialog's neutral button.
                                                                                    alertDialog.setButton(-3, "OK", new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface dialog, int which) {

                                                                                            // Sends to the number as typed, without the country
                                                                                            // code. The message carries the same passcode that
                                                                                            // Passcode_Screen receives in the PASSCODE extra, so
                                                                                            // the two must stay identical.
                                                                                            methods.sendSMS(Register_Activity.this, mobilenumber_et.getText().toString(), "Verifying your mobile for Traquee registration.Your passcode is " + passcode);


                                                                                            // The extras carry what the next step reads: the
                                                                                            // passcode to compare, the JSON built above, the
                                                                                            // email as USERNAME, the password, and the SOS
                                                                                            // number, which is not validated on this screen.
                                                                                            Intent intent = new Intent(Register_Activity.this, Passcode_Screen.class);
                                                                                            intent.putExtra("PASSCODE", passcode);
                                                                                            intent.putExtra("JSONOBJECT", jsonObject.toString());
                                                                                            intent.putExtra("USERNAME", email_et.getText().toString());
                                                                                            intent.putExtra("PASSWORD", password_et.getText().toString());
                                                                                            intent.putExtra("SOSNUMBER", sos_et.getText().toString());


                                                                                            // These flags clear the current task, so this screen
                                                                                            // and any screen behind it are gone once
                                                                                            // Passcode_Screen starts, and Back does not return
                                                                                            // here.
                                                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                                            dialog.dismiss();
                                                                                            startActivity(intent);

                                                                                        }
                                                                                    });
                                                                                    alertDialog.show();
                                                                                }
                                                                            }

                                                                        });
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                });
                    }
                }

            }
        });

    }

    @Override
    protected void onStop() {
        // Unregisters only when methods holds both receivers. unregisterReceiver throws
        // IllegalArgumentException for a receiver not registered with this context.
        if (methods.sentReceiver != null && methods.deliveredReceiver != null) {
            unregisterReceiver(methods.sentReceiver);
            unregisterReceiver(methods.deliveredReceiver);
        }
        super.onStop();
    }

    /**
     * Maps a dialling code to a region code by scanning the CountryCodes string array in order,
     * stopping at the first match. Each entry must contain a comma. Its first part is trimmed and
     * compared with the trimmed input, and its second part is returned untrimmed. For an entry
     * "1,XX", an input of " 1 " returns "XX". No match returns "".
     */
    public String GetCountryZipCode(String countrycode) {
        String CountryZipCode = "";
        String CountryID="";
        CountryID = countrycode;

        String[] rl = this.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < rl.length; i++) {
            String[] g = rl[i].split(",");
            if (g[0].trim().equals(CountryID.trim())) {
                CountryZipCode = g[1];
                break;
            }
        }
        return CountryZipCode;
    }

    /**
     * SecureRandom picks a multiplier of 1 or 2, then adds 0 to 9999, giving 10000 to 29999,
     * always five digits. For example, draws of 1 and 345 give 2*10000+345 = 20345. Codes starting
     * with 3 to 9 never occur.
     */
    public int generatePasscode() {
        Random r = new SecureRandom();
        return ((1 + r.nextInt(2)) * 10000 + r.nextInt(10000));
    }
}
