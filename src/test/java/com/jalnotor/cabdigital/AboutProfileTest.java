/*
 * Robolectric tests of the about and profile pages, reached through the map page's buttons, and of
 * the privacy policy, reached from the registration page. The about and profile tests first put a
 * user on the server and store its sign-in on the device. They then check what the screen shows
 * and what the server and device hold after a save.
 */
package com.jalnotor.cabdigital;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import aboutus.AboutUs;
import myprofile.MyProfilePage;
import networkactivity.UpdateUser;
import networkactivity.UrlClass;
import tinyDB.TinyDB;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AboutProfileTest extends AppTest {

    // Signs a new user in and clicks a button of the map page; returns the activity it starts.
    private static Intent fromMap(String email, int button) throws Exception {
        // Properties given as name/value pairs; each test uses its own email so serverUser finds
        // exactly this user.
        addUser("Email", email, "FirstName", "Ann", "LastName", "Lee", "MobileNo", "9876500001", "CountryCode", "91",
                "Birthday", "1990-1-2", "Gender", "Female", "Password", "pw1");
        // Only the email and the SOS number are stored; the profile page later shows this SOS
        // number.
        storeSignIn(email, null, null, "+911111111111");
        // Registers the device contacts provider the map page reads when it opens.
        contactsStandIn();
        Maps_Page maps = Robolectric.setupActivity(Maps_Page.class);
        maps.findViewById(button).performClick();
        // Waits for the intent the pressed button started, which the caller then launches.
        return started();
    }

    @Test
    public void aboutShowsTextLicencesAndCreditsClosedOnlyByOk() throws Exception {
        Intent i = fromMap("about@test.io", R.id.aboutus_fab);
        AboutUs about = Robolectric.buildActivity(AboutUs.class, i).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.aboutus_textview)).getText().length() > 0);

        about.findViewById(R.id.licenseButton).performClick();
        AlertDialog licences = ShadowAlertDialog.getLatestAlertDialog();
        // The licences dialog's WebView is found by searching its view tree; the HTML checked is
        // what was loaded into it.
        WebView web = views(licences.getWindow().getDecorView(), WebView.class).get(0);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Butter Knife") && html.contains("PinView") && html.contains("LicensesDialog"));

        about.findViewById(R.id.creditsButton).performClick();
        Dialog credits = ShadowDialog.getLatestDialog();
        // Credits must open a new dialog, not reuse the licences one.
        assertNotSame(licences, credits);
        assertEquals(about.getString(R.string.dilaog_credit), ((TextView) credits.findViewById(android.R.id.message)).getText().toString());
        // Back plus a looper run still leaves the dialog showing, so Back does not cancel it.
        credits.onBackPressed();
        idle();
        assertTrue(credits.isShowing());
        // Only the dialog's button2 closes it.
        credits.findViewById(android.R.id.button2).performClick();
        idle();
        assertFalse(credits.isShowing());
    }

    @Test
    public void profileShowsTheUserAndSavesEditsAndSosNumber() throws Exception {
        String email = "profile@test.io";
        MyProfilePage page = Robolectric.buildActivity(MyProfilePage.class,
                fromMap(email, R.id.myprofile_fab)).setup().get();
        assertEquals(email, ((TextView) page.findViewById(R.id.profile_email_text)).getText().toString());
        EditText first = page.findViewById(R.id.profile_firstname_et);
        assertEquals("Ann", first.getText().toString());
        assertEquals("+911111111111", ((EditText) page.findViewById(R.id.profile_sos_et)).getText().toString());

        first.setText("Anna");
        type(page, R.id.profile_birthday_et, "1991-3-4");
        type(page, R.id.profile_sos_et, "+912222222222");
        page.findViewById(R.id.profile_save_button).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog closing marks the end of the save's request.
        waitFor(() -> !progress.isShowing());

        // Fields the user did not edit come back unchanged, so the save sends the whole profile
        // and not just the changed fields.
        JsonObject saved = serverUser("Email", email);
        assertEquals("Anna", saved.get("FirstName").getAsString());
        assertEquals("1991-3-4", saved.get("Birthday").getAsString());
        assertEquals("Lee", saved.get("LastName").getAsString());
        assertEquals("pw1", saved.get("Password").getAsString());
        assertEquals("Female", saved.get("Gender").getAsString());
        // The SOS number is kept in device preferences, not checked on the server.
        assertEquals("+912222222222", new TinyDB(page).getString(UrlClass.SOSNUMBER));

        // The server does not answer: the user is told the profile was not updated.
        server.down = true;
        try {
            page.findViewById(R.id.profile_save_button).performClick();
            waitFor(() -> ShadowToast.showedToast("Your profile could not be updated, please try again"));
        } finally {
            server.down = false;
        }
        // A flag other than "1" disables the account.
        new UpdateUser().postuserdetails(page, "Female", "Anna", "Lee", "9876500001", "", "", "1991-3-4", "pw1", "91", "0");
        waitFor(() -> serverUser("Email", email).get("IsEnabled").getAsInt() == 0);
    }

    @Test
    public void termsLinkOpensThePolicy() throws Exception {
        Register_Activity register = Robolectric.setupActivity(Register_Activity.class);
        // The terms text starts the policy activity, whose intent started() picks up.
        register.findViewById(R.id.t_c_text).performClick();
        Intent i = started();
        Privacy_PolicyPage policy = Robolectric.buildActivity(Privacy_PolicyPage.class, i).setup().get();
        assertTrue(((TextView) policy.findViewById(R.id.privacy_policy_text)).getText().toString()
                .startsWith("Privacy Policy"));
    }
}
