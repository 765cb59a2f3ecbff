/*
 * Checks the start-up and login paths that decide whether a user reaches the map page. The splash
 * screen is launched with no stored sign-in, a valid one, a disabled account, an unknown email and
 * no network, and only the valid one may open Maps_Page. The login screen tests cover the register
 * and forgot-password links, a successful sign-in that stores the user and registers an
 * installation, and the alerts for empty fields, an unknown email, a wrong or wrongly cased
 * password and a disabled account.
 */
package com.jalnotor.cabdigital;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import networkactivity.UrlClass;
import otpPinView.Password_reset;
import tinyDB.TinyDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {

    @Test
    public void splashOpensTheMapPageWithAMatchingSignInAndLoginOtherwise() throws Exception {
        // With nothing stored yet, the splash must go to login.
        Robolectric.setupActivity(MainSplashScreen.class);
        assertStarted(Login_Activity.class);

        String email = "splash" + unique() + "@x.org";
        addAnn(email, unique(), "pw1");
        storeSignIn(email, "pw1", null, null);
        Robolectric.setupActivity(MainSplashScreen.class);
        assertStarted(Maps_Page.class);

        String off = "off" + unique() + "@x.org";
        // IsEnabled 0 marks a disabled account. Even with the right password, the splash must not
        // open the map page.
        addUser("Email", off, "Password", "pw1", "IsEnabled", "0");
        storeSignIn(off, "pw1", null, null);
        Robolectric.setupActivity(MainSplashScreen.class);
        assertStarted(Login_Activity.class);
        // An email the server does not know must also lead to login.
        storeSignIn("gone" + unique() + "@x.org", "pw1", null, null);
        Robolectric.setupActivity(MainSplashScreen.class);
        assertStarted(Login_Activity.class);
        // A null active network leaves the app offline, and the splash must still fall back to
        // login.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.setupActivity(MainSplashScreen.class);
        assertStarted(Login_Activity.class);
    }

    @Test
    public void signInStoresTheUserAndOpensTheMapPage() throws Exception {
        String email = "login" + unique() + "@x.org";
        addAnn(email, unique(), "secret");
        Login_Activity login = Robolectric.setupActivity(Login_Activity.class);
        // Each link must start its own screen before the sign-in itself is tried.
        login.findViewById(R.id.register_login_button).performClick();
        assertStarted(Register_Activity.class);
        login.findViewById(R.id.forgotPassword_textview).performClick();
        assertStarted(Password_reset.class);

        type(login, R.id.email_id_et, email);
        type(login, R.id.password_et, "secret");
        // A valid sign-in must start the map page and finish the login screen, so Back does not
        // return to it.
        login.findViewById(R.id.signin_button).performClick();
        assertStarted(Maps_Page.class);
        assertTrue(login.isFinishing());
        TinyDB prefs = new TinyDB(login);
        assertEquals(email, prefs.getString(UrlClass.PREF_USERNAME));
        assertEquals("secret", prefs.getString(UrlClass.PREF_PASSWORD));
        // The first name must be copied from the server record into TinyDB.
        assertEquals("Ann", prefs.getString(UrlClass.FIRSTNAME_PREF));
        // The installation is updated asynchronously, so the test polls until one carries this
        // email as userName.
        waitFor(() -> server.installations().stream().anyMatch(
                i -> i.has("userName") && i.get("userName").getAsString().equals(email)));
    }

    @Test
    public void signInRejectsEmptyFieldsUnknownEmailWrongPasswordAndDisabledAccount() throws Exception {
        String email = "wrong" + unique() + "@x.org";
        addAnn(email, unique(), "right");
        Login_Activity login = Robolectric.setupActivity(Login_Activity.class);
        // Empty fields must get both an inline error on each field and a toast.
        login.findViewById(R.id.signin_button).performClick();
        assertNotNull(((EditText) login.findViewById(R.id.email_id_et)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.password_et)).getError());
        assertEquals("Enter all your credentials to login", ShadowToast.getTextOfLatestToast());

        type(login, R.id.email_id_et, "nobody" + unique() + "@x.org");
        type(login, R.id.password_et, "right");
        login.findViewById(R.id.signin_button).performClick();
        String alert = dialogAfter(null);
        assertTrue(alert, alert.contains("Login Failed") && alert.contains("User ID not registered"));
        // Each alert is looked up after the previous dialog, so a stale alert cannot satisfy the
        // next check.
        Dialog unknown = ShadowDialog.getLatestDialog();

        type(login, R.id.email_id_et, email);
        type(login, R.id.password_et, "wrong");
        login.findViewById(R.id.signin_button).performClick();
        alert = dialogAfter(unknown);
        assertTrue(alert, alert.contains("Login Failed") && alert.contains("incorrect"));
        // RIGHT differs from the stored right only in case and must still fail, so the comparison
        // is case-sensitive.
        type(login, R.id.password_et, "RIGHT");
        login.findViewById(R.id.signin_button).performClick();
        alert = dialogAfter(ShadowDialog.getLatestDialog());
        assertTrue(alert, alert.contains("Login Failed") && alert.contains("incorrect"));

        String off = "off" + unique() + "@x.org";
        addUser("Email", off, "Password", "right", "IsEnabled", "0");
        type(login, R.id.email_id_et, off);
        type(login, R.id.password_et, "right");
        login.findViewById(R.id.signin_button).performClick();
        alert = dialogAfter(ShadowDialog.getLatestDialog());
        assertTrue(alert, alert.contains("Login Failed") && alert.contains("disabled"));
        // None of the failures may start an activity or store a username.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", new TinyDB(login).getString(UrlClass.PREF_USERNAME));
    }
}
