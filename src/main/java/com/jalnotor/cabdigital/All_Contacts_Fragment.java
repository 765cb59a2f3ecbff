/*
 * Lists the device contacts that have a phone number, with a search box that filters the list and
 * a button that reloads it. Loading is a chain on the main thread: onCreate starts GetContacts,
 * whose onPostExecute reads the contacts provider through getContactDetails, which then starts
 * SetInitialAdapter to build the adapter over contactArrayList. Around each step the progress bar
 * and the list swap visibility. The adapter lives in a static field, which the search watcher
 * filters on every text change.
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
import com.vstechlab.easyfonts.EasyFonts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class All_Contacts_Fragment extends Fragment {

    FloatingActionButton refresh;
    ListView contactsList;

    ArrayList<String> contacts_name = new ArrayList<>();
    ArrayList<Uri> contacts_uri = new ArrayList<>();
    ArrayList<String> contacts_number = new ArrayList<>();
    ArrayList<Long> contactsID = new ArrayList<>();

    private int page;
    private String title;

    GetContacts getContactsAsyncTask;
    SetInitialAdapter initialAdapter;
    SetAdapter setAdapterAsync;

    /**
     * Filled by getContactDetails and handed to each adapter; getContactDetails only appends, so a
     * reload must clear it first, as the refresh button does.
     */
    List<CONTACTS_POJO> contactArrayList = new ArrayList<CONTACTS_POJO>();
    /**
     * Holds the contact being read; getContactDetails assigns a new object for each contact row
     * before filling it.
     */
    CONTACTS_POJO contactPojo;
    /**
     * Static, so it outlives this fragment; the search watcher filters whichever adapter
     * SetInitialAdapter stored last.
     */
    public static CustomContactsAdapter adapter_contacts;


    EditText searchEt;
    ProgressBar pb;
    TextView noResultsTextView;

    /**
     * The arguments bundle carries page and title under these keys; onCreate reads them back, so a
     * fragment made without this method has no arguments and fails there.
     */
    public static All_Contacts_Fragment newInstance(int page, String title) {
        All_Contacts_Fragment fragment = new All_Contacts_Fragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");

        // Started before onCreateView has found the views, so GetContacts.onPreExecute, which runs
        // inside execute(), sees pb and contactsList as null; its null checks cover that.
        getContactsAsyncTask = new GetContacts();
        getContactsAsyncTask.execute();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_contacts_fragment, container, false);
        refresh = (FloatingActionButton) view.findViewById(R.id.refresh_contacts);
        contactsList = (ListView) view.findViewById(R.id.contact_listView);
        searchEt = (EditText) view.findViewById(R.id.searchEditText);
        pb = (ProgressBar) view.findViewById(R.id.progressBar);
        noResultsTextView = (TextView) view.findViewById(R.id.noResultText);
        noResultsTextView.setTypeface(EasyFonts.robotoThin(getContext()));

        pb.setIndeterminate(true);
        pb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_branding_orange), PorterDuff.Mode.MULTIPLY);


        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the box fires afterTextChanged with an empty term, which refills the
                // list; so the box is cleared first.
                searchEt.setText("");

                // Cleared before the reload so it does not append a second copy of every contact.
                contactArrayList.clear();
                GetContacts getContactsAsyncTask = new GetContacts();
                getContactsAsyncTask.execute();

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
                String searchTerm = searchEt.getText().toString().toLowerCase(Locale.getDefault());
                // Null until SetInitialAdapter has run, so typing before the first load filters
                // nothing. After filtering, zero rows shows the no-results text and any match
                // hides it.
                if (adapter_contacts != null) {
                    adapter_contacts.filter(searchTerm);

                    if (adapter_contacts.getCount() == 0) {
                        if (noResultsTextView.getVisibility() == View.GONE) {
                            noResultsTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noResultsTextView.setVisibility(View.GONE);
                    }
                }
            }
        });

        return view;
    }


    /**
     * doInBackground does no work, so both callbacks run on the main thread: onPreExecute shows
     * the spinner and hides the list, and onPostExecute reads the contacts.
     */
    public class GetContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (pb != null && pb.getVisibility() == View.GONE) {
                pb.setVisibility(View.VISIBLE);
            }

            if (contactsList != null && contactsList.getVisibility() == View.VISIBLE) {
                contactsList.setVisibility(View.GONE);
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // getContext() is null once the fragment is detached, and getContactDetails
            // dereferences it, so a detached fragment loads nothing.
            if (getContext() == null) {
                return;
            }
            getContactDetails(getContext());
            // getContactDetails has already run SetInitialAdapter.onPreExecute, which showed the
            // spinner, so these lines hide it again; the list stays on its previous adapter until
            // SetInitialAdapter.onPostExecute sets the new one.
            if (pb != null && pb.getVisibility() == View.VISIBLE) {
                pb.setVisibility(View.GONE);
            }
            if (contactsList != null && contactsList.getVisibility() == View.GONE) {
                contactsList.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(aVoid);

        }
    }

    /**
     * Walks every contact sorted by display name; for each with HAS_PHONE_NUMBER above zero it
     * queries that contact's phone rows, and only such contacts are added. It runs on the calling
     * thread, here the main thread, and ends by starting SetInitialAdapter so the adapter is built
     * after the list is full.
     */
    public void getContactDetails(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, "display_name ASC");
        // With zero contacts the loop is skipped, but the adapter step below still runs, giving an
        // empty list.
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {

                contactPojo = new CONTACTS_POJO();

                String id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));

                // The contact's URI plus the display-photo path addresses its full-size photo; it
                // is built whether or not the contact has a photo.
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, (Long.valueOf(id)));
                Uri photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);


                if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    // Each phone row sets the same name and photo again; rows of the four listed
                    // types also overwrite the number, so the last such row wins. Example: rows
                    // MOBILE then WORK keep the WORK number, while a row of any other type leaves
                    // the number as it was.
                    while (pCur.moveToNext()) {
                        int phoneType = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        contactPojo.setContactName(name);
                        contactPojo.setContactImageUri(photoUri);

                        switch (phoneType) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                contactPojo.setContactNumber(phoneNumber);
                                break;

                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                contactPojo.setContactNumber(phoneNumber);
                                break;

                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                contactPojo.setContactNumber(phoneNumber);
                                break;

                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                contactPojo.setContactNumber(phoneNumber);
                                break;
                        }


                    }

                    // Added once per contact, after all its rows; if none was of the four types,
                    // setContactNumber was never called on it.
                    contactArrayList.add(contactPojo);
                    pCur.close();
                }
            }
        }
        cur.close();

        initialAdapter = new SetInitialAdapter();
        initialAdapter.execute();
    }


    /**
     * Does no background work either; onPostExecute builds the adapter on the main thread and
     * stores it in the static field the search box uses.
     */
    public class SetInitialAdapter extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            if (pb != null && pb.getVisibility() == View.GONE) {
                pb.setVisibility(View.VISIBLE);
            }

            if (contactsList != null && contactsList.getVisibility() == View.VISIBLE) {
                contactsList.setVisibility(View.GONE);
            }

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A detached fragment has no activity to build the adapter with.
            if (getActivity() == null) {
                return;
            }
            // Each run replaces the earlier adapter, both in the static field and on the list.
            adapter_contacts = new CustomContactsAdapter(getActivity(), contactArrayList);
            contactsList.setAdapter(adapter_contacts);

            if (pb != null && pb.getVisibility() == View.VISIBLE) {
                pb.setVisibility(View.GONE);
            }

            if (contactsList != null && contactsList.getVisibility() == View.GONE) {
                contactsList.setVisibility(View.VISIBLE);
            }


            super.onPostExecute(aVoid);
        }
    }


    /**
     * Same steps as SetInitialAdapter, but the new adapter goes into a local variable, so the
     * static adapter the search box filters stays as it was.
     */
    public class SetAdapter extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            if (pb != null && pb.getVisibility() == View.GONE) {
                pb.setVisibility(View.VISIBLE);
            }

            if (contactsList != null && contactsList.getVisibility() == View.VISIBLE) {
                contactsList.setVisibility(View.GONE);
            }

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            CustomContactsAdapter adapter_contacts = new CustomContactsAdapter(getContext(), contactArrayList);
            contactsList.setAdapter(adapter_contacts);


            if (pb != null && pb.getVisibility() == View.VISIBLE) {
                pb.setVisibility(View.GONE);
            }

            if (contactsList != null && contactsList.getVisibility() == View.GONE) {
                contactsList.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(aVoid);
        }
    }

}
