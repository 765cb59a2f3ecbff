/*
 * Robolectric tests of Maps_Page's own behaviour: the user's marker placed and moved by location
 * fixes, the greeting, the action buttons, the SOS number prompt and SMS, sign-out, and opening
 * with GPS off and no network. openMapPage sets the shared state first (fine-location permission,
 * GPS provider state, stored sign-in, the static STOPEVERYTHING flag). It then builds the activity
 * and waits until the map exists and a location listener is registered. dialog finds shown dialogs
 * by their text, and mapPage keeps the controller so a test can drive the activity through the
 * rest of its lifecycle.
 */
package com.jalnotor.cabdigital;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import aboutus.AboutUs;
import horizontalgrid.CustomData;
import myprofile.MyProfilePage;
import networkactivity.TrackUserGetMethod;
import networkactivity.UrlClass;
import telvabex.SQL_DatabaseHelper;
import tinyDB.TinyDB;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MapsPageTest extends AppTest {

    /**
     * Reads the preferences the page writes, such as the SOS number and the stored sign-in.
     */
    static TinyDB pref() {
        return new TinyDB(app());
    }

    static LocationManager lm() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    static Location fix(String provider, double lat, double lng, float accuracy) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        // The time and elapsed realtime are set to now so each fix is current. Accuracy lets a
        // test give GPS a tighter fix (10) than network (40).
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /**
     * Kept so the sign-out test can pause, stop and destroy the same activity it opened.
     */
    static ActivityController<Maps_Page> mapPage;

    /** The map page opened by a signed-in user, its map ready; GPS on or off, no SOS number unless given. */
    static Maps_Page openMapPage(String email, boolean gps, String sos) throws Exception {
        contactsStandIn();
        // Fine-location permission is granted before the page starts, so it can register for
        // location updates.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm()).setProviderEnabled(GPS_PROVIDER, gps);
        signIn(email, "Ann", sos);
        // STOPEVERYTHING is static, so it is reset before each build in case an earlier test left
        // it set.
        Maps_Page.STOPEVERYTHING = false;
        Maps_Page page = (mapPage = Robolectric.buildActivity(Maps_Page.class).setup()).get();
        waitFor(() -> Maps_Page.mMap != null && !shadowOf(lm()).getLocationUpdateListeners().isEmpty());
        return page;
    }

    /** The latest shown dialog holding the text. */
    static Dialog dialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searched newest first so the latest matching dialog is returned. null when none matches
        // lets tests assert that a dialog is absent.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (texts(shown.get(i).getWindow().getDecorView()).contains(text)) return shown.get(i);
        }
        return null;
    }

    @Test
    public void mapPageShowsMeMovesWithFixesGreetsAndOffersItsButtons() throws Exception {
        // The network fix is at 52.0 with accuracy 40 and the GPS fix at 52.5 with accuracy 10.
        // The marker lands at 52.5, so the GPS fix is the one used.
        shadowOf(lm()).setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 52.0, 13.0, 40));
        shadowOf(lm()).setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 52.5, 13.4, 10));
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Maps_Page page = openMapPage("j7a@map.t", true, "+4915111111");

        assertEquals(52.5, page.marker.getPosition().latitude, 1e-9);
        assertEquals("Me", page.marker.getTitle());
        assertEquals(17, Maps_Page.mMap.getCameraPosition().zoom, 0);
        shadowOf(lm()).simulateLocation(fix(GPS_PROVIDER, 52.6, 13.5, 10));
        // Four seconds of idling let the simulated fix reach the page and move the marker to 52.6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(52.6, page.marker.getPosition().latitude, 1e-6);
        // A friend's last position with empty coordinates draws no marker.
        String friend = addUser("Email", "j7f@map.t", "FirstName", "Flo");
        post("api/track", "{\"UserId\":\"" + friend + "\",\"Latitude\":\"\",\"Logitude\":\"\"}");
        new TrackUserGetMethod().TrackUserGetMethod(0, page, friend);
        waitFor(() -> TrackUserGetMethod.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
        // Empty coordinates add nothing, so the only marker is still "Me".
        assertEquals(1, Maps_Page.mMap.getMarkers().size());
        // A friend's marker glides onto its new position and stops there.
        Marker glide = Maps_Page.mMap.addMarker(new MarkerOptions().position(new LatLng(52.6, 13.5)));
        new TrackUserGetMethod().animateMarker(glide, new LatLng(52.7, 13.6), false);
        // After one second of idling, the marker has reached the target and stays there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(52.7, glide.getPosition().latitude, 1e-9);
        glide.remove();

        // Before 12 the greeting is Morning, before 16 Afternoon, else Evening. For example, hour
        // 14 gives "Good Afternoon Ann".
        assertEquals("Good " + (hour < 12 ? "Morning" : hour < 16 ? "Afternoon" : "Evening") + " Ann",
                page.shimmerTextView.getText().toString());
        assertEquals(1, page.vpPager.getCurrentItem());
        assertEquals(3, page.vpPager.getAdapter().getCount());
        // An SOS number was given and GPS is on, so neither the SOS prompt nor the GPS dialog
        // appears.
        assertNull(dialog("EMERGENCY"));
        assertNull(dialog("GPS"));

        page.aboutus_fab.performClick();
        assertStarted(AboutUs.class);
        page.myprofile_fab.performClick();
        assertStarted(MyProfilePage.class);
        page.share_fab.performClick();
        Intent share = started();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent inner = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share chooser wraps an intent whose text carries the page's package name.
        assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).contains(page.getPackageName()));
    }

    @Test
    public void sosNumberIsAskedForUntilGivenThenTheSosButtonTextsIt() throws Exception {
        shadowOf(lm()).setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 48.1, 11.5, 10));
        Maps_Page page = openMapPage("j7b@map.t", true, "");

        // With an empty SOS number the prompt appears on open. Confirming it empty keeps the
        // stored number empty and shows the My Profile toast.
        click(dialog("EMERGENCY (SOS) NUMBER"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("You can update your SOS number in My Profile"));
        assertEquals("", pref().getString(UrlClass.SOSNUMBER));

        // While no number is stored, the SOS button reopens the prompt, and confirming stores the
        // number typed.
        page.sos_fab.performClick();
        Dialog prompt = dialog("EMERGENCY (SOS) NUMBER");
        views(prompt.getWindow().getDecorView(), EditText.class).get(0).setText("+4917022222");
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals("+4917022222", pref().getString(UrlClass.SOSNUMBER));

        // With a number stored, the SOS button texts it the sosMessage followed by text containing
        // the last fix's 48.1 and 11.5.
        page.sos_fab.performClick();
        ShadowSmsManager.TextSmsParams sms = lastSms();
        assertEquals("+4917022222", sms.getDestinationAddress());
        assertTrue(sms.getText().startsWith(UrlClass.sosMessage));
        assertTrue(sms.getText().contains("48.1") && sms.getText().contains("11.5"));
    }

    @Test
    public void signOutClearsFavouritesSignInAndTrackingAndShowsLogin() throws Exception {
        Maps_Page page = openMapPage("j7c@map.t", true, "+4915133333");
        SQL_DatabaseHelper db = page.dbHelper;
        // A favourite, a tracked entry with its running flag, and a tracking count are seeded so
        // that sign-out has each kind of state to clear.
        db.insertData(page, "Bo", "+4915144444", "", "Family", "7", 1);
        CustomCDContactsAdapter.TrackedUserData.add(new CustomData());
        TrackRunningPojo running = new TrackRunningPojo();
        running.setIsRunning(true);
        CustomCDContactsAdapter.userId_runningList.add(running);
        MyReceiver.trackingUserCount = 1;

        page.signout_button.performClick();
        assertEquals(0, MyReceiver.trackingUserCount);
        assertEquals(0, db.numberOfRows());
        assertEquals("", pref().getString(UrlClass.PREF_USERNAME));
        assertEquals("", pref().getString(UrlClass.PREF_PASSWORD));
        assertTrue(CustomCDContactsAdapter.TrackedUserData.isEmpty());
        assertFalse(running.isRunning());
        assertStarted(Login_Activity.class);
        assertTrue(page.isFinishing());
        // After destroy, the page must no longer be a location listener.
        mapPage.pause().stop().destroy();
        assertFalse(shadowOf(lm()).getLocationUpdateListeners().contains(page));
    }

    @Test
    public void withGpsOffNoNetworkAndNoCachedFixThePageAsksAndTheFirstFixPlacesMe() throws Exception {
        // With no network and GPS off, both the no-network dialog and the GPS dialog show.
        // Confirming the GPS dialog opens the location source settings.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Maps_Page page = openMapPage("j7d@map.t", false, "+4915155555");

        assertNotNull(dialog("No network"));
        click(dialog("Your GPS seems to be disabled"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());

        // With no cached fix there is no marker, and SOS is refused with a toast instead of being
        // sent.
        assertNull(page.marker);
        assertTrue(Maps_Page.mMap.getMarkers().isEmpty());
        page.sos_fab.performClick();
        assertTrue(ShadowToast.showedToast("Your position is not known yet, SOS not sent"));
        // The first fix, even from the network provider, places the marker.
        shadowOf(lm()).simulateLocation(fix(NETWORK_PROVIDER, 40.4, -3.7, 30));
        idle();
        assertEquals(-3.7, page.marker.getPosition().longitude, 1e-9);

        // A profile the server cannot give (a sign-in it does not know): the page still opens.
        storeSignIn("gone@map.t", null, null, null);
        assertEquals(1, Robolectric.buildActivity(Maps_Page.class).setup().get().vpPager.getCurrentItem());
    }
}
