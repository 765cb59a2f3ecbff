package com.jalnotor.cabdigital;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import otpPinView.Password_reset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PasswordResetTest extends AppTest {

    /** Delivers an SMS as the system does: an SMS_RECEIVED broadcast holding a GSM deliver PDU (UCS-2 text). */
    static void receiveSms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);    // no service centre
        pdu.write(4);    // SMS-DELIVER
        pdu.write(from.length());
        pdu.write(0x91);
        for (int i = 0; i < from.length(); i += 2) {
            int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(hi << 4 | (from.charAt(i) - '0'));
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(0);    // protocol
        pdu.write(8);    // UCS-2
        pdu.writeBytes(new byte[]{0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0});
        pdu.write(body.length);
        pdu.writeBytes(body);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()});
        app().sendBroadcast(sms);
        idle();
    }

    @Test
    public void theVerificationSmsLetsMatchingPasswordsReplaceTheOldOne() throws Exception {
        String email = "reset" + unique() + "@x.org", mobile = mobile();
        String id = addAnn(email, mobile, "old");
        Password_reset reset = Robolectric.setupActivity(Password_reset.class);
        type(reset, R.id.reset_email_et, email);
        reset.findViewById(R.id.send_sms_button).performClick();
        waitFor(() -> lastSms() != null && mobile.equals(lastSms().getDestinationAddress()));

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
