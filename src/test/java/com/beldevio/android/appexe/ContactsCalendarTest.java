package com.beldevio.android.appexe;

import static com.beldevio.android.appexe.AppRun.rows;
import static com.beldevio.android.appexe.ValuesTest.run;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.DBMgr;

import hostproviders.CalendarProvider;
import hostproviders.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts and calendar actions on the phone's providers (the stand-ins in stubs/host),
 * run as a tap runs them; src/test/apps/contacts has a page listing the two tmp tables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsCalendarTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    private AppExeMain main;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        main = AppRun.start("contacts");
    }

    private List<String> host(Uri uri, String... columns) {
        return rows(cr.query(uri, columns, null, null, "_id"));
    }

    private static List<String> table(String name, String... columns) {
        return rows(DBMgr.getDBMgr().DBMgrQuery(name, columns, null, null, null, null, null));
    }

    /** Opens the page that lists a tmp table and taps the row that shows the text. */
    private void tapFound(String page, String text) throws Exception {
        run("({method=pageTransition; params={file={filename=" + page + "; fileext=plist; srcLocation=bundle;}; transferData=true;};})");
        AppRun.touch(AppRun.row(main, text), 0);
    }

    /** Dial; insert, find (into appexe_tmp_contact), update and remove contacts. */
    @Test
    public void contacts() throws Exception {
        run("({method=startCall; params={phonenumber=0312345678;};})");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(List.of(Intent.ACTION_DIAL, "tel:0312345678"), List.of(dial.getAction(), dial.getDataString()));

        // the phone's Google account, contact sync on
        Account account = new Account("me@gmail.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        // a batch that the provider refuses runs the error branch
        ContactsProvider refusing = new ContactsProvider() {
            @Override
            public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
                throw new OperationApplicationException("refused");
            }
        };
        refusing.onCreate();
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, refusing);
        run("({method=insertPerson; params={firstName=P; familyName=X; nickName=n; address=a;}; actions={"
                + "success=({method=setMainValue; params={name=tf1; value=S;};}); error=({method=setMainValue; params={name=tf1; value=E;};});};})");
        assertEquals("E", ValuesTest.text("tf1"));
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // the account's group for new contacts
        ContentValues myContacts = new ContentValues();
        myContacts.put(ContactsContract.Groups.ACCOUNT_NAME, account.name);
        myContacts.put(ContactsContract.Groups.ACCOUNT_TYPE, account.type);
        myContacts.put(ContactsContract.Groups.AUTO_ADD, 1);
        cr.insert(ContactsContract.Groups.CONTENT_URI, myContacts);
        run("({method=insertPerson; params={firstName=Anna; familyName=Smith; nickName=Annie; address=\"1 Main St\";"
                + " email=\"anna@example.org\"; companyName=Acme; phoneNumber=\"+81 3-1234-5678\"; phoneticfname=Ana; phoneticlname=Sumisu;};})");
        // contacts 2 to 11, without a phone number
        for (int i = 2; i <= 11; i++)
            run("({method=insertPerson; params={firstName=P" + i + "; familyName=X; nickName=n; address=a;};})");
        assertEquals(List.of("1|Anna Smith", "2|P2 X"), host(ContactsContract.Contacts.CONTENT_URI, "_id", "display_name").subList(0, 2));
        assertEquals(List.of("me@gmail.com|com.google"), host(ContactsContract.RawContacts.CONTENT_URI, "account_name", "account_type").subList(0, 1));

        // by number, and by name: contact 1 only (not 10 and 11 too)
        String anna = "1|Anna|Smith|Annie|anna@example.org|+81 3-1234-5678|Acme|1 Main St";
        run("({method=findPerson; params={keyword=\"+81312345678\";};})");
        assertEquals(List.of(anna), table("appexe_tmp_contact"));
        run("({method=findPerson; params={keyword=\"anna smith\";};})");
        assertEquals(List.of(anna), table("appexe_tmp_contact"));
        // an update that gives only the names leaves the other fields as they are
        run("({method=updatePerson; params={firstName=Anna; familyName=Smith;};})");
        run("({method=findPerson; params={keyword=\"anna smith\";};})");
        assertEquals(List.of(anna), table("appexe_tmp_contact"));
        assertEquals(List.of("Ana|Sumisu"), rows(cr.query(ContactsContract.Data.CONTENT_URI, new String[] {"data7", "data9"},
                "contact_id = 1 AND mimetype = ?", new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null)));

        // the contact's row in the list: its tap updates the nickname, the rest from the record;
        // the last row puts its raw contact in the account's group 1
        tapFound("page_contact", "Anna");
        Uri data = ContactsContract.Data.CONTENT_URI;
        assertEquals(List.of("null|Anna|Smith", "Ann|null|null", "anna@example.org|null|null", "Acme|null|null",
                "1 Main St|0|null", "+81 3-1234-5678|1|null", "1|null|null"),
                rows(cr.query(data, new String[] {"data1", "data2", "data3"}, "contact_id = 1", null, "_id")));
        run("({method=removePerson; params={};})");
        assertEquals(10, host(ContactsContract.Contacts.CONTENT_URI, "_id").size());
        assertEquals(List.of(), rows(cr.query(data, null, "contact_id = 1", null, null)));

        // a number keyword keeps all its ten digits
        run("({method=insertPerson; params={firstName=Ben; familyName=Lee; nickName=b; address=a; phoneNumber=9012345678;};})");
        AppRun.run(AppRun.action("findPerson", "keyword", 9012345678L));
        assertEquals(List.of("12"), table("appexe_tmp_contact", "contactid"));
    }

    /** Insert events, find a range's events (into appexe_tmp_events), update and remove one. */
    @Test
    public void calendar() throws Exception {
        ContentValues personal = new ContentValues();
        personal.put("name", "Personal");
        personal.put("ownerAccount", "me@gmail.com");
        cr.insert(CalendarContract.Calendars.CONTENT_URI, personal);

        run("({method=insertEvent; params={fromDate=\"2024-05-05 09:00\"; toDate=\"2024-05-05 10:00\"; title=Old;};},"
                + "{method=insertEvent; params={fromDate=\"05-06-2024 10:00\"; toDate=\"05-06-2024 11:00\"; title=Meet;"
                + " description=Plan; place=Room; hasAlarm=true;};})");
        Uri events = CalendarContract.Events.CONTENT_URI;
        assertEquals(List.of("1|1|Old|0", "2|1|Meet|1"), host(events, "_id", "calendar_id", "title", "hasAlarm"));
        assertEquals(List.of("2|10|1"), host(CalendarContract.Reminders.CONTENT_URI, "event_id", "minutes", "method"));
        assertEquals("2|Meet|2024-05-06 10:00|2024-05-06 11:00",
                table("appexe_tmp_events", "eventid", "title", "fromdate", "todate").get(1));

        run("({method=findEvent; params={filterFromDate=\"2024-05-06 00:00\"; filterToDate=\"2024-05-07 00:00\";};})");
        assertEquals(List.of("2|2|Meet|Plan|2024-05-06 10:00|2024-05-06 11:00|Room|true"), table("appexe_tmp_events"));

        // the event's row in the list: its tap updates the title, the dates from the record
        tapFound("page_events", "Meet");
        assertEquals(List.of("1|Old", "2|Review"), host(events, "_id", "title"));
        // updating with an alarm keeps the event's one reminder
        run("({method=updateEvent; params={hasAlarm=true;};})");
        assertEquals(List.of("2|10|1"), host(CalendarContract.Reminders.CONTENT_URI, "event_id", "minutes", "method"));
        run("({method=removeEvent; params={};})");
        assertEquals(List.of("1|Old"), host(events, "_id", "title"));
    }
}
