/*
 * Shows the phone's contacts in a list and runs live location tracking of chosen contacts on a map
 * strip. Each row shows a name, number and photo. Tapping a row opens a quick-action popup that
 * can track, request, call, text, or save the contact to a Friends, Family or Others group. Track
 * appends the contact to several static lists kept aligned by position, rebuilds the adapter of
 * the bottom strip and sends a push notification. It then starts a thread that fetches the
 * contact's location about every five seconds and adds or animates a marker stored in MapHashmap.
 * Tapping a strip entry offers FOLLOW, which zooms the camera to the marker, or UNFOLLOW, which
 * notifies the contact and removes it from every list. The static lists, MapHashmap and the strip
 * are shared by all instances and with Maps_Page, so every change goes through AddUsertoTrackList,
 * SendNotification and RemoveUser.
 */
package com.jalnotor.cabdigital;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;
import com.vstechlab.easyfonts.EasyFonts;

import telvabex.SQL_DatabaseHelper;

import horizontalgrid.CustomData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import networkactivity.LatLngInterpolator;
import networkactivity.NetworkCheck;
import networkactivity.ShowAlert;
import networkactivity.TrackUserGetMethod;
import networkactivity.UrlClass;

import org.json.JSONException;

import quickaction.ActionItem;
import quickaction.QuickAction;

import tinyDB.TinyDB;

/**
 * A ListView adapter over a contact list, whose rows trigger the tracking workflow through the
 * popup actions.
 */
public class CustomCDContactsAdapter extends BaseAdapter{

    /**
     * Helper that places the phone call and opens the SMS screen for the selected contact.
     */
    UniversalMethods commonMethods = new UniversalMethods();
    /**
     * Kept in step by position with TrackedUserData and userId_runningList. One Track action
     * appends to each, and RemoveUser removes the same index from each.
     */
    public static ArrayList<String> UserID = new ArrayList<String>();
    private LayoutInflater inflater = null;
    public static boolean isRunningAsyncTask = true;
    public static ArrayList<CustomData> TrackedUserData = new ArrayList<CustomData>();
    /**
     * Strip adapter, replaced with a new CustomAdapter after every add and every removal and then
     * set on the bottom strip.
     */
    public static CustomAdapter tempAdapter;
    /**
     * Number of contacts being tracked. Track raises it and RemoveUser lowers it. The step from 0
     * to 1 shows the bottom layout and the step back to 0 hides it.
     */
    public static int add_count = 0;
    /**
     * Tracked user ids in strip order. Rebuilt from userId_runningList on each strip tap and read
     * by the dialog buttons through the tapped position.
     */
    public static ArrayList<String> useridArrayList;
    /**
     * Action ids matched in onItemClick. Their values only need to differ from one another, not to
     * follow the order of the popup.
     */
    private static final int ID_ADD = 1;
    private static final int ID_CALL = 3;
    private static final int ID_SMS =4;
    private static final int ID_OTHERS =5;
    private static final int ID_FRIENDS =6;
    private static final int ID_FAMILY =7;
    private static final int ID_REQUEST =2;

    /**
     * Row whose popup was opened last. The row click sets it before showing the popup, and every
     * action reads the contact from this index.
     */
    private int mSelectedRow = 0;

    /**
     * Overwritten with a new popup on every getView call. A row click shows whichever popup the
     * field holds at that moment, and all of them carry the same actions and listener.
     */
    QuickAction mQuickAction;
    /**
     * Id of the user removed most recently, recorded by RemoveUser before the lists shrink.
     */
    public static String removedUserId;
    /**
     * Holds the polling thread started most recently. RemoveUser interrupts only this one when
     * tracking runs out.
     */
    public static Thread TrackingThread;
    /**
     * One running flag per tracked user, in the same order as UserID. A polling loop returns once
     * its own flag is false.
     */
    public static ArrayList<TrackRunningPojo> userId_runningList = new ArrayList<TrackRunningPojo>();
    Maps_Page maps = new Maps_Page() ;
    Context context;
    List<CDCONTACTS_POJO> CdContactArrayList;
    /**
     * Full copy of the contacts taken at construction, so filter can rebuild the visible list from
     * it after narrowing.
     */
    ArrayList<CDCONTACTS_POJO> filterContactArrayList;
    /**
     * Both are TinyDB stores on the same context. Firstname_Pref supplies the sender's first name
     * and username for every push notification.
     */
    TinyDB pref,Firstname_Pref;
    SQL_DatabaseHelper favoritesdbHelper;
    CustomData TrackeeData;
    /**
     * Map marker for each tracked user id. GetUsertoTrack adds entries, and RemoveUser removes
     * them along with the marker.
     */
    public static HashMap<String,Marker> MapHashmap = new HashMap<String, Marker>();
    TrackUserGetMethod trackUserGetMethod;
    /**
     * Connectivity helpers. merlinsBeard.isConnected is checked together with the static
     * NetworkCheck.isConnected before any network action.
     */
    Merlin merlin ;
    MerlinsBeard merlinsBeard;

