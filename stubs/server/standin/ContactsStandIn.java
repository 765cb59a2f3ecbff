// Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric lacks:
// answers the ContactsContract queries the app makes (Contacts, and Phone in full or by CONTACT_ID) from
// contacts added with add(). Tests and runs register it with Robolectric.setupContentProvider.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ContactsStandIn extends ContentProvider {

    private final List<Object[]> phones = new ArrayList<Object[]>();
    private final List<String> names = new ArrayList<String>();

    /** Adds a contact with a mobile number (or none when number is null); answers its id. */
    public long add(String name, String number) {
        names.add(name);
        long id = names.size();
        if (number != null) {
            phones.add(new Object[]{id, name, number, Phone.TYPE_MOBILE});
        }
        return id;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<Object[]> rows = new ArrayList<Object[]>();
        MatrixCursor cursor;
        // The projection is ignored, and any non-null selection is taken as a CONTACT_ID match on
        // args[0], whereas the contacts provider applies both as SQL.
        if (uri.equals(Phone.CONTENT_URI)) {
            cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE});
            for (Object[] phone : phones) {
                if (selection == null || String.valueOf(phone[0]).equals(args[0])) {
                    rows.add(phone);
                }
            }
        } else {
            cursor = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
            for (int i = 0; i < names.size(); i++) {
                int count = 0;
                for (Object[] phone : phones) {
                    count += phone[0].equals((long) i + 1) ? 1 : 0;
                }
                rows.add(new Object[]{(long) i + 1, names.get(i), count > 0 ? 1 : 0});
            }
        }
        // Any non-null sortOrder sorts rows by display name, whatever the clause says, unlike the
        // contacts provider, which applies the clause.
        if (sortOrder != null) {
            rows.sort(Comparator.comparing(row -> (String) row[1]));
        }
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
