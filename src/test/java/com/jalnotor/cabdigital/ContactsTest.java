package com.jalnotor.cabdigital;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import horizontalgrid.HorizontalGridList;
import horizontalgrid.HorizontalListView;
import networkactivity.UrlClass;
import standin.ContactsStandIn;
import standin.StandInServer;
import telvabex.SQL_DatabaseHelper;
import tinyDB.TinyDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ContactsStandIn contacts;
    private Maps_Page page;
    private Favorite_Fragment fav;

    /** The tracking lists are static and outlive a test: each test starts as a fresh process would. */
    @Before
    @After
    public void resetTracking() {
        if (fav != null && fav.TrackingThread != null) fav.TrackingThread.interrupt();
        for (TrackRunningPojo p : CustomCDContactsAdapter.userId_runningMap) p.setIsRunning(false);
        CustomCDContactsAdapter.userId_runningMap.clear();
        CustomCDContactsAdapter.UserID.clear();
        CustomCDContactsAdapter.TrackedUserData.clear();
        CustomCDContactsAdapter.add_count = 0;
        CustomCDContactsAdapter.tempAdapter = null;
    }

    private static JsonObject user(String email, String name) {
        JsonObject u = new JsonObject();
        u.addProperty("Email", email);
        u.addProperty("FirstName", name);
        return server.addUser(u);
    }

    /** Signs a user in as the app stores it and opens the map page with its pager. */
    private void openMapPage(String email) throws Exception {
        contacts = Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
        contacts.add("Zed", "+15550001");
        contacts.add("Amy", "+15550002");
        contacts.add("Nonum", null);
        user(email, "Me");
        TinyDB db = new TinyDB(app);
        db.putString(UrlClass.PREF_USERNAME, email);
        db.putString(UrlClass.FIRSTNAME_PREF, "Me");
        db.putString(UrlClass.SOSNUMBER, "+15559999");
        page = Robolectric.setupActivity(Maps_Page.class);
    }

    private All_Contacts_Fragment allContacts() throws Exception {
        waitFor(() -> page.adapter.getFragment(2) != null
                && ((All_Contacts_Fragment) page.adapter.getFragment(2)).contactsList.getAdapter() != null);
        return (All_Contacts_Fragment) page.adapter.getFragment(2);
    }

    private String names(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contact_name_text)).getText()).append(' ');
        }
        return b.toString().trim();
    }

    /** Taps the action at index i of the popup last shown. */
    private void popup(int i) {
        ViewGroup scroller = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        ((ViewGroup) scroller.getChildAt(0)).getChildAt(i).performClick();
    }

    private Intent started() {
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void allContactsListsNumberedContactsAndCallsOrTextsFromThePopup() throws Exception {
        openMapPage("ac1@contacts.test");
        ListView list = allContacts().contactsList;
        assertEquals("Amy Zed", names(list));

        list.getChildAt(1).performClick();
        popup(0);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550001", call.getDataString());

        list.getChildAt(0).performClick();
        popup(1);
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+15550002", sms.getDataString());
    }

    @Test
    public void searchShowsNoResultsTextAndRefreshReloadsEachContactOnce() throws Exception {
        openMapPage("ac2@contacts.test");
        All_Contacts_Fragment f = allContacts();
        ListView list = f.contactsList;

        f.searchEt.setText("ZZ");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, f.noResultsTextView.getVisibility());
        f.searchEt.setText("am");
        assertEquals("Amy", names(list));
        assertEquals(View.GONE, f.noResultsTextView.getVisibility());
        f.searchEt.setText("");
        assertEquals("Amy Zed", names(list));

        contacts.add("Bob", "+15550003");
        f.refresh.performClick();
        waitFor(() -> list.getAdapter() == All_Contacts_Fragment.adapter_contacts && list.getAdapter().getCount() > 0);
        assertEquals("", f.searchEt.getText().toString());
        assertEquals("Amy Bob Zed", names(list));
    }

    /** The friend's device, registered with the push service under the friend's email. */
    private static String friend(String email) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "parse/classes/_Installation").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"installationId\":\"" + email + "\",\"userName\":\"" + email + "\"}").getBytes());
        assertEquals(201, c.getResponseCode());
        return user(email, "Eff").get("UserId").getAsString();
    }

    private static boolean pushed(String email, String kind) {
        for (StandInServer.Delivery d : server.pushes()) {
            if (new JsonPrimitive(email).equals(d.installation.get("userName"))
                    && kind.equals(d.data.get("sendOraccept").getAsString())) return true;
        }
        return false;
    }

    private void favourite(String name, String number, String category, String userId) {
        new SQL_DatabaseHelper(app).insertData(app, name, number, "content://photo/" + name, category, userId, 1);
    }

    /** Swipes to the favourites page and answers its list. */
    private ExpandableListView favourites() {
        page.vpPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        fav = (Favorite_Fragment) page.adapter.getFragment(0);
        return Favorite_Fragment.contactsList;
    }

    private String row(ExpandableListView list, int flat) {
        View v = list.getChildAt(flat);
        return ((TextView) (v instanceof TextView ? v : v.findViewById(R.id.contact_name_text))).getText().toString();
    }

    /** Taps the row at this flat position (a group opens, a child shows its popup). */
    private void tap(ExpandableListView list, int flat) {
        list.performItemClick(list.getChildAt(flat), flat, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouriteTrackRequestCallAndSmsReachTheFriend() throws Exception {
        String email = "favf1@contacts.test";
        String id = friend(email);
        favourite("Gee", "+15551001", "Friends", "900001");
        favourite("Eff", "+15551002", "Friends", id);
        openMapPage("fav1@contacts.test");
        ExpandableListView list = favourites();
        tap(list, 0);
        assertEquals("Eff", row(list, 2));

        tap(list, 2);
        popup(0);
        waitFor(() -> pushed(email, "send"));
        HorizontalListView strip = Maps_Page.mHlvCustomListWithDividerAndFadingEdge;
        assertNotNull(strip.getAdapter());
        assertEquals(1, strip.getAdapter().getCount());
        assertEquals("Eff", ((TextView) strip.getAdapter().getView(0, null, strip).findViewById(R.id.contact_name_text)).getText());
        assertEquals("content://photo/Eff", CustomCDContactsAdapter.TrackedUserData.get(0).getContactPhoto().toString());
        assertEquals(View.VISIBLE, Maps_Page.bottomLayout.getVisibility());
        // one entry per tracked friend in each of the lists the strip's taps index together
        assertEquals(1, CustomCDContactsAdapter.UserID.size());
        assertEquals(1, CustomCDContactsAdapter.userId_runningMap.size());

        tap(list, 2);
        popup(1);
        waitFor(() -> pushed(email, "requested"));
        tap(list, 2);
        popup(3);
        assertEquals("tel:+15551002", started().getDataString());
        tap(list, 2);
        popup(4);
        assertEquals("smsto:+15551002", started().getDataString());
    }

    @Test
    public void categoriesShowTheirCountsAndDeleteRemovesTheFavourite() throws Exception {
        String email = "favf2@contacts.test";
        String id = friend(email);
        favourite("Hai", "+15552001", "Family", "900002");
        favourite("Eff2", "+15552002", "Friends", id);
        favourite("Gee2", "+15552003", "Friends", "900003");
        openMapPage("fav2@contacts.test");
        ExpandableListView list = favourites();
        assertEquals(2, list.getChildCount());
        assertEquals("Family (1)", row(list, 0));
        assertEquals("Friends (2)", row(list, 1));

        tap(list, 1);
        assertEquals("Gee2", row(list, 3));
        tap(list, 3);
        popup(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, new SQL_DatabaseHelper(app).numberOfRows());
        assertEquals("Friends (1)", row(list, 1));
        tap(list, 1);
        assertEquals(3, list.getChildCount());
        assertEquals("Eff2", row(list, 2));

        // the rows shown after a delete still carry the friend's id
        tap(list, 2);
        popup(1);
        waitFor(() -> pushed(email, "requested"));
    }

    @Test
    public void horizontalGridListShowsContactNamesAndPhotos() {
        contacts = Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
        contacts.add("Zed", "+15550001");
        contacts.add("Nonum", null);
        contacts.add("Amy", "+15550002");
        HorizontalGridList grid = Robolectric.setupActivity(HorizontalGridList.class);
        shadowOf(Looper.getMainLooper()).idle();
        HorizontalListView strip = (HorizontalListView) grid.findViewById(R.id.hlvCustomListWithDividerAndFadingEdge);
        assertEquals(2, strip.getChildCount());
        for (int i = 0; i < 2; i++) {
            View item = strip.getChildAt(i);
            assertEquals(i == 0 ? "Zed" : "Amy", ((TextView) item.findViewById(R.id.contact_name_text)).getText());
            assertNotNull(((ImageView) item.findViewById(R.id.contact_photo)).getDrawable());
        }
    }
}
