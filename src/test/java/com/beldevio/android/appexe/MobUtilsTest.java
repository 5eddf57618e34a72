package com.beldevio.android.appexe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.Gravity;

import com.beldevio.android.appexe.UIParts.UIAttributes;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.MobUtils.ViewType;
import com.dd.plist.NSDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The rules the jobs rest on: variables, colour and font dictionaries, ViewType, text functions, file dictionaries. */
@RunWith(RobolectricTestRunner.class)
public class MobUtilsTest {

    @Test
    public void variables() {
        NSDictionary sheet = new NSDictionary();
        sheet.put("Sheet-Col", "x");
        NSDictionary data = new NSDictionary();
        data.put("a", "1");
        data.put("b", "two");
        data.put("Sheet", sheet);
        NSDictionary ui = new NSDictionary();
        ui.put("DefaultValue", "d");

        assertEquals("1 and two", MobUtils.getVariableFromSourceV3(data, "[a] and [b]", null));
        assertEquals("x", MobUtils.getVariableFromSourceV3(data, "[Sheet-Col]", null));
        // missing: V2 gives null, V3 "" or the part's DefaultValue, or keeps it when asked
        assertNull(MobUtils.getVariableFromSourceV2(data, "[a][zz]"));
        assertEquals("a=1 z=", MobUtils.getVariableFromSourceV3(data, "a=[a] z=[zz]", null));
        assertEquals("d", MobUtils.getVariableFromSourceV3(data, "[zz]", ui));
        assertEquals("[zz]", MobUtils.getVariableFromSourceV3(data, "[zz]", null, true));
        // text without variables comes back unchanged
        assertEquals("plain a", MobUtils.getVariableFromSource(data, "plain a"));
        assertTrue(MobUtils.isVariable("x [a]") && !MobUtils.isVariable("a") && !MobUtils.isVariable(null));
    }

    @Test
    public void colourAndFontDictionaries() {
        NSDictionary red = new NSDictionary();
        red.put("red", 255);
        red.put("alpha", 128);
        assertEquals(Color.argb(128, 255, 0, 0), MobUtils.parseColorDict(red, Color.BLUE));
        NSDictionary green = new NSDictionary();
        green.put("green", 10);
        assertEquals(Color.argb(255, 0, 10, 0), MobUtils.parseColorDict(green, Color.BLUE));
        assertEquals(Color.BLUE, MobUtils.parseColorDict(new NSDictionary(), Color.BLUE));
        assertEquals(Color.BLUE, MobUtils.parseColorDict(null, Color.BLUE));

        UIAttributes.Font plain = MobUtils.parseFontDict(null);
        assertEquals(12f, plain.fontSize, 0f);
        assertEquals("left", plain.textAlignment);
        assertEquals(Color.BLACK, plain.textColor);
        assertEquals(Gravity.TOP | Gravity.LEFT, plain.verticalAlignment);

        NSDictionary dict = new NSDictionary();
        dict.put("fontName", "Helvetica-Bold");
        dict.put("fontSize", 20);
        dict.put("textAlignment", "center");
        dict.put("verticalAlignment", "middle");
        dict.put("textColor", red);
        UIAttributes.Font font = MobUtils.parseFontDict(dict);
        assertEquals("Helvetica-Bold", font.fontName);
        assertEquals(20f, font.fontSize, 0f);
        assertEquals(Color.argb(128, 255, 0, 0), font.textColor);
        assertEquals(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, font.verticalAlignment);
    }

    @Test
    public void viewTypes() {
        assertEquals(ViewType.LABEL, ViewType.fromString("Label"));
        assertEquals(ViewType.DBTABLEVIEWLIST, ViewType.fromString("DbTableViewList"));
        assertEquals(ViewType.MOBLABELVIEW, ViewType.fromString("MobLabelView"));
        assertEquals(ViewType.MOBMAPVIEW, ViewType.fromString("MobMap2"));
        assertEquals(ViewType._notsupported, ViewType.fromString("Hologram"));
        assertEquals(ViewType._notsupported, ViewType.fromString(null));
    }

    /** A label's text in the page plist calls each function once; a call that can't be read stays. */
    @Test
    public void textFunctionsInLabels() throws Exception {
        AppRun.start("rules");
        assertEquals("true|abc|HEL|5|3|A|65|a+b+c|llo|ab***|ab, c|2024|3|5|14|7|9|2024-02-29|2024-03-01|30|2|3|3|15|1|-3",
                AppRun.texts(MobUtils.findView("fn", null)).get(0));
        assertEquals("@@FLOOR(abc)", AppRun.texts(MobUtils.findView("bad", null)).get(0));
    }

    @Test
    public void bundledFileAndDatabase() throws Exception {
        AppRun.start("rules");
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        NSDictionary fileDict = new NSDictionary();
        fileDict.put("filename", "page_2");
        fileDict.put("fileext", "plist");
        byte[] bundled = Files.readAllBytes(Paths.get("src/test/apps/rules/page_2.plist"));
        assertArrayEquals(bundled, Files.readAllBytes(MobUtils.parseLocalFileDict(ctx, fileDict, true).toPath()));
        fileDict.put("srcLocation", "bundle");
        try (InputStream in = MobUtils.getFileInputStream(ctx, fileDict, false)) {
            assertArrayEquals(bundled, in.readAllBytes());
        }

        // checkGenAppDB copied the bundled database with its tables
        File db = new File(ctx.getApplicationInfo().dataDir + "/databases/genappdb.db");
        assertTrue(db.length() > 0);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = sql.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name IN ('memo','appexe_tmp_contact','spotdetail')", null)) {
            c.moveToFirst();
            assertEquals(3, c.getInt(0));
        } finally {
            sql.close();
        }
    }
}
