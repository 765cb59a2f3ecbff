/*
 * Confirms registration with a five-box code. The launching intent carries the expected PASSCODE,
 * the registration body as JSON text, and the username, password and SOS number. When the entry
 * matches, the body goes to UserUrl. On a reply, the credentials are saved and the map screen
 * opens as a fresh task. A wrong code only shows a toast and leaves the screen open for another
 * try.
 */
package com.jalnotor.cabdigital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dpizarro.pinview.library.PinView;
import com.dpizarro.pinview.library.PinViewSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import networkactivity.UrlClass;

import tinyDB.TinyDB;

public class Passcode_Screen extends Activity {

    TinyDB userPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinview_screen);
        PinView pinView = (PinView) findViewById(R.id.pinView);


       final String passcode = getIntent().getStringExtra("PASSCODE");

        userPref = new TinyDB(this);

        JsonParser parser = new JsonParser();

        // Parsed once up front, and the same object is sent unchanged. A string that is not a JSON
        // object makes this line throw.
        final JsonObject object = parser.parse(getIntent().getStringExtra("JSONOBJECT")).getAsJsonObject();

        PinViewSettings pinViewSettings = new PinViewSettings.Builder()
                .withMaskPassword(true)
                .withDeleteOnClick(true)
                .withKeyboardMandatory(false)
                .withSplit("")
                .withNumberPinBoxes(5)
                .withNativePinBox(false)
                .build();

        pinView.setSettings(pinViewSettings);


        pinView.setOnCompleteListener(new PinView.OnCompleteListener() {
            @Override
            public void onComplete(boolean completed, final String pinResults){

                // The typed code must equal PASSCODE exactly, including case. Any other entry goes
                // to the toast below.
                if(completed && passcode.equals(pinResults)) {

                    Ion.with(Passcode_Screen.this)
                            .load(UrlClass.UserUrl)
                            .basicAuthentication(UrlClass.API_KEY, "")
                            .setJsonObjectBody(object)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    // Any reply without an exception counts as success, and the
                                    // reply body is not read.
                                    if (e != null) {
                                        Toast.makeText(Passcode_Screen.this, "Registration failed, try again !", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // Credentials are saved only after the server call returns, so
                                    // a failed registration leaves the stored preferences
                                    // unchanged.
                                    userPref.putString(UrlClass.PREF_USERNAME, getIntent().getStringExtra("USERNAME"));

                                    userPref.putString(UrlClass.PREF_PASSWORD, getIntent().getStringExtra("PASSWORD"));

                                    userPref.putString(UrlClass.SOSNUMBER, getIntent().getStringExtra("SOSNUMBER"));

                                    Intent i = new Intent(Passcode_Screen.this, Maps_Page.class);
                                    // Clearing the task means Back from the map does not return to
                                    // the registration or passcode screens.
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                }
                                });


                }
                else {
                    Toast.makeText(Passcode_Screen.this,"Invalid password, try again !",Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

}
