package com.jalnotor.cabdigital;

import android.app.Activity;
import android.os.Bundle;

/**
 * The privacy policy text, opened from the registration page's terms link.
 */
public class Privacy_PolicyPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
    }
}
