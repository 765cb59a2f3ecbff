/*
 * Shows the favorite contacts from a local SQL database as an expandable list grouped by category,
 * and opens a popup menu on each contact to track them, request tracking, delete them, call them
 * or send them an SMS. Tracking a contact appends entries to shared static lists on
 * CustomCDContactsAdapter, looks up the contact's email and sends a push notification, then starts
 * a thread that requests the contact's position about every five seconds and places or animates a
 * marker on Maps_Page's map. RemoveUser undoes tracking by index across those same shared lists.
 * fillData rebuilds the group cursor and list adapter each time the view is created and each time
 * the fragment resumes.
 */
package com.jalnotor.cabdigital;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinsBeard;
import com.squareup.picasso.Picasso;
import com.vstechlab.easyfonts.EasyFonts;

import telvabex.SQL_DatabaseHelper;

import horizontalgrid.CustomData;

import java.util.ArrayList;

import networkactivity.LatLngInterpolator;
import networkactivity.NetworkCheck;
import networkactivity.ShowAlert;
import networkactivity.TrackUserGetMethod;
import networkactivity.UrlClass;

import org.json.JSONException;

import quickaction.ActionItem;
import quickaction.QuickAction;

import tinyDB.TinyDB;

public class Favorite_Fragment  extends Fragment {


    // Store instance variables
    private String title;
    private int page;
    /**
     * Replaced by a new adapter in fillData, in setUserVisibleHint and after a delete, so it is
     * not a stable reference to the adapter on screen.
     */
    MyExpandableListAdapter mAdapter;
    /**
     * Static and assigned only in onCreateView, so it stays null until a view has been inflated.
     */
    public static ExpandableListView contactsList;
    /**
     * One row per CATEGORY from fetchGroup; the hosting activity manages it through
     * startManagingCursor in fillData.
     */
    Cursor mGroupsCursor;
    int pos_temp,add_count = 0;
    ArrayList<CONTACT> contactList = new ArrayList<>();
    /**
     * Holds the user id at the removed position, captured in RemoveUser before the shared lists
     * shrink.
     */
    public static String removedUserId;
    SQL_DatabaseHelper favorites_database_helper;
    Cursor cursor;
    private int mSelectedRow = 0;

    public CustomAdapter tempAdapter;
    CustomData TrackeeData;

    QuickAction mQuickAction;

    /**
     * Action ids given to each ActionItem and compared against actionId in onItemClick; they must
     * stay distinct for the branches to tell the actions apart.
     */
    private static final int ID_TRACK = 1;
    private static final int ID_DELETE = 2;
    private static final int ID_CALL = 3;
    private static final int ID_SMS = 4;
    private static final int ID_REQUEST = 5;

    TrackUserGetMethod trackUserGetMethod;

    UniversalMethods commonMethods = new UniversalMethods();
    TinyDB Firstname_Pref;
    Merlin merlin;
    MerlinsBeard merlinsBeard;

