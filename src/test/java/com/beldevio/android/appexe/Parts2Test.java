package com.beldevio.android.appexe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.beldevio.android.appexe.UIParts.MobChartView;
import com.beldevio.android.appexe.UIParts.MobEditText;
import com.beldevio.android.appexe.UIParts.MobGadget;
import com.beldevio.android.appexe.UIParts.MobSwitchView;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.MobUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

/**
 * The parts of src/test/apps/parts2 on their pages (p2a, then p2b and p2c), shown with
 * their values, the user's input reaching page data and the parts' actions (which write the label
 * "out").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Parts2Test {
    private AppExeMain main;

    @Before
    public void start() throws Exception {
        main = AppRun.start("parts2");
    }

    /** Runs one action the way a tap runs its actions. */
    private static void run(String method, String params) throws Exception {
        String xml = "<plist version=\"1.0\"><array><dict><key>method</key><string>" + method
                + "</string><key>params</key><dict>" + params + "</dict></dict></array></plist>";
        AppRun.run(xml);
        AppRun.idle(500);
    }

    /** Opens a page of the app, handing it the shown page's data. */
    private static void open(String page) throws Exception {
        run("pageTransition", "<key>file</key><dict><key>filename</key><string>" + page
                + "</string><key>fileext</key><string>plist</string><key>srcLocation</key><string>bundle</string></dict>"
                + "<key>transferData</key><true/>");
    }

    /** The wheels of a date or time picker, or of a picker. */
    private static ViewGroup wheels(String name) {
        return (ViewGroup) ((ViewGroup) MobUtils.findView(name, null)).getChildAt(0);
    }

    /** What the label "out" shows, written by the parts' actions. */
    private static String out() {
        return AppRun.text("out");
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap on the row below the middle one of a wheel. */
    private static void tapNextRow(View wheel) {
        float y = wheel.getHeight() / 2f + ((ViewGroup) wheel).getChildAt(0).getHeight();
        touch(wheel, MotionEvent.ACTION_DOWN, 10, y);
        touch(wheel, MotionEvent.ACTION_UP, 10, y);
        AppRun.idle(500);
    }

    @Test
    public void switchToggleSystemButton() throws Exception {
        // no starting state, so the first tap already runs the actions
        View sw = MobUtils.findView("sw1", null);
        sw.performClick();
        AppRun.idle(500);
        assertEquals("1", AppRun.data("sw1"));
        assertEquals("sw 1", out());

        // the toggle starts from its "value" 1; its verticalAlignment without normalFont is ignored
        ToggleButton tg = (ToggleButton) MobUtils.findView("tg1", null);
        assertTrue(tg.isChecked());
        assertEquals("On", tg.getText().toString());
        assertEquals("1", AppRun.data("tg1"));
        tg.performClick();
        AppRun.idle(500);
        assertEquals("Off", tg.getText().toString());
        assertEquals("tg 0", out());

        // a SYSTEM part is built on its page and runs its clicked actions
        View sb = MobUtils.findView("sb1", null);
        assertNotNull(sb.getBackground());
        sb.performClick();
        AppRun.idle(500);
        assertEquals("added", out());
    }

    @Test
    public void sliderProgressIndicator() throws Exception {
        // the slider shows its currentValue 60 in 10..110
        SeekBar bar = ((ViewGroup) MobUtils.findView("sl1", null)).findViewById(65535);
        assertEquals(100, bar.getMax());
        assertEquals(50, bar.getProgress());
        assertEquals("60", AppRun.data("sl1"));
        bar.setProgress(bar.getMax());
        AppRun.idle(500);
        assertEquals("110", AppRun.data("sl1"));
        assertEquals("sl 110", out());

        // the progress bar shows its progress 0.3; setMainValue moves it
        ProgressBar pb = (ProgressBar) MobUtils.findView("pb1", null);
        assertEquals(30, pb.getProgress());
        assertEquals("30", AppRun.data("pb1"));
        run("setMainValue", "<key>name</key><string>pb1</string><key>value</key><string>0.8</string>");
        assertEquals(80, pb.getProgress());

        // indicators: one started without a Style, one stopped without StartIndicator
        assertTrue(((AnimationDrawable) MobUtils.findView("ind1", null).getBackground()).isRunning());
        assertFalse(((AnimationDrawable) MobUtils.findView("ind2", null).getBackground()).isRunning());
        // a started indicator that hides when stopped shows and animates
        View ind3 = MobUtils.findView("ind3", null);
        assertEquals(View.VISIBLE, ind3.getVisibility());
        assertTrue(((AnimationDrawable) ind3.getBackground()).isRunning());

        // the [when] in the switch's, slider's, progress bar's and search bar's text follows
        // the typed value on resetViewData
        ((MobEditText) MobUtils.findView("when", null)).enabledEditText.setText("1");
        run("resetViewData", "");
        assertTrue(((MobSwitchView) MobUtils.findView("sw1", null)).getSwitchState());
        assertEquals(1, bar.getProgress());
        assertEquals(1, pb.getProgress());
        assertEquals("1", ((EditText) ((ViewGroup) MobUtils.findView("sr2", null)).getChildAt(0)).getText().toString());
    }

    @Test
    public void searchBar() throws Exception {
        // typing reaches page data and textDidChanged; the clear icon clears the field
        EditText field = (EditText) ((ViewGroup) MobUtils.findView("sr1", null)).getChildAt(0);
        assertEquals("find", field.getHint().toString());
        // the field takes text, so the keyboard offers its search action
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, field.getInputType() & android.text.InputType.TYPE_MASK_CLASS);
        assertNull(field.getCompoundDrawables()[2]);
        // editing begins when the field takes focus, and typing runs textDidChanged alone
        field.requestFocus();
        AppRun.idle(500);
        assertEquals("begin", out());
        field.setText("abc");
        AppRun.idle(500);
        assertEquals("abc", AppRun.data("sr1"));
        assertEquals("sr abc", out());
        assertNotNull(field.getCompoundDrawables()[2]);
        float x = field.getWidth() - field.getPaddingRight() - 2;
        touch(field, MotionEvent.ACTION_DOWN, x, field.getHeight() / 2f);
        touch(field, MotionEvent.ACTION_UP, x, field.getHeight() / 2f);
        AppRun.idle(500);
        assertEquals("", field.getText().toString());
        assertEquals("", AppRun.data("sr1"));
        assertEquals("cancel", out());
        // a tap at the right edge of the empty field, where no clear icon shows, runs no cancel actions
        run("setMainValue", "<key>name</key><string>out</string><key>value</key><string>-</string>");
        touch(field, MotionEvent.ACTION_DOWN, x, field.getHeight() / 2f);
        touch(field, MotionEvent.ACTION_UP, x, field.getHeight() / 2f);
        AppRun.idle(500);
        assertEquals("-", out());
        // editing ends when another field takes the focus
        ((MobEditText) MobUtils.findView("when", null)).enabledEditText.requestFocus();
        AppRun.idle(500);
        assertEquals("end", out());

        // a border colour without an alpha entry draws no border, and the bar is built
        assertFalse(MobUtils.findView("sr3", null).getBackground() instanceof android.graphics.drawable.LayerDrawable);
    }

    @Test
    public void picker() throws Exception {
        // currentIndex 2 (counted from 1) shows Green; the page holds the fieldnames
        open("p2b");
        WheelView colour = (WheelView) wheels("pk1").getChildAt(0);
        WheelView size = (WheelView) wheels("pk1").getChildAt(1);
        assertEquals(1, colour.getCurrentItem());
        assertEquals("g, s", AppRun.data("pk1"));
        tapNextRow(colour);
        assertEquals(2, colour.getCurrentItem());
        assertEquals("b, s", AppRun.data("pk1"));
        assertEquals("pk b, s", out());
        // setMainValue takes the saved form: each column moves to its fieldname
        run("setMainValue", "<key>name</key><string>pk1</string><key>value</key><string>r, l</string>");
        assertEquals(0, colour.getCurrentItem());
        assertEquals(1, size.getCurrentItem());
        assertEquals("r, l", AppRun.data("pk1"));
    }

    @Test
    public void dateTimePickers() throws Exception {
        // a date and time typed on the first page, in the next or the previous year, is read
        // back by the next page's date-and-time picker, in its 12-hour form; its wheels keep the year
        Calendar day = Calendar.getInstance();
        if (day.get(Calendar.DAY_OF_YEAR) > 183)
            day.set(day.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        else
            day.set(day.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31);
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String when = ymd.format(day.getTime()) + " 03:40 PM";
        ((MobEditText) MobUtils.findView("when", null)).enabledEditText.setText(when);
        open("p2b");
        assertEquals(when, AppRun.data("dtp1"));
        tapNextRow(wheels("dtp1").getChildAt(2));
        assertEquals(ymd.format(day.getTime()) + " 03:41 PM", AppRun.data("dtp1"));
        tapNextRow(wheels("dtp1").getChildAt(0));
        day.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(ymd.format(day.getTime()) + " 03:41 PM", AppRun.data("dtp1"));
        // a time picker without timeFormat follows the device's 12-hour setting
        assertEquals("03:40 PM", AppRun.data("tp2"));

        // the date picker shows its currentDate; a tap on the next day saves it
        assertEquals("2024-02-10", AppRun.data("dp1"));
        ViewGroup date = wheels("dp1");
        for (int i = 0; i < date.getChildCount(); i++) {
            WheelView w = (WheelView) date.getChildAt(i);
            if (w.getViewAdapter().getItemsCount() == 31)
                tapNextRow(w);
        }
        assertEquals("2024-02-11", AppRun.data("dp1"));
        assertEquals("dp 2024-02-11", out());
        // a currentDate with a time after the day is built and shows that day
        date = wheels("dp2");
        int shown = -1;
        for (int i = 0; i < date.getChildCount(); i++) {
            WheelView w = (WheelView) date.getChildAt(i);
            if (w.getViewAdapter().getItemsCount() == 31)
                shown = w.getCurrentItem();
        }
        assertEquals(9, shown);

        // a saved "hh:mm AM" is read back by the time wheels; a tap on the next minute saves it
        assertEquals("03:40 PM", AppRun.data("tp1"));
        tapNextRow(wheels("tp1").getChildAt(1));
        assertEquals("03:41 PM", AppRun.data("tp1"));
        assertEquals("tp 03:41 PM", out());
    }

    @Test
    public void gadgets() throws Exception {
        // g1 (no gadgetCategory) shows its gadget page inline; g2 (category 2, hidden)
        // shows in a dialog on ShowGadget
        open("p2c");
        assertTrue(AppRun.texts(MobUtils.findView("g1", null)).contains("inside"));
        // the gadget's Style for its started indicator: the new drawable it shows is the one animating
        View gi1 = MobUtils.findView("g1", null).findViewById(MobUtils.createUIid("gi1"));
        assertTrue(((AnimationDrawable) gi1.getBackground()).isRunning());
        // its StopIndicator for an indicator started in its dictionary: the start does not follow later
        View gi2 = MobUtils.findView("g1", null).findViewById(MobUtils.createUIid("gi2"));
        assertFalse(((AnimationDrawable) gi2.getBackground()).isRunning());
        Dialog dialog = MobGadget.dialoggatget;
        assertFalse(dialog.isShowing());
        run("ShowGadget", "");
        assertTrue(dialog.isShowing());
        assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains("Close"));
        // its button's actions: one on the page, then HideGadget
        dialog.findViewById(MobUtils.createUIid("gbtn")).performClick();
        AppRun.idle(1500);
        assertEquals("closed", out());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void webView() throws Exception {
        // the bundled page is loaded as it is; the engine's start and finish run the actions
        open("p2c");
        WebView web = (WebView) MobUtils.findView("wv1", null);
        String url = "file:///android_asset/web.html";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(url, AppRun.data("wv1"));
        // the phone's window has the focus, as on a device
        ((ShadowViewRootImpl) Shadow.extract(web.getRootView().getParent())).callWindowFocusChanged(true);
        AppRun.idle(100);
        WebViewClient engine = shadowOf(web).getWebViewClient();
        engine.onPageStarted(web, url, null);
        AppRun.idle(500);
        engine.onPageFinished(web, url);
        AppRun.idle(500);
        assertEquals("start finish", out());

        // a new main value is handed to the web view to load; the app sends no request of its own
        // ahead of it, which would hold up the screen until the host answers
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger requests = new AtomicInteger();
        host.createContext("/", ex -> {
            requests.incrementAndGet();
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        host.start();
        String page = "http://127.0.0.1:" + host.getAddress().getPort() + "/page.html";
        run("setMainValue", "<key>name</key><string>wv1</string><key>value</key><string>" + page + "</string>");
        host.stop(0);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals(0, requests.get());
    }

    @Test
    public void chart() throws Exception {
        // rows the user stored are drawn by pigraph.html from the "Android" bridge
        run("LocalInsert", "<key>table</key><string>memo</string><key>record</key><dict>"
                + "<key>title</key><string>apple</string><key>note</key><string>3</string></dict>");
        run("LocalInsert", "<key>table</key><string>memo</string><key>record</key><dict>"
                + "<key>title</key><string>pear</string><key>note</key><string>5</string></dict>");
        open("p2c");
        WebView web = (WebView) ((ViewGroup) MobUtils.findView("ch1", null)).getChildAt(0);
        assertEquals("file:///android_asset/pigraph.html", shadowOf(web).getLastLoadedUrl());
        MobChartView.JavaScriptInterface android =
                (MobChartView.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");
        int last = android.getLength() - 1;
        assertEquals("apple", android.getNames(last - 1));
        assertEquals("pear", android.getNames(last));
        assertEquals(5, android.getValues(last));
        assertEquals("Fruit", android.getChartTitle());
        // a padding dictionary giving only the right side pads that side alone, doubled on this screen
        View chart = MobUtils.findView("ch1", null);
        assertEquals("0 0 14 0", chart.getPaddingLeft() + " " + chart.getPaddingTop() + " "
                + chart.getPaddingRight() + " " + chart.getPaddingBottom());
        String page = new String(main.getAssets().open("pigraph.html").readAllBytes(), "UTF-8");
        assertTrue(page.contains("Android.getLength()") && page.contains("Android.getValues("));
        assertFalse(page.contains("<script src"));
    }
}
