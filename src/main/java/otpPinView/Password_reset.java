/*
 * Resets a forgotten password in two steps. Tapping send looks up the typed email on the server
 * through Ion with basic authentication. For a known user, the id and mobile number go into static
 * fields, and an SMS is sent to that number while a cancellable progress dialog waits. The static
 * views and flags let code outside this activity finish the reset. onStop unregisters the send and
 * delivery receivers that sendSMS registered.
 */
package otpPinView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnotor.cabdigital.R;
import com.jalnotor.cabdigital.UniversalMethods;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import networkactivity.ShowAlert;
import networkactivity.UrlClass;

/**
 * Password reset: the email's user gets a verification SMS on their own number (mobileNo).
 * SMSReceiver, on seeing it come from that number, sets Verified_Status, cancels pd, shows
 * verifyPassLayout and makes proceed PUT the new password for userid.
 */
public class Password_reset extends Activity {

    /**
     * Reset to false at the start of every attempt and read by the cancel listener to decide
     * whether to warn.
     */
    public static boolean Verified_Status;
    /**
     * Static so it can be dismissed from outside this activity; each attempt replaces it.
     */
    public static ProgressDialog pd;
    public static LinearLayout verifyPassLayout;
    public static Button proceed;
    public static EditText passwordEditText, confirmPassEditText;
    /**
     * Set from the looked-up record before the SMS goes out.
     */
    public static String userid, mobileNo;

    UniversalMethods methods = new UniversalMethods();
    EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_reset);
        emailEditText = (EditText) findViewById(R.id.reset_email_et);
        verifyPassLayout = (LinearLayout) findViewById(R.id.verify_pass_layout);
        passwordEditText = (EditText) findViewById(R.id.new_password_et);
        confirmPassEditText = (EditText) findViewById(R.id.confirm_password_et);
        proceed = (Button) findViewById(R.id.proceed_button);

        findViewById(R.id.send_sms_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString().trim();
                // An empty email never reaches the server; the field shows the reset_email_hint
                // text as its error.
                if (email.isEmpty()) {
                    emailEditText.setError(getString(R.string.reset_email_hint));
                    return;
                }
                Ion.with(Password_reset.this)
                        .load(UrlClass.UserEmailUrl + email)
                        .basicAuthentication(UrlClass.API_KEY, "")
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                // e is set when the request itself fails. A server that does not
                                // know the email answers with the text "invalid email id",
                                // compared ignoring case.
                                if (e != null) {
                                    ShowAlert.showAlertDialog(Password_reset.this, "Password Reset Failed", "Server not reachable. Try again later.");
                                } else if (result.equalsIgnoreCase("invalid email id")) {
                                    ShowAlert.showAlertDialog(Password_reset.this, "Password Reset Failed", "Email ID not registered ! Kindly check it and try again");
                                } else {
                                    // Any other body is parsed as the user's JSON object.
                                    sendVerification(new JsonParser().parse(result).getAsJsonObject());
                                }
                            }
                        });
            }
        });
    }

    // Sends the SMS that SMSReceiver looks for to the user's own number and waits for it.
    void sendVerification(JsonObject user) {
        userid = user.get("UserId").getAsString();
        mobileNo = user.get("MobileNo").getAsString();
        Verified_Status = false;
        // The last two arguments make the dialog indeterminate and cancellable, so pressing back
        // dismisses it and fires the cancel listener.
        pd = ProgressDialog.show(this, "Password Reset", "Waiting for the verification SMS...", true, true);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling after verification shows nothing.
                if (!Verified_Status)
                    Toast.makeText(Password_reset.this, "Mobile number not verified. Try again !", Toast.LENGTH_SHORT).show();
            }
        });
        // The SMS goes to the record's own number, so it reaches this device only when the device
        // holds that number.
        methods.sendSMS(this, user.get("MobileNo").getAsString(), "Verifying your mobile for password reset from Traquee");
    }

    @Override
    protected void onStop() {
        // Both fields stay null until an SMS is sent and are set to null again after
        // unregistering, so a later onStop does not unregister twice.
        if (methods.sentReceiver != null && methods.deliveredReceiver != null) {
            unregisterReceiver(methods.sentReceiver);
            unregisterReceiver(methods.deliveredReceiver);
            methods.sentReceiver = null;
            methods.deliveredReceiver = null;
        }
        super.onStop();
    }
}
