/*
 * Robolectric tests of the friends page inside Maps_Page's pager: its list of contacts who are
 * users on the server, search, row popup, and the tracking strip and map markers that tracking
 * drives. Each test seeds device contacts and server users through friend, then calls open, which
 * signs in a user of its own and builds the activity, then acts on rows through search and popup.
 * CustomCDContactsAdapter and Maps_Page keep static lists, maps and markers that live across
 * tests. The @Before method therefore clears them, and the @After method stops the adapter's
 * polling threads so one test's polls cannot move another test's markers.
 */
package com.jalnotor.cabdigital;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import horizontalgrid.HorizontalListView;
import networkactivity.TrackUserGetMethod;
import standin.ContactsStandIn;
import telvabex.SQL_DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends on the service, tracking and the row popup, driven inside Maps_Page's pager. */
public class FriendsTest extends AppTest {

    /**
     * contacts is refilled for each test, while page and friends are set only by open, so list,
     * search and popup work only after open has run.
     */
    ContactsStandIn contacts;
    Maps_Page page;
    View friends;

    @Before
    public void cleanProcess() {
        // A fresh contact list for each test, so contacts added by an earlier test are not matched
        // again.
        contacts = contactsStandIn();
        clearTracking();
        // MapHashmap is static and maps a user id to its marker, so clearing it keeps an earlier
        // map's marker from being found under a reused id.
        CustomCDContactsAdapter.MapHashmap.clear();
    }

