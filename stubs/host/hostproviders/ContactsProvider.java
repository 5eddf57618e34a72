// Stands in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// does not have. A test registers it with Robolectric.setupContentProvider(ContactsProvider.class,
// ContactsContract.AUTHORITY). It knows only the URIs and columns the app's contacts actions use:
//   contacts, contacts/#        _id, display_name (query; delete removes the contact, its raw
//                               contacts and their data)
//   raw_contacts                _id, contact_id, account_type, account_name (query; insert adds a
//                               raw contact and its contact)
//   data, data/emails, data/phones  rows of a raw contact: raw_contact_id, mimetype, data1, data2,
//                               data3, data7, data9, with the contact's contact_id and display_name
//                               (query, insert, update)
//   phone_lookup/<number>       _id (the contact), display_name, number of the phone rows whose
//                               number matches, compared as PhoneNumberUtils.compare does
//   groups                      _id, account_name, account_type, auto_add (query, insert)
// The display name is the structured name's given and family names, in that order with a space
// (the host's form for a Latin-script name). Rows are kept in an in-memory SQLite database.
package hostproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT = 2, RAW_CONTACTS = 3, DATA = 4, EMAILS = 5, PHONES = 6, LOOKUP = 7, GROUPS = 8;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        URIS.addURI(a, "contacts", CONTACTS);
        URIS.addURI(a, "contacts/#", CONTACT);
        URIS.addURI(a, "raw_contacts", RAW_CONTACTS);
        URIS.addURI(a, "data", DATA);
        URIS.addURI(a, "data/emails", EMAILS);
        URIS.addURI(a, "data/phones", PHONES);
        URIS.addURI(a, "phone_lookup", LOOKUP);
        URIS.addURI(a, "phone_lookup/*", LOOKUP);
        URIS.addURI(a, "groups", GROUPS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data7 TEXT, data9 TEXT)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, auto_add INTEGER)");
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, r.contact_id, c.display_name FROM data"
                + " JOIN raw_contacts r ON r._id = data.raw_contact_id JOIN contacts c ON c._id = r.contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        switch (URIS.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, args, null, null, sort);
            case RAW_CONTACTS:
                return db.query("raw_contacts", projection, selection, args, null, null, sort);
            case GROUPS:
                return db.query("groups", projection, selection, args, null, null, sort);
            case DATA:
                return db.query("view_data", projection, selection, args, null, null, sort);
            case EMAILS:
                return db.query("view_data", projection, kind(Email.CONTENT_ITEM_TYPE, selection), args, null, null, sort);
            case PHONES:
                return db.query("view_data", projection, kind(Phone.CONTENT_ITEM_TYPE, selection), args, null, null, sort);
            case LOOKUP:
                String number = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : "";
                String[] columns = projection != null ? projection : new String[] {"_id", "display_name", "number"};
                MatrixCursor out = new MatrixCursor(columns);
                try (Cursor c = db.rawQuery("SELECT contact_id AS _id, display_name, data1 AS number FROM view_data"
                        + " WHERE mimetype = ?", new String[] {Phone.CONTENT_ITEM_TYPE})) {
                    while (c.moveToNext()) {
                        if (number.length() > 0 && PhoneNumberUtils.compare(c.getString(2), number)) {
                            Object[] row = new Object[columns.length];
                            for (int i = 0; i < columns.length; i++)
                                row[i] = c.getString(c.getColumnIndexOrThrow(columns[i]));
                            out.addRow(row);
                        }
                    }
                }
                return out;
            default:
                throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    private static String kind(String mimetype, String selection) {
        return "mimetype = '" + mimetype + "'" + (selection != null ? " AND (" + selection + ")" : "");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (URIS.match(uri)) {
            case RAW_CONTACTS:
                ContentValues raw = new ContentValues(values);
                raw.put("contact_id", db.insertOrThrow("contacts", "display_name", new ContentValues()));
                return ContentUris.withAppendedId(uri, db.insertOrThrow("raw_contacts", null, raw));
            case DATA:
                long id = db.insertOrThrow("data", null, values);
                names();
                return ContentUris.withAppendedId(uri, id);
            case GROUPS:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("groups", null, values));
            default:
                throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if (URIS.match(uri) != DATA)
            throw new IllegalArgumentException("unknown uri " + uri);
        int n = db.update("data", values, "_id IN (SELECT _id FROM view_data"
                + (selection != null ? " WHERE " + selection : "") + ")", args);
        names();
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (URIS.match(uri) != CONTACT)
            throw new IllegalArgumentException("unknown uri " + uri);
        String[] id = {uri.getLastPathSegment()};
        db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id = ?)", id);
        db.delete("raw_contacts", "contact_id = ?", id);
        return db.delete("contacts", "_id = ?", id);
    }

    /** Each contact's display name from its structured name. */
    private void names() {
        db.execSQL("UPDATE contacts SET display_name = (SELECT trim(ifnull(data2, '') || ' ' || ifnull(data3, ''))"
                + " FROM view_data WHERE contact_id = contacts._id AND mimetype = ?)", new Object[] {StructuredName.CONTENT_ITEM_TYPE});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