    /**
     * Stores page and title under "someInt" and "someTitle", which onCreate reads back, so the
     * fragment must be created here for getArguments to be non-null.
     */
    public static Favorite_Fragment newInstance(int page, String title) {
        Favorite_Fragment fragment = new Favorite_Fragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Overwritten by each poll in GetUsertoTrack.
     */
    Future<JsonObject> positionRequest;
    ArrayList<String> useridArrayList;
    ArrayList<CDCONTACTS_POJO> filterContactArrayList;
    /**
     * The thread most recently started by SendNotification; RemoveUser interrupts only this one.
     */
    Thread TrackingThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless newInstance was used, and the int defaults to 0 when
        // absent.
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");

        // FAVORITES SQL DATABASE
        favorites_database_helper = new SQL_DatabaseHelper(getContext());

        Firstname_Pref = new TinyDB(getContext());

        // Runs only when an adapter already exists and the database has rows; the fetched cursor
        // is not handed to the adapter, so the notify calls only ask the existing adapter to
        // redraw.
        if(mAdapter != null && favorites_database_helper.numberOfRows() > 0){

            cursor = favorites_database_helper.getAllData();
            cursor.moveToFirst();

            mAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetInvalidated();

        }

        // merlinsBeard is queried synchronously in the Track action to decide whether tracking may
        // start.
        merlin = new Merlin.Builder()
                .withConnectableCallbacks()
                .build(getContext());

        merlinsBeard = MerlinsBeard.from(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the view for the fragment based on layout XML

        View view = inflater.inflate(R.layout.contacts_fragment, container, false);

        contactsList = (ExpandableListView) view.findViewById(R.id.expandableListView);

        // Expands the first three groups only when the list already reports items; fillData sets
        // the adapter only afterwards.
        if(contactsList.getCount() > 0)
        {
            contactsList.expandGroup(0);
            contactsList.expandGroup(1);
            contactsList.expandGroup(2);
        }

        // Must run after contactsList is assigned, because fillData sets the adapter and the child
        // click listener on it.
        fillData();

        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If we are becoming visible, then...
        if (isVisibleToUser) {
            // Maps CATEGORY to the group label and the four child columns to four child views; the
            // FRIENDS_PHOTO_LINK value reaches the ImageView through setViewImage.
            mAdapter = new MyExpandableListAdapter(mGroupsCursor,
                    getContext(),
                    R.layout.rowlayout_expgroup,
                    R.layout.list_item,
                    new String[]{"CATEGORY"},
                    new int[]{R.id.group_name},
                    new String[]{"FRIENDS_NAME", "FRIENDS_NUMBER","FRIENDS_PHOTO_LINK","USER_ID"},
                    new int[]{R.id.contact_name_text, R.id.contact_number_text,R.id.contact_photo,R.id.userid_textview});

            // setUserVisibleHint can arrive before onCreateView, so the adapter is only attached
            // once the list exists.
            if(contactsList != null) {
                mAdapter.notifyDataSetChanged();
                contactsList.setAdapter(mAdapter);
            }
        }
    }



    /**
     * This sets up the groups Cursor (Favorites, Family, etc). The activity manages the cursor.
     **/
    private void fillData() {

        // Get all of the groups from the database and create the item list
        mGroupsCursor = favorites_database_helper.fetchGroup();


        getActivity().startManagingCursor(mGroupsCursor);
        // Positions the group cursor on its first row before the adapter reads from it.
        mGroupsCursor.moveToFirst();

        mAdapter = new MyExpandableListAdapter(mGroupsCursor,
                getContext(),
                R.layout.rowlayout_expgroup,   //custom xml for group view
                R.layout.list_item,             //custom xml for child view
                new String[]{"CATEGORY"},
                new int[]{R.id.group_name},
                new String[]{"FRIENDS_NAME", "FRIENDS_NUMBER","FRIENDS_PHOTO_LINK","USER_ID"},
                new int[]{R.id.contact_name_text, R.id.contact_number_text,R.id.contact_photo,R.id.userid_textview});


        // For each group it shows, the adapter asks getChildrenCursor for that group's children.
        contactsList.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();


        //Listener on expandable list view child - triggers

        contactsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // A new QuickAction with five items is built on every child click, and its listener
            // captures this click's parent, row view and id.
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View v, int groupPosition, final int childPosition, final long id) {


                // The order of the addActionItem calls below sets the order of the buttons in the
                // popup.
                ActionItem trackItem = new ActionItem(ID_TRACK, " Track ", getResources().getDrawable(R.drawable.add112));
                ActionItem requestToTrack = new ActionItem(ID_REQUEST, "Request", getResources().getDrawable(R.drawable.request_to_track_icon));
                ActionItem deleteItem = new ActionItem(ID_DELETE, "Delete", getResources().getDrawable(R.drawable.garbage12));
                ActionItem callItem = new ActionItem(ID_CALL, " Call ", getResources().getDrawable(R.drawable.auricular6));
                ActionItem smsItem = new ActionItem(ID_SMS, " Sms ", getResources().getDrawable(R.drawable.chat81));

                //create QuickAction

                mQuickAction = new QuickAction(getContext());
                mQuickAction.addActionItem(trackItem);
                mQuickAction.addActionItem(requestToTrack);
                mQuickAction.addActionItem(deleteItem);
                mQuickAction.addActionItem(callItem);
                mQuickAction.addActionItem(smsItem);

                //set listener for action item clicked

                mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {

                        // Looked up on the clicked row when the menu item is chosen, so they read
                        // whatever that row displays at that moment.
                        TextView contactNumberText = (TextView) v.findViewById(R.id.contact_number_text);
                        TextView contactNameText = (TextView) v.findViewById(R.id.contact_name_text);
                        ImageView view = (ImageView) v.findViewById(R.id.contact_photo);
                        TextView useridTextview = (TextView)v.findViewById(R.id.userid_textview);

                        // With no connection reported, ID_TRACK matches none of the later
                        // branches, so the Track button does nothing.
                        if(actionId == ID_TRACK && merlinsBeard.isConnected()){

                            Log.e("User name and User ID",contactNameText.getText().toString() + "," +useridTextview.getText().toString());

                            // Counted before the limit check. The first user (count 1) shows the
                            // bottom layout, counts 1 to 5 are tracked, and a sixth only shows the
                            // alert and is uncounted again.
                            CustomCDContactsAdapter.add_count++;

                            if(CustomCDContactsAdapter.add_count == 1){
                                Maps_Page.HideorShowBottomLayout(getContext(),true);
                            }

                            // Read from the clicked child's row, not from the clicked view.
                            Cursor child = (Cursor) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                            final String imageLoc = child.getString(child.getColumnIndex("FRIENDS_PHOTO_LINK"));

                            Uri tempPhotoUri = Uri.parse(imageLoc);

                            // UserID is appended before AddUsertoTrackList and SendNotification,
                            // so UserID, TrackedUserData and userId_runningList grow together and
                            // keep the same index per user, which RemoveUser depends on.
                            if(CustomCDContactsAdapter.add_count < 6) {


                                final PushNotification notif = new PushNotification();

                                CustomCDContactsAdapter.UserID.add(useridTextview.getText().toString());

                                AddUsertoTrackList(contactNameText.getText().toString(),tempPhotoUri,useridTextview.getText().toString());

                                SendNotification(notif,useridTextview.getText().toString(),contactNameText.getText().toString());
                                // Reached through a static field, so CD_Contacts_Fragment.adapter
                                // must already exist when a user is tracked.
                                CD_Contacts_Fragment.adapter.SetTrackListClickListener();

                            }
                            else{
                                CustomCDContactsAdapter.add_count--;
                                ShowAlert.showAlertDialog(getContext(), "Alert",
                                        "Sorry ! You cannot track more than 5 people");
                            }

                        }

                        else if(actionId == ID_REQUEST){

                            PushNotification notification = new PushNotification();

                            // Sends only a "requested" notification; it changes no counts, lists
                            // or threads.
                            SendRequestNotification(notification,useridTextview.getText().toString());

                        }

                        else if (actionId == ID_DELETE) {

                            // id is the child row id that the cursor tree adapter reports for the
                            // clicked contact.
                            favorites_database_helper.deleteFavorite(id);

                            // A fresh adapter over the same group cursor queries each group's
                            // children again through getChildrenCursor, so the deleted row and the
                            // group counts update.
                            MyExpandableListAdapter refresh_customAdapter = new MyExpandableListAdapter(mGroupsCursor,
                                    getContext(),
                                    R.layout.rowlayout_expgroup,   //custom xml for group view
                                    R.layout.list_item,             //custom xml for child view
                                    new String[]{"CATEGORY"},
                                    new int[]{R.id.group_name},
                                    new String[]{"FRIENDS_NAME", "FRIENDS_NUMBER","FRIENDS_PHOTO_LINK","USER_ID"},
                                    new int[]{R.id.contact_name_text, R.id.contact_number_text,R.id.contact_photo,R.id.userid_textview});

                            refresh_customAdapter.notifyDataSetChanged();
                            contactsList.setAdapter(refresh_customAdapter);
                        }
                        else if(actionId == ID_CALL) {

                            // The number comes from the clicked row's text view, not from the
                            // database.
                            commonMethods.Call_Person(getContext(),contactNumberText.getText().toString());

                        }
                        else if(actionId == ID_SMS){

                            commonMethods.Sms_Person(getContext(),contactNumberText.getText().toString());

                        }
                    }
                });

