/*
 * Declares an Activity subclass that adds no behaviour of its own.
 */
package com.jalnotor.cabdigital;

import android.app.Activity;

public class CancelNotification extends Activity {
}
