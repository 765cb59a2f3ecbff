/*
 * Lists the device contacts whose phone numbers belong to users registered with the server. Each
 * load runs a GetMatchedAsyncTask: it hides the list and shows the spinner, then in the background
 * reads and normalizes the contact numbers and posts them as a JSON array to the friends endpoint.
 * The Ion callback pairs the returned numbers with contact phone rows, starts a user-detail
 * request for each match, removes duplicate names, sorts the rest, and installs the result as the
 * static adapter. The search box filters that adapter. Loads start in onCreate and again from the
 * refresh button.
 */
package com.jalnotor.cabdigital;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.vstechlab.easyfonts.EasyFonts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import networkactivity.GetUsers_UserID;
import networkactivity.UrlClass;
import networkactivity.UserPOJO;

import org.json.JSONException;

import tinyDB.TinyDB;

public class CD_Contacts_Fragment extends Fragment {

    /**
     * Static, so the search watcher filters whichever adapter the most recent load installed; null
     * until the first server reply arrives.
     */
    public static CustomCDContactsAdapter adapter;
    /**
     * Static list that the refresh button empties; each load builds its own local list of the same
     * name, and only that local list reaches the adapter.
     */
    public static ArrayList<CDCONTACTS_POJO> Cd_Contact_ArrayList = new ArrayList<CDCONTACTS_POJO>();
    /**
     * Shared buffer that getContacts_number clears and refills on every call and then returns.
     */
    static ArrayList<String> contacts_number = new ArrayList<String>();
    ProgressBar pb;
    ListView contactsList;
    EditText searchEt;
    TextView noResultsTextView;
    FloatingActionButton refresh;
    ArrayList<Long> contactsID = new ArrayList<Long>();
    ArrayList<String> ActualContactNumber = new ArrayList<String>();
    GetMatchedAsyncTask getMatchedContactsAsync;
    /**
     * Reassigned for each user-detail reply, so it holds whichever response arrived last.
     */
    UserPOJO userPOJO;
    /**
     * Keeps its value between replies, so an IsEnabled value other than 0 or 1 reuses the previous
     * reply's flag.
     */
    boolean isEnabled_local;
    GetUsers_UserID getUsers_userID;
    Phonenumber.PhoneNumber number;
    /**
     * Key-value store that supplies the REGION_CODE used when parsing numbers that start with +91.
     */
    TinyDB pref;
    /**
     * Receives the serialized request body built in getMatchedContactsDetails.
     */
    String json;
    // Store instance variables
    private String title;
    private int page;