                mQuickAction.show(v);
                // Returning false reports the click as not handled by this listener.
                return false;
            }
        });
    }








    ////////////////////////////////////////////////////////////
    ///////////////        REQUEST   NOTIFICATION            //////////////////////////
    ///////////////////////////////////////////////////////////



    public void SendRequestNotification(final PushNotification notification, String userid){


        // Looks up the user's record with basic authentication (API key as user, empty password)
        // and sends a "requested" push carrying the sender's first name and username from TinyDB.
        Ion.with(getContext())
                .load(UrlClass.UserIdUrl + userid)

                .basicAuthentication(UrlClass.API_KEY, "")
                .asJsonObject()

                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // On a failed request result is null and no notification is sent; the
                        // exception e is not read.
                        if(result != null) {
                            String emailid = result.get("Email").getAsString();

                            try {
                                notification.PushNotification(getContext(),emailid
                                        ,Firstname_Pref.getString(UrlClass.FIRSTNAME_PREF)
                                        ,Firstname_Pref.getString(UrlClass.PREF_USERNAME)
                                        ,"requested");
                            } catch (JSONException e1) {
                                // A JSONException thrown while building the push is only printed.
                                e1.printStackTrace();
                            }
                        }
                    }

                });


    }


    /**
     * Re-running fillData gives a new group cursor, a new adapter and a new child click listener
     * on every resume.
     */
    public void onResume(){
        super.onResume();
        fillData();
    }

    ////////////////////////////////////////////////////////////
                /////// AFTER ADDING THEIR NAMES IN MAP  ///////
                //////////////////////////////////////////////////////




    public void AddUsertoTrackList(String contactName,Uri contactImageUri,String userId){



        // Builds the tracked user's entry and shows the shared TrackedUserData list in the
        // horizontal list on Maps_Page.
        TrackeeData = new CustomData();

        TrackeeData.setContactName(contactName);
        TrackeeData.setContactPhoto(contactImageUri);
        TrackeeData.setUserId(userId);

        CustomCDContactsAdapter.TrackedUserData.add(TrackeeData);

        ArrayList<CustomData> tempArray = new ArrayList<>();

        // Copying, clearing and re-adding leaves TrackedUserData with the same entries in the same
        // order.
        tempArray.addAll(CustomCDContactsAdapter.TrackedUserData);

        CustomCDContactsAdapter.TrackedUserData.clear();

        CustomCDContactsAdapter.TrackedUserData.addAll(tempArray);

        Log.e("Added Trackee Data in Favorite",CustomCDContactsAdapter.TrackedUserData.size() + "");

        // The adapter keeps a reference to the shared list itself, so later changes to
        // TrackedUserData show on its next redraw.
        tempAdapter = new CustomAdapter(getContext(),CustomCDContactsAdapter.TrackedUserData);

        Maps_Page.mHlvCustomListWithDividerAndFadingEdge.setAdapter(tempAdapter);

    }

    /**
     * Horizontal list adapter with one view per CustomData entry, showing the contact's name and
     * photo.
     */
    public class CustomAdapter extends BaseAdapter {


        Context context;
        public Resources res;

        private LayoutInflater inflater = null;
        int i = 0;

        ArrayList<CustomData> TrackeeData;

        public CustomAdapter(Context context,ArrayList<CustomData> TrackeeData) {

            this.context = context;

            this.TrackeeData = TrackeeData;

            // The cast requires the context passed in to be an Activity.
            ButterKnife.bind((Activity) context);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }


        @Override
        public int getCount() {

            return TrackeeData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, so callers receive an Integer rather than the
            // CustomData.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;


            View vi = convertView;

            // A newly inflated view gets a ViewHolder stored in its tag; a recycled view reuses
            // that holder and skips the findViewById calls.
            if (convertView == null) {

                vi = inflater.inflate(R.layout.custom_data_view, null);

                holder = new ViewHolder();

                holder.contactName = (TextView) vi.findViewById(R.id.contact_name_text);
                holder.contactImage = (ImageView) vi.findViewById(R.id.contact_photo);

                vi.setTag(holder);
            } else {

                holder = (ViewHolder) vi.getTag();

            }

            // Checks the shared static list rather than this adapter's own list; the two are the
            // same object when created by AddUsertoTrackList.
            if (CustomCDContactsAdapter.TrackedUserData.size() <= 0) {

                holder.contactName.setText("No Data");
            } else {

                holder.contactName.setTypeface(EasyFonts.robotoRegular(context));
                holder.contactName.setText(TrackeeData.get(position).getContactName());

                // The same drawable serves as placeholder while loading and as fallback when the
                // photo fails to load.
                Picasso.with(context)
                        .load(TrackeeData.get(position).getContactPhoto())
                        .error(R.drawable.ic_timer_auto_black_48dp)
                        .placeholder(R.drawable.ic_timer_auto_black_48dp)
                        .into(holder.contactImage);

            }


            return vi;
        }

        public class ViewHolder {
            public TextView contactName;
            public ImageView contactImage;

        }

    }




    //PUSH NOTIFICATION SEND TO TRACKEE TO SEND LOCATION
    public void SendNotification(final PushNotification notification, final String userid, final String FirstNameRecipient){




        // The thread below captures this object, and RemoveUser clears its flag through
        // userId_runningList at the same index, which is how one user's polling is stopped.
        final TrackRunningPojo runningPojo = new TrackRunningPojo();

        runningPojo.setUserid(userid);
        runningPojo.setIsRunning(true);


        CustomCDContactsAdapter.userId_runningList.add(runningPojo);





        // Same email lookup as SendRequestNotification, but the push carries "send" to ask the
        // contact for their location.
        Ion.with(getContext())
                .load(UrlClass.UserIdUrl + userid)

                .basicAuthentication(UrlClass.API_KEY, "")
                .asJsonObject()

                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if(result != null) {
                            String emailid = result.get("Email").getAsString();

                            try {
                                notification.PushNotification(getContext(), emailid
                                        , Firstname_Pref.getString(UrlClass.FIRSTNAME_PREF)
                                        , Firstname_Pref.getString(UrlClass.PREF_USERNAME)
                                        , "send");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                });




        // Polls the tracked user's location every 5 seconds while tracking is running
        CustomCDContactsAdapter.TrackingThread = TrackingThread  = new Thread(){

            @Override
            public void run() {
                try {
                    // The inner loop ends only by return, by interrupt, or once both collections
                    // are empty, so this user's own running flag decides when polling stops, and
                    // polling also stops once this fragment is gone (no context to poll with).
                    for(int i = 0; i < CustomCDContactsAdapter.userId_runningList.size(); i++)
                    {

                        while(CustomCDContactsAdapter.userId_runningList.size() > 0 || CustomCDContactsAdapter.MapHashmap.size() > 0) {

                            if (runningPojo.isRunning() && NetworkCheck.isConnected && getContext() != null) {


                                // With one tracked user, this calls the server, waits 5000 ms and
                                // repeats until the flag clears, the connection drops or the
                                // fragment detaches; a dropped connection ends the thread, and
                                // nothing in it restarts polling.
                                GetUsertoTrack(userid,FirstNameRecipient);
                                // The wait starts right after the request is issued, not after its
                                // response arrives.
                                sleep(5000);
                            }
                            else {
                                return;
                            }
                        }

                    }


                } catch (InterruptedException e1) {
                    // An interrupt from RemoveUser, usually landing during sleep, ends the thread
                    // here after the stack trace is printed.
                    e1.printStackTrace();
                }
            }
        };

        // Both TrackingThread fields now point at this newest thread; threads started earlier keep
        // running under their own flags.
        TrackingThread.start();
    }




    // GET THE LAT & LNG FROM USER REG IN SERVer

    public void GetUsertoTrack(final String userid, final String username){

        // A spherical interpolator, which animateMarkerToICS uses to move the marker between
        // positions.
        final LatLngInterpolator interpolator = new LatLngInterpolator.Spherical();



        // positionRequest is overwritten by every poll and holds only the latest request.
        positionRequest = Ion.with(getContext())
                .load(UrlClass.TrackGetUrl + userid)


                .basicAuthentication(UrlClass.API_KEY, "")
                .asJsonObject()

                .setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {

                // An empty JSON object is treated the same as a failed request: no marker change,
                // only the toast.
                if(result != null && !result.toString().equals("{}")) {


                    // GET Latitude and Logitude from the server

                    String lat = result.get("Latitude").getAsString();
                    String lng = result.get("Logitude").getAsString();

                    String modified_date = result.get("ModifiedDate").getAsString();

                    // Both strings must parse as doubles; parseDouble throws NumberFormatException
                    // otherwise.
                    LatLng latlng_position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));


                    // MapHashmap holds one marker per user id. The first fix of a user still
                    // tracked adds a marker, and later fixes move the existing one.
                    if (CustomCDContactsAdapter.MapHashmap.get(userid) != null) {


                        // The snippet is refreshed with the server's ModifiedDate on every poll,
                        // even when the position has not changed.
                        CustomCDContactsAdapter.MapHashmap.get(userid).setSnippet("Last seen : " + modified_date);

                        // Move the existing marker smoothly to the new position

                        animateMarkerToICS(CustomCDContactsAdapter.MapHashmap.get(userid), latlng_position, interpolator);


                    } else if (CustomCDContactsAdapter.MapHashmap.get(userid) == null && CustomCDContactsAdapter.UserID.contains(userid)) {


                        // Reached only for ids still in UserID, so a response arriving after
                        // RemoveUser dropped the id does not add the marker back.
                        CustomCDContactsAdapter.MapHashmap.put(userid, Maps_Page.mMap.addMarker(new MarkerOptions().title(username).snippet("Last seen : " + modified_date).position(latlng_position).icon(BitmapDescriptorFactory.fromResource(R.drawable.app_maps_marker))));
                    }
                }

                else{
                    Toast.makeText(getContext(), "No location data available", Toast.LENGTH_SHORT).show();
                }
            }




        });



    }








    /**
     * position indexes the parallel shared lists UserID, TrackedUserData and userId_runningList.
     * For example, when tracking A, B and C, removing position 1 drops B from each list and C
     * moves to index 1.
     */
    public void RemoveUser(Marker userMapMarker, final int position){

        removedUserId = CustomCDContactsAdapter.UserID.get(position);
        // The id is read before UserID.remove, because MapHashmap is keyed by id, not by position.
        CustomCDContactsAdapter.MapHashmap.remove(CustomCDContactsAdapter.UserID.get(position));
        CustomCDContactsAdapter.TrackedUserData.remove(position);
        CustomCDContactsAdapter.UserID.remove(position);


        final ArrayList<CustomData> tempArray = new ArrayList<>();

        tempArray.addAll(CustomCDContactsAdapter.TrackedUserData);

        CustomCDContactsAdapter.TrackedUserData.clear();

        CustomCDContactsAdapter.TrackedUserData.addAll(tempArray);

        // Only the removed user's polling loop returns at its next check.
        CustomCDContactsAdapter.userId_runningList.get(position).setIsRunning(false);

        // userId_runningList still holds the removed user's entry here, since it is removed only
        // afterwards, so the interrupt in practice follows from MapHashmap being empty.
        if (CustomCDContactsAdapter.userId_runningList.size() == 0 || CustomCDContactsAdapter.MapHashmap.size() == 0) {
            TrackingThread.interrupt();
            Log.e("Tracking thread interrupt",CustomCDContactsAdapter.userId_runningList.size() + "," + CustomCDContactsAdapter.MapHashmap.size());

        }

        CustomCDContactsAdapter.userId_runningList.remove(position);

        // Shows CustomCDContactsAdapter.tempAdapter, not this fragment's tempAdapter, in the
        // horizontal list.
        Maps_Page.mHlvCustomListWithDividerAndFadingEdge.setAdapter(CustomCDContactsAdapter.tempAdapter);


        // A null marker is accepted and skips the map cleanup.
        if (userMapMarker != null) {
            userMapMarker.remove();
            userMapMarker.setVisible(false);

        }

        // Mirrors the increment in the Track action on the shared CustomCDContactsAdapter.add_count.
        // The bottom layout is hidden when it reaches 0.
        CustomCDContactsAdapter.add_count--;

        if(CustomCDContactsAdapter.add_count == 0){
            Maps_Page.HideorShowBottomLayout(getContext(),false);
        }


    }


    /**
     * Cursor tree adapter whose groups are categories and whose children are the favorites in each
     * category.
     */
    public class MyExpandableListAdapter extends SimpleCursorTreeAdapter {


        public MyExpandableListAdapter(Cursor cursor, Context context, int groupLayout,
                                       int childLayout, String[] groupFrom, int[] groupTo,
                                       String[] childrenFrom, int[] childrenTo) {

            // The super constructor takes its arguments in a different order (group layout and
            // mapping first, then child layout), so this constructor reorders them.
            super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childrenFrom,
                    childrenTo);

        }

        @Override
        protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
            // The superclass binds the four mapped columns first; the fonts are applied on top
            // afterwards.
            super.bindChildView(view, context, cursor, isLastChild);

            TextView childNameText = (TextView)view.findViewById(R.id.contact_name_text);
            TextView childNumberText = (TextView)view.findViewById(R.id.contact_number_text);
            childNameText.setTypeface(EasyFonts.robotoRegular(getContext()));
            childNumberText.setTypeface(EasyFonts.robotoThin(getContext()));

        }

        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {

            // Queries a new child cursor filtered by the group row's CATEGORY each time the
            // adapter asks for a group's children.
            Cursor childCursor = favorites_database_helper.fetchChildren(groupCursor.getString(groupCursor.getColumnIndex("CATEGORY")));
            childCursor.moveToFirst();

            return childCursor;
        }



        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {

            super.bindGroupView(view, context, cursor, isExpanded);
            TextView groupText = (TextView) view.findViewById(R.id.group_name);
            // The group cursor's position serves as the group position, so a "Family" group with
            // three children is labelled "Family (3)".
            groupText.setText(cursor.getString(cursor.getColumnIndex("CATEGORY")) + " (" + getChildrenCount(cursor.getPosition()) + ")");


        }

        @Override
        protected void setViewImage(ImageView v, String value) {

            //value holds the image location

            Picasso.with(getContext())
                    .load(value)
                    .error(R.drawable.ic_timer_auto_black_48dp)
                    .placeholder(R.drawable.ic_timer_auto_black_48dp)
                    .into(v);

        }

    }




    /**
     * Animates the marker's position property from where it is now to finalPosition, with each
     * frame computed by the given interpolator. The 3000 ms run is shorter than the 5000 ms wait
     * between polls, so each move normally finishes before the next position arrives.
     */
    static void animateMarkerToICS(Marker marker, LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {

        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {

            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }


        };


        // Property.of finds the marker's position through its getPosition and setPosition methods,
        // which the animator calls on every frame.
        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");

        ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition);

        animator.setDuration(3000);

        animator.start();

    }


}
