package com.beldevio.android.appexe;

import static com.beldevio.android.appexe.AppRun.dict;
import static com.beldevio.android.appexe.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.beldevio.android.appexe.UIParts.MobEditText;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.BugReportActivity;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.pages.MobNavigationBar;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Start-up: AppExeMain from its start, on the example or a test's app definition. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartupTest {

    /** The splash, then the example's first page; typing and the button open page_2. */
    @Test
    public void splashThenMainPage() {
        AppExeMain main = AppRun.launch();
        assertEquals(Arrays.asList("Demo", "Please Wait.."), texts(main));
        AppRun.awaitStart();
        assertEquals(Arrays.asList("Your name", "Next"), texts(main));

        AppRun.idle(1000); // the user types a second later (the button ignores taps in its first second)
        ((MobEditText) MobUtils.findView("tf1", null)).enabledEditText.setText("Ann");
        MobUtils.findView("btn1", null).performClick();
        AppRun.idle(500);
        assertEquals(Arrays.asList("Ann"), texts(main));
    }

    /**
     * The first page is a remote file: fetched at start from its url and shown. The store's answer
     * that this version is current leaves the start as it is: the page is not fetched again.
     */
    @Test
    public void remoteFirstPage() throws Exception {
        byte[] page = Files.readAllBytes(new File("src/main/assets/page_1.plist").toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger fetches = new AtomicInteger();
        server.createContext("/pages/remote_1.plist", x -> {
            fetches.incrementAndGet();
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        server.start();
        try {
            AppExeMain main = AppRun.start("start-remote", server.getAddress().getPort());
            assertEquals(Arrays.asList("Your name", "Next"), texts(main));
            int fetched = fetches.get();

            // the store check's result, as its task hands it over
            ReflectionHelpers.setField(main, "latestVersion", "1.0"); // the installed versionName
            Object check = ReflectionHelpers.callConstructor(Class.forName(AppExeMain.class.getName() + "$GetLatestVersion"),
                    ReflectionHelpers.ClassParameter.from(AppExeMain.class, main));
            ReflectionHelpers.callInstanceMethod(check, "onPostExecute",
                    ReflectionHelpers.ClassParameter.from(JSONObject.class, new JSONObject()));
            AppRun.idle(1000);
            assertEquals(fetched, fetches.get());
        } finally {
            server.stop(0);
        }
    }

    /** The framework's own TabHost, in place of Robolectric's stand-in that builds no tab bar. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** A TabBase app: tab bar, pages built when first shown, "More" past five tabs, pages opened from there. */
    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void tabApp() throws Exception {
        AppExeMain main = AppRun.start("start-tabs");
        TabHost host = PageMgr.getPageMgr().getTabHost();
        TabWidget bar = host.getTabWidget();
        assertEquals(Arrays.asList("One", "Two", "Three", "Four", "More", "Page One"),
                texts(main));
        assertEquals(View.GONE, bar.getChildTabViewAt(4).getVisibility());

        assertEquals(Arrays.asList(), AppRun.texts(PageMgr.getPageMgr().getPages().get("stab_3")));
        bar.getChildTabViewAt(2).performClick();
        AppRun.idle(100);
        assertEquals(Arrays.asList("Page Three"), AppRun.texts(host.getCurrentView()));

        bar.getChildTabViewAt(6).performClick();
        AppRun.idle(100);
        List<String> more = AppRun.texts(host.getCurrentView());
        assertTrue(more.toString(), more.containsAll(Arrays.asList("Five", "Six")));
        // the list's container leaves room for the "More" bar above it
        ViewGroup moreFrame = host.getCurrentView().findViewById(R.id.content_frame);
        assertEquals(moreFrame.getHeight() - 160, moreFrame.getChildAt(1).getLayoutParams().height); // bar: 40 dp x 2
        // a page opened from the More tab goes on its stack (the action succeeds) and pops back to the list
        AppRun.run(dict("method", "pageTransition", "params", dict("file", PAGE_1), "actions", dict("success",
                Arrays.asList(AppRun.action("setMainValue", "name", "label1", "value", "Pushed")))));
        AppRun.idle(1500);
        assertEquals(Arrays.asList("Pushed", "Next"), texts(main));
        run("popViewController");
        assertTrue(texts(main).containsAll(Arrays.asList("More", "Five", "Six")));
        ArrayList<View> six = new ArrayList<>();
        host.getCurrentView().findViewsWithText(six, "Six", View.FIND_VIEWS_WITH_TEXT);
        ((View) six.get(0).getParent().getParent()).performClick(); // its row
        AppRun.idle(100);
        assertEquals(Arrays.asList("Bar Six", "Page Six"), AppRun.texts(host.getCurrentView()));
        // its frame names no size: designed for 320 x 480, so the 44-high bar is 44 * 1280 / 480 high
        assertEquals(117, AppRun.views(host.getCurrentView(), MobNavigationBar.class).get(0).getHeight());
        run("pageTransition", "file", PAGE_1);
        assertEquals(Arrays.asList("Your name", "Next"), texts(main));
        run("popViewController");
        assertEquals(Arrays.asList("One", "Two", "Three", "Four", "More", "Bar Six", "Page Six"), texts(main));

        // the activity made again in the same process (as after a language change) builds its tabs again
        AppRun.start("start-tabs");
        host = PageMgr.getPageMgr().getTabHost();
        host.getTabWidget().getChildTabViewAt(2).performClick();
        AppRun.idle(100);
        assertEquals(Arrays.asList("Page Three"), AppRun.texts(host.getCurrentView()));
    }

    private static final Object PAGE_1 = dict("filename", "page_1", "fileext", "plist", "srcLocation", "bundle");

    private static void run(String method, Object... params) {
        AppRun.run(AppRun.action(method, params));
        AppRun.idle(1500);
    }

    /** A phone-only app on a tablet, and an app definition start-up cannot read. */
    @Test
    public void errorScreens() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        AppExeMain main = AppRun.start("start-phone");
        assertEquals(Arrays.asList("Phone", "This application cannot be run on tablets"),
                texts(main));

        main = AppRun.start("start-broken");
        assertEquals(Arrays.asList("Application has encountered an error, If this happens all the time."
                + "Please re-install this application or contact the developer."), texts(main));
    }

    /** With the device in Japanese the page's strings come from Demo_ja.plist. */
    @Test
    @Config(qualifiers = "ja")
    public void localizedStrings() throws Exception {
        AppExeMain main = AppRun.start("start-ja");
        assertEquals(Arrays.asList("お名前", "次へ"), texts(main));
    }

    /** The ADF's GPS actions that the first page sets off while starting run once, on the shown page. */
    @Test
    public void initializingActions() throws Exception {
        AppExeMain main = AppRun.start("start-phone");
        assertEquals(Arrays.asList("Phone (no GPS)"), texts(main));
    }

    /**
     * The permission request at start; an uncaught exception opens the crash report screen,
     * which shows its stack trace, and goes on to the handler that was there before.
     */
    @Test
    public void permissionsAndBugReport() {
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        AppExeMain main = AppRun.start();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE)));

        Exception boom = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        Thread.setDefaultUncaughtExceptionHandler(old);
        assertEquals(Arrays.asList(boom), handedOn);
        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BugReportActivity.class.getName(), crash.getComponent().getClassName());
        assertNotNull(main.getPackageManager().resolveActivity(crash, 0));
        BugReportActivity report = Robolectric.buildActivity(BugReportActivity.class, crash).setup().get();
        String shown = AppRun.texts(report.findViewById(android.R.id.content)).get(0);
        assertTrue(shown, shown.startsWith("1.0java.lang.IllegalStateException: boom\n\tat "));
    }
}
