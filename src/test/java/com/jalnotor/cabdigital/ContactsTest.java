/*
 * Robolectric tests of the map page's contact lists: the all-contacts list with search and
 * refresh, the favourites list with its categories and per-contact popup, the strip of tracked
 * friends, and leaving the page while lists load. Each test adds device contacts, stores a sign-in
 * and opens Maps_Page through a controller kept so the test can destroy the page. Favourites are
 * written straight into the app's database before the page opens. Pushes to a friend are checked
 * on the server by their sendOraccept kind. Because the adapters and tracking lists are static,
 * they are reset before and after every test.
 */
package com.jalnotor.cabdigital;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import horizontalgrid.HorizontalGridList;
import horizontalgrid.HorizontalListView;
import standin.ContactsStandIn;
import telvabex.SQL_DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ContactsTest extends AppTest {

    /**
     * Kept so a test can add a contact after the page has loaded.
     */
    private ContactsStandIn contacts;
    private Maps_Page page;
    /**
     * Kept to drive pause, stop and destroy at the end of a test.
     */
    private ActivityController<Maps_Page> controller;
    /**
     * Set by favourites(); resetTracking uses it to stop that fragment's polling thread.
     */
    private Favorite_Fragment fav;

    /** The tracking lists are static and outlive a test: each test starts as a fresh process would. */
    @Before
    @After
    public void resetTracking() {
        // Stops the previous page's favourites polling so it cannot touch the lists being cleared.
        if (fav != null && fav.TrackingThread != null) fav.TrackingThread.interrupt();
        // Each tracked entry is marked not running before the lists are emptied.
        for (TrackRunningPojo p : CustomCDContactsAdapter.userId_runningList) p.setIsRunning(false);
        clearTracking();
        // Nulled so waits such as the one for CD_Contacts_Fragment.adapter see this test's
        // adapter, not one left from the last test.
        CustomCDContactsAdapter.tempAdapter = null;
        CD_Contacts_Fragment.adapter = null;
    }

    /** Signs a user in as the app stores it and opens the map page with its pager. */
    private void openMapPage(String email) throws Exception {
        contacts = contactsStandIn();
        contacts.add("Zed", "+15550001");
        contacts.add("Amy", "+15550002");
        // A contact with no number; the all-contacts list leaves it out.
        contacts.add("Nonum", null);
        signIn(email, "Me", "+15559999");
        controller = Robolectric.buildActivity(Maps_Page.class).setup();
        page = controller.get();
    }

    private All_Contacts_Fragment allContacts() throws Exception {
        // Pager page 2 is the all-contacts fragment; it loads asynchronously, so this waits until
        // it exists and its list has an adapter.
        waitFor(() -> page.adapter.getFragment(2) != null
                && ((All_Contacts_Fragment) page.adapter.getFragment(2)).contactsList.getAdapter() != null);
        return (All_Contacts_Fragment) page.adapter.getFragment(2);
    }

    private String names(ListView list) {
        return String.join(" ", contactNames(list));
    }

    /** Taps the action at index i of the popup last shown. */
    private void popup(int i) {
        popupItems().getChildAt(i).performClick();
    }

    @Test
    public void allContactsListsNumberedContactsAndCallsOrTextsFromThePopup() throws Exception {
        openMapPage("ac1@contacts.test");
        ListView list = allContacts().contactsList;
        // Sorted by name, with the numberless contact absent.
        assertEquals("Amy Zed", names(list));

        // Row 1 is Zed; popup item 0 is call and item 1 is text, so the call goes to Zed's number
        // and the text to Amy's.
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
        // "ZZ" matches no one, so the list is empty and the no-results text shows.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, f.noResultsTextView.getVisibility());
        // "am" still matches Amy, so the search ignores case.
        f.searchEt.setText("am");
        assertEquals("Amy", names(list));
        assertEquals(View.GONE, f.noResultsTextView.getVisibility());
        f.searchEt.setText("");
        assertEquals("Amy Zed", names(list));

        contacts.add("Bob", "+15550003");
        f.refresh.performClick();
        // Refresh swaps in the static adapter_contacts; the wait also needs rows, so the reload
        // has finished.
        waitFor(() -> list.getAdapter() == All_Contacts_Fragment.adapter_contacts && list.getAdapter().getCount() > 0);
        assertEquals("", f.searchEt.getText().toString());
        // After the reload the new contact appears once and the others are not doubled.
        assertEquals("Amy Bob Zed", names(list));
    }

    /** The friend's device, registered with the push service under the friend's email. */
    private static String friend(String email) throws Exception {
        // Registered with the email as userName, so pushes to this friend are recorded under it.
        registerDevice(email);
        return addUser("Email", email, "FirstName", "Eff");
    }

    private void favourite(String name, String number, String category, String userId) {
        // Each photo URI is built from the name, which lets the tracked entry's photo be checked
        // later.
        new SQL_DatabaseHelper(app()).insertData(app(), name, number, "content://photo/" + name, category, userId, 1);
    }

    /** Swipes to the favourites page and answers its list. */
    private ExpandableListView favourites() {
        // Pager item 0 is favourites; idling lets the fragment be created before it is read.
        page.vpPager.setCurrentItem(0);
        idle();
        fav = (Favorite_Fragment) page.adapter.getFragment(0);
        return Favorite_Fragment.contactsList;
    }

    private String row(ExpandableListView list, int flat) {
        View v = list.getChildAt(flat);
        // A group header is itself a TextView; a child row holds its name in contact_name_text.
        return ((TextView) (v instanceof TextView ? v : v.findViewById(R.id.contact_name_text))).getText().toString();
    }

    /** Taps the row at this flat position (a group opens, a child shows its popup). */
    private void tap(ExpandableListView list, int flat) {
        // Item id 0 is passed because the list handles the tap by flat position.
        list.performItemClick(list.getChildAt(flat), flat, 0);
        idle();
    }

    @Test
    public void favouriteTrackFollowUnfollowRequestCallAndSmsReachTheFriend() throws Exception {
        String email = "favf1@contacts.test";
        String id = friend(email);
        // Gives the friend a location on the server, so tracking can place a marker for it.
        position(id, 12.5, 77.5);
        favourite("Gee", "+15551001", "Friends", "900001");
        favourite("Eff", "+15551002", "Friends", id);
        openMapPage("fav1@contacts.test");
        ExpandableListView list = favourites();
        // Opening the Friends group puts its children at flat positions 1 and 2: Gee, then Eff.
        tap(list, 0);
        assertEquals("Eff", row(list, 2));

        waitFor(() -> CD_Contacts_Fragment.adapter != null);
        tap(list, 2);
        // Popup items by index: 0 track, 1 request, 2 delete, 3 call, 4 text.
        popup(0);
        waitFor(() -> pushed(email, "send"));
        HorizontalListView strip = Maps_Page.mHlvCustomListWithDividerAndFadingEdge;
        assertNotNull(strip.getAdapter());
        assertEquals(1, strip.getAdapter().getCount());
        assertEquals("Eff", contactNames(strip).get(0));
        assertEquals("content://photo/Eff", CustomCDContactsAdapter.TrackedUserData.get(0).getContactPhoto().toString());
        assertEquals(View.VISIBLE, Maps_Page.bottomLayout.getVisibility());
        // one entry per tracked friend in each of the lists the strip's taps index together
        assertEquals(1, CustomCDContactsAdapter.UserID.size());
        assertEquals(1, CustomCDContactsAdapter.userId_runningList.size());

        waitFor(() -> CustomCDContactsAdapter.MapHashmap.get(id) != null);
        Marker marker = CustomCDContactsAdapter.MapHashmap.get(id);
        // The negative button centres the camera on the friend's marker; the positive one
        // unfollows, which removes the marker and empties the strip.
        strip(0, Dialog.BUTTON_NEGATIVE);
        assertEquals(marker.getPosition(), Maps_Page.mMap.getCameraPosition().target);
        strip(0, Dialog.BUTTON_POSITIVE);
        waitFor(() -> pushed(email, "unfollow"));
        assertFalse(Maps_Page.mMap.getMarkers().contains(marker));
        assertEquals(0, strip.getAdapter().getCount());

        tap(list, 2);
        popup(1);
        waitFor(() -> pushed(email, "requested"));
        tap(list, 2);
        popup(3);
        assertEquals("tel:+15551002", started().getDataString());
        tap(list, 2);
        popup(4);
        assertEquals("smsto:+15551002", started().getDataString());

        // A refused sixth Track is not counted: after an unfollow a fifth is tracked again.
        for (int i = 0; i < 6; i++) {
            tap(list, 2);
            popup(0);
        }
        // Each Track of the same friend adds an entry until there are five.
        assertEquals(5, strip.getAdapter().getCount());
        strip(0, Dialog.BUTTON_POSITIVE);
        tap(list, 2);
        popup(0);
        assertEquals(5, strip.getAdapter().getCount());

        // Leaving the map page ends the favourites' polling without a crash.
        Throwable[] crash = new Throwable[1];
        // Catches anything the polling thread throws after the page is gone.
        fav.TrackingThread.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        controller.pause().stop().destroy();
        // Waits up to ten seconds for the polling thread to end on its own.
        fav.TrackingThread.join(10000);
        assertFalse(fav.TrackingThread.isAlive());
        assertNull(crash[0]);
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
        // With both groups closed only the two headers are rows, each showing its count.
        assertEquals(2, list.getChildCount());
        assertEquals("Family (1)", row(list, 0));
        assertEquals("Friends (2)", row(list, 1));

        // Opening Friends (flat 1) puts Eff2 at flat 2 and Gee2 at flat 3.
        tap(list, 1);
        assertEquals("Gee2", row(list, 3));
        tap(list, 3);
        popup(2);
        idle();
        // Delete removed one of the three stored favourites.
        assertEquals(2, new SQL_DatabaseHelper(app()).numberOfRows());
        assertEquals("Friends (1)", row(list, 1));
        tap(list, 1);
        // After the tap there are three rows: both headers and the one Friends child left.
        assertEquals(3, list.getChildCount());
        assertEquals("Eff2", row(list, 2));

        // the rows shown after a delete still carry the friend's id
        tap(list, 2);
        popup(1);
        waitFor(() -> pushed(email, "requested"));
    }

    /** Runs the background steps of the tasks started so far, then what they post. */
    private static void runTasks(List<Runnable> pending) {
        // Copied and cleared first, so tasks that the running ones start wait for the next call.
        List<Runnable> now = new ArrayList<>(pending);
        pending.clear();
        for (Runnable r : now) r.run();
        idle();
    }

    @Test
    public void leavingTheMapPageWhileItsListsLoadCrashesNothing() throws Exception {
        List<Runnable> pending = new ArrayList<>();
        // Background steps of AsyncTasks go into pending instead of running, so the test decides
        // when they run.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        // left before the lists are read, then left once they are read but not yet shown
        for (int read = 0; read < 2; read++) {
            openMapPage("leave" + read + "@contacts.test");
            // On the second pass the reads finish before the page is left, so their results arrive
            // after it is gone.
            if (read == 1) runTasks(pending);
            controller.pause().stop().destroy();
            // No image request for the destroyed page is still open.
            waitFor(() -> Ion.getDefault(page).getPendingRequestCount(page) == 0);
            runTasks(pending);
            // A second round runs any tasks that the first round's tasks started.
            runTasks(pending);
        }
    }

    @Test
    public void horizontalGridListShowsContactNamesAndPhotos() {
        contacts = contactsStandIn();
        contacts.add("Zed", "+15550001");
        contacts.add("Nonum", null);
        contacts.add("Amy", "+15550002");
        HorizontalGridList grid = Robolectric.setupActivity(HorizontalGridList.class);
        idle();
        HorizontalListView strip = (HorizontalListView) grid.findViewById(R.id.hlvCustomListWithDividerAndFadingEdge);
        // Two items: the numberless contact is left out and the order is the order added, Zed then
        // Amy.
        assertEquals(2, strip.getChildCount());
        for (int i = 0; i < 2; i++) {
            View item = strip.getChildAt(i);
            assertEquals(i == 0 ? "Zed" : "Amy", ((TextView) item.findViewById(R.id.contact_name_text)).getText());
            assertNotNull(((ImageView) item.findViewById(R.id.contact_photo)).getDrawable());
        }
    }
}
