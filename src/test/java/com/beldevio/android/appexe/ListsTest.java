package com.beldevio.android.appexe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.beldevio.android.appexe.UIParts.listandtableview.IndexTag;
import com.beldevio.android.appexe.core.AppExeMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** Lists and the local database on the app definition in src/test/apps/lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListsTest {
    private AppExeMain main;

    /** The app's genappdb.db asset: table item with 30 rows (id i, name "Item i", qty i). */
    @Before
    public void setUp() throws Exception {
        AppRun.addDatabase("lists-db", d -> {
            d.execSQL("CREATE TABLE item (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, qty INTEGER)");
            for (int i = 1; i <= 30; i++) {
                d.execSQL("INSERT INTO item (name, qty) VALUES (?, ?)", new Object[] {String.format("Item %02d", i), i});
            }
        });
        main = AppRun.start("lists");
    }

    private List<String> texts() {
        return AppRun.texts(main);
    }

    /** Runs one action the way a tap runs its actions; params as key, value pairs. */
    private static void run(String method, Object... params) {
        AppRun.run(AppRun.action(method, params));
        AppRun.idle(500);
    }

    private static void open(String page) {
        run("pageTransition", "file", Map.of("filename", page, "fileext", "plist", "srcLocation", "bundle"), "transferData", true);
    }

    private View row(String text) {
        return AppRun.row(main, text);
    }

    /** Groups with their own headers and footers, the four styles and a custom cell. */
    @Test
    public void staticList() {
        assertEquals(List.of("-", "Fruits", "Apple", "Pear", "green", "Two fruits", "Tools", "5", "Saw", "Hammer", "2",
                "Custom cell"), texts());
        AppRun.touch(row("Apple"), 0);
        assertTrue(texts().contains("Apple tapped"));
        AppRun.touch(row("Apple"), -250);
        assertTrue(texts().contains("Apple flicked"));
        row("Apple").findViewById(R.id.rowAccIcon).performClick();
        AppRun.idle(100);
        assertTrue(texts().contains("Apple detail"));
        // a row without actions runs none (not those of the row built before it)
        AppRun.touch(row("Pear"), 0);
        AppRun.touch(row("Pear"), -250);
        assertTrue(texts().contains("Apple detail"));
        // singleSelect: checking Hammer unchecks Saw
        View saw = row("Saw").findViewById(R.id.rowAccIcon);
        View hammer = row("Hammer").findViewById(R.id.rowAccIcon);
        saw.performClick();
        hammer.performClick();
        assertEquals(List.of(false, true), List.of(((IndexTag) saw.getTag()).selectFlag, ((IndexTag) hammer.getTag()).selectFlag));
    }

    /** The accordion shows its groups expanded; a row tap runs that row's actions. */
    @Test
    public void accordion() {
        open("page_acc");
        // rows without an accessory; only the second group has a footer
        assertEquals(List.of("-", "Red", "Cherry", "Plum", "Green", "Lime", "Sour"), texts());
        row("Cherry").performClick();
        AppRun.idle(100);
        assertEquals("Cherry tapped", texts().get(0));
    }

    /** The DB list shows its table 25 rows at a time; a row tap copies the record into page data. */
    @Test
    public void dbList() {
        open("page_db");
        List<String> t = texts();
        assertEquals(List.of("-", "Items", "Item 01", "1"), t.subList(0, 4));
        assertEquals(List.of("Item 25", "25", "Show more ..."), t.subList(t.size() - 3, t.size()));
        AppRun.find(main.getWindow().getDecorView(), "Show more ...").performClick();
        AppRun.idle(1000);
        t = texts();
        assertEquals(List.of(62, "Item 30", "30"), List.of(t.size(), t.get(60), t.get(61)));
        AppRun.touch(row("Item 03"), 0);
        assertEquals("Item 03 chosen", texts().get(0));
        assertEquals("Item 03", AppRun.data("name"));
        // DbTableView: the fields of the record its where selects
        open("page_rec");
        assertEquals(List.of("Item 03", "Name", "3", "Qty"), texts());
    }

    /** LocalInsert, LocalUpdate, LocalSelect and LocalDelete change the database and page data. */
    @Test
    public void dbActions() {
        // a record key outside the table's fields is left out
        run("LocalInsert", "table", "item", "record", Map.of("name", "New", "qty", "31", "note", "x"));
        assertEquals(List.of("New"), AppRun.query("SELECT name FROM item WHERE qty = 31"));
        run("LocalUpdate", "table", "item", "record", Map.of("qty", "99", "note", "y"), "where", "name='New'");
        assertEquals(List.of("New"), AppRun.query("SELECT name FROM item WHERE qty = 99"));
        run("LocalSelect", "table", "item", "where", "qty=99");
        assertEquals(List.of("31", "New"), List.of(AppRun.data("id"), AppRun.data("name")));
        run("LocalDelete", "table", "item", "where", "id=[id]");
        assertEquals(List.of(), AppRun.query("SELECT name FROM item WHERE qty = 99"));
    }

    /** changeCondition sets the DB list's where and order, and the list shows the new selection. */
    @Test
    public void changeCondition() {
        open("page_db");
        run("changeCondition", "localwhere", "qty > 27", "order", "id DESC");
        assertEquals(List.of("-", "Items", "Item 30", "30", "Item 29", "29", "Item 28", "28"), texts());
    }
}
