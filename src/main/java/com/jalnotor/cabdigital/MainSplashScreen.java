/*
 * Shows the splash animations, then decides where to go after a 5 second wait on a background
 * thread. With no stored username or password it opens Login_Activity. Otherwise, when online, it
 * fetches the user record for the stored email with Ion and opens Maps_Page when the password
 * matches and the account is enabled, and Login_Activity in every other case. When offline it
 * shows the network alert and stays on the splash. Any exception in the thread opens login, and
 * the static pager adapter is created in onCreate and cleared in onDestroy.
 */
package com.jalnotor.cabdigital;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.vstechlab.easyfonts.EasyFonts;

import java.util.ArrayList;
import java.util.List;

import networkactivity.GetUserAsyncTask;
import networkactivity.UrlClass;
import networkactivity.UserPOJO;

import tinyDB.TinyDB;

public class MainSplashScreen extends FragmentActivity {

    @Bind(R.id.poweredByShimmerTextview)
    ShimmerTextView textview_shimmer;
    @Bind(R.id.traqueeTextImage)
    ImageView traqueeTextImage;
    @Bind(R.id.cabdigital_logo)
    ImageView cabdigitalLogo;
    GetUserAsyncTask getUsers;
    TinyDB pref_db;
    AppClass appClass = new AppClass();
    /**
     * Public and static, so other classes can reach the adapter made in onCreate. onDestroy sets
     * it back to null.
     */
    public static MyPagerAdapter adapterViewPager;
    UserPOJO userPOJO;
    public List<UserPOJO> userpojoList;
    /**
     * Set from the fetched IsEnabled value and read right after in the same callback.
     */
    boolean isEnabled_local;
    Merlin merlin;
    MerlinsBeard merlinsBeard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashpage);
        ButterKnife.bind(this);
        Log.e("Tracking user count", "" + MyReceiver.trackingUserCount);
        merlin = new Merlin.Builder().withConnectableCallbacks().build(this);
        merlinsBeard = MerlinsBeard.from(this);
        pref_db = new TinyDB(this);
        userpojoList = new ArrayList<UserPOJO>();
        // Both view animations run for 2000 ms, well inside the 5 second wait before navigating.
        Animation ani = AnimationUtils.loadAnimation(this, R.anim.anim_scale_in);
        ani.setDuration(2000);
        traqueeTextImage.setAnimation(ani);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.grow_from_bottom);
        animation.setDuration(2000);
        cabdigitalLogo.setAnimation(animation);

        // The shimmer sweeps left to right, starting after 1 s and lasting 10 s, so it can still
        // be running when the splash closes at about 5 s.
        Shimmer shimmer = new Shimmer();
        shimmer.setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
        shimmer.setStartDelay(1000);
        shimmer.setDuration(10000);
        shimmer.start(textview_shimmer);
        textview_shimmer.setTypeface(EasyFonts.robotoThin(this));

        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());

        // The wait runs off the main thread so the animations keep playing meanwhile.
        // startActivity and finish are called from this thread.
        Thread background = new Thread() {
            @Override
            public void run() {
                try {
                    // Thread will sleep for 5 seconds
                    sleep(5 * 1000);
                    // Returns if the activity is already closing, for example after Back during
                    // the wait, so no further screen opens.
                    if (isFinishing())
                        return;
                    // After 5 seconds go to login, or sign in again with the stored credentials
                    if (pref_db.getString(UrlClass.PREF_USERNAME).equalsIgnoreCase("") && pref_db.getString(UrlClass.PREF_PASSWORD).equalsIgnoreCase("")) {
                        Intent i = new Intent(getBaseContext(), Login_Activity.class);
                        startActivity(i);
                        finish();
                    } else {
                        // Reached when at least one of the username or password is stored. For
                        // example, a saved username with no saved password still fetches the
                        // record, then fails the match and goes to login.
                        if (merlinsBeard.isConnected()) {
                            // Loads the user record for the stored email, with UrlClass.API_KEY as
                            // the basic-auth user name. The callback runs when the request
                            // completes.
                            Ion.with(MainSplashScreen.this)
                                    .load(UrlClass.UserEmailUrl + pref_db.getString(UrlClass.PREF_USERNAME))
                                    .basicAuthentication(UrlClass.API_KEY, "")
                                    .asJsonObject()
                                    .setCallback(new FutureCallback<JsonObject>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonObject result) {
                                            // A null result is treated as failure and goes to
                                            // login; the exception e is not read.
                                            if (result != null) {
                                                userPOJO = new UserPOJO();
                                                userPOJO.setUserid(Integer.parseInt(result.get("UserId").getAsString()));
                                                userPOJO.setFirstname(result.get("FirstName").getAsString());
                                                userPOJO.setLastname(result.get("LastName").getAsString());
                                                userPOJO.setEmailid(result.get("Email").getAsString());
                                                userPOJO.setMobile_no(result.get("MobileNo").getAsString());
                                                userPOJO.setModified_date(result.get("ModifiedDate").getAsString());
                                                userPOJO.setGender(result.get("Gender").getAsString());
                                                userPOJO.setSecurity_question(result.get("SecurityQuestion").getAsString());
                                                userPOJO.setSecurity_answer(result.get("SecurityAnswer").getAsString());
                                                userPOJO.setBirthday(result.get("Birthday").getAsString());
                                                userPOJO.setCountryCode(result.get("CountryCode").getAsString());
                                                userPOJO.setPassword(result.get("Password").getAsString());
                                                // Same mapping as login: 1 enables and 0 disables.
                                                // Any other value keeps the earlier isEnabled_local,
                                                // which is false before any record is read.
                                                if (Integer.parseInt(result.get("IsEnabled").getAsString()) == 1) {
                                                    isEnabled_local = true;
                                                } else if (Integer.parseInt(result.get("IsEnabled").getAsString()) == 0) {
                                                    isEnabled_local = false;
                                                }
                                                userPOJO.setIsEnabled(isEnabled_local);
                                                userpojoList.add(userPOJO);
                                                // Auto-login needs the fetched password to equal the
                                                // stored one and the account to be enabled. For
                                                // example, a password changed elsewhere no longer
                                                // matches, so Login_Activity opens.
                                                if (userPOJO.getPassword().equals(pref_db.getString(UrlClass.PREF_PASSWORD)) && isEnabled_local) {
                                                    // Rewrites both keys with their current values, so
                                                    // the stored credentials stay unchanged.
                                                    pref_db.putString(UrlClass.PREF_USERNAME, pref_db.getString(UrlClass.PREF_USERNAME));
                                                    pref_db.putString(UrlClass.PREF_PASSWORD, pref_db.getString(UrlClass.PREF_PASSWORD));
                                                    startActivity(new Intent(MainSplashScreen.this, Maps_Page.class));
                                                    finish();
                                                } else {
                                                    startActivity(new Intent(MainSplashScreen.this, Login_Activity.class));
                                                    finish();
                                                }
                                            } else {
                                                startActivity(new Intent(MainSplashScreen.this, Login_Activity.class));
                                                finish();
                                            }
                                        }
                                    });
                        } else {
                            // Only the alert appears here: the thread ends with no navigation and
                            // the splash stays open.
                            AppClass.alertNetwork(MainSplashScreen.this);
                        }
                    }
                } catch (Exception e) {
                    startActivity(new Intent(getBaseContext(), Login_Activity.class));
                    finish();
                }
            }
        };

        // start thread
        background.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference when this activity is destroyed.
        adapterViewPager = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the connectivity check each time the splash returns to the foreground.
        if (!merlinsBeard.isConnected()) {
            AppClass.alertNetwork(this);
        }
    }
}
