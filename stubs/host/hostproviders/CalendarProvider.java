// Stands in for the phone's calendar provider (authority com.android.calendar), which Robolectric
// does not have. A test registers it with Robolectric.setupContentProvider(CalendarProvider.class,
// CalendarContract.AUTHORITY) and adds the phone's calendars through it. It knows only the URIs
// and columns the app's calendar actions use:
//   calendars                 _id, name, ownerAccount (query, insert)
//   events, events/#          _id, calendar_id, title, description, dtstart, dtend (ms),
//                             eventLocation, hasAlarm, eventTimezone (query, insert, update, delete)
//   reminders, reminders/#    _id, event_id, minutes, method (insert, update)
// Rows are kept in an in-memory SQLite database.
package hostproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

public class CalendarProvider extends ContentProvider {
    private static final String[] TABLES = {"calendars", "events", "reminders"};
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // table i: 2i for the table, 2i+1 for one row
        for (int i = 0; i < TABLES.length; i++) {
            URIS.addURI(CalendarContract.AUTHORITY, TABLES[i], 2 * i);
            URIS.addURI(CalendarContract.AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, ownerAccount TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, title TEXT,"
                + " description TEXT, dtstart INTEGER, dtend INTEGER, eventLocation TEXT, hasAlarm INTEGER DEFAULT 0,"
                + " eventTimezone TEXT NOT NULL)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER,"
                + " method INTEGER)");
        return true;
    }

    private static int match(Uri uri) {
        int m = URIS.match(uri);
        if (m < 0)
            throw new IllegalArgumentException("unknown uri " + uri);
        return m;
    }

    /** The selection, narrowed to the row a .../# uri (match code odd) names. */
    private static String where(int code, Uri uri, String selection) {
        if (code % 2 == 0)
            return selection;
        String row = "_id = " + ContentUris.parseId(uri);
        return selection == null ? row : row + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        int code = match(uri);
        return db.query(TABLES[code / 2], projection, where(code, uri, selection), args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(TABLES[match(uri) / 2], null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int code = match(uri);
        return db.update(TABLES[code / 2], values, where(code, uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int code = match(uri);
        return db.delete(TABLES[code / 2], where(code, uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
