/*
 * Exercises the app's push handling end to end. push() builds the JSON a Parse push carries,
 * broadcasts it with the Parse receive action to the app's own package, then idles so
 * notifications can be read back through the Robolectric notification shadow. The tests check the
 * text and actions of each notification kind and what tapping Track or Reject sends back to the
 * requester. They also cover how tracking fixes are posted to the server and tied to the blinking
 * satRec view, offline and refused posts, a timed route replay and two network helpers.
 * trackTapped is shared setup that ends with the Track action already fired.
 */
package com.jalnotor.cabdigital;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.gson.JsonObject;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.FilteredDataEmitter;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import networkactivity.UpdatePassword;
import networkactivity.UrlClass;

import static com.jalnotor.cabdigital.MapsPageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    /** A push as the Parse SDK hands it to the app, with the data the app's senders put in it. */
    static void push(String sendOraccept, String senderName, String senderEmail, String recipient) throws Exception {
        // These four keys make up the payload. recipient may be null, and JSONObject.put with a
        // null value drops the emailRecipient key instead of storing null, which is how the Jo
        // accept below arrives.
        JSONObject data = new JSONObject().put("senderName", senderName).put("emailRecipient", recipient)
                .put("senderEmail", senderEmail).put("sendOraccept", sendOraccept);
        // setPackage keeps the broadcast inside this app, and the payload travels as a JSON string
        // under the com.parse.Data extra.
        app().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("com.parse.Data", data.toString()));
        // Broadcast delivery goes through the main looper, so idling here lets the receivers run
        // before push() returns and callers read notifications.
        idle();
    }

    /**
     * The shadow keeps each posted notification under its id, which is what getNotification(id)
     * and getAllNotifications() read.
     */
    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static String text(int id) {
        // String.valueOf turns a missing content text into the string "null" instead of throwing,
        // so a wrong id makes the comparison fail rather than crash.
        return String.valueOf(shadowOf(notifications().getNotification(id)).getContentText());
    }

    @Test
    public void incomingPushesShowTheirNotifications() throws Exception {
        // A send push is expected to post notification 0 with Track and Reject actions and to
        // record the sender's email in ParsePushNotification.senderEmail.
        push("send", "Cy", "cy@push.t", "me@push.t");
        Notification request = notifications().getNotification(0);
        assertEquals("Cy sent a request to track you", text(0));
        assertEquals("Track", request.actions[0].title);
        assertEquals("Reject", request.actions[1].title);
        assertEquals("cy@push.t", ParsePushNotification.senderEmail);
        // Besides the request, some posted notification must read "Cy accepted your request". Its
        // id is not pinned here, so every notification is scanned.
        boolean acceptedShown = false;
        for (Notification n : notifications().getAllNotifications()) {
            acceptedShown |= "Cy accepted your request".equals(String.valueOf(shadowOf(n).getContentText()));
        }
        assertTrue(acceptedShown);

        // Both accepts land on id 1, so the Jo accept replaces the Cy one and text(1) then shows
        // Jo.
        push("accept", "Cy", "cy@push.t", "me@push.t");
        assertEquals("Cy accepted your tracking request", text(1));
        // An accept as AcceptNotification sends it, without the recipient's email.
        push("accept", "Jo", "jo@push.t", null);
        assertEquals("Jo accepted your tracking request", text(1));
        assertEquals("jo@push.t", AcceptedParsePushNotification.senderEmail);
        assertTrue(ShadowToast.showedToast("AcceptedParsePushNotification : jo@push.t"));
        // The ids these asserts rely on are send 0, accept 1, reject 2, unfollow 3 and requested
        // 4.
        push("requested", "Di", "di@push.t", "me@push.t");
        assertEquals("Di requested you to track ", text(4));
        push("reject", "Ed", "ed@push.t", "me@push.t");
        assertEquals("Ed rejected your tracking request", text(2));
    }

    /** The map page of a signed-in user who taps Track on requester's push, while another app is on top. */
    static Maps_Page trackTapped(String me, String requester) throws Exception {
        Maps_Page page = openMapPage(me, true, "+4915166666");
        registerDevice(requester);
        // trackingUserCount is static and survives from test to test, so it is zeroed here. The
        // later assert of 1 then counts just this tap.
        MyReceiver.trackingUserCount = 0;
        // A task list whose top activity belongs to another package puts the app behind another
        // app when Track is tapped.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("other.app", "other.app.Main");
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        tasks.add(other);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
        push("send", "Cy", requester, me);
        // actions[0] is Track. Sending its PendingIntent fires it as a tap would, and idle() lets
        // what it triggers run.
        notifications().getNotification(0).actions[0].actionIntent.send();
        idle();
        return page;
    }

    @Test
    public void trackActionAcceptsPostsEachFixAndAnUnfollowEndsTheBlink() throws Exception {
        Maps_Page page = trackTapped("tracked@push.t", "tracker@push.t");
        String myId = String.valueOf(page.userid);
        // The Track tap is expected to cancel the request notification.
        assertNull(notifications().getNotification(0));
        assertEquals(1, MyReceiver.trackingUserCount);
        // With another app on top, the tap is expected to bring the app up through its splash
        // screen.
        assertStarted(MainSplashScreen.class);
        // The accept push goes out asynchronously, so the test polls with waitFor instead of
        // asserting at once.
        waitFor(() -> !pushesTo("tracker@push.t").isEmpty());
        JsonObject accept = pushesTo("tracker@push.t").get(0);
        assertEquals("accept", accept.get("sendOraccept").getAsString());
        assertEquals("tracked@push.t", accept.get("senderEmail").getAsString());
        assertEquals("Ann", accept.get("senderName").getAsString());

        // After a GPS fix, this user's server track must appear with the fix's latitude, and
        // satRec must be visible, running the animation object MyReceiver holds.
        shadowOf(lm()).simulateLocation(fix("gps", 41.9, 12.5, 10));
        waitFor(() -> server.track(myId) != null);
        assertEquals("41.9", server.track(myId).get("Latitude").getAsString());
        assertEquals(View.VISIBLE, Maps_Page.satRec.getVisibility());
        assertSame(MyReceiver.animation, Maps_Page.satRec.getAnimation());

        // Unfollow from the only tracker must bring trackingUserCount from 1 to 0, hide satRec and
        // post notification 3.
        push("unfollow", "Cy", "tracker@push.t", "tracked@push.t");
        assertEquals("Cy has unfollowed you", text(3));
        assertEquals(0, MyReceiver.trackingUserCount);
        assertEquals(View.INVISIBLE, Maps_Page.satRec.getVisibility());
        // Nobody tracks any more: the next fix ends the updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(lm()).simulateLocation(fix("gps", 41.7, 12.3, 10));
        idle();
        // Only listeners of type MyReceiver are checked; any other location listener still
        // registered is ignored.
        assertFalse(shadowOf(lm()).getLocationUpdateListeners().stream().anyMatch(l -> l instanceof MyReceiver));

        // Signed out, a Track tap starts nothing; signed in again, it tracks.
        page.signout_button.performClick();
        // After sign-out the push still arrives, but its Track tap must neither count a tracker
        // nor register MyReceiver for fixes.
        push("send", "Cy", "tracker@push.t", "tracked@push.t");
        notifications().getNotification(0).actions[0].actionIntent.send();
        idle();
        assertEquals(0, MyReceiver.trackingUserCount);
        assertFalse(shadowOf(lm()).getLocationUpdateListeners().stream().anyMatch(l -> l instanceof MyReceiver));
        // storeSignIn with only the email restores the session. A new Maps_Page is set up before
        // notification 0 is tapped again, and this time it counts one tracker.
        storeSignIn("tracked@push.t", null, null, null);
        Robolectric.setupActivity(Maps_Page.class);
        notifications().getNotification(0).actions[0].actionIntent.send();
        idle();
        assertEquals(1, MyReceiver.trackingUserCount);

        // A Track tap whose profile cannot be read: the fixes are not posted.
        storeSignIn("gone@push.t", null, null, null);
        push("send", "Cy", "tracker@push.t", "tracked@push.t");
        notifications().getNotification(0).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(lm()).simulateLocation(fix("gps", 41.6, 12.2, 10));
        idle();
        // GONE, rather than the INVISIBLE seen after the unfollow, is what the offline test also
        // expects for a fix that was not posted.
        assertEquals(View.GONE, Maps_Page.satRec.getVisibility());
    }

    @Test
    public void aFixOfflineIsNotPostedAndARefusedPostIsToasted() throws Exception {
        String myId = String.valueOf(trackTapped("tracked.b@push.t", "tracker.b@push.t").userid);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the refused-post half can restore it.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is the offline state. The fix must then leave no server track and
        // set satRec to GONE.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(lm()).simulateLocation(fix("gps", 41.9, 12.5, 10));
        idle();
        assertNull(server.track(myId));
        assertEquals(View.GONE, Maps_Page.satRec.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The server refuses the position: its answer's status is not "success".
        AsyncHttpClient http = Ion.getDefault(app()).getHttpClient();
        // Rewrites only the answer to UrlClass.TrackPostUrl: the response body emitter is wrapped
        // so the real bytes are dropped and a body whose status is failed is passed on instead.
        SimpleMiddleware refuse = new SimpleMiddleware() {
            @Override
            public void onBodyDecoder(OnBodyDataOnRequestSentData data) {
                // Matching the exact URI string leaves every other request's answer untouched.
                if (!data.request.getUri().toString().equals(UrlClass.TrackPostUrl)) return;
                FilteredDataEmitter answer = new FilteredDataEmitter() {
                    @Override
                    public void onDataAvailable(DataEmitter emitter, ByteBufferList body) {
                        // The real body is recycled, and the replacement is handed to the
                        // superclass so it reaches whatever reads the body.
                        body.recycle();
                        super.onDataAvailable(emitter, new ByteBufferList("{\"status\":\"failed\"}".getBytes()));
                    }
                };
                // The wrapper reads from the original emitter and takes its place, so the response
                // parser sees only the wrapper's output.
                answer.setDataEmitter(data.bodyEmitter);
                data.bodyEmitter = answer;
            }
        };
        // insertMiddleware puts it at the front of the shared default Ion client's chain.
        http.insertMiddleware(refuse);
        try {
            shadowOf(lm()).simulateLocation(fix("gps", 41.8, 12.4, 10));
            waitFor(() -> ShadowToast.showedToast("Error in uploading location data"));
        } finally {
            http.getMiddleware().remove(refuse);
        }
    }

    @Test
    public void rejectActionAndNotificationActivitySendReject() throws Exception {
        // Both Reject paths, the notification's second action and opening NotificationActivity,
        // must each send one reject push to the asker with the refuser's email and name.
        signIn("refuser@push.t", "Fay", null);
        registerDevice("asker@push.t");
        push("send", "Gus", "asker@push.t", "refuser@push.t");
        notifications().getNotification(0).actions[1].actionIntent.send();
        idle();
        // The Reject tap must also cancel notification 0.
        assertNull(notifications().getNotification(0));
        waitFor(() -> pushesTo("asker@push.t").size() == 1);
        // Setting up NotificationActivity alone must send the second reject, taking the asker's
        // list from 1 to 2.
        Robolectric.setupActivity(NotificationActivity.class);
        waitFor(() -> pushesTo("asker@push.t").size() == 2);
        for (JsonObject reject : pushesTo("asker@push.t")) {
            assertEquals("reject", reject.get("sendOraccept").getAsString());
            assertEquals("refuser@push.t", reject.get("senderEmail").getAsString());
            assertEquals("Fay", reject.get("senderName").getAsString());
        }
    }

    @Test
    public void routeReplayPostsEveryPointOfTheAsset() throws Exception {
        String id = signIn("replay@push.t", "Hal", null);
        // A synchronized list, because the watcher thread adds to it while the test thread reads
        // it in waitFor and the asserts.
        List<String> posted = Collections.synchronizedList(new ArrayList<>());
        // The 60-second deadline bounds the watcher, so a stalled replay cannot keep it looping.
        long end = System.currentTimeMillis() + 60000;
        Thread watch = new Thread(() -> {
            // server.track gives one current track, so the watcher polls every 50 ms and records
            // each new latitude once. The loop ends after six points.
            while (posted.size() < 6 && System.currentTimeMillis() < end) {
                JsonObject t = server.track(id);
                // A missing track counts as nothing, and contains() skips a latitude already
                // recorded, so repeated reads of one point add it once.
                String lat = t == null ? null : t.get("Latitude").getAsString();
                if (lat != null && !posted.contains(lat)) posted.add(lat);
                SystemClock.sleep(50);
            }
        });
        // As a daemon thread, a watcher still running cannot keep the JVM alive.
        watch.setDaemon(true);
        watch.start();
        // The explicit intent to MyReceiverDummyTest starts the replay.
        app().sendBroadcast(new Intent(app(), MyReceiverDummyTest.class));
        // The replay waits 5 s before each point, off the main looper: the first point comes while the rest wait.
        waitFor(() -> !posted.isEmpty());
        // Fewer than six points at the first sighting shows the points are spaced out in time
        // rather than posted together.
        assertTrue(posted.size() < 6);
        // join waits until all six points are seen or the 60-second deadline passes.
        watch.join();
        assertEquals(Arrays.asList("12.971600", "12.972400", "12.973300", "12.974100", "12.975000", "12.975900"), posted);
        // The key is spelled Logitude as the server record has it. The last point's longitude must
        // be 77.601200.
        assertEquals("77.601200", server.track(id).get("Logitude").getAsString());
    }

    @Test
    public void updatePasswordPutsTheUserAndAcceptNotificationPushesAccept() throws Exception {
        String id = signIn("calls@push.t", "Ida", null);
        // postuserdetails takes its fields by position. The asserts below tie several of them to
        // server keys: IsEnabled 0, LastName Lo, MobileNo, Birthday and SecurityAnswer Rex.
        new UpdatePassword().postuserdetails(app(), id, "Female", "Ida", "Lo", "+4915177777", "Pet?", "Rex",
                "01/02/1990", "n3wPass", "DE", "0");
        // The update is awaited through the new password; the other fields are then read from the
        // same record.
        waitFor(() -> "n3wPass".equals(serverUser("UserId", id).get("Password").getAsString()));
        JsonObject u = serverUser("UserId", id);
        assertEquals(0, u.get("IsEnabled").getAsInt());
        assertEquals("Lo", u.get("LastName").getAsString());
        assertEquals("+4915177777", u.get("MobileNo").getAsString());
        assertEquals("01/02/1990", u.get("Birthday").getAsString());
        assertEquals("Rex", u.get("SecurityAnswer").getAsString());

        registerDevice("requester@push.t");
        // Called with the requester's email and the name Ida, which must come back as senderName
        // in an accept push.
        new AcceptNotification().AcceptNotification(app(), "requester@push.t", "Ida");
        waitFor(() -> !pushesTo("requester@push.t").isEmpty());
        assertEquals("accept", pushesTo("requester@push.t").get(0).get("sendOraccept").getAsString());
        assertEquals("Ida", pushesTo("requester@push.t").get(0).get("senderName").getAsString());
    }
}
