package com.jalnotor.cabdigital;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    static JsonObject user(String email, String mobile, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("FirstName", "Ann");
        u.addProperty("Email", email);
        u.addProperty("MobileNo", mobile);
        u.addProperty("Password", password);
        return server.addUser(u);
    }

    static String unique() {
        return String.valueOf(System.nanoTime() % 10000000);
    }

    /** The next activity started anywhere, waited for. */
    static Intent started() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static void assertStarted(Class<?> page) throws Exception {
        assertEquals(page.getName(), started().getComponent().getClassName());
    }

    /** Waits for a dialog other than the one given and returns all its texts. */
    static String dialogAfter(Dialog before) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        String s = "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void splashOpensLoginWithoutSignInAndTheMapPageWithAMatchingOne() throws Exception {
        Robolectric.setupActivity(MainSplashScreen.class);
        assertStarted(Login_Activity.class);

        String email = "splash" + unique() + "@x.org";
        user(email, unique(), "pw1");
        TinyDB prefs = new TinyDB(RuntimeEnvironment.getApplication());
        prefs.putString(UrlClass.PREF_USERNAME, email);
        prefs.putString(UrlClass.PREF_PASSWORD, "pw1");
        Robolectric.setupActivity(MainSplashScreen.class);
        assertStarted(Maps_Page.class);
    }

    @Test
    public void signInStoresTheUserAndOpensTheMapPage() throws Exception {
        String email = "login" + unique() + "@x.org";
        user(email, unique(), "secret");
        Login_Activity login = Robolectric.setupActivity(Login_Activity.class);
        login.findViewById(R.id.register_login_button).performClick();
        assertStarted(Register_Activity.class);
        login.findViewById(R.id.forgotPassword_textview).performClick();
        assertStarted(Password_reset.class);

        type(login, R.id.email_id_et, email);
        type(login, R.id.password_et, "secret");
        login.findViewById(R.id.signin_button).performClick();
        assertStarted(Maps_Page.class);
        assertTrue(login.isFinishing());
        TinyDB prefs = new TinyDB(login);
        assertEquals(email, prefs.getString(UrlClass.PREF_USERNAME));
        assertEquals("secret", prefs.getString(UrlClass.PREF_PASSWORD));
        assertEquals("Ann", prefs.getString(UrlClass.FIRSTNAME_PREF));
        waitFor(() -> server.installations().stream().anyMatch(
                i -> i.has("userName") && i.get("userName").getAsString().equals(email)));
    }

    @Test
    public void signInRejectsEmptyFieldsUnknownEmailAndWrongPassword() throws Exception {
        String email = "wrong" + unique() + "@x.org";
        user(email, unique(), "right");
        Login_Activity login = Robolectric.setupActivity(Login_Activity.class);
        login.findViewById(R.id.signin_button).performClick();
        assertNotNull(((EditText) login.findViewById(R.id.email_id_et)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.password_et)).getError());
        assertEquals("Enter all your credentials to login", ShadowToast.getTextOfLatestToast());

        type(login, R.id.email_id_et, "nobody" + unique() + "@x.org");
        type(login, R.id.password_et, "right");
        login.findViewById(R.id.signin_button).performClick();
        String alert = dialogAfter(null);
        assertTrue(alert, alert.contains("Login Failed") && alert.contains("User ID not registered"));
        Dialog unknown = ShadowDialog.getLatestDialog();

        type(login, R.id.email_id_et, email);
        type(login, R.id.password_et, "wrong");
        login.findViewById(R.id.signin_button).performClick();
        alert = dialogAfter(unknown);
        assertTrue(alert, alert.contains("Login Failed") && alert.contains("incorrect"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", new TinyDB(login).getString(UrlClass.PREF_USERNAME));
    }
}
