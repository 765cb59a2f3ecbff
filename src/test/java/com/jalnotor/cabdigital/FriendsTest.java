package com.jalnotor.cabdigital;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import horizontalgrid.HorizontalListView;
import networkactivity.TrackUserGetMethod;
import networkactivity.UrlClass;
import standin.ContactsStandIn;
import standin.StandInServer;
import telvabex.SQL_DatabaseHelper;
import tinyDB.TinyDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends on the service, tracking and the row popup, driven inside Maps_Page's pager. */
public class FriendsTest extends AppTest {

    static int seq;
    ContactsStandIn contacts;
    Maps_Page page;
    View friends;

    @Before
    public void cleanProcess() {
        contacts = Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
        CustomCDContactsAdapter.add_count = 0;
        CustomCDContactsAdapter.UserID.clear();
        CustomCDContactsAdapter.TrackedUserData.clear();
        CustomCDContactsAdapter.userId_runningMap.clear();
        CustomCDContactsAdapter.MapHashmap.clear();
    }

    @After
    public void stopPolling() throws Exception {
        for (TrackRunningPojo p : CustomCDContactsAdapter.userId_runningMap) p.setIsRunning(false);
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().startsWith(CustomCDContactsAdapter.class.getName())) {
                t.interrupt();
                t.join(5000);
            }
    }

    /** A contact on the device and a user with that mobile on the server; answers the user id. */
    String friend(String name, String deviceNumber, String mobile) {
        contacts.add(name, deviceNumber);
        JsonObject u = new JsonObject();
        u.addProperty("Email", name + mobile + "@friends.test");
        u.addProperty("MobileNo", mobile);
        u.addProperty("FirstName", name);
        return server.addUser(u).get("UserId").getAsString();
    }

    static String mobile() {
        return "97403" + (10000 + ++seq);
    }

    static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(UrlClass.SERVER + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("cabdigital:".getBytes()));
        c.getOutputStream().write(json.getBytes("UTF-8"));
        assertTrue(c.getResponseCode() < 300);
    }

    static void position(String userId, double lat, double lng) throws Exception {
        post("api/track", "{\"UserId\":\"" + userId + "\",\"Latitude\":\"" + lat + "\",\"Logitude\":\"" + lng + "\"}");
    }

    /** The friend's phone: an installation under the friend's email. */
    static void installation(String email) throws Exception {
        post("parse/classes/_Installation", "{\"installationId\":\"" + email + "\",\"userName\":\"" + email + "\"}");
    }

    /** Signs in a user of its own, opens the map page and waits for the friends page's list. */
    void open() throws Exception {
        String me = "me" + ++seq + "@friends.test";
        JsonObject u = new JsonObject();
        u.addProperty("Email", me);
        u.addProperty("Password", "pw");
        server.addUser(u);
        TinyDB pref = new TinyDB(RuntimeEnvironment.getApplication());
        pref.putString(UrlClass.PREF_USERNAME, me);
        pref.putString(UrlClass.PREF_PASSWORD, "pw");
        pref.putString(UrlClass.FIRSTNAME_PREF, "Me");
        pref.putString(UrlClass.SOSNUMBER, "+919740399999");
        page = Robolectric.buildActivity(Maps_Page.class).setup().get();
        friends = ((MyPagerAdapter) ((ViewPager) page.findViewById(R.id.vpPager)).getAdapter()).getFragment(1).getView();
        waitFor(() -> list().getAdapter() != null);
    }

    ListView list() {
        return (ListView) friends.findViewById(R.id.contact_listView);
    }

    /** The names the list's rows show. */
    List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            names.add(((TextView) list().getAdapter().getView(i, null, list()).findViewById(R.id.contact_name_text)).getText().toString());
        return names;
    }

    void search(String text) {
        ((EditText) friends.findViewById(R.id.searchEditText)).setText(text);
    }

    /** Taps the first row and the popup's item with this title. */
    void popup(String title) throws Exception {
        waitFor(() -> !list().isLayoutRequested());
        list().getChildAt(0).performClick();
        ViewGroup items = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++)
            if (((TextView) items.getChildAt(i)).getText().toString().trim().equals(title)) {
                items.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError(title);
    }

    void pushed(String to, String what) throws Exception {
        waitFor(() -> {
            for (StandInServer.Delivery d : server.pushes())
                if (d.installation.get("userName").getAsString().equals(to)
                        && d.data.get("sendOraccept").getAsString().equals(what)) return true;
            return false;
        });
    }

    static void at(Marker m, double lat, double lng) {
        assertEquals(lat, m.getPosition().latitude, 1e-9);
        assertEquals(lng, m.getPosition().longitude, 1e-9);
    }

    List<Marker> markers(String title) {
        List<Marker> found = new ArrayList<>();
        for (Marker m : Maps_Page.mMap.getMarkers()) if (title.equals(m.getTitle())) found.add(m);
        return found;
    }

    /** Taps a tracked friend in the bottom strip and a button of the dialog that follows. */
    void strip(int position, int button) throws Exception {
        HorizontalListView strip = Maps_Page.mHlvCustomListWithDividerAndFadingEdge;
        waitFor(() -> !strip.isLayoutRequested());
        View child = strip.getChildAt(position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    int stripCount() {
        return Maps_Page.mHlvCustomListWithDividerAndFadingEdge.getAdapter().getCount();
    }

    @Test
    public void friendsOnTheServiceAreListedOncePerNameInOrderAndSearched() throws Exception {
        String zed = mobile(), amy = mobile(), bob = mobile(), bob2 = mobile(), carl = mobile();
        friend("Zed", "+91 " + zed.substring(0, 5) + " " + zed.substring(5), zed);
        friend("Amy", "91" + amy, amy);
        friend("Bob", "0" + bob, bob);
        friend("Bob", bob2, bob2);
        contacts.add("Carl", carl);
        contacts.add("Dan", null);
        open();

        assertEquals(Arrays.asList("Amy", "Bob", "Zed"), rows());
        assertEquals(amy, ((TextView) list().getChildAt(0).findViewById(R.id.contact_number_text)).getText().toString());
        TextView noResult = (TextView) friends.findViewById(R.id.noResultText);
        search("ZE");
        assertEquals(Arrays.asList("Zed"), rows());
        search(amy.substring(4));
        assertEquals(Arrays.asList("Amy"), rows());
        search("xyz");
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(View.VISIBLE, noResult.getVisibility());
        search("");
        assertEquals(3, rows().size());
        assertEquals(View.GONE, noResult.getVisibility());

        JsonObject u = new JsonObject();
        u.addProperty("MobileNo", carl);
        server.addUser(u);
        friends.findViewById(R.id.refresh_contacts).performClick();
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("Amy", "Bob", "Carl", "Zed"), rows());
    }

    @Test
    public void trackingAFriendDrawsAndMovesTheMarkerFollowAndUnfollow() throws Exception {
        String mobile = mobile(), email = "Zed" + mobile + "@friends.test";
        String zed = friend("Zed", mobile, mobile);
        installation(email);
        position(zed, 12.5, 77.5);
        open();

        popup("Track");
        pushed(email, "send");
        assertEquals(View.VISIBLE, Maps_Page.bottomLayout.getVisibility());
        HorizontalListView strip = Maps_Page.mHlvCustomListWithDividerAndFadingEdge;
        assertEquals(1, stripCount());
        assertEquals("Zed", ((TextView) strip.getAdapter().getView(0, null, strip).findViewById(R.id.contact_name_text)).getText().toString());
        waitFor(() -> markers("Zed").size() == 1);
        at(markers("Zed").get(0), 12.5, 77.5);

        // A refresh of the list while tracking keeps the friend's marker known.
        Object before = list().getAdapter();
        friends.findViewById(R.id.refresh_contacts).performClick();
        waitFor(() -> list().getAdapter() != before);
        position(zed, 13.5, 78.5);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return Math.abs(markers("Zed").get(0).getPosition().latitude - 13.5) < 1e-9;
        });
        assertEquals(1, markers("Zed").size());

        strip(0, Dialog.BUTTON_NEGATIVE);
        assertEquals(markers("Zed").get(0).getPosition(), Maps_Page.mMap.getCameraPosition().target);
        assertEquals(16f, Maps_Page.mMap.getCameraPosition().zoom, 0);

        strip(0, Dialog.BUTTON_POSITIVE);
        pushed(email, "unfollow");
        assertEquals(0, markers("Zed").size());
        assertEquals(0, stripCount());
        assertEquals(View.GONE, Maps_Page.bottomLayout.getVisibility());
    }

    @Test
    public void atMostFiveAreTrackedAndAFriendWithoutPositionGetsNoMarker() throws Exception {
        String[] names = {"Ann", "Ben", "Cat", "Dot", "Eve", "Fay"};
        for (String n : names) {
            String m = mobile();
            friend(n, m, m);
        }
        open();

        search("Ann");
        popup("Track");
        waitFor(() -> ShadowToast.showedToast("No location data available for the user"));
        assertFalse(CustomCDContactsAdapter.userId_runningMap.get(0).isRunning());
        assertEquals(0, markers("Ann").size());
        for (int i = 1; i < 6; i++) {
            search(names[i]);
            popup("Track");
        }
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Sorry ! You cannot track more than 5 people", message.getText().toString());
        assertEquals(5, stripCount());

        // With one unfollowed, a fifth can be tracked again.
        strip(0, Dialog.BUTTON_POSITIVE);
        assertEquals(4, stripCount());
        popup("Track");
        assertEquals(5, stripCount());
        assertEquals("Fay", CustomCDContactsAdapter.TrackedUserData.get(4).getContactName());
    }

    @Test
    public void popupRequestsCallsTextsAndAddsAFavouriteOnce() throws Exception {
        String mobile = mobile(), email = "Zed" + mobile + "@friends.test";
        friend("Zed", mobile, mobile);
        installation(email);
        open();

        popup("Request");
        pushed(email, "requested");
        popup("Call");
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + mobile, call.getDataString());
        popup("Sms");
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + mobile, sms.getDataString());

        popup("Family");
        popup("Friends");
        assertEquals("Already added in your favourite list", ShadowToast.getTextOfLatestToast());
        android.database.Cursor rows = new SQL_DatabaseHelper(page).getAllData();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("Family", rows.getString(rows.getColumnIndex(SQL_DatabaseHelper.CATEGORY)));
        assertEquals(mobile, rows.getString(rows.getColumnIndex(SQL_DatabaseHelper.FRIENDS_NUMBER)));
    }

    @Test
    public void trackUserGetMethodDrawsTheLastPositionWithTheProfile() throws Exception {
        String m1 = mobile(), m2 = mobile();
        String zed = friend("Zed", m1, m1), none = friend("Nil", m2, m2);
        position(zed, 12.5, 77.5);
        open();

        new TrackUserGetMethod().TrackUserGetMethod(0, page, none);
        new TrackUserGetMethod().TrackUserGetMethod(0, page, zed);
        waitFor(() -> CustomCDContactsAdapter.MapHashmap.get(zed) != null);
        Marker marker = CustomCDContactsAdapter.MapHashmap.get(zed);
        assertEquals(Arrays.asList(marker), markers("Zed"));
        at(marker, 12.5, 77.5);
        assertNull(CustomCDContactsAdapter.MapHashmap.get(none));

        position(zed, 13.5, 78.5);
        new TrackUserGetMethod().TrackUserGetMethod(0, page, zed);
        waitFor(() -> CustomCDContactsAdapter.MapHashmap.get(zed) != marker);
        assertEquals(1, markers("Zed").size());
        at(markers("Zed").get(0), 13.5, 78.5);
    }
}
