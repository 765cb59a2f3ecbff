/*
 * Runs the main map screen: a Google map with a "Me" marker that follows location updates, a
 * greeting, a paged area and floating buttons for about, profile, SOS and share. onCreate binds
 * views, sets up the map asynchronously and wires all listeners. onMapReady then places the first
 * marker and requests updates, which feed onLocationChanged; each new fix slides the marker along
 * the interpolator's path. Several fields are static (mMap, bottomLayout, LoadingDialog,
 * STOPEVERYTHING), so they hold only the latest instance's values. Sign-out clears the shared
 * tracking lists in CustomCDContactsAdapter, stops their entries and thread, sets STOPEVERYTHING
 * and returns to Login_Activity.
 */
package com.jalnotor.cabdigital;

import aboutus.AboutUs;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Property;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.vstechlab.easyfonts.EasyFonts;
import com.wunderlist.slidinglayer.SlidingLayer;

import customClassViewpager.CustomViewPager;

import telvabex.SQL_DatabaseHelper;

import horizontalgrid.HorizontalListView;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import myprofile.MyProfilePage;

import networkactivity.GetMyProfile;
import networkactivity.LatLngInterpolator;
import networkactivity.UrlClass;

import org.json.JSONException;

import tinyDB.TinyDB;

public class Maps_Page extends FragmentActivity implements OnMapReadyCallback, LocationListener {
    public static boolean shimmerTextViewisVisible = true;
    /**
     * Stays null until onMapReady runs. onLocationChanged relies on it being set, which holds
     * because updates are only requested inside onMapReady.
     */
    public static GoogleMap mMap = null;
    public static HorizontalListView mHlvCustomListWithDividerAndFadingEdge;
    public static View bottomLayout;
    /**
     * Shown in onCreate as indeterminate and not cancelable by the user (the last two arguments
     * true, false), so it stays up until code elsewhere dismisses it.
     */
    public static ProgressDialog LoadingDialog;
    public static ImageView satRec;
    /**
     * Set to true on sign-out just before this activity finishes, and back to false when this page
     * opens again after a sign-in.
     */
    public static boolean STOPEVERYTHING = false;
    /**
     * Created on the first known position, either the best cached fix in onMapReady or the first
     * onLocationChanged. After that it is only moved, never replaced.
     */
    Marker marker;
    LatLng latlng_position;
    MerlinsBeard merlinsBeard;
    Merlin merlin;
    @Bind(R.id.aboutus_fab)
    com.github.clans.fab.FloatingActionButton aboutus_fab;
    @Bind(R.id.myprofile_fab)
    com.github.clans.fab.FloatingActionButton myprofile_fab;
    @Bind(R.id.sos_fab)
    FloatingActionButton sos_fab;
    @Bind(R.id.share_fab)
    FloatingActionButton share_fab;
    @Bind(R.id.slidingLayer1)
    SlidingLayer slidingLayer;
    @Bind(R.id.vpPager)
    CustomViewPager vpPager;
    @Bind(R.id.signout_button)
    ImageButton signout_button;
    @Bind(R.id.signout_text)
    TextView signout_text;
    @Bind(R.id.shimmer_tv)
    ShimmerTextView shimmerTextView;
    @Bind(R.id.shimmer_tv2)
    ShimmerTextView shimmerTextView2;
    /**
     * Set from the best cached fix just before an SOS is sent, separately from lat/lng, which come
     * from live updates.
     */
    double myLat, myLng;
    GetMyProfile ProfileDetail;
    TinyDB pref;
    LocationManager lm;
    String userid;
    LatLngInterpolator interpolator;
    double lat, lng;
    SQL_DatabaseHelper dbHelper;
    boolean isCurrentLocationObtained = false;
    String latitude, longitude, DeviceID;
    private Handler mhandler;
    MyPagerAdapter adapter;

