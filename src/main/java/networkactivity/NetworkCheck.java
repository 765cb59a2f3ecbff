/*
 * Keeps the device's connectivity in a static flag that any class can read. start() reads the
 * current state before registering, so the flag is correct before the first broadcast. It
 * registers on the application context, so the receiver lasts for the process, and each
 * connectivity broadcast reads the state again.
 */
package networkactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps isConnected equal to the device's connectivity: start() reads it once and registers this
 * receiver for every later change.
 */
public class NetworkCheck extends BroadcastReceiver {

    public static boolean isConnected;

    public static void start(Context context) {
        Context appContext = context.getApplicationContext();
        update(appContext);
        appContext.registerReceiver(new NetworkCheck(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        update(context);
    }

    private static void update(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Having no active network counts as disconnected.
        isConnected = info != null && info.isConnected();
    }
}
