package com.beldevio.android.appexe;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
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
        Map<String, byte[]> files = new TreeMap<>();
        for (File f : new File("src/test/apps/" + name).listFiles()) {
            files.put(f.getName(), Files.readAllBytes(f.toPath()));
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

    /** Starts AppExeMain and runs the main looper until the main screen is set. */
    public static AppExeMain start() {
        // the device's own id, which a phone always has
        android.provider.Settings.Secure.putString(
                RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ActivityController<AppExeMain> controller = Robolectric.buildActivity(AppExeMain.class).setup();
        AppExeMain main = controller.get();
        for (int i = 0; i < 100 && AppMgr.getAppMgr().mIsSystemInitializing; i++) {
            idle(100);
        }
        idle(500);
        return main;
    }

    /** Lets the main looper run for the given milliseconds of simulated time. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The texts of every shown TextView under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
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
