package networkactivity;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * A message dialog with one OK button that closes it.
 */
public class ShowAlert {

    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