    /**
     * Keeps the caller's list by reference, so filter changes that list in place. It also copies
     * it into filterContactArrayList as the unfiltered source.
     */
    public CustomCDContactsAdapter(Activity act, List<CDCONTACTS_POJO> CdContactArrayList) {
        this.context = act;
        Firstname_Pref= new TinyDB(context);

        this.CdContactArrayList = CdContactArrayList;
        this.filterContactArrayList = new ArrayList<CDCONTACTS_POJO>();
        this.filterContactArrayList.addAll(CdContactArrayList);
        pref = new TinyDB(context);
        favoritesdbHelper = new SQL_DatabaseHelper(act);
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        trackUserGetMethod = new TrackUserGetMethod();
        merlin = new Merlin.Builder()
                .withConnectableCallbacks()
                .build(context);
        // Connectivity snapshot used for the checks in the popup actions and in the polling
        // thread.
        merlinsBeard = MerlinsBeard.from(context);
    }

    @Override
    public int getCount() {
        // Counts the current, possibly filtered, list rather than the full copy.
        return CdContactArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // No item object is exposed; rows read CdContactArrayList directly by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, because nothing here looks rows up by id.
        return 0;
    }

    /**
     * Reuses the Holder stored in a recycled view's tag, or inflates a row and stores a new one.
     * It then binds fonts, name, number and photo, and builds a fresh popup whose listener acts on
     * the contact at mSelectedRow.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView = convertView;

        if (rowView == null) {
            // Inflated without a parent, so the row layout's own root layout parameters are not
            // applied.
            rowView = inflater.inflate(R.layout.list_item_withoutuserid, null);
            holder.contactName_textview = (TextView) rowView.findViewById(R.id.contact_name_text);
            holder.contact_photo = (CircularImageView) rowView.findViewById(R.id.contact_photo);
            holder.contact_number_text = (TextView) rowView.findViewById(R.id.contact_number_text);
            rowView.setTag(holder);
        }else{
            holder = (Holder) rowView.getTag();
        }

        //adding font
        holder.contact_number_text.setTypeface(EasyFonts.robotoThin(context));
        holder.contactName_textview.setTypeface(EasyFonts.robotoRegular(context));

        holder.contactName_textview.setText(CdContactArrayList.get(position).getContactName());

        // Picasso loads the contact image URI asynchronously into the circular view. It shows the
        // same drawable while loading and on failure, so a contact without a photo still gets an
        // icon.
        Picasso.with(context).
                load(CdContactArrayList.get(position).getContactImageUri()).

                error(R.drawable.ic_timer_auto_black_48dp).

                placeholder(R.drawable.ic_timer_auto_black_48dp).
                into(holder.contact_photo);
        holder.contact_number_text.setText(CdContactArrayList.get(position).getContactNumber());

        // The popup lists Track, Request, Call, Sms, Family, Friends, Others in the order of the
        // addActionItem calls below, not in the order of these declarations.
        ActionItem addItem = new ActionItem(ID_ADD, " Track ",context.getResources().getDrawable(R.drawable.add112));
        ActionItem  requestToTrack = new ActionItem(ID_REQUEST, "Request",context.getResources().getDrawable(R.drawable.request_to_track_icon));
        ActionItem  callItem = new ActionItem(ID_CALL, " Call ", context.getResources().getDrawable(R.drawable.auricular6));
        ActionItem  smsItem = new ActionItem(ID_SMS, " Sms ",context.getResources().getDrawable(R.drawable.chat81));
        ActionItem  addToOthers = new ActionItem(ID_OTHERS, "Others", context.getResources().getDrawable(R.drawable.others));
        ActionItem  addToFriends = new ActionItem(ID_FRIENDS,"Friends", context.getResources().getDrawable(R.drawable.friends));
        ActionItem  addToFamily = new ActionItem(ID_FAMILY,"Family",context.getResources().getDrawable(R.drawable.family));


        mQuickAction = new QuickAction(context);
        mQuickAction.addActionItem(addItem);
        mQuickAction.addActionItem(requestToTrack);
        mQuickAction.addActionItem(callItem);
        mQuickAction.addActionItem(smsItem);
        mQuickAction.addActionItem(addToFamily);
        mQuickAction.addActionItem(addToFriends);
        mQuickAction.addActionItem(addToOthers);

        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int pos,final int actionId) throws ExecutionException, InterruptedException, JSONException {

                Log.i("User id for a particular contact",  (CdContactArrayList.get(mSelectedRow).getUserID())  );

                if (actionId == ID_ADD && merlinsBeard.isConnected() && NetworkCheck.isConnected  ) {

                    // Incremented before the limit check. Worked example: with 5 tracked, a sixth
                    // Track makes it 6, fails the check below, is decremented back to 5 and shows
                    // the alert.
                    add_count++;

                    // Only the first tracked contact reveals the bottom strip layout. Later ones
                    // reuse it.
                    if(add_count==1)
                        Maps_Page.HideorShowBottomLayout(context,true);

                    if (add_count < 6) {

                        PushNotification notif =  new PushNotification();

                        // Order of appends: UserID here, TrackedUserData in AddUsertoTrackList,
                        // then userId_runningList in SendNotification. One entry goes to each list,
                        // so they stay aligned by position.
                        UserID.add(CdContactArrayList.get(mSelectedRow).getUserID());
                        // Logs every tracked id after the append, for diagnosis only.
                        for(int i=0;i<UserID.size();i++){
                            Log.i("Added user id name",  UserID.get(i));
                        }
                        
                        // Adds the strip entry. This must run before SendNotification so that
                        // TrackedUserData and userId_runningList end up at the same index.
                        AddUsertoTrackList(CdContactArrayList.get(mSelectedRow).getContactName(), CdContactArrayList.get(mSelectedRow).getContactImageUri(),
                                CdContactArrayList.get(mSelectedRow).getUserID());
                        SendNotification(notif, CdContactArrayList.get(mSelectedRow).getUserID(),CdContactArrayList.get(mSelectedRow).getContactName());
                    }
                    else {
                        add_count--;
                        ShowAlert.showAlertDialog(context, "Alert", "Sorry ! You cannot track more than 5 people");
                    }

                }  else if(actionId == ID_REQUEST && merlinsBeard.isConnected() && NetworkCheck.isConnected){

                    PushNotification notification =  new PushNotification();
                    SendRequestNotification(notification,CdContactArrayList.get(mSelectedRow).getUserID());


                }

                else if (actionId == ID_FRIENDS  ) {

                     // Stores the contact in the favourites database under the group label
                     // "Friends". The Others and Family branches differ only in that label.
                     favoritesdbHelper.insertData(context,
                            CdContactArrayList.get(mSelectedRow).getContactName(),
                            CdContactArrayList.get(mSelectedRow).getContactNumber(),
                            String.valueOf(CdContactArrayList.get(mSelectedRow).getContactImageUri()),
                            "Friends",
                            (CdContactArrayList.get(mSelectedRow).getUserID())  ,1
                    );
                }
                else if (actionId == ID_CALL ) {
                    // Call and Sms have no connectivity check, because they use the phone rather
                    // than the server.
                    commonMethods.Call_Person(context,CdContactArrayList.get(mSelectedRow).getContactNumber());
                }
                else if (actionId == ID_SMS) {

                    commonMethods.Sms_Person(context,CdContactArrayList.get(mSelectedRow).getContactNumber());
                }
                else if (actionId == ID_OTHERS  ) {

                    favoritesdbHelper.insertData(context,
                            CdContactArrayList.get(mSelectedRow).getContactName(),
                            CdContactArrayList.get(mSelectedRow).getContactNumber(),
                            String.valueOf(CdContactArrayList.get(mSelectedRow).getContactImageUri()),
                            "Others",
                            (CdContactArrayList.get(mSelectedRow).getUserID())  ,1
                    );
                }
                else if (actionId == ID_FAMILY ) {
                    favoritesdbHelper.insertData(context,
                            CdContactArrayList.get(mSelectedRow).getContactName(),
                            CdContactArrayList.get(mSelectedRow).getContactNumber(),
                            String.valueOf(CdContactArrayList.get(mSelectedRow).getContactImageUri()),
                            "Family",
                            (CdContactArrayList.get(mSelectedRow).getUserID())  ,1
                    );
                }
            }
        });

        // Each row's listener captures its own position, so mSelectedRow names the tapped row when
        // the popup's action fires.
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectedRow = position;
                mQuickAction.show(v);
            }
        });

        return rowView;
    }
    
    /**
     * Looks up the user record by id through Ion with basic authentication, reads its Email field,
     * and pushes a "requested" notification signed with the stored first name and username. A null
     * result, which includes a failed request, ends the callback silently.
     */
    public void SendRequestNotification(final PushNotification notification, String userid) {
        Ion.with(context)
                .load( UrlClass.UserIdUrl+userid  )
                .basicAuthentication(UrlClass.API_KEY,"")
                .asJsonObject()

                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result == null) {
                            return;
                        }
                        String emailid = result.get("Email").getAsString();

