// Stand-in for the Android host's contacts provider (authority com.android.contacts), which Robolectric
// lacks. Contacts and their data rows live in an in-memory SQLite database under the ContactsContract
// column names; a raw contact and its contact are one row (same id, lookup key "0r<id>").
// URIs: contacts[/id], raw_contacts[/id], data[/id]. Data rows carry the contact's columns
// (display_name, contact_id, lookup, photo_uri, ...). No photo files: opening a photo URI fails.
// A contact with a birthday in one insert (no RAW_CONTACT_ID makes a new contact; keys of the contact,
// such as Data.DISPLAY_NAME, are stored on it):
//   ContentValues v = new ContentValues();
//   v.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE); v.put(Data.DISPLAY_NAME, "Ann");
//   v.put(Event.START_DATE, "1990-05-17"); // or "--05-17" without a year
//   v.put(Event.TYPE, Event.TYPE_BIRTHDAY); // or TYPE_ANNIVERSARY
//   resolver.insert(Data.CONTENT_URI, v);
// The usual way works too: insert into RawContacts, then Data rows with RAW_CONTACT_ID (a StructuredName
// row's DISPLAY_NAME becomes the contact's name).
// Register: Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY).
package hoststubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProviderStandIn extends ContentProvider {
    private static final String[] CONTACT_COLUMNS = {"display_name", "lookup", "photo_uri", "photo_thumb_uri",
            "starred", "account_name", "account_type"};
    // Codes: kind * 2 (+1 for a single row).
    private static final int CONTACTS = 0, RAW_CONTACTS = 2, DATA = 4;
    private static final String[] VIEWS = {"contacts", "raw_contacts", "data_view"};
    private static final String[] TABLES = {"contacts", "contacts", "data"};
    private static final Uri[] URIS = {ContactsContract.Contacts.CONTENT_URI, ContactsContract.RawContacts.CONTENT_URI,
            Data.CONTENT_URI};

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        String a = ContactsContract.AUTHORITY;
        matcher.addURI(a, "contacts", CONTACTS);
        matcher.addURI(a, "contacts/#", CONTACTS + 1);
        matcher.addURI(a, "raw_contacts", RAW_CONTACTS);
        matcher.addURI(a, "raw_contacts/#", RAW_CONTACTS + 1);
        matcher.addURI(a, "data", DATA);
        matcher.addURI(a, "data/#", DATA + 1);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TextUtils.join(" TEXT, ", CONTACT_COLUMNS) + " TEXT)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0");
        for (int i = 1; i <= 15; i++)
            data.append(", data").append(i);
        db.execSQL(data.append(")").toString());
        db.execSQL("CREATE VIEW raw_contacts AS SELECT *, _id AS contact_id FROM contacts");
        db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contact_id AS contact_id, "
                + TextUtils.join(", ", CONTACT_COLUMNS) + " FROM data JOIN contacts ON contacts._id = raw_contact_id");
        return true;
    }

    private int match(Uri uri) {
        int m = matcher.match(uri);
        if (m < 0)
            throw new IllegalArgumentException("Unknown URI " + uri);
        return m;
    }

    private static String selection(int m, String selection) {
        if (m % 2 == 0)
            return selection;
        return "_id = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private static String[] args(int m, Uri uri, String[] args) {
        if (m % 2 == 0)
            return args;
        List<String> all = new ArrayList<>();
        all.add(uri.getLastPathSegment());
        if (args != null)
            all.addAll(Arrays.asList(args));
        return all.toArray(new String[0]);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int m = match(uri);
        Cursor c = db.query(VIEWS[m / 2], projection, selection(m, selection), args(m, uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int m = match(uri);
        if (m % 2 == 1)
            throw new IllegalArgumentException("Cannot insert into " + uri);
        ContentValues v = new ContentValues(values);
        // Keys of the contact move to the contact row.
        ContentValues contact = new ContentValues();
        for (String column : CONTACT_COLUMNS) {
            if (v.containsKey(column)) {
                contact.put(column, v.getAsString(column));
                v.remove(column);
            }
        }
        long id;
        if (m != DATA) {
            v.putAll(contact);
            id = newContact(v);
        } else {
            Long raw = v.getAsLong(Data.RAW_CONTACT_ID);
            if (raw == null) {
                raw = newContact(new ContentValues());
                v.put(Data.RAW_CONTACT_ID, raw);
            }
            if (StructuredName.CONTENT_ITEM_TYPE.equals(v.getAsString(Data.MIMETYPE)) && !contact.containsKey(Data.DISPLAY_NAME))
                contact.put(Data.DISPLAY_NAME, v.getAsString(StructuredName.DISPLAY_NAME));
            if (contact.size() > 0)
                db.update("contacts", contact, "_id = ?", new String[]{String.valueOf(raw)});
            id = db.insertOrThrow("data", null, v);
        }
        changed();
        return ContentUris.withAppendedId(URIS[m / 2], id);
    }

    private long newContact(ContentValues values) {
        long id = db.insertOrThrow("contacts", "display_name", values);
        if (!values.containsKey(ContactsContract.Contacts.LOOKUP_KEY)) {
            ContentValues lookup = new ContentValues();
            lookup.put(ContactsContract.Contacts.LOOKUP_KEY, "0r" + id);
            db.update("contacts", lookup, "_id = ?", new String[]{String.valueOf(id)});
        }
        return id;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int m = match(uri);
        int n = db.update(TABLES[m / 2], values, selection(m, selection), args(m, uri, selectionArgs));
        if (n > 0)
            changed();
        return n;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int m = match(uri);
        int n = db.delete(TABLES[m / 2], selection(m, selection), args(m, uri, selectionArgs));
        // Deleting a contact deletes its data rows.
        db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM contacts)", null);
        if (n > 0)
            changed();
        return n;
    }

    /** The app's CalendarObserver listens on Contacts.CONTENT_URI. */
    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(Data.CONTENT_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