    @After
    public void stopPolling() throws Exception {
        // Every tracked entry's running flag is cleared before its thread is interrupted. The
        // threads chosen below are those whose class name starts with the adapter's name, that is,
        // classes declared inside CustomCDContactsAdapter.
        for (TrackRunningPojo p : CustomCDContactsAdapter.userId_runningList) p.setIsRunning(false);
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().startsWith(CustomCDContactsAdapter.class.getName())) {
                t.interrupt();
                // The join waits at most five seconds per thread, so a thread that ignores the
                // interrupt slows teardown but cannot hang it.
                t.join(5000);
            }
    }

    /** A contact on the device and a user with that mobile on the server; answers the user id. */
    String friend(String name, String deviceNumber, String mobile) {
        // The device number and the server mobile are separate so a contact can be stored with a
        // +91, 91 or 0 prefix or spaces while the server holds bare digits.
        contacts.add(name, deviceNumber);
        // The email joins the name and the mobile, so two friends with the same name, as with the
        // two Bobs, still get distinct users.
        return addUser("Email", name + mobile + "@friends.test", "MobileNo", mobile, "FirstName", name);
    }

    /** Signs in a user of its own, opens the map page and waits for the friends page's list. */
    void open() throws Exception {
        // unique() goes into the email so that a second open, as in the sign-out test, adds a
        // different user.
        String me = "me" + unique() + "@friends.test";
        addUser("Email", me, "Password", "pw");
        storeSignIn(me, "pw", "Me", "+919740399999");
        page = Robolectric.buildActivity(Maps_Page.class).setup().get();
        // Pager fragment 1 is the friends page, and its view holds the list, the search box and
        // the refresh button.
        friends = ((MyPagerAdapter) ((ViewPager) page.findViewById(R.id.vpPager)).getAdapter()).getFragment(1).getView();
        // The list gets an adapter only once loading ends, so reading it earlier would see no
        // rows.
        waitFor(() -> list().getAdapter() != null);
    }

    ListView list() {
        return (ListView) friends.findViewById(R.id.contact_listView);
    }

    void search(String text) {
        ((EditText) friends.findViewById(R.id.searchEditText)).setText(text);
    }

    /** Taps the first row and the popup's item with this title. */
    void popup(String title) throws Exception {
        // Until layout ends, getChildAt(0) may be null. Since search filters the list, the first
        // row is the friend just searched for.
        waitFor(() -> !list().isLayoutRequested());
        list().getChildAt(0).performClick();
        ViewGroup items = popupItems();
        // Items are matched by trimmed text, and a missing title fails with an AssertionError that
        // names it.
        for (int i = 0; i < items.getChildCount(); i++)
            if (((TextView) items.getChildAt(i)).getText().toString().trim().equals(title)) {
                items.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError(title);
    }

    static void at(Marker m, double lat, double lng) {
        // A 1e-9 degree tolerance amounts to an exact match of the stored coordinates.
        assertEquals(lat, m.getPosition().latitude, 1e-9);
        assertEquals(lng, m.getPosition().longitude, 1e-9);
    }

    List<Marker> markers(String title) {
        List<Marker> found = new ArrayList<>();
        // Markers are picked by title, so a friend's count is not mixed with the user's own "Me"
        // marker.
        for (Marker m : Maps_Page.mMap.getMarkers()) if (title.equals(m.getTitle())) found.add(m);
        return found;
    }

    int stripCount() {
        // The bottom strip has one entry per tracked friend.
        return Maps_Page.mHlvCustomListWithDividerAndFadingEdge.getAdapter().getCount();
    }

    @Test
    public void friendsOnTheServiceAreListedOncePerNameInOrderAndSearched() throws Exception {
        // Zed's device number carries +91 and a space, Amy's a 91 prefix and Bob's a leading 0,
        // yet each matches its server mobile. The second Bob shares a name and is folded into one
        // row, Carl has no server user yet and Dan has no number, so the rows are Amy, Bob and
        // Zed, sorted.
        String zed = mobile(), amy = mobile(), bob = mobile(), bob2 = mobile(), carl = mobile();
        friend("Zed", "+91 " + zed.substring(0, 5) + " " + zed.substring(5), zed);
        friend("Amy", "91" + amy, amy);
        friend("Bob", "0" + bob, bob);
        friend("Bob", bob2, bob2);
        contacts.add("Carl", carl);
        contacts.add("Dan", null);
        open();

        assertEquals(Arrays.asList("Amy", "Bob", "Zed"), contactNames(list()));
        // The row shows the bare mobile, not Amy's device number with its 91 prefix.
        assertEquals(amy, ((TextView) list().getChildAt(0).findViewById(R.id.contact_number_text)).getText().toString());
        TextView noResult = (TextView) friends.findViewById(R.id.noResultText);
        search("ZE");
        assertEquals(Arrays.asList("Zed"), contactNames(list()));
        // A digit search matches numbers: amy.substring(4) matches only Amy. The "ZE" search above
        // shows that name matching ignores case.
        search(amy.substring(4));
        assertEquals(Arrays.asList("Amy"), contactNames(list()));
        // A search with no match shows noResultText, and clearing the search brings back all three
        // rows and hides it again.
        search("xyz");
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(View.VISIBLE, noResult.getVisibility());
        search("");
        assertEquals(3, contactNames(list()).size());
        assertEquals(View.GONE, noResult.getVisibility());

        // Carl becomes a server user only now, so refresh must ask the server again for him to
        // appear as the fourth row.
        addUser("MobileNo", carl);
        friends.findViewById(R.id.refresh_contacts).performClick();
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 4);
        // Five numbers were sent in all (Zed, Amy, both Bobs and Carl): Dan has none, and the
        // refresh added no repeats.
        assertEquals(Arrays.asList("Amy", "Bob", "Carl", "Zed"), contactNames(list()));
        // each device number goes to the server once, however often the list is loaded
        assertEquals(5, JsonParser.parseString(((CD_Contacts_Fragment) page.adapter.getFragment(1)).json).getAsJsonArray().size());
    }

    @Test
    public void trackingAFriendDrawsAndMovesTheMarkerFollowAndUnfollow() throws Exception {
        // The email is built the same way friend builds it, so registerDevice targets Zed's user
        // and pushes to him can be checked.
        String mobile = mobile(), email = "Zed" + mobile + "@friends.test";
        String zed = friend("Zed", mobile, mobile);
        registerDevice(email);
        position(zed, 12.5, 77.5);
        open();

        // Track pushes "send" to Zed, shows the bottom strip with his one entry and draws his
        // marker at 12.5, 77.5.
        popup("Track");
        waitFor(() -> pushed(email, "send"));
        assertEquals(View.VISIBLE, Maps_Page.bottomLayout.getVisibility());
        HorizontalListView strip = Maps_Page.mHlvCustomListWithDividerAndFadingEdge;
        assertEquals(1, stripCount());
        assertEquals("Zed", contactNames(strip).get(0));
        waitFor(() -> markers("Zed").size() == 1);
        at(markers("Zed").get(0), 12.5, 77.5);

        // A refresh of the list while tracking keeps the friend's marker known.
        Object before = list().getAdapter();
        friends.findViewById(R.id.refresh_contacts).performClick();
        // A new adapter object shows that the refresh has finished.
        waitFor(() -> list().getAdapter() != before);
        position(zed, 13.5, 78.5);
        // Each loop advances the main looper one second so polls can run until the marker reaches
        // the new latitude. The single "Zed" marker afterwards shows that the refresh added no
        // second one.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return Math.abs(markers("Zed").get(0).getPosition().latitude - 13.5) < 1e-9;
        });
        assertEquals(1, markers("Zed").size());

        // The negative button on the first strip entry is follow: the camera centres on the marker
        // at zoom 16.
        strip(0, Dialog.BUTTON_NEGATIVE);
        assertEquals(markers("Zed").get(0).getPosition(), Maps_Page.mMap.getCameraPosition().target);
        assertEquals(16f, Maps_Page.mMap.getCameraPosition().zoom, 0);

        // Unfollowed offline, the polling ends with the no-network toast.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The positive button is unfollow. It pushes "unfollow", removes the marker, empties the
        // strip and hides the bottom layout.
        strip(0, Dialog.BUTTON_POSITIVE);
        waitFor(() -> pushed(email, "unfollow"));
        waitFor(() -> ShadowToast.showedToast("Error connecting to the network"));
        assertEquals(0, markers("Zed").size());
        assertEquals(0, stripCount());
        assertEquals(View.GONE, Maps_Page.bottomLayout.getVisibility());

        // A poll answered after the unfollow draws no marker.
        CD_Contacts_Fragment.adapter.GetUsertoTrack(zed, "Zed");
        // Once Ion has no request pending for the page and the looper is idle, the reply to this
        // late poll has been handled, and it must not redraw.
        waitFor(() -> Ion.getDefault(page).getPendingRequestCount(page) == 0);
        idle();
        assertEquals(0, markers("Zed").size());
    }

    @Test
    public void atMostFiveAreTrackedAndAFriendWithoutPositionGetsNoMarkerButLaterOnesDo() throws Exception {
        // Six friends, of whom only Ben (ids[1]) gets a position.
        String[] names = {"Ann", "Ben", "Cat", "Dot", "Eve", "Fay"};
        String[] ids = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            String m = mobile();
            ids[i] = friend(names[i], m, m);
        }
        position(ids[1], 12.5, 77.5);
        open();

        // Ann, tracked first, has no position, so her entry 0 stops with a toast and she gets no
        // marker.
        search("Ann");
        popup("Track");
        waitFor(() -> ShadowToast.showedToast("No location data available for the user"));
        assertFalse(CustomCDContactsAdapter.userId_runningList.get(0).isRunning());
        assertEquals(0, markers("Ann").size());
        // Ben through Eve fill the five places. Fay's Track then brings the limit dialog, and the
        // strip stays at five.
        for (int i = 1; i < 6; i++) {
            search(names[i]);
            popup("Track");
        }
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Sorry ! You cannot track more than 5 people", message.getText().toString());
        assertEquals(5, stripCount());
        waitFor(() -> markers("Ben").size() == 1);
        // Cat, Dot and Eve have no position either: their polls have stopped, with their toasts.
        waitFor(() -> !CustomCDContactsAdapter.userId_runningList.get(2).isRunning()
                && !CustomCDContactsAdapter.userId_runningList.get(3).isRunning()
                && !CustomCDContactsAdapter.userId_runningList.get(4).isRunning());

        // FOLLOW on Ann, who has no marker while Ben has one, shows the toast (the Track pushes'
        // own toasts may still arrive).
        ShadowToast.reset();
        strip(0, Dialog.BUTTON_NEGATIVE);
        assertTrue(ShadowToast.showedToast("No location data available for the user"));

        // With one unfollowed, a fifth can be tracked again.
        strip(0, Dialog.BUTTON_POSITIVE);
        assertEquals(4, stripCount());
        popup("Track");
        assertEquals(5, stripCount());
        assertEquals("Fay", CustomCDContactsAdapter.TrackedUserData.get(4).getContactName());
    }

    @Test
    public void unfollowingOneFriendLeavesTheOthersPolled() throws Exception {
        String m1 = mobile(), m2 = mobile(), m3 = mobile();
        String nadia = friend("Nadia", m1, m1), kwame = friend("Kwame", m2, m2), sam = friend("Sam", m3, m3);
        position(nadia, 10, 70);
        position(kwame, 20, 80);
        position(sam, 30, 90);
        open();
        search("Nadia");
        popup("Track");
        search("Kwame");
        popup("Track");
        waitFor(() -> markers("Nadia").size() == 1 && markers("Kwame").size() == 1);

        // Unfollowing Nadia must not stop Kwame's polls: his marker still follows his new
        // position, and Sam can still be tracked and drawn.
        strip(0, Dialog.BUTTON_POSITIVE);
        position(kwame, 21, 81);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return Math.abs(markers("Kwame").get(0).getPosition().latitude - 21) < 1e-9;
        });
        search("Sam");
        popup("Track");
        waitFor(() -> markers("Sam").size() == 1);
    }

    @Test
    public void afterSignOutAndANewSignInTheFirstTrackShowsTheStripAndAMarker() throws Exception {
        String m1 = mobile(), m2 = mobile(), m3 = mobile();
        friend("Ada", m1, m1);
        friend("Ben", m2, m2);
        position(friend("Cy", m3, m3), 30, 90);
        open();
        search("Ada");
        popup("Track");
        search("Ben");
        popup("Track");
        // Ada and Ben are being tracked when the user signs out. The second open, as a new user,
        // must still show the strip and Cy's marker on his first Track.
        page.signout_button.performClick();

        open();
        search("Cy");
        popup("Track");
        assertEquals(View.VISIBLE, Maps_Page.bottomLayout.getVisibility());
        waitFor(() -> markers("Cy").size() == 1);
    }

    @Test
    public void popupRequestsCallsTextsAndAddsAFavouriteOnce() throws Exception {
        String mobile = mobile(), email = "Zed" + mobile + "@friends.test";
        friend("Zed", mobile, mobile);
        registerDevice(email);
        open();

        // Request pushes "requested" to Zed, while Call and Sms start ACTION_CALL and
        // ACTION_SENDTO intents for his bare mobile.
        popup("Request");
        waitFor(() -> pushed(email, "requested"));
        popup("Call");
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + mobile, call.getDataString());
        popup("Sms");
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + mobile, sms.getDataString());

        // Adding Zed to Family and then to Friends refuses the second with a toast, so the
        // favourites table holds one row, with category Family and his number.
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

        // Called directly with index 0. Nil has no position, so no map entry is made for him,
        // while Zed's marker is stored in MapHashmap under his id.
        new TrackUserGetMethod().TrackUserGetMethod(0, page, none);
        new TrackUserGetMethod().TrackUserGetMethod(0, page, zed);
        waitFor(() -> CustomCDContactsAdapter.MapHashmap.get(zed) != null);
        Marker marker = CustomCDContactsAdapter.MapHashmap.get(zed);
        assertEquals(Arrays.asList(marker), markers("Zed"));
        at(marker, 12.5, 77.5);
        assertNull(CustomCDContactsAdapter.MapHashmap.get(none));

        position(zed, 13.5, 78.5);
        // A new position makes the next call store a new marker object in place of the old one,
        // and only one "Zed" marker is left on the map.
        new TrackUserGetMethod().TrackUserGetMethod(0, page, zed);
        waitFor(() -> CustomCDContactsAdapter.MapHashmap.get(zed) != marker);
        assertEquals(1, markers("Zed").size());
        at(markers("Zed").get(0), 13.5, 78.5);
    }
}
