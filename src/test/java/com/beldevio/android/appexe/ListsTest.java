package com.beldevio.android.appexe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldevio.android.appexe.Actions.ActionHandler;
import com.beldevio.android.appexe.UIParts.listandtableview.IndexTag;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.MobUtils;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Lists and the local database (jobs D1-D4) on the app definition in src/test/apps/lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListsTest {
    private AppExeMain main;

    /** The app's genappdb.db asset: table item with 30 rows (id i, name "Item i", qty i). */
    @Before
    public void setUp() throws Exception {
        File db = new File("target/test-apps/lists-db/genappdb.db");
        db.getParentFile().mkdirs();
        db.delete();
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
        d.execSQL("CREATE TABLE item (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, qty INTEGER)");
        for (int i = 1; i <= 30; i++) {
            d.execSQL("INSERT INTO item (name, qty) VALUES (?, ?)", new Object[] {String.format("Item %02d", i), i});
        }
        d.close();
        File zip = new File("target/test-apps/lists-db.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/genappdb.db"));
            out.write(Files.readAllBytes(db.toPath()));
            out.closeEntry();
        }
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getAbsolutePath());
        main = AppRun.start("lists");
    }

    private List<String> texts() {
        return AppRun.texts(main.getWindow().getDecorView());
    }

    /** Runs one action the way a tap runs its actions; params as key, value pairs. */
    private static void run(String method, Object... params) {
        NSDictionary p = new NSDictionary();
        for (int i = 0; i < params.length; i += 2) {
            p.put((String) params[i], params[i + 1]);
        }
        NSDictionary action = new NSDictionary();
        action.put("method", method);
        action.put("params", p);
        new ActionHandler(new NSArray(action)).executeAllActions();
        AppRun.idle(500);
    }

    private static void open(String page) {
        run("pageTransition", "file", Map.of("filename", page, "fileext", "plist", "srcLocation", "bundle"), "transferData", true);
    }

    /** The row (its root carries the IndexTag) that shows the text. */
    private View row(String text) {
        View v = find(main.getWindow().getDecorView(), text);
        while (!(v.getTag() instanceof IndexTag) || v.getId() != R.id.row_id) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger on the row: a tap, or a quick move of dx pixels (a flick). */
    private static void touch(View row, float dx) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        if (dx != 0) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 10, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 10, 0));
        AppRun.idle(500);
    }

    /** D1: groups with their own headers and footers, the four styles and a custom cell. */
    @Test
    public void staticList() {
        assertEquals(List.of("-", "Fruits", "Apple", "Pear", "green", "Two fruits", "Tools", "5", "Saw", "Hammer", "2",
                "Custom cell"), texts());
        touch(row("Apple"), 0);
        assertTrue(texts().contains("Apple tapped"));
        touch(row("Apple"), -250);
        assertTrue(texts().contains("Apple flicked"));
        row("Apple").findViewById(R.id.rowAccIcon).performClick();
        AppRun.idle(100);
        assertTrue(texts().contains("Apple detail"));
        // a row without actions runs none (not those of the row built before it)
        touch(row("Pear"), 0);
        touch(row("Pear"), -250);
        assertTrue(texts().contains("Apple detail"));
        // singleSelect: checking Hammer unchecks Saw
        View saw = row("Saw").findViewById(R.id.rowAccIcon);
        View hammer = row("Hammer").findViewById(R.id.rowAccIcon);
        saw.performClick();
        hammer.performClick();
        assertEquals(List.of(false, true), List.of(((IndexTag) saw.getTag()).selectFlag, ((IndexTag) hammer.getTag()).selectFlag));
    }

    /** D1: the accordion shows its groups expanded; a row tap runs that row's actions. */
    @Test
    public void accordion() {
        open("page_acc");
        // rows without an accessory; only the second group has a footer
        assertEquals(List.of("-", "Red", "Cherry", "Plum", "Green", "Lime", "Sour"), texts());
        row("Cherry").performClick();
        AppRun.idle(100);
        assertEquals("Cherry tapped", texts().get(0));
    }

    /** D2: the DB list shows its table 25 rows at a time; a row tap copies the record into page data. */
    @Test
    public void dbList() {
        open("page_db");
        List<String> t = texts();
        assertEquals(List.of("-", "Items", "Item 01", "1"), t.subList(0, 4));
        assertEquals(List.of("Item 25", "25", "Show more ..."), t.subList(t.size() - 3, t.size()));
        find(main.getWindow().getDecorView(), "Show more ...").performClick();
        AppRun.idle(1000);
        t = texts();
        assertEquals(List.of(62, "Item 30", "30"), List.of(t.size(), t.get(60), t.get(61)));
        touch(row("Item 03"), 0);
        assertEquals("Item 03 chosen", texts().get(0));
        assertEquals("Item 03", MobUtils.getString(MobUtils.getCurrentPageLayout().getPageData(), "name"));
        // DbTableView: the fields of the record its where selects
        open("page_rec");
        assertEquals(List.of("Item 03", "Name", "3", "Qty"), texts());
    }

    /** The names of the items with the given qty, from the app's database file. */
    private List<String> names(int qty) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(main.getApplicationInfo().dataDir + "/databases/genappdb.db", null,
                SQLiteDatabase.OPEN_READONLY);
        List<String> names = new java.util.ArrayList<>();
        try (Cursor c = d.rawQuery("SELECT name FROM item WHERE qty = ?", new String[] {Integer.toString(qty)})) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        d.close();
        return names;
    }

    /** D3: LocalInsert, LocalUpdate, LocalSelect and LocalDelete change the database and page data. */
    @Test
    public void dbActions() {
        // a record key outside the table's fields is left out
        run("LocalInsert", "table", "item", "record", Map.of("name", "New", "qty", "31", "note", "x"));
        assertEquals(List.of("New"), names(31));
        run("LocalUpdate", "table", "item", "record", Map.of("qty", "99", "note", "y"), "where", "name='New'");
        assertEquals(List.of("New"), names(99));
        run("LocalSelect", "table", "item", "where", "qty=99");
        NSDictionary data = MobUtils.getCurrentPageLayout().getPageData();
        assertEquals(List.of("31", "New"), List.of(MobUtils.getString(data, "id"), MobUtils.getString(data, "name")));
        run("LocalDelete", "table", "item", "where", "id=[id]");
        assertEquals(List.of(), names(99));
    }

    /** D4: changeCondition sets the DB list's where and order, and the list shows the new selection. */
    @Test
    public void changeCondition() {
        open("page_db");
        run("changeCondition", "localwhere", "qty > 27", "order", "id DESC");
        assertEquals(List.of("-", "Items", "Item 30", "30", "Item 29", "29", "Item 28", "28"), texts());
    }
}