                        try {

                            notification.PushNotification(context,emailid,
                                    Firstname_Pref.getString(UrlClass.FIRSTNAME_PREF),
                                    Firstname_Pref.getString(UrlClass.PREF_USERNAME),
                                    "requested");

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });

    }
    
    /**
     * Appends a strip entry built from the contact. It then copies the list, clears it and refills
     * it with the same entries in the same order, and sets a new CustomAdapter on it. Maps_Page's
     * strip must already exist, because it is used without a null check.
     */
    public void AddUsertoTrackList(String contactName, Uri ContactImageUri, String userid) {
          
        TrackeeData = new CustomData();
        TrackeeData.setContactName(contactName);
        TrackeeData.setContactPhoto(ContactImageUri);
        TrackeeData.setUserId(userid);
        TrackedUserData.add(TrackeeData);

        ArrayList<CustomData> tempArray = new ArrayList<CustomData>();
        tempArray.addAll(CustomCDContactsAdapter.TrackedUserData);
        CustomCDContactsAdapter.TrackedUserData.clear();
        CustomCDContactsAdapter.TrackedUserData.addAll(tempArray);
        tempAdapter = new CustomAdapter(context, CustomCDContactsAdapter.TrackedUserData);
        Maps_Page.mHlvCustomListWithDividerAndFadingEdge.setAdapter(tempAdapter);
      
    }
    
    /**
     * Registers a running flag for the user, sends a "send" push by looking up the user's email,
     * and starts a polling thread. The thread captures this call's runningPojo, so each tracked
     * user has its own loop controlled by its own flag.
     */
    public void SendNotification(final PushNotification notification, String userid,String FirstNameRecipient) {
        final TrackRunningPojo runningPojo = new TrackRunningPojo();
        runningPojo.setUserid(userid);
        runningPojo.setIsRunning(true);
        // Appended before the thread starts, so the thread's loop conditions already see this
        // entry.
        userId_runningList.add(runningPojo);
        
        Ion.with(context)
                .load( UrlClass.UserIdUrl+userid  )
                .basicAuthentication(UrlClass.API_KEY,"")
                .asJsonObject()

                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result == null) {
                            return;
                        }
                        String emailid = result.get("Email").getAsString();

                        try {

                            notification.PushNotification(context,emailid,
                                    Firstname_Pref.getString(UrlClass.FIRSTNAME_PREF),
                            Firstname_Pref.getString(UrlClass.PREF_USERNAME),
                                    "send");

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
        
        // polls the tracked user's location every 5 seconds while tracking is active
        TrackingThread = new Thread() {

            // Loops while any user is listed or any marker exists. Each pass fetches this user's
            // location and sleeps 5000 ms. It returns when this user's flag turns false or both
            // connectivity checks fail. An interrupt during sleep leaves the loop through the
            // catch.
            public void run() {

                try {

                    // The inner while only ends by return or exception, so this outer loop does
                    // not run more than one pass in practice.
                    for(int i= 0; i < userId_runningList.size();i++) {

                        while (  userId_runningList.size() >  0  || MapHashmap.size() >  0   ) {

                            if (runningPojo.isRunning()) {
                                // Either connectivity check passing is enough to keep polling
                                // here, while starting to track needs both.
                                if (merlinsBeard.isConnected() || NetworkCheck.isConnected) {
                                    GetUsertoTrack(userid, FirstNameRecipient);
                                    // Ion's request is asynchronous, so this sleep paces the
                                    // requests. It does not wait for the previous response.
                                    sleep(5000);
                                }
                                else{
                                        Log.e("Thread Custom CD Adapter","No network");
                                        return;

                                }
                            }
                            else if( !runningPojo.isRunning()){
                                return;
                            }
                        }
                    }


                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
                
                // Runs after an interrupt or a network return. The Toast is posted through
                // runOnUiThread because this is a background thread. The cast holds because the
                // constructor takes an Activity.
                if(!merlinsBeard.isConnected() || !NetworkCheck.isConnected){

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Error connecting to the network", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        };

        TrackingThread.start();

    }

    /**
     * Fetches the user's latest position. It moves or creates that user's marker, or on an empty
     * "{}" body shows a toast and clears the user's running flags. It then sets the strip click
     * listener again, so the listener is reset on every poll.
     */
    public void GetUsertoTrack(final String userid, final String username) {


        // Spherical interpolation moves the marker along the great-circle path between the old and
        // new coordinates.
        final LatLngInterpolator interpolator = new LatLngInterpolator.Spherical();

        Ion.with(context)
                .load(UrlClass.TrackGetUrl + userid)
                .basicAuthentication(UrlClass.API_KEY, "")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {

                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if( (result!=null) && (! result.toString().equals("{}")) ) {


                            // Latitude, longitude and time are read as strings under the server's
                            // key names. parseDouble then throws if a coordinate is not numeric.
                            String lat = result.get("Latitude").getAsString();
                            String lng = result.get("Logitude").getAsString();
                            String modified_date = result.get("ModifiedDate").getAsString();
                            LatLng latlng_position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                            // An existing marker is moved with an animation. Otherwise, while the
                            // user is still tracked, a new marker is added, centred on the point by
                            // the 0.5/0.5 anchor, and stored under the userid.
                            if (MapHashmap.get(userid) != null) {

                                MapHashmap.get(userid).setSnippet("Last seen : " + modified_date);
                                animateMarkerToICS(MapHashmap.get(userid), latlng_position, interpolator);
                            } else if (MapHashmap.get(userid) == null && UserID.contains(userid)) {

                                MapHashmap.put(userid, Maps_Page.mMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).title(username).snippet("Last seen : " + modified_date).position(latlng_position).icon(BitmapDescriptorFactory.fromResource(R.drawable.app_maps_marker))));

                            }

                        }

                        // an empty JSON body means no location data for this user
                        else if( (result!=null) && (result.toString().equals("{}"))  ){

                            Toast.makeText(context, "No location data available for the user", Toast.LENGTH_SHORT).show();


                            // Every entry whose id matches ignoring case is stopped, so that
                            // user's polling loop returns at its next check.
                            if ( userId_runningList.size() > 0) {
                                for (int i = 0; i < userId_runningList.size(); i++) {
                                    if (userId_runningList.get(i).getUserid().equalsIgnoreCase(userid)) {
                                        userId_runningList.get(i).setIsRunning(false);
                                    }
                                }
                            }
                            
                        }

                    }

                });

        // Sets the strip listener again on every poll. This is harmless, because each new listener
        // replaces the previous one.
        SetTrackListClickListener();
    }

    /**
     * FOLLOW and UNFOLLOW for a tap on the bottom strip, whichever page the friend was tracked from.
     */
    public void SetTrackListClickListener() {
        // A tap opens a dialog. The positive button is labelled UNFOLLOW and the negative button
        // FOLLOW. Both read the tapped position from useridArrayList.
        Maps_Page.mHlvCustomListWithDividerAndFadingEdge.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

               final PushNotification notification = new PushNotification();
                // Rebuilt from userId_runningList on every tap, so the tapped position lines up
                // with the order of TrackedUserData.
                useridArrayList = new ArrayList<String>();

                for ( int i =0;i<userId_runningList.size(); i++)
                    useridArrayList.add(userId_runningList.get(i).getUserid());

                Log.i("Before delete  user id size",
                        useridArrayList.size()+ ","+
                                userId_runningList.size() +","+
                                MapHashmap.size());

                // A new dialog is built on each tap, so each one holds the position of its own
                // tap.
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("Session Status");
                alertDialog.setMessage("Follow this person or close the tracking session ?");

                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "UNFOLLOW", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The email lookup and the "unfollow" push finish asynchronously.
                        // RemoveUser below runs at once, without waiting for the callback.
                        Ion.with(context)
                                .load(UrlClass.UserIdUrl+useridArrayList.get(position))
                                .basicAuthentication(UrlClass.API_KEY,"")
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {

                                            // An empty body here shows the same no-location toast,
                                            // even though this request fetches the user record
                                            // rather than a location.
                                            if( (result!=null) &&  result.toString().equals("{}") ){

                                                Toast.makeText(context, "No location data available for the user", Toast.LENGTH_SHORT).show();

                                            }
                                            else if( (result!=null) &&  !result.toString().equals("{}") ){
                                                String emailid = result.get("Email").getAsString();

                                                try {

                                                    notification.PushNotification(context,emailid,
                                                            Firstname_Pref.getString(UrlClass.FIRSTNAME_PREF),
                                                            Firstname_Pref.getString(UrlClass.PREF_USERNAME),
                                                            "unfollow");

                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }


                                            }

                                    }
                                });

                        // The marker is looked up before RemoveUser removes its MapHashmap entry.
                        // It may be null if no location had arrived yet.
                        RemoveUser(MapHashmap.get(useridArrayList.get(position)),position);

                        Log.i("After delete  user id size",
                                useridArrayList.size()+ ","+
                                        userId_runningList.size() +","+
                                        MapHashmap.size());

                    }
                });

                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "FOLLOW", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        dialog.dismiss();
                        // No marker yet means no position has arrived, so the toast is shown
                        // instead of moving the camera.
                        if(MapHashmap.get(useridArrayList.get(position)) == null){
                            Toast.makeText(context, "No location data available for the user", Toast.LENGTH_SHORT).show();
                        }
                        else if( (MapHashmap!=null)  &&
                                (MapHashmap.size()>0)  &&
                                (MapHashmap.get(useridArrayList.get(position)).getPosition()!=null)  ){
                            // Zoom level 16 frames the street around the tracked user's last
                            // marker position.
                            Maps_Page.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                    MapHashmap.get(useridArrayList.get(position)).getPosition(), 16.0f));
                        }

                    }
                });


                alertDialog.show();

            }

        });
    }

    /**
     * Removes the same position from UserID, TrackedUserData, useridArrayList and
     * userId_runningList. Those lists must stay in the same order for one index to name one tracked
     * user in each of them.
     */
    public void RemoveUser(Marker userMapMarker, final int position) {

        // Read before the removals below, because after UserID.remove the index names the next
        // user.
        removedUserId = UserID.get(position);
        MapHashmap.remove(UserID.get(position));

        TrackedUserData.remove(position);
        UserID.remove(position);

        // Copies, clears and refills with the same entries. The new adapter below then shows the
        // shortened list.
        ArrayList<CustomData> tempArray = new ArrayList<CustomData>();
        tempArray.addAll(TrackedUserData);
        TrackedUserData.clear();
        TrackedUserData.addAll(tempArray);
        tempAdapter = new CustomAdapter(context, TrackedUserData);
        
        // Only the removed user's polling loop returns at its next check.
        userId_runningList.get(position).setIsRunning(false);

        // Checked before userId_runningList shrinks. Example: with one user tracked and a marker
        // shown, MapHashmap is already empty while the running list still has size 1, so the
        // thread is interrupted.
        if((userId_runningList.size() == 0 || MapHashmap.size() == 0)){

            TrackingThread.interrupt();
            Log.e("Tracking thread interrupt", ""+ userId_runningList.size() +"," + MapHashmap.size()  );
        }

            // useridArrayList must exist, which it does only after a strip tap, and only that path
            // calls RemoveUser.
            useridArrayList.remove(position);

        userId_runningList.remove(position);

        Maps_Page.mHlvCustomListWithDividerAndFadingEdge.setAdapter(tempAdapter);
        
        // Takes the marker off the map if one had been created.
        if (userMapMarker != null) {
            userMapMarker.remove();
            userMapMarker.setVisible(false);
        }
       
        // Frees one of the five tracking slots. Reaching zero hides the bottom layout again.
        add_count--;
        if(add_count==0)
            Maps_Page.HideorShowBottomLayout(context,false);
    }

    /**
     * Animates the marker from its current position to finalPosition over 3000 ms. The Property
     * reaches the marker's position through its getPosition and setPosition methods, and the
     * evaluator hands each animation fraction to the interpolator to compute the intermediate
     * LatLng.
     */
    static void animateMarkerToICS(Marker marker, LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {

        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };
        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition);

        animator.setDuration(3000);
        animator.start();
    }

    /**
     * The query is lowercased with the default locale and matched against lowercased names and raw
     * numbers. An empty query restores the full list from filterContactArrayList. A contact
     * matching on both name and number is added once.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Clears the list that getCount and getView read, which is also the caller's list passed
        // to the constructor.
        CdContactArrayList.clear();
        if (charText.length() == 0) {
            CdContactArrayList.addAll(filterContactArrayList);
        } else {
            for (CDCONTACTS_POJO wp : filterContactArrayList) {
                // Example: the query "AN" becomes "an" and matches "Anna". Numbers are compared as
                // stored, so "98" matches a number containing "98" even with a prefix or spaces.
                if (wp.getContactName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    CdContactArrayList.add(wp);
                }

                else if (wp.getContactNumber().contains(charText)) {
                    CdContactArrayList.add(wp);
                }

            }
        }
        // Redraws the list from the narrowed contents.
        notifyDataSetChanged();
    }

    /**
     * Caches the three row views in the row's tag, so a recycled row skips findViewById.
     */
    public class Holder {
        TextView contactName_textview;
        CircularImageView contact_photo;
        TextView contact_number_text;
    }

    /**
     * Adapter for the horizontal strip of tracked users. It holds the list passed in by reference,
     * and the shown callers always pass TrackedUserData.
     */
    public class CustomAdapter extends BaseAdapter {

        public Resources res;
        private LayoutInflater inflater = null;
        int i = 0;
        Context context;
        ArrayList<CustomData> TrackeeData;

        public CustomAdapter(Context context,
                             ArrayList<CustomData> TrackeeData) {
            this.context = context;
            this.TrackeeData = TrackeeData;
            // Binds ButterKnife to the hosting activity each time an adapter is built. It needs
            // the context to be an Activity.
            ButterKnife.bind((Activity)context);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {

            return TrackeeData.size();
        }

        public Object getItem(int position) {
            // The position itself is the item and the id, since rows are read straight from
            // TrackeeData.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Holder of the view elements
         **/
        public class ViewHolder {

            public ImageView contactImage;
            public TextView contactName;

        }

        /**
         * Reuses the ViewHolder from a recycled view, or inflates a new one. It then binds the
         * tracked user's name and photo for this position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            ViewHolder holder;

            if (convertView == null) {

                vi = inflater.inflate(R.layout.custom_data_view, null);
                holder = new ViewHolder();
                holder.contactName = (TextView) vi
                        .findViewById(R.id.contact_name_text);
                holder.contactImage = (ImageView) vi
                        .findViewById(R.id.contact_photo);
                vi.setTag(holder);
            } else {

                holder = (ViewHolder) vi.getTag();
            }

            // Checks the static list rather than the field. With the shown callers both are the
            // same list, so "No Data" appears only when nothing is tracked.
            if (TrackedUserData.size() <= 0) {

                holder.contactName.setText("No Data");

            } else {

                holder.contactName.setTypeface(EasyFonts.robotoRegular(context));
                holder.contactName.setText(TrackeeData.get(position).getContactName());


                // Same loading and error drawable as the contact rows, so an entry without a photo
                // still shows an icon.
                Picasso.with(context).
                        load(TrackeeData.get(position).getContactPhoto()).

                        error(R.drawable.ic_timer_auto_black_48dp).

                        placeholder(R.drawable.ic_timer_auto_black_48dp).
                        into(holder.contactImage);

            }
            return vi;

        }
    }

    

}
