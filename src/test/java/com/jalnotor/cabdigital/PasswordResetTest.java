/*
 * Drives the password-reset screen through its SMS check. It enters the email of a freshly added
 * user, sends the SMS, and replays that SMS text first from another number and then from the
 * user's own number. Only the second arrival may reveal the new-password fields. Mismatched
 * entries give a toast. Matching ones start the login screen, and the server's record for that
 * user then holds the new password.
 */
package com.jalnotor.cabdigital;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import otpPinView.Password_reset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class PasswordResetTest extends AppTest {

    @Test
    public void theVerificationSmsLetsMatchingPasswordsReplaceTheOldOne() throws Exception {
        String email = "reset" + unique() + "@x.org", mobile = mobile();
        String id = addAnn(email, mobile, "old");
        Password_reset reset = Robolectric.setupActivity(Password_reset.class);
        type(reset, R.id.reset_email_et, email);
        reset.findViewById(R.id.send_sms_button).performClick();
        waitFor(() -> lastSms() != null && mobile.equals(lastSms().getDestinationAddress()));

        // A second mobile() call is expected to give a number other than the user's, so the same
        // text arriving from it must leave the password fields hidden.
        receiveSms(mobile(), lastSms().getText());
        assertNotEquals(View.VISIBLE, reset.findViewById(R.id.verify_pass_layout).getVisibility());
        receiveSms(mobile, lastSms().getText());
        assertEquals(View.VISIBLE, reset.findViewById(R.id.verify_pass_layout).getVisibility());
        type(reset, R.id.new_password_et, "new1");
        type(reset, R.id.confirm_password_et, "new2");
        reset.findViewById(R.id.proceed_button).performClick();
        assertEquals("Passwords not matching. Try again !", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.confirm_password_et, "new1");
        reset.findViewById(R.id.proceed_button).performClick();
        assertStarted(Login_Activity.class);
        assertTrue(server.users().stream().anyMatch(u -> u.get("UserId").getAsString().equals(id)
                && u.get("Password").getAsString().equals("new1") && u.get("Email").getAsString().equals(email)));
    }
}
