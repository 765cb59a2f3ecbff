/*
 * Reads the device's phone entries once when the screen is created and shows one entry per contact
 * in a horizontal list. getContactDetails fills parallel lists where the same index refers to the
 * same contact. CustomAdapter keeps references to the name and photo lists themselves, so
 * setupCustomLists must fill them before the adapter is attached. Each row is built by the adapter
 * with a recycled view and a photo loaded in the background.
 */
package horizontalgrid;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotor.cabdigital.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Shows the device contacts' names and photos in a horizontal list.
 */
public class HorizontalGridList extends Activity {
    private HorizontalListView mHlvCustomListWithDividerAndFadingEdge;
    ArrayList<CustomData> customDataList = new ArrayList<>();
    /**
     * Filled at the same step as contacts_uri and contacts_number, so index i in all three refers
     * to the same contact.
     */
    ArrayList<String> contacts_name = new ArrayList<>();
    ArrayList<Uri> contacts_uri = new ArrayList<>();
    ArrayList<String> contacts_number = new ArrayList<>();
    ArrayList<Long> contactsID = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_layout);
        mHlvCustomListWithDividerAndFadingEdge = (HorizontalListView) findViewById(R.id.hlvCustomListWithDividerAndFadingEdge);

        setupCustomLists();
    }

    private void setupCustomLists() {
       getContactDetails(this);
       // The adapter stores these list objects, not copies, so getContactDetails must run first or
       // the list shows nothing.
       CustomAdapter adapter = new CustomAdapter(this,contacts_name,contacts_uri);
       mHlvCustomListWithDividerAndFadingEdge.setAdapter(adapter);

    }
    public void getContactDetails(Context context)
    {
        // Phone rows are queried, so a contact with two numbers has two rows; it is added once, at
        // its first row, by its id in contactsID. A null projection returns every column.
        Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null, null);
        while (c.moveToNext()) {
            String phNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(id)), ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
            // contains scans the whole list, so the check costs time in proportion to the contacts
            // already added.
            if (contactsID.contains(Long.valueOf(id)))
                continue;
            contactsID.add(Long.valueOf(id));

            contacts_uri.add(photoUri);
            contacts_name.add(name);
            contacts_number.add(phNumber);
        }
        // The ids are already unique here, so the set keeps the same values but puts them in its
        // own iteration order. The name, photo and number lists keep first-seen order.
        HashSet idset=new HashSet();
        idset.addAll(contactsID);
        contactsID.clear();
        contactsID.addAll(idset);
        c.close();
    }
    /**
     * Binds the name at each position to a TextView and the photo URI at the same position to an
     * ImageView in a custom_data_view row.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        ArrayList<String> contactName;
        ArrayList<Uri> contactUri;
        public Resources res;
        private LayoutInflater inflater=null;
        int i=0;

        public CustomAdapter(Context context, ArrayList<String> contactname, ArrayList<Uri> contacturi) {
            this.context = context;
            this.contactName = contactname;
            this.contactUri = contacturi;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return contactName.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the boxed position, not the contact, so callers get back the index they
            // passed.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View vi = convertView;
            // A row is inflated only when there is no recycled view. Its holder is stored in the
            // tag so later calls skip the findViewById lookups.
            if (vi == null) {
                vi = inflater.inflate(R.layout.custom_data_view, null);
                holder = new ViewHolder();
                holder.contactName = (TextView) vi.findViewById(R.id.contact_name_text);
                holder.contactImage = (ImageView) vi.findViewById(R.id.contact_photo);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            if (contactName.size() <= 0) {
                holder.contactName.setText("No Data");
            } else {
                holder.contactName.setText(contactName.get(position));
                // Picasso loads the image off the main thread and shows the placeholder until it
                // arrives. It shows the same drawable on error, such as a contact with no display
                // photo.
                Picasso.with(context).load(contactUri.get(position)).error(R.drawable.ic_timer_auto_black_48dp).placeholder(R.drawable.ic_timer_auto_black_48dp).into(holder.contactImage);
            }
            return vi;
        }
        public class ViewHolder {
            public TextView contactName;
            public ImageView contactImage;
        }
    }
}