    // newInstance constructor for creating fragment with arguments
    public static CD_Contacts_Fragment newInstance(int page, String title) {
        CD_Contacts_Fragment fragment = new CD_Contacts_Fragment();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads back.
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    // Store instance variables based on arguments passed
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; page falls back to 0 when the key is
        // missing.
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
        pref = new TinyDB(getContext());
        // Loading starts before onCreateView has run, which is why onPreExecute null-checks the
        // spinner and list.
        getMatchedContactsAsync = new GetMatchedAsyncTask();
        getMatchedContactsAsync.execute();
    }

    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first, container, false);
        contactsList  = (ListView) view.findViewById(R.id.contact_listView);
        searchEt = (EditText) view.findViewById(R.id.searchEditText);
        noResultsTextView = (TextView)view.findViewById(R.id.noResultText);
        noResultsTextView.setTypeface(EasyFonts.robotoThin(getContext()));
        refresh = (FloatingActionButton)view.findViewById(R.id.refresh_contacts);
        pb = (ProgressBar)view.findViewById(R.id.progressBar);
        pb.setIndeterminate(true);
        // Tints the indeterminate spinner drawable with the brand orange colour.
        pb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_branding_orange), PorterDuff.Mode.MULTIPLY);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the static list and starts a fresh load; the adapter is replaced only
                // when that load's server reply arrives.
                Cd_Contact_ArrayList.clear();
                GetMatchedAsyncTask getMatchedContactsAsync = new GetMatchedAsyncTask();
                getMatchedContactsAsync.execute();
                // Clearing the text fires afterTextChanged, which runs the current adapter's
                // filter with an empty string.
                searchEt.setText("");
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased with the default locale before it is passed to the adapter's filter.
                String text = searchEt.getText().toString().toLowerCase(Locale.getDefault());
                if(adapter!=null)
                {
                    adapter.filter(text);
                    //  If adapter returns zero count, then the layout of no result should be set to visible
                    if (adapter.getCount() == 0) {
                        // The empty-result label is shown only when the filtered adapter reports
                        // zero rows, and hidden again as soon as any row matches.
                        if (noResultsTextView.getVisibility() == View.GONE)
                            noResultsTextView.setVisibility(View.VISIBLE);
                    } else {
                        noResultsTextView.setVisibility(View.GONE);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Called from doInBackground. It normalizes every contact number and sends them in one
     * request, and all remaining work happens in the Ion callback. Parse errors thrown while
     * building the body leave the method before any request is sent.
     */
    public void getMatchedContactsDetails(final Context context) throws IOException, InterruptedException, ExecutionException, JSONException, NumberParseException {
        final ArrayList<CDCONTACTS_POJO> Cd_Contact_ArrayList = new ArrayList<>();
        final ArrayList<String> contactEmailID = new ArrayList<String>();
        final List<UserPOJO> userpojoList= new ArrayList<UserPOJO>();
        final ArrayList<MATCHPOJO>MatchedContacts = new ArrayList<>();
        final ArrayList<String> ContactsUserIDs = new ArrayList<String>();
        // Same object as the static contacts_number buffer, filled by getContacts_number on this
        // call.
        final ArrayList<String> ActualContactNumber = getContacts_number(context);
        final int mobile_number_size = ActualContactNumber.size();
        final JsonArray jsonArray = new JsonArray();
        for (int i = 0; i <mobile_number_size; i++) {
            JsonObject jsonObject = new JsonObject();
            // stripSeparators removes spaces and dashes, so "+91 98765-43210" becomes
            // "+919876543210" before the prefix checks.
            String phnumber = PhoneNumberUtils.stripSeparators(ActualContactNumber.get(i));
            if (phnumber.startsWith("+91")) {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // "+919876543210" parsed with the stored region gives national number 9876543210,
                // so the country code is dropped; a parse failure throws NumberParseException out
                // of this method.
                Phonenumber.PhoneNumber number = phoneUtil.parse(phnumber, pref.getString("REGION_CODE"));
                phnumber = "" + number.getNationalNumber();
            }
            else if(phnumber.startsWith("91")&&phnumber.length()==12)
            {
                // Only a 12-digit value loses its leading 91: "919876543210" becomes "9876543210",
                // while a 10-digit number that happens to start with 91 is kept whole.
                phnumber = phnumber.substring(2);
            }
            else if(phnumber.startsWith("0"))
            {
                // A trunk prefix is dropped: "09876543210" becomes "9876543210". Numbers that fit
                // none of the three cases are sent unchanged.
                phnumber = phnumber.substring(1);
            }
            // Each entry is an object with a single MobileNo property, e.g.
            // [{"MobileNo":"9876543210"}].
            jsonObject.addProperty("MobileNo", phnumber);
            jsonArray.add(jsonObject);
        }
        json = jsonArray.toString();
        // Runs asynchronously and returns at once, so doInBackground finishes, and onPostExecute
        // shows the list, before this callback has filled it.
        Ion.with(context)
                .load(UrlClass.FriendsUrl)
                .basicAuthentication(UrlClass.API_KEY, "")
                .setJsonArrayBody(jsonArray)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        // The fragment left its activity while the request ran: nothing to show.
                        if (getActivity() == null) {
                            return;
                        }
                        // On a failed request result is null; MatchedContacts stays empty, an
                        // empty adapter is still installed and the dialog is still dismissed.
                        if (result != null) {
                            for (int i = 0; i < result.size(); i++) {
                                MATCHPOJO matchpojo = new MATCHPOJO();
                                JsonObject object = result.get(i).getAsJsonObject();
                                matchpojo.setContactNumber(object.get("MobileNo").getAsString());
                                matchpojo.setUserID(object.get("UserId").getAsString());
                                MatchedContacts.add(matchpojo);
                            }
                        }
                        // Reads every phone row of every contact, ordered by display name, and
                        // compares each row against the numbers the server returned.
                        Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name ASC");
                        if (c != null) {
                            while (c.moveToNext()) {
                                final String phNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Every phone row is compared with every matched number, and each
                                // match adds a row, so one contact can produce several entries
                                // before unique() merges them.
                                for (int count = 0; count < MatchedContacts.size(); count++) {
                                    // PhoneNumberUtils.compare matches loosely, so the server's
                                    // normalized "9876543210" still matches the stored "+91 98765
                                    // 43210".
                                    boolean matchingNumber = PhoneNumberUtils.compare(MatchedContacts.get(count).getContactNumber(), phNumber);
                                    if (matchingNumber) {
                                        CDCONTACTS_POJO CdContactsPojo = new CDCONTACTS_POJO();
                                        String id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                        String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                        // Builds the contact's display-photo URI from its id
                                        // whether or not a photo exists; the adapter decides what
                                        // to draw when loading fails.
                                        Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(id));
                                        photoUri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
                                        CdContactsPojo.setContactName(name);
                                        CdContactsPojo.setContactNumber(MatchedContacts.get(count).getContactNumber());
                                        CdContactsPojo.setContactImageUri(photoUri);
                                        CdContactsPojo.setUserID(MatchedContacts.get(count).getUserID());
                                            // One detail request per match with a 60-second
                                            // timeout; the adapter is built without waiting for
                                            // these replies.
                                            Ion.with(context)
                                                    .load(UrlClass.UserIdUrl + CdContactsPojo.getUserID())
                                                    .setTimeout(60000)
                                                    .basicAuthentication(UrlClass.API_KEY, "")
                                                    .asJsonObject()
                                                    .setCallback(new FutureCallback<JsonObject>() {
                                                        @Override
                                                        public void onCompleted(Exception e, JsonObject result) {
                                                            if (result != null) {
                                                                userPOJO = new UserPOJO();
                                                                userPOJO.setUserid(Integer.parseInt(result.get("UserId").getAsString()));
                                                                userPOJO.setFirstname(result.get("FirstName").getAsString());
                                                                userPOJO.setLastname(result.get("Lastname").getAsString());
                                                                userPOJO.setEmailid(result.get("Email").getAsString());
                                                                userPOJO.setMobile_no(result.get("MobileNo").getAsString());
                                                                userPOJO.setModified_date(result.get("ModifiedDate").getAsString());
                                                                userPOJO.setGender(result.get("Gender").getAsString());
                                                                userPOJO.setSecurity_question(result.get("SecurityQuestion").getAsString());
                                                                userPOJO.setSecurity_answer(result.get("SecurityAnswer").getAsString());
                                                                userPOJO.setBirthday(result.get("Birthday").getAsString());
                                                                userPOJO.setCountryCode(result.get("CountryCode").getAsString());
                                                                userPOJO.setPassword(result.get("Password").getAsString());
                                                                // IsEnabled arrives as a string: "1" sets the flag
                                                                // true and "0" sets it false.
                                                                if (Integer.parseInt(result.get("IsEnabled").getAsString()) == 1) {
                                                                    isEnabled_local = true;
                                                                } else if (Integer.parseInt(result.get("IsEnabled").getAsString()) == 0) {
                                                                    isEnabled_local = false;
                                                                }
                                                                userPOJO.setIsEnabled(isEnabled_local);
                                                                userpojoList.add(userPOJO);
                                                                contactEmailID.add(userPOJO.getEmailid());
                                                            }
                                                        }
                                                    });
                                        // The row is added right away, independent of the outcome
                                        // of the detail request above.
                                        Cd_Contact_ArrayList.add(CdContactsPojo);
                                    }
                                }
                            }
                        }
                        if (c != null) {
                            c.close();
                        }
                        // Duplicates are removed and the rows sorted before the adapter is
                        // created; getActivity is non-null here because of the check at the top of
                        // the callback.
                        adapter = new CustomCDContactsAdapter(getActivity(),unique(Cd_Contact_ArrayList));
                        contactsList.setAdapter(adapter);
                        // Dismisses the static loading dialog held by Maps_Page, if one is
                        // showing.
                        if (Maps_Page.LoadingDialog != null)
                            Maps_Page.LoadingDialog.dismiss();
                    }
                });
    }

    //get mobile contact number
    public ArrayList<String> getContacts_number(Context context) throws NumberParseException {
        // Walks all contacts and, for each one that has numbers, queries its phone rows. It
        // returns the shared static list filled with home, mobile, work and other numbers in
        // contact order.
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // Cleared first so that repeated loads do not add the same numbers again.
        contacts_number.clear();
        while (cur.moveToNext()) {
            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
            // Appends to the instance list on every call without clearing it first.
            contactsID.add(Long.parseLong(id));
            // HAS_PHONE_NUMBER is read as text and parsed; contacts with 0 are skipped without a
            // second query.
            if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                Cursor pCur = cr.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (pCur.moveToNext()) {
                    int phoneType = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Only home, mobile, work and other numbers are kept; every other phone type,
                    // such as fax or pager, is skipped.
                    switch (phoneType) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            contacts_number.add(phoneNumber);
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            contacts_number.add(phoneNumber);
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            contacts_number.add(phoneNumber);
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                            contacts_number.add(phoneNumber);
                            break;
                    }
                }
                // Closed after each contact because a new phone cursor is opened for each one.
                pCur.close();
            }
        }
        cur.close();
        return contacts_number;
    }

   /**
    * Keys the rows by contact name, so the last row seen for a name replaces earlier ones. For
    * example, a contact matched on two numbers appears once, with the number that came later in
    * cursor order.
    */
   private List<CDCONTACTS_POJO> unique(List<CDCONTACTS_POJO> list){
        List<CDCONTACTS_POJO> uniqueList=new ArrayList<CDCONTACTS_POJO>();

        int count=0;
        Map<String,CDCONTACTS_POJO> uniqueSet=new HashMap<String,CDCONTACTS_POJO>();
        for (CDCONTACTS_POJO cdpojo: list) {
            // Two different contacts with the same display name also collapse into one row here.
            uniqueSet.put(cdpojo.getContactName(),cdpojo);
            count++;
        }

        // HashMap values come back in no defined order, which is why the sort that follows is
        // needed.
        uniqueList.addAll(uniqueSet.values());

        Collections.sort(uniqueList, new Comparator<CDCONTACTS_POJO>() {
            @Override
            public int compare(CDCONTACTS_POJO lhs, CDCONTACTS_POJO rhs) {
                // Case-insensitive comparison, so "asha" and "Asha" sort next to each other.
                return lhs.ContactName.compareToIgnoreCase(rhs.ContactName);
            }
        });
        return uniqueList;
    }

    /**
     * Wraps one load: it toggles the spinner and list on the UI thread and calls
     * getMatchedContactsDetails on a background thread.
     */
    public class GetMatchedAsyncTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            // Null checks matter because the first task starts in onCreate, before the views are
            // inflated.
            if (pb != null && pb.getVisibility()==View.GONE)
                pb.setVisibility(View.VISIBLE);

            if (contactsList != null && contactsList.getVisibility()==View.VISIBLE) {
                contactsList.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // getContext() is null once the fragment is detached; then nothing is loaded.
                if (getContext() != null)
                    getMatchedContactsDetails(getContext());
            } catch (InterruptedException | JSONException | ExecutionException | NumberParseException | IOException e) {
                // Any failure is only logged; the list is left unchanged and onPostExecute still
                // runs.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs when doInBackground returns, which can come before the network callback has
            // installed the new adapter.
            if (contactsList != null && contactsList.getVisibility()==View.GONE) {
                contactsList.setVisibility(View.VISIBLE);
            }
            if (pb.getVisibility()==View.VISIBLE)
                pb.setVisibility(View.GONE);
        }
    }

}
