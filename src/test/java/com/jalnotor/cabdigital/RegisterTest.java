/*
 * Covers sign-up from the register form to a created, signed-in user. fill() types a complete
 * valid form. registerUntilPasscode() presses Register, checks the alert promising a 5-digit pass
 * code, dismisses it and returns the intent for Passcode_Screen. The tests then confirm the user
 * either by typing the code into the pin boxes or by having the SMS arrive, and check the server
 * record and the TinyDB sign-in values. They also cover rejected input, and a stranger's SMS or a
 * refused post after which nobody is signed in.
 */
package com.jalnotor.cabdigital;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import networkactivity.UrlClass;
import tinyDB.TinyDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {

    static void fill(Register_Activity r, String email, String mobile) {
        type(r, R.id.firstname_et, "Bo");
        type(r, R.id.lastname_et, "Lee");
        type(r, R.id.emailId_et, email);
        // The date is year-month-day without zero padding, the same form the date picker writes
        // (1991-3-4 below).
        type(r, R.id.dateofbirth_et, "1990-5-7");
        type(r, R.id.username_et, "bo");
        type(r, R.id.password_et, "pw");
        type(r, R.id.country_code_et, "1");
        type(r, R.id.mobilenumber_et, mobile);
        type(r, R.id.sos_et, "+12015550123");
    }

    /** Registers up to the passcode SMS; returns the intent of the passcode screen. */
    static Intent registerUntilPasscode(Register_Activity r) throws Exception {
        // Recording the latest dialog first lets dialogAfter() pick out the alert this click
        // raises rather than an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        r.findViewById(R.id.register_button).performClick();
        String alert = dialogAfter(before);
        assertTrue(alert, alert.contains("5 digit pass code"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent next = started();
        assertEquals(Passcode_Screen.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void registeringSendsAPasscodeAndTheRightCodeCreatesAndSignsInTheUser() throws Exception {
        Register_Activity r = Robolectric.setupActivity(Register_Activity.class);
        CheckBox male = r.findViewById(R.id.male_checkbox), female = r.findViewById(R.id.female_checkbox);
        // The male and female boxes act as a pair: checking one must uncheck the other.
        female.performClick();
        assertTrue(female.isChecked() && !male.isChecked());
        male.performClick();
        assertTrue(male.isChecked() && !female.isChecked());
        EditText password = r.findViewById(R.id.password_et);
        // Each click on the show-password box toggles between a plain and a masked transformation.
        r.findViewById(R.id.showpassword_checkbox).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        r.findViewById(R.id.showpassword_checkbox).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        r.findViewById(R.id.t_c_text).performClick();
        assertStarted(Privacy_PolicyPage.class);

        String email = "reg" + unique() + "@x.org", mobile = mobile();
        fill(r, email, mobile);
        r.findViewById(R.id.dateofbirth_et).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so updateDate(1991, 2, 4) means 4 March and the
        // field must read 1991-3-4.
        picker.updateDate(1991, 2, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1991-3-4", ((EditText) r.findViewById(R.id.dateofbirth_et)).getText().toString());

        Intent next = registerUntilPasscode(r);
        assertEquals(mobile, lastSms().getDestinationAddress());
        // The code is whatever follows "passcode is " in the SMS, and it must be exactly five
        // digits.
        String passcode = lastSms().getText().replaceAll(".*passcode is ", "");
        assertTrue(passcode, passcode.matches("\\d{5}"));

        Passcode_Screen screen = Robolectric.buildActivity(Passcode_Screen.class, next).setup().get();
        LinearLayout pins = screen.findViewById(R.id.pinView);
        // Picks a code sure to differ from the real one: 12345, or 54321 when the real code is
        // 12345.
        String wrong = passcode.equals("12345") ? "54321" : "12345";
        // Each box gets one digit in turn. Filling the last box completes the pin and triggers the
        // check, so no button is pressed.
        for (int i = 0; i < 5; i++) ((EditText) pins.getChildAt(i)).setText(wrong.substring(i, i + 1));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid password"));
        // A wrong code must leave no user with this email on the server.
        assertFalse(server.users().stream().anyMatch(u -> u.get("Email").getAsString().equals(email)));

        for (int i = 0; i < 5; i++) ((EditText) pins.getChildAt(i)).setText(passcode.substring(i, i + 1));
        assertStarted(Maps_Page.class);
        JsonObject made = serverUser("Email", email);
        assertEquals(mobile, made.get("MobileNo").getAsString());
        assertEquals("Lee", made.get("LastName").getAsString());
        assertEquals("1991-3-4", made.get("Birthday").getAsString());
        // TinyDB must hold the email, password and SOS number of the new user.
        TinyDB prefs = new TinyDB(screen);
        assertEquals(email, prefs.getString(UrlClass.PREF_USERNAME));
        assertEquals("pw", prefs.getString(UrlClass.PREF_PASSWORD));
        assertEquals("+12015550123", prefs.getString(UrlClass.SOSNUMBER));
    }

    @Test
    public void registeringRejectsEmptyFieldsInvalidNumberAndKnownMobileOrEmail() throws Exception {
        // The SMS seen at the start is kept so the final assertSame can prove none of the refused
        // attempts sent a new one.
        Object before = lastSms();
        Register_Activity r = Robolectric.setupActivity(Register_Activity.class);
        // An empty form must flag the email and mobile fields with inline errors.
        r.findViewById(R.id.register_button).performClick();
        assertNotNull(((EditText) r.findViewById(R.id.emailId_et)).getError());
        assertNotNull(((EditText) r.findViewById(R.id.mobilenumber_et)).getError());

        String known = "known" + unique() + "@x.org", knownMobile = mobile();
        addAnn(known, knownMobile, "pw");
        // A mobile of 123 must raise the Invalid mobile number alert.
        fill(r, "new" + unique() + "@x.org", "123");
        r.findViewById(R.id.register_button).performClick();
        String alert = dialogAfter(null);
        assertTrue(alert, alert.contains("Invalid mobile number"));

        Dialog last = ShadowDialog.getLatestDialog();
        // A mobile already used by another account is refused even with a new email. The next step
        // does the reverse, with a known email and a new mobile.
        type(r, R.id.mobilenumber_et, knownMobile);
        r.findViewById(R.id.register_button).performClick();
        assertTrue(dialogAfter(last).contains("User already exists"));

        last = ShadowDialog.getLatestDialog();
        fill(r, known, mobile());
        r.findViewById(R.id.register_button).performClick();
        assertTrue(dialogAfter(last).contains("User already exists"));
        assertSame(before, lastSms());
    }

    @Test
    public void aStrangersSmsOrARefusedPostSignsNobodyIn() throws Exception {
        Register_Activity r = Robolectric.setupActivity(Register_Activity.class);
        String email = "late" + unique() + "@x.org", mobile = mobile();
        fill(r, email, mobile);
        Intent next = registerUntilPasscode(r);
        String text = lastSms().getText(), passcode = text.replaceAll(".*passcode is ", "");
        // The correct text arriving from a number other than the registered mobile must not verify
        // the registration.
        receiveSms(mobile(), text);
        assertNotEquals("Registration verified", ShadowToast.getTextOfLatestToast());

        // A user with this email is added before the code is entered, so the registration post
        // fails, first on the pin path and then on the SMS path.
        addAnn(email, mobile(), "other");
        LinearLayout pins = Robolectric.buildActivity(Passcode_Screen.class, next).setup().get().findViewById(R.id.pinView);
        for (int i = 0; i < 5; i++) ((EditText) pins.getChildAt(i)).setText(passcode.substring(i, i + 1));
        waitFor(() -> "Registration failed, try again !".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts makes the second wait depend on a fresh failure toast, not on the one
        // from the pin path.
        ShadowToast.reset();
        receiveSms(mobile, text);
        waitFor(() -> "Registration failed, try again !".equals(ShadowToast.getTextOfLatestToast()));
        // After both failures no activity may start and no username may be stored; TinyDB reads an
        // unset key as an empty string.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("", new TinyDB(app()).getString(UrlClass.PREF_USERNAME));
    }

    @Test
    public void theRegistrationSmsPostsTheUserAndOpensTheMapPageSignedIn() throws Exception {
        Register_Activity r = Robolectric.setupActivity(Register_Activity.class);
        String email = "smsreg" + unique() + "@x.org", mobile = mobile();
        fill(r, email, mobile);
        registerUntilPasscode(r);

        // Here the SMS from the registered mobile alone must finish registration, with no pin
        // typed.
        receiveSms(mobile, lastSms().getText());
        assertEquals("Registration verified", ShadowToast.getTextOfLatestToast());
        Intent map = started();
        JsonObject made = serverUser("Email", email);
        assertEquals(mobile, made.get("MobileNo").getAsString());
        TinyDB prefs = new TinyDB(app());
        assertEquals(email, prefs.getString(UrlClass.PREF_USERNAME));
        assertEquals("pw", prefs.getString(UrlClass.PREF_PASSWORD));
        // Contacts and the fine-location grant are set before Maps_Page is built from the intent
        // the registration started.
        contactsStandIn();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Maps_Page page = Robolectric.buildActivity(Maps_Page.class, map).setup().get();
        // page.userid must equal the server's UserId for the new user.
        assertEquals(made.get("UserId").getAsString(), page.userid);
    }
}