    /**
     * The order matters. ButterKnife.bind must come before any bound field is touched, and
     * bottomLayout must be found before HideorShowBottomLayout is called. The map itself arrives
     * later through getMapAsync.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_page);
        ButterKnife.bind(this);
        // Cleared on every open, so a page started after a sign-in doesn't see the flag left true
        // by the previous sign-out.
        STOPEVERYTHING = false;
        bottomLayout = findViewById(R.id.bottom_tracking_layout);
        satRec = (ImageView) findViewById(R.id.satRec);
        DeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        pref = new TinyDB(this);
        dbHelper = new SQL_DatabaseHelper(this);
        ProfileDetail = new GetMyProfile();
        // Assigned to the static field, so a newer instance replaces the older dialog reference.
        LoadingDialog =
                ProgressDialog.show(this, "Loading Friends", "Please wait...", true, false);
        Toast.makeText(this, "Looking for GPS and acquiring your location", Toast.LENGTH_SHORT)
                .show();
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only asks whether the GPS provider is on. The dialog can send the user to settings but
        // does not block the rest of onCreate.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();

        }
        // tracked friend list loading
        mHlvCustomListWithDividerAndFadingEdge = (HorizontalListView) findViewById(
                R.id.hlvCustomListWithDividerAndFadingEdge);
        // map initialization
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Returns at once; onMapReady is called later with the map, and only then do the marker
        // and location updates start.
        mapFragment.getMapAsync(this);
        GoogleMapOptions options =
                new GoogleMapOptions().liteMode(true).ambientEnabled(true);
        merlin =
                new Merlin.Builder().withConnectableCallbacks().build(this);
        merlinsBeard = MerlinsBeard.from(this);
        try {
            // Failures are only printed and leave userid null; the page opens all the same.
            ProfileDetail.getProfileDetail(this, pref.getString(UrlClass.PREF_USERNAME));
            userid = String.valueOf(ProfileDetail.userpojoList.get(0).getUserid());
        } catch (ExecutionException | JSONException | InterruptedException e) {
            e.printStackTrace();
        }
        interpolator = new LatLngInterpolator.Spherical();
        String Error = null;
        // Turns the initializer's result code into a log message. SUCCESS and any code not listed
        // leave Error null, so nothing is logged for them.
        switch (MapsInitializer.initialize(this)) {
            case ConnectionResult.SUCCESS:
                break;
            case ConnectionResult.SERVICE_MISSING:
                Error = "Failed to connect to google mapping service: Service Missing";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Error = "Failed to connect to google mapping service: Google Play services out of date. Service Version Update Required";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                Error = "Failed to connect to google mapping service: Service Disabled. Possibly app is missing API key or is not a signed app permitted to use API key.";
                break;
            case ConnectionResult.SERVICE_INVALID:
                Error = "Failed to connect to google mapping service: Service Invalid. Possibly app is missing API key or is not a signed app permitted to use API key.";
                break;
            case ConnectionResult.DEVELOPER_ERROR:
                Error = "Developer Error";
                break;
            case ConnectionResult.API_UNAVAILABLE:
                Error = "Api Unavailable";
                break;
        }
        if (Error != null) {
            Log.e("MyApp", Error);
        }
        // shimmertextview initialization
        Shimmer shimmer = new Shimmer();
        shimmer.setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
        shimmer.setStartDelay(1000); // start shimming after one second
        shimmer.setDuration(10000); // each pass lasts 10 seconds
        // One Shimmer instance drives both text views with the same direction, delay and duration.
        shimmer.start(shimmerTextView);
        shimmer.start(shimmerTextView2);
        // Picks the greeting from the device's current hour; see timeCheck for the ranges.
        final String timeResult = timeCheck();
        shimmerTextView.setText(timeResult);
        shimmerTextView.setTypeface(EasyFonts.robotoThin(this));
        shimmerTextView2.setTypeface(EasyFonts.robotoThinItalic(this));
        signout_text.setTypeface(EasyFonts.robotoThin(this));
        // The bottom layout starts hidden (GONE, so it takes no space).
        HideorShowBottomLayout(this, false);
        // Must come after ButterKnife.bind, since it sets listeners on the bound buttons.
        fabButtonActions();
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(adapter);
        vpPager.setPagingEnabled(true);
        // Keeps up to three pages on each side of the current one alive, so their fragments aren't
        // destroyed when swiped out of view.
        vpPager.setOffscreenPageLimit(3);
        // Opens on the page at index 1 rather than the first page.
        vpPager.setCurrentItem(1);
        // An empty stored SOS number opens the entry dialog at once. The SOS button repeats this
        // check when tapped.
        if (pref.getString(UrlClass.SOSNUMBER)
                .equals("")) {
            Log.e("User SOS number verification", "Sos number is empty");
            getSOS();
        } else {
            Log.e("User SOS number verification", pref.getString(UrlClass.SOSNUMBER));
        }
        vpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Re-selects the page the pager just moved to.
                vpPager.setCurrentItem(position);
                Fragment fragment = ((MyPagerAdapter) vpPager.getAdapter()).getFragment(position);
                // Only the fragment at index 0 gets onResume on selection, and only when the
                // adapter has one for that position.
                if (position == 0 && fragment != null) {
                    fragment.onResume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Sign-out wipes local data and saved credentials and resets the shared tracking state
        // before starting the login screen and finishing.
        signout_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbHelper.delete_table();
                Intent i = new Intent(Maps_Page.this, Login_Activity.class);
                // CLEAR_TOP removes activities above an existing Login_Activity in the task
                // instead of stacking a new login screen on top of them.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pref.putString(UrlClass.PREF_PASSWORD, "");
                pref.putString(UrlClass.PREF_USERNAME, "");
                if (CustomCDContactsAdapter.MapHashmap != null) {
                    CustomCDContactsAdapter.MapHashmap.clear();
                }
                if (CustomCDContactsAdapter.TrackedUserData != null) {
                    CustomCDContactsAdapter.TrackedUserData.clear();
                }
                if (CustomCDContactsAdapter.useridArrayList != null) {
                    CustomCDContactsAdapter.useridArrayList.clear();
                }
                if (CustomCDContactsAdapter.userId_runningList != null
                        && CustomCDContactsAdapter.userId_runningList.size() > 0) {
                    for (int count = 0; count < CustomCDContactsAdapter.userId_runningList.size(); count++) {
                        // Each running entry is flagged as stopped before the list is emptied, so
                        // its polling thread returns at its next check.
                        CustomCDContactsAdapter.userId_runningList.get(count).setIsRunning(false);
                    }
                }
                CustomCDContactsAdapter.userId_runningList.clear();
                CustomCDContactsAdapter.UserID.clear();
                // Resets the shared counter together with the lists it goes with, so a later
                // sign-in starts from zero.
                CustomCDContactsAdapter.add_count = 0;
                // Nobody tracks this device once its user has signed out.
                MyReceiver.trackingUserCount = 0;
                // Only a live thread is interrupted. A null or finished thread is left alone.
                if (CustomCDContactsAdapter.TrackingThread != null) {
                    if (CustomCDContactsAdapter.TrackingThread.isAlive()) {
                        CustomCDContactsAdapter.TrackingThread.interrupt();
                    }
                }
                // Set before the new activity starts and this one finishes, so the flag is already
                // true when other code next checks it.
                STOPEVERYTHING = true;
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored in the static field so onLocationChanged and other users can reach the map.
        mMap = googleMap;
        mMap.getUiSettings()
                .setMyLocationButtonEnabled(true);
        mMap.setIndoorEnabled(true);
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings()
                .setMapToolbarEnabled(false);
        mMap.getUiSettings()
                .setCompassEnabled(false);
        mhandler = new Handler();
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Centres the camera on the best cached fix at street zoom 17 when one exists. With none,
        // the map keeps its default view until the first update adds the marker.
        Location loc = getLastKnownLocation();
        if (loc != null) {
            double lat = loc.getLatitude();
            double lng = loc.getLongitude();
            LatLng latlng = new LatLng(lat, lng);
            marker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.app_maps_marker))
                    .position(latlng)
                    .title("Me"));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17));
        }
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            // Updates come every 5000 ms with a minimum distance of 0, so every fix counts. They
            // come from GPS when that provider is on and from the network provider otherwise.
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
            } else if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, this);
            } else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                    lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                if (lm.getProvider(LocationManager.GPS_PROVIDER)
                        .getAccuracy() >=
                        lm.getProvider(LocationManager.NETWORK_PROVIDER)
                                .getAccuracy()) {
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
                } else {
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, this);
                }
            }
        }
    }

    /**
     * Goes through every enabled provider and keeps the cached fix with the smallest accuracy
     * value, that is, the tightest radius. It returns null when neither location permission is
     * granted, when no provider is enabled, or when no provider has a cached fix.
     */
    private Location getLastKnownLocation() {
        LocationManager mLocationManager =
                (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // Example: GPS reports 8 m and network reports 40 m, so the GPS fix is kept because 8
            // < 40. A null bestLocation takes the first non-null fix as it comes.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Stores the fix both as numbers and as strings. The first fix creates the marker; later fixes
     * animate it from where it is to the new point.
     */
    @Override
    public void onLocationChanged(Location location) {
        lat = location.getLatitude();
        lng = location.getLongitude();
        latlng_position = new LatLng(lat, lng);
        latitude = String.valueOf(lat);
        longitude = String.valueOf(lng);
        if (marker != null) {
            animateMarkerToICS(marker, latlng_position, interpolator);
        } else {
            marker = mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.app_maps_marker))
                    .position(latlng_position)
                    .title("Me"));
        }

    }

    /**
     * Shows the toast for any provider whose name is not "gps", ignoring case, whatever the status
     * value.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (!provider.equalsIgnoreCase("gps")) {
            Toast.makeText(this, "GPS Signal lost trying to network signals", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Sets the click action for the four floating buttons. Must run after the views are bound.
     */
    public void fabButtonActions() {
        aboutus_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Maps_Page.this, AboutUs.class));
            }
        });
        sos_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored number the user is asked for one and nothing is sent on this tap.
                if (pref.getString(UrlClass.SOSNUMBER)
                        .equals("")) {
                    Log.e("User SOS number verification", "Sos number is empty");
                    getSOS();
                } else {
                    UniversalMethods methods = new UniversalMethods();
                    // Uses the best cached fix, not the last one received in onLocationChanged.
                    // With no cached fix (or no location permission) nothing is sent, and a toast
                    // says so.
                    Location loc = getLastKnownLocation();
                    if (loc == null) {
                        Toast.makeText(Maps_Page.this, "Your position is not known yet, SOS not sent",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    myLat = loc.getLatitude();
                    myLng = loc.getLongitude();
                    try {
                        methods.SENDSOS(Maps_Page.this, pref.getString(UrlClass.SOSNUMBER),
                                UrlClass.sosMessage, myLat, myLng);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(Maps_Page.this, "SOS not sent, please try again",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        myprofile_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Maps_Page.this, MyProfilePage.class));
            }
        });
        share_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
    }

    /**
     * Sends plain text with a store link built from this app's own package name, through a chooser
     * so the user picks the target app. FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET drops the share
     * activity from the task if the task is reset.
     */
    private void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT, "Traquee");
        share.putExtra(Intent.EXTRA_TEXT,
                "A simple and elegant application to ensure your safety and security at all places. Traquee " +
                        "works amazingly well and I would like you to try it out. Here's the link\n" +
                        Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + getApplication()
                                        .getPackageName()));
        startActivity(Intent.createChooser(share, "Share Traquee"));
    }

    /**
     * Hours 0–11 give "Good Morning", 12–15 "Good Afternoon" and 16–23 "Good Evening", followed by
     * the stored first name. Example: at 14:30 HOUR_OF_DAY is 14, so the result is "Good Afternoon
     * " plus the name. The three ranges cover every hour, so the result is never null.
     */
    public String timeCheck() {
        String TimeResult = null;
        String username = pref.getString(UrlClass.FIRSTNAME_PREF);
        Calendar mCalendar = Calendar.getInstance();
        int timeofday = mCalendar.get(Calendar.HOUR_OF_DAY);
        if (timeofday >= 0 && timeofday < 12) {
            TimeResult = "Good Morning " + username;
        } else if (timeofday >= 12 && timeofday < 16) {
            TimeResult = "Good Afternoon " + username;
        } else if (timeofday >= 16 && timeofday < 24) {
            TimeResult = "Good Evening " + username;
        }
        return TimeResult;

    }

    /**
     * merlinsBeard is set in onCreate, which always runs before onResume. The network alert
     * appears on each return to the page while there is no connection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!merlinsBeard.isConnected()) {
            AppClass.alertNetwork(Maps_Page.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates are requested in onMapReady; they end with this page.
        if (lm != null) {
            lm.removeUpdates(this);
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap. On OK, blank or whitespace-only
     * input only shows a hint toast; anything else is stored as typed, without trimming, under
     * SOSNUMBER.
     */
    public void getSOS() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("EMERGENCY (SOS) NUMBER");
        alertDialog.setMessage("Enter Emergency Contact");
        final EditText input = new EditText(this);
        input.setHint("Enter number with country code (+919933xxxx99)");
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boolean wantToCloseDialog = input.getText().toString().trim().isEmpty();

                if (input.getText().toString().equals("") || wantToCloseDialog) {
                    Toast.makeText(Maps_Page.this,
                            "You can update your SOS number in My Profile", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    String sos = input.getText().toString();
                    pref.putString(UrlClass.SOSNUMBER, sos);
                    dialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * "Yes" opens the system location settings and "No" cancels. The dialog cannot be dismissed
     * any other way.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(
                                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * ObjectAnimator reads and writes the marker's "position" property for 3000 ms. At each frame
     * it passes the elapsed fraction, from 0 to 1, to the evaluator, which asks the interpolator
     * for the point in between. Example: at 1500 ms the fraction is about 0.5 with the default
     * easing curve, so the marker sits about halfway along the interpolator's path.
     */
    static void animateMarkerToICS(Marker marker, LatLng finalPosition,
                                   final LatLngInterpolator latLngInterpolator) {
        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };
        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        ObjectAnimator animator =
                ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition);
        animator.setDuration(3000);
        animator.start();
    }

    /**
     * Static and reads the static bottomLayout, so it only works after an onCreate has assigned
     * that view. It hides with GONE, not INVISIBLE, so the layout gives up its space.
     */
    public static void HideorShowBottomLayout(Context context, boolean visibility) {
        if (visibility) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

}
