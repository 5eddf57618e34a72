package com.beldevio.android.appexe;

import static com.beldevio.android.appexe.AppRun.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldevio.android.appexe.UIParts.MobEditText;
import com.beldevio.android.appexe.UIParts.MobImageView;
import com.beldevio.android.appexe.UIParts.MobLabelView;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The parts of src/test/apps/parts1/page_1.plist, built by ObjectMgr at AppExeMain's start.
 * Their actions append a mark to the label "log", so the test sees which actions ran.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PartsTest {
    private static HttpServer server;
    private AppExeMain main;
    private PageLayout page;

    /**
     * Serves the test image and a photo for the image views whose filenames are http URLs. The
     * photo is 6x4, and its EXIF orientation (6) asks for a quarter turn clockwise.
     */
    @BeforeClass
    public static void serve() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/test/apps/parts1/img.png"));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, // APP1 segment
                'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, // TIFF header, an IFD of one entry:
                0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0}; // Orientation, SHORT, 1 value: 6
        byte[] photo = new byte[jpeg.size() + exif.length];
        System.arraycopy(jpeg.toByteArray(), 0, photo, 0, 2); // after the JPEG's start marker
        System.arraycopy(exif, 0, photo, 2, exif.length);
        System.arraycopy(jpeg.toByteArray(), 2, photo, 2 + exif.length, jpeg.size() - 2);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (Map.Entry<String, byte[]> file : Map.of("/pic.png", png, "/photo.jpg", photo).entrySet()) {
            server.createContext(file.getKey(), ex -> {
                ex.sendResponseHeaders(200, file.getValue().length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(file.getValue());
                }
            });
        }
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Before
    public void start() throws Exception {
        main = AppRun.start("parts1", server.getAddress().getPort());
        page = MobUtils.getCurrentPageLayout();
        // buttons drop taps within a second of the last one, which starts at clock 0
        AppRun.idle(1000);
        // radio buttons register by page name in a static map, which keeps the buttons of the
        // earlier tests' pages in this JVM
        PageMgr.nPageRadio1.values().removeIf(b -> page.findViewById(b.getId()) != b);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T part(String name) {
        return (T) MobUtils.findView(name, page);
    }

    private String log() {
        return AppRun.text("log");
    }

    private void tap(View view) {
        view.performClick();
        AppRun.idle(100);
    }

    private static void run(String method, String name, String value) {
        AppRun.run(AppRun.action(method, "name", name, "value", value));
        AppRun.idle(100);
    }

    /** The 6x4 test image, not a placeholder. */
    private static boolean isTestImage(Drawable d) {
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 6
                && ((BitmapDrawable) d).getBitmap().getHeight() == 4;
    }

    @Test
    public void labelAndLinkLabel() {
        MobLabelView label = part("lbl");
        assertEquals("Hi Go", label.mLabel.getText().toString());
        run("setMainValue", "lbl", "Bye");
        assertEquals("Bye", label.mLabel.getText().toString());
        assertEquals("Bye", data("lbl"));
        // a text naming JSON keeps what its braces hold; one without braces shows as it is
        run("setMainValue", "lbl", "JSON{}");
        assertEquals("{}", label.mLabel.getText().toString());
        run("setMainValue", "lbl", "no JSON here");
        assertEquals("no JSON here", label.mLabel.getText().toString());
        // a padding dictionary giving only left and right pads those sides alone, doubled on this screen
        MobLabelView pad = part("pad");
        assertEquals("Pad", pad.mLabel.getText().toString());
        assertEquals("8 0 12 0", pad.getPaddingLeft() + " " + pad.getPaddingTop() + " "
                + pad.getPaddingRight() + " " + pad.getPaddingBottom());
        // its background colour without an alpha entry is opaque
        assertEquals(0xFF0000FF, ((ColorDrawable) pad.getBackground()).getColor());

        tap(((MobLabelView) part("link")).mLabel);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com", browser.getDataString());
    }

    @Test
    public void textButtonTapAndFlick() {
        TextView button = part("btn");
        assertEquals("Go", button.getText().toString());
        // its padding dictionary gives the bottom alone, doubled on this screen
        assertEquals("0 0 0 8", button.getPaddingLeft() + " " + button.getPaddingTop() + " "
                + button.getPaddingRight() + " " + button.getPaddingBottom());
        tap(button);
        assertEquals("c", log());

        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 20, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 20, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 20, 0));
        AppRun.idle(100);
        assertEquals("cf", log());
    }

    @Test
    public void imageButton() {
        View button = part("ibtn");
        assertTrue(isTestImage(button.getBackground().getCurrent()));
        tap(button);
        assertEquals("i", log());

        float x = button.getX();
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 10, 0));
        AppRun.idle(100);
        assertEquals(x + 30, button.getX(), 0.5f);

        // a padding dictionary giving only the left side pads that side alone, doubled on this screen
        assertEquals("6 0 0 0", button.getPaddingLeft() + " " + button.getPaddingTop() + " "
                + button.getPaddingRight() + " " + button.getPaddingBottom());
    }

    @Test
    public void imageViewFromBundleAndUrl() throws Exception {
        AppRun.waitFor(2000, () -> isTestImage(((MobImageView) part("iv3")).getDrawable()));
        // iv2, a local file, needs BitmapFactory.decodeFile, which fails on this JVM without
        // --add-opens java.base/java.io=ALL-UNNAMED
        for (String name : new String[] {"iv1", "iv2", "iv3"}) {
            assertTrue(name, isTestImage(((MobImageView) part(name)).getDrawable()));
        }
        assertEquals("img.png", data("iv1"));

        // iv4 downloads the photo that [photo] names, turned as its EXIF orientation asks: the
        // wide frame's picture stands upright
        assertTrue(AppRun.waitFor(2000, () -> ((MobImageView) part("iv4")).getDrawable() instanceof BitmapDrawable));
        Bitmap shown = ((BitmapDrawable) ((MobImageView) part("iv4")).getDrawable()).getBitmap();
        assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getHeight() > shown.getWidth());
    }

    @Test
    public void textFieldTextViewNumericField() {
        MobEditText field = part("tf");
        assertEquals("name", field.enabledEditText.getHint().toString());
        field.enabledEditText.setText("Ann");
        assertEquals("Ann", data("tf"));
        run("setMainValue", "lbl", "[tf]");
        assertEquals("Ann", ((MobLabelView) part("lbl")).mLabel.getText().toString());

        MobEditText textView = part("tv");
        assertEquals("Notes", textView.getText().toString());
        textView.enabledEditText.setText("line 1\nline 2");
        assertEquals("line 1\nline 2", data("tv"));

        MobEditText number = part("nf");
        run("setMainValue", "nf", "abc");
        assertEquals("5", number.getText().toString());
        run("setMainValue", "nf", "7.5");
        assertEquals("7.5", data("nf"));
    }

    @Test
    public void comboBox() {
        Spinner spinner = (Spinner) ((ViewGroup) part("cb")).getChildAt(0);
        assertEquals("Green", spinner.getSelectedItem());
        assertEquals("g", data("cb"));
        spinner.setSelection(0);
        AppRun.idle(100);
        assertEquals("r", data("cb"));
        assertEquals("r", log());
    }

    @Test
    public void checkbox() {
        ViewGroup box = part("chk");
        assertEquals("Agree", ((TextView) box.findViewById(R.id.cboxLabel)).getText().toString());
        View icon = box.findViewById(R.id.cboxIcon);
        tap(icon);
        assertEquals("1", data("chk"));
        tap(icon);
        assertEquals("0", data("chk"));
        assertEquals("+k-k", log());
    }

    @Test
    public void radioButtons() {
        CompoundButton apple = ((ViewGroup) part("ra")).findViewById(R.id.radioIcon);
        CompoundButton banana = ((ViewGroup) part("rb")).findViewById(R.id.radioIcon);
        assertTrue(apple.isChecked());
        assertEquals("a", data("fruit"));
        tap(banana);
        assertTrue(banana.isChecked());
        assertFalse(apple.isChecked());
        assertEquals("b", data("fruit"));
        assertEquals("AB", log());
        // Banana's padding dictionary gives only the left side: doubled on this screen, after
        // the icon's own 10; its border and background colours have no alpha entries, so no
        // border is drawn and the background colour is opaque
        assertEquals("14 0 0 0", banana.getPaddingLeft() + " " + banana.getPaddingTop() + " "
                + banana.getPaddingRight() + " " + banana.getPaddingBottom());
        assertFalse(((View) part("rb")).getBackground() instanceof LayerDrawable);
        assertEquals(0xFF00FF00, ((ColorDrawable) banana.getBackground()).getColor());
        // the group's value is a fieldname, as a tap stores it
        run("setMainValue", "ra", "a");
        assertTrue(apple.isChecked());
        assertFalse(banana.isChecked());
        assertEquals("a", data("fruit"));

        // a page built with the group's value in its data checks the button of that fieldname
        tap(banana);
        AppRun.run(AppRun.action("pageTransition", "file", Map.of("filename", "page_2", "fileext", "plist", "srcLocation", "bundle"),
                "transferData", true));
        AppRun.idle(500);
        page = MobUtils.getCurrentPageLayout();
        assertFalse(((CompoundButton) ((ViewGroup) part("ra2")).findViewById(R.id.radioIcon)).isChecked());
        assertTrue(((CompoundButton) ((ViewGroup) part("rb2")).findViewById(R.id.radioIcon)).isChecked());
    }

    @Test
    public void radioGroup() {
        ViewGroup group = (ViewGroup) ((ViewGroup) part("rg")).getChildAt(0);
        // no item is on: the first item's value is kept, and the first tap runs the actions
        assertEquals("x", data("rg"));
        tap(group.getChildAt(1));
        assertEquals("y", data("rg"));
        assertEquals("y", log());
        // a padding dictionary giving only the top side pads that side alone, doubled on this screen
        View rg = part("rg");
        assertEquals("0 10 0 0", rg.getPaddingLeft() + " " + rg.getPaddingTop() + " "
                + rg.getPaddingRight() + " " + rg.getPaddingBottom());
    }

    @Test
    public void segment() {
        ViewGroup segment = part("seg");
        assertEquals("Two", ((TextView) segment.getChildAt(1)).getText().toString());
        assertEquals("One", data("seg"));
        tap(segment.getChildAt(1));
        assertEquals("Two", data("seg"));
        assertEquals("2", log());
        assertFalse(((CompoundButton) segment.getChildAt(0)).isChecked());
        assertTrue(((CompoundButton) segment.getChildAt(1)).isChecked());
    }
}
