package com.jalnotor.cabdigital;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

import networkactivity.UrlClass;
import standin.StandInServer;
import syneren.SyneRenPage;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example: does the host's part under Robolectric. Starts the stand-in server at the address
 * the app's setting names, launches the launcher activity as on a fresh install, presses Skip on the tour
 * as a person would, and follows the app's own start-up (splash, then login), printing each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(URI.create(UrlClass.SERVER).getPort());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity screen = Robolectric.buildActivity(SyneRenPage.class, launch).setup().get();
            print(screen);
            screen.findViewById(R.id.skip).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            while (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                print(screen);
                next = waitForNext(screen);
            }
        } finally {
            server.stop();
        }
    }

    /** The activity the screen starts within seven seconds, or null. */
    private static Intent waitForNext(Activity screen) throws InterruptedException {
        for (int i = 0; i < 70; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + screen.getClass().getName() + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
