package com.jalnotor.cabdigital;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import networkactivity.UrlClass;
import standin.ContactsStandIn;
import horizontalgrid.HorizontalListView;
import standin.StandInServer;
import tinyDB.TinyDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: one stand-in server at the address the app's setting names, and the helpers the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final StandInServer server = startServer();
    private static int seq = 10000;

    private static StandInServer startServer() {
        try {
            return StandInServer.start(URI.create(UrlClass.SERVER).getPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // Every activity a test starts stays reachable for the whole run. Left to the finalizer, the
    // favourites list's open cursors are closed in any order, and one closed late makes the list
    // re-read another whose native window is already freed: a crash in Robolectric's SQLite.
    private static final List<Activity> kept = new ArrayList<Activity>();

    @Before
    public void keepActivities() {
        app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                kept.add(activity);
            }
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A five-digit number no earlier call answered, to make emails and numbers unique. */
    protected static String unique() {
        return String.valueOf(++seq);
    }

    /** A mobile number no earlier call answered, valid in the US (country code 1). */
    protected static String mobile() {
        return "20123" + unique();
    }

    /** A user on the stand-in server with these properties, given as name, value, name, value...; answers its UserId. */
    protected static String addUser(String... properties) {
        JsonObject u = new JsonObject();
        for (int i = 0; i < properties.length; i += 2) u.addProperty(properties[i], properties[i + 1]);
        return server.addUser(u).get("UserId").getAsString();
    }

    /** Ann, a user on the server with this email, mobile and password; answers her UserId. */
    protected static String addAnn(String email, String mobile, String password) {
        return addUser("FirstName", "Ann", "Email", email, "MobileNo", mobile, "Password", password);
    }

    /** The user on the server whose property has this value, or null. */
    protected static JsonObject serverUser(String property, String value) {
        for (JsonObject u : server.users()) if (u.get(property).getAsString().equals(value)) return u;
        return null;
    }

    /** Stores a sign-in on this device as the app does: user name, password, first name, SOS number; a null one is not stored. */
    protected static void storeSignIn(String email, String password, String firstName, String sos) {
        TinyDB pref = new TinyDB(app());
        if (email != null) pref.putString(UrlClass.PREF_USERNAME, email);
        if (password != null) pref.putString(UrlClass.PREF_PASSWORD, password);
        if (firstName != null) pref.putString(UrlClass.FIRSTNAME_PREF, firstName);
        if (sos != null) pref.putString(UrlClass.SOSNUMBER, sos);
    }

    /** A user with this email and first name on the server, signed in on this device (with the SOS number unless null); answers its id. */
    protected static String signIn(String email, String firstName, String sos) {
        storeSignIn(email, null, firstName, sos);
        return addUser("Email", email, "FirstName", firstName);
    }

    /** Registers the stand-in for the device's contacts; answers it, to add contacts to. */
    protected static ContactsStandIn contactsStandIn() {
        return Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
    }

    /** Posts json to the server at this path under the app's server address, authorized as the app; answers the status. */
    protected static int post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(UrlClass.SERVER + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("cabdigital:".getBytes()));
        c.getOutputStream().write(json.getBytes("UTF-8"));
        return c.getResponseCode();
    }

    /** Another device, signed in with this email, registered with the push service. */
    protected static void registerDevice(String email) throws Exception {
        assertEquals(201, post("parse/classes/_Installation", "{\"installationId\":\"" + email + "\",\"userName\":\"" + email + "\"}"));
    }

    /** The push data delivered to userName's devices, the latest first. */
    protected static List<JsonObject> pushesTo(String userName) {
        List<JsonObject> found = new ArrayList<>();
        for (StandInServer.Delivery d : server.pushes()) {
            if (new JsonPrimitive(userName).equals(d.installation.get("userName"))) found.add(0, d.data);
        }
        return found;
    }

    /** Whether a push of this kind (its sendOraccept) reached userName's devices. */
    protected static boolean pushed(String userName, String kind) {
        for (JsonObject data : pushesTo(userName)) if (kind.equals(data.get("sendOraccept").getAsString())) return true;
        return false;
    }

    /** Empties the tracking lists, which are static and outlive a test. */
    protected static void clearTracking() {
        CustomCDContactsAdapter.add_count = 0;
        CustomCDContactsAdapter.UserID.clear();
        CustomCDContactsAdapter.TrackedUserData.clear();
        CustomCDContactsAdapter.userId_runningList.clear();
    }

    /** The next activity started anywhere, waited for. */
    protected static Intent started() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void assertStarted(Class<?> page) throws Exception {
        assertEquals(page.getName(), started().getComponent().getClassName());
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The last text message sent. */
    protected static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** The views of this type in the tree under v, v included, in tree order. */
    protected static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    /** The texts under v, each on a line of its own. */
    protected static String texts(View v) {
        String s = "";
        for (TextView t : views(v, TextView.class)) s += t.getText() + "\n";
        return s;
    }

    /** Waits for a dialog other than the one given and returns all its texts. */
    protected static String dialogAfter(Dialog before) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Clicks a button of the alert dialog and runs what follows. */
    protected static void click(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        idle();
    }

    /** The items of the popup last shown. */
    protected static ViewGroup popupItems() {
        return (ViewGroup) ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(0);
    }

    /** The names the rows of a list of contacts show. */
    protected static List<String> contactNames(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contact_name_text)).getText().toString());
        return names;
    }

    /** Delivers an SMS as the system does: an SMS_RECEIVED broadcast holding a GSM deliver PDU (UCS-2 text). */
    protected static void receiveSms(String from, String text) {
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

    /** The friend's last position on the server, as the friend's phone posts it. */
    protected static void position(String userId, double lat, double lng) throws Exception {
        assertTrue(post("api/track", "{\"UserId\":\"" + userId + "\",\"Latitude\":\"" + lat + "\",\"Logitude\":\"" + lng + "\"}") < 300);
    }

    /** Taps a tracked friend in the bottom strip and a button of the dialog that follows. */
    protected static void strip(int position, int button) throws Exception {
        HorizontalListView strip = Maps_Page.mHlvCustomListWithDividerAndFadingEdge;
        waitFor(() -> !strip.isLayoutRequested());
        View child = strip.getChildAt(position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        click(ShadowDialog.getLatestDialog(), button);
    }
}
