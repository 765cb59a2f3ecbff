/*
 * Watches incoming SMS broadcasts and, when a message matches a password-reset or registration
 * text and comes from the number the user just entered, finishes that flow. It reads and writes
 * static fields of Password_reset and Register_Activity, so those screens must fill in the mobile
 * number, user id, views and request body before the SMS arrives. A password reset waits for the
 * user to tap proceed, then fetches the user record, sends it back by PUT with the new password,
 * and opens Login_Activity. A registration sends the prepared JSON at once, saves the email and
 * password in TinyDB, and opens Maps_Page.
 */
package sms_verification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.jalnotor.cabdigital.Login_Activity;
import com.jalnotor.cabdigital.Maps_Page;
import com.jalnotor.cabdigital.Register_Activity;

import networkactivity.UrlClass;

import otpPinView.Password_reset;
import tinyDB.TinyDB;

public class SMSReceiver extends BroadcastReceiver {
    Handler handler;
    boolean receivedStatus;

    /**
     * Runs once per delivered broadcast; a fresh Handler is created on the receiving thread before
     * the intent is handed to SMSReceivedMethods.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        handler = new Handler();
        SMSReceivedMethods(context, intent);
    }

    public void SMSReceivedMethods(final Context context, final Intent intent) {
        // retrieve the SMS message received
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            // The "pdus" extra holds the raw PDUs as byte arrays, and each one is parsed
            // separately below.
            Object[] pdus = (Object[]) bundle.get("pdus");

            for (int i = 0; i < pdus.length; i++) {
                byte[] pdu = (byte[]) pdus[i];
                SmsMessage sms = SmsMessage.createFromPdu(pdu);
                String from = sms.getOriginatingAddress();
                String message = sms.getMessageBody();

                // The reset text is tested first, so a body containing both phrases takes the
                // reset path. PhoneNumberUtils.compare matches numbers loosely, ignoring
                // formatting such as spaces or dashes, so the sender need not be written exactly
                // as the user typed it.
                if (message.contains("password reset from Traquee") && PhoneNumberUtils.compare(from, Password_reset.mobileNo)) {
                    PasswordResetMethod(context);

                } else if (message.contains("Traquee registration") && PhoneNumberUtils.compare(from, Register_Activity.registerMobileNumber)) {
                    // The toast appears before the registration request is sent, so it shows even
                    // if that request later fails.
                    Toast.makeText(context, "Registration verified", Toast.LENGTH_SHORT).show();

                    registerMethod(context);

                }
            }
        }

    }

    /**
     * Nothing goes to the server here: the method marks the reset as verified, closes the progress
     * dialog, reveals the new-password layout and installs the proceed listener. Each call
     * replaces any earlier listener on proceed.
     */
    public void PasswordResetMethod(final Context context) {
        Password_reset.Verified_Status = true;
        Password_reset.pd.cancel();

        Password_reset.verifyPassLayout.setVisibility(View.VISIBLE);

        Password_reset.proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The request runs only when both password fields hold the same text; the else-if
                // below tests the exact opposite, so it acts as a plain else.
                if (Password_reset.passwordEditText.getText().toString()
                        .equals(Password_reset.confirmPassEditText.getText().toString())) {

                    // The current user record is fetched first so the PUT can send every field
                    // back with only the password changed. Basic authentication uses the API key
                    // as the user name and an empty password.
                    Ion.with(context)
                            .load(UrlClass.UserIdUrl + Password_reset.userid)
                            .basicAuthentication(UrlClass.API_KEY, "")
                            .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null) {
                                Toast.makeText(context, "Password reset failed. Try again !", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Builds the PUT body by copying each profile field from the fetched
                            // record under the name the server expects.
                            JsonObject jsonData = new JsonObject();

                            jsonData.addProperty("FirstName", result.get("FirstName")
                                    .getAsString());
                            jsonData.addProperty("LastName", result.get("Lastname")
                                    .getAsString());
                            jsonData.addProperty("MobileNo", result.get("MobileNo")
                                    .getAsString());
                            jsonData.addProperty("Birthday", result.get("Birthday")
                                    .getAsString());
                            jsonData.addProperty("Gender", result.get("Gender")
                                    .getAsString());
                            jsonData.addProperty("SecurityQuestion", result.get("SecurityQuestion")
                                    .getAsString());
                            jsonData.addProperty("SecurityAnswer", result.get("SecurityAnswer")
                                    .getAsString());
                            jsonData.addProperty("CountryCode", result.get("CountryCode")
                                    .getAsString());
                            // The new password is read from the confirm field at the moment the
                            // GET completes, not when proceed was tapped.
                            jsonData.addProperty("Password", Password_reset.confirmPassEditText
                                    .getText().toString());
                            // The account is re-enabled and the flag is sent as the string "1".
                            jsonData.addProperty("IsEnabled", "1");
                            // The rebuilt record replaces the user at the same URL used for the
                            // GET.
                            Ion.with(context)
                                    .load("PUT", UrlClass.UserIdUrl + Password_reset.userid)
                                    .basicAuthentication(UrlClass.API_KEY, "")
                                    .setJsonObjectBody(jsonData)
                                    .asJsonObject()
                                    .setCallback(new FutureCallback<JsonObject>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonObject result) {
                                            if (e != null) {
                                                Toast.makeText(context, "Password reset failed. Try again !", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            Log.i("Json Result after update", result.toString());
                                            Toast.makeText(context, "Password reset successfully. " +
                                                    "Kindly login with your new password.",
                                                    Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(context,
                                                    Login_Activity.class);
                                            // NEW_TASK is needed because the receiver's context is
                                            // not an Activity. CLEAR_TASK and CLEAR_TOP drop the
                                            // reset screens, so Back cannot return to them.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            context.startActivity(intent);
                                        }
                                    });
                        }
                    });

                }else if (!Password_reset.passwordEditText.getText().toString()
                        .equals(Password_reset.confirmPassEditText.getText()
                                .toString())){
                    Toast.makeText(context, "Passwords not matching. Try again !",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Sends the body Register_Activity prepared to the user endpoint with the same API-key
     * authentication. Register_Activity.jsonObject, registerEmail and registerPassword must
     * already be set when the SMS arrives.
     */
    public void registerMethod(final Context context){
        Ion.with(context)
                .load(UrlClass.UserUrl)
                .basicAuthentication(UrlClass.API_KEY, "")
                .setJsonObjectBody(Register_Activity.jsonObject)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                // On failure the user only sees a toast; no credentials are stored and no screen
                // opens.
                if (e != null) {
                    Toast.makeText(context, "Registration failed, try again !", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The email and password are saved under the shared preference keys so later
                // sessions can sign in with them; this happens only after the server has accepted
                // the registration.
                TinyDB userPref = new TinyDB(context);
                userPref.putString(UrlClass.PREF_USERNAME, Register_Activity.registerEmail);
                userPref.putString(UrlClass.PREF_PASSWORD, Register_Activity.registerPassword);
                Intent intent = new Intent(context, Maps_Page.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });

    }
}
