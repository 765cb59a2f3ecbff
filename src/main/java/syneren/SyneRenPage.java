/*
 * Shows an eight-slide intro tour, then moves on to the splash screen. A boolean stored in TinyDB
 * under FIRST_TIME records whether the tour is still due: skip, done and next each set it false,
 * and on a later launch init sees false and leaves at once. Every exit first checks connectivity
 * and, when offline, shows the network alert and stays on this screen.
 */
package syneren;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.github.paolorotolo.appintro.AppIntro;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;
import com.jalnotor.cabdigital.MainSplashScreen;
import com.jalnotor.cabdigital.R;
import com.jalnotor.cabdigital.UniversalMethods;

import tinyDB.TinyDB;

public class SyneRenPage extends AppIntro {

    TinyDB firstTimeRun;
    String firstTime = "FIRST_TIME";

    Merlin merlin;
    MerlinsBeard merlinsBeard;

    @Override
    public void init(Bundle savedInstanceState) {

        firstTimeRun = new TinyDB(this);

        merlin = new Merlin.Builder().withConnectableCallbacks().build(this);
        // Gives the synchronous connectivity check made before each move to the splash screen.
        merlinsBeard = MerlinsBeard.from(this);

        addSlide(SampleSlide.newInstance(R.layout.intro1));
        addSlide(SampleSlide.newInstance(R.layout.intro2));
        addSlide(SampleSlide.newInstance(R.layout.intro3));
        addSlide(SampleSlide.newInstance(R.layout.intro4));
        addSlide(SampleSlide.newInstance(R.layout.intro5));
        addSlide(SampleSlide.newInstance(R.layout.intro6));
        addSlide(SampleSlide.newInstance(R.layout.intro7));
        addSlide(SampleSlide.newInstance(R.layout.intro8));

        setFlowAnimation();

        setSkipText("Skip");
        setDoneText("Done");

        // Tour already seen: go straight on to the splash screen
        if (!firstTimeRun.getBoolean(firstTime, true)) {
            Log.e("BOOLEAN VALUE FALSE FOR APP TOUR", "" + firstTimeRun.getBoolean(firstTime, true));
            if (merlinsBeard.isConnected()) {
                startActivity(new Intent(SyneRenPage.this, MainSplashScreen.class));
                finish();
            } else {
                // Offline, the tour stays up behind the alert; the flag is already false, so the
                // next launch tries to skip the tour again.
                UniversalMethods.alertNetwork(SyneRenPage.this);
            }
        } else
            firstTimeRun.putBoolean(firstTime, true);

    }

    @Override
    public void onSkipPressed() {
        firstTimeRun.putBoolean(firstTime, false);
        Log.e("ON SKIP PRESSED", "" + firstTimeRun.getBoolean(firstTime, true));
        if (merlinsBeard.isConnected()) {
            startActivity(new Intent(SyneRenPage.this, MainSplashScreen.class));
            finish();
        } else {
            UniversalMethods.alertNetwork(SyneRenPage.this);
        }
    }

    @Override
    public void onDonePressed() {
        firstTimeRun.putBoolean(firstTime, false);
        Log.e("ON DONE PRESSED", "" + firstTimeRun.getBoolean(firstTime, true));
        if (merlinsBeard.isConnected()) {
            startActivity(new Intent(SyneRenPage.this, MainSplashScreen.class));
            finish();
        } else {
            UniversalMethods.alertNetwork(SyneRenPage.this);
        }
    }

    @Override
    public void onSlideChanged() {

    }

    @Override
    public void onNextPressed() {
        // Does what onSkipPressed does: clears the flag and, when online, goes to the splash
        // screen.
        firstTimeRun.putBoolean(firstTime, false);
        Log.e("ON SKIP PRESSED", "" + firstTimeRun.getBoolean(firstTime, true));
        if (merlinsBeard.isConnected()) {
            startActivity(new Intent(SyneRenPage.this, MainSplashScreen.class));
            finish();
        } else {
            UniversalMethods.alertNetwork(SyneRenPage.this);
        }
    }
}
