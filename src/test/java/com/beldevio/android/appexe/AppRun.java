package com.beldevio.android.appexe;

import android.app.Activity;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldevio.android.appexe.Actions.ActionHandler;
import com.beldevio.android.appexe.UIParts.listandtableview.IndexTag;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test helper: starts AppExeMain on the app definition in the assets, as the launcher does. */
public final class AppRun {
    private AppRun() {
    }

    /**
     * Starts AppExeMain on the app definition in src/test/apps/NAME (GenApp.plist, the ADF, page
     * plists ...): those files are laid over src/main/assets as the app's assets, the way a build
     * of that app definition would package them.
     */
    public static AppExeMain start(String name) throws Exception {
        return start(name, 0);
    }

    /** As start(name), with each "{port}" in the folder's plists read as the port (a test's own server). */
    public static AppExeMain start(String name, int port) throws Exception {
        Map<String, byte[]> files = new TreeMap<>();
        for (File f : new File("src/test/apps/" + name).listFiles()) {
            byte[] bytes = Files.readAllBytes(f.toPath());
            if (f.getName().endsWith(".plist")) {
                bytes = new String(bytes, StandardCharsets.UTF_8).replace("{port}", Integer.toString(port))
                        .getBytes(StandardCharsets.UTF_8);
            }
            files.put(f.getName(), bytes);
        }
        addAssets(name, files);
        return start();
    }

    /**
     * Lays the files (name to content) over the app's assets, packed in target/test-apps/NAME.zip.
     * Media files are stored uncompressed, as a package stores them, so that they open as file
     * descriptors.
     */
    public static void addAssets(String name, Map<String, byte[]> files) throws Exception {
        File zip = new File("target/test-apps/" + name + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                ZipEntry entry = new ZipEntry("assets/" + f.getKey());
                if (f.getKey().matches(".*\\.(mp3|mp4|3gp|wav)")) {
                    CRC32 crc = new CRC32();
                    crc.update(f.getValue());
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(f.getValue().length);
                    entry.setCrc(crc.getValue());
                }
                out.putNextEntry(entry);
                out.write(f.getValue());
                out.closeEntry();
            }
        }
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getAbsolutePath());
    }

    /** Lays a genappdb.db asset over the app's assets (see addAssets), its tables made by fill. */
    public static void addDatabase(String name, Consumer<SQLiteDatabase> fill) throws Exception {
        File db = new File("target/test-apps/" + name + "/genappdb.db");
        db.getParentFile().mkdirs();
        db.delete();
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
        fill.accept(d);
        d.close();
        addAssets(name, Map.of("genappdb.db", Files.readAllBytes(db.toPath())));
    }

    /** Starts AppExeMain and runs the main looper until the main screen is set. */
    public static AppExeMain start() {
        AppExeMain main = launch();
        awaitStart();
        idle(500);
        return main;
    }

    /** Creates and shows AppExeMain, as the launcher does; start-up goes on on the main looper. */
    public static AppExeMain launch() {
        // the device's own id, which a phone always has
        android.provider.Settings.Secure.putString(
                RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        return Robolectric.buildActivity(AppExeMain.class).setup().get();
    }

    /** Runs the main looper, 100 ms at a time, until start-up is done (10 s at most). */
    public static void awaitStart() {
        for (int i = 0; i < 100 && AppMgr.getAppMgr().mIsSystemInitializing; i++) {
            idle(100);
        }
    }

    /** Lets the main looper run for the given milliseconds of simulated time. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The texts of every shown TextView under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        for (TextView v : views(view, TextView.class)) {
            CharSequence t = v.getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        return out;
    }

    /** The texts shown in the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The first text the part of that name shows. */
    public static String text(String name) {
        return texts(MobUtils.findView(name, null)).get(0);
    }

    /** What the page on screen holds in its data under the name. */
    public static String data(String name) {
        return MobUtils.getString(MobUtils.getCurrentPageLayout().getPageData(), name);
    }

    /** The shown views of the type under the view (the view too), in layout order. */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(view, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, out);
            }
        }
    }

    /** The first shown TextView under the view that shows the text; null if none. */
    public static TextView find(View view, String text) {
        for (TextView v : views(view, TextView.class)) {
            if (text.equals(v.getText().toString())) {
                return v;
            }
        }
        return null;
    }

    /** The list row (its root carries an IndexTag) that shows the text. */
    public static View row(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        while (!(v.getTag() instanceof IndexTag) || v.getId() != R.id.row_id) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A finger on the row: a tap, or a quick move of dx pixels (a flick); then 500 ms pass. */
    public static void touch(View row, float dx) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        if (dx != 0) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 10, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 10, 0));
        idle(500);
    }

    /** Runs actions written as a plist (an array of {method, params, actions}, OpenStep or XML) as a tap runs them. */
    public static void run(String actions) throws Exception {
        new ActionHandler((NSArray) PropertyListParser.parse(actions.getBytes(StandardCharsets.UTF_8))).executeAllActions();
    }

    /** Runs the actions as a tap runs them: through ActionHandler. */
    public static void run(NSDictionary... actions) {
        new ActionHandler(new NSArray(actions)).executeAllActions();
    }

    /** The action {method, params}, its params as key, value pairs (see dict). */
    public static NSDictionary action(String method, Object... params) {
        return dict("method", method, "params", dict(params));
    }

    /** A dictionary of key, value pairs; the values as NSDictionary.put takes them (also maps and lists). */
    public static NSDictionary dict(Object... keysAndValues) {
        NSDictionary d = new NSDictionary();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            d.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return d;
    }

    /**
     * Lets the main looper and the app's other threads run, 20 ms at a time, until the check holds
     * or the milliseconds have passed; whether it holds.
     */
    public static boolean waitFor(long millis, Callable<Boolean> check) throws Exception {
        for (long t = 0; t < millis && !check.call(); t += 20) {
            Thread.sleep(20);
            idle(20);
        }
        return check.call();
    }

    /** Each row of the cursor as its values joined by "|"; the cursor is closed. */
    public static List<String> rows(Cursor c) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                b.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            out.add(b.toString());
        }
        c.close();
        return out;
    }

    /** The rows (see rows) a query finds in the app's database file genappdb.db. */
    public static List<String> query(String sql, String... args) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir
                + "/databases/genappdb.db", null, SQLiteDatabase.OPEN_READONLY);
        try {
            return rows(d.rawQuery(sql, args));
        } finally {
            d.close();
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(AppExeMain main, String path) throws Exception {
        View v = main.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
