package com.beldevio.android.appexe;

import static com.beldevio.android.appexe.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;

import com.beldevio.android.appexe.UIParts.MobEditText;
import com.beldevio.android.appexe.UIParts.MobScrollView;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.pages.MobNavigationBar;
import com.beldevio.android.appexe.core.pages.MobSplitView;
import com.beldevio.android.appexe.core.pages.MobToolBar;
import com.beldevio.android.appexe.core.pages.PageLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Pages and navigation on the app definitions in src/test/apps/pages*. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PagesTest {

    /** pageTransition with transferData, then back, back to a named page and to the root. */
    @Test
    public void pageTransitionAndBack() throws Exception {
        AppExeMain main = AppRun.start("pages");
        ((MobEditText) MobUtils.findView("tf1", null)).enabledEditText.setText("Ann");
        navButtons(main).get(1).performClick();
        AppRun.idle(1500);
        assertEquals(Arrays.asList("Ann", "invalid_itemType", "Ann", "Top", "Ann"), texts(main));

        act("popViewController", "");
        assertEquals(Arrays.asList("Fill", "Hi", "One", "Ann"), texts(main));
        act("pageTransition", open("page_2"));
        act("pageTransition", open("page_3"));
        assertEquals("page_3", page());
        act("popToPage", "<key>pageName</key><string>page_1</string>");
        assertEquals("page_1", page());
        act("pageTransition", open("page_2"));
        act("pageTransition", open("page_3"));
        act("popToRootViewController", "");
        assertEquals(Arrays.asList("Fill", "Hi", "One", "Ann"), texts(main));
    }

    /** Pages in a tab app: selectTab, a transition to a tab's root page, pop to root; tab icons. */
    @Test
    @Config(shadows = {StartupTest.RealTabHost.class, StartupTest.RealTabSpec.class})
    public void selectTab() throws Exception {
        AppExeMain main = AppRun.start("pages-tabs");
        TabHost host = PageMgr.getPageMgr().getTabHost();
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) host.getTabWidget().getChildAt(i).findViewById(android.R.id.icon)).getDrawable());
        }
        act("selectTab", "<key>tab</key><integer>1</integer>");
        assertEquals(Arrays.asList("T1", "T2", "Tab2"), texts(main));
        act("pageTransition", open("page_t1"));
        assertEquals(Arrays.asList("T1", "T2", "Tab1"), texts(main));
        act("pageTransition", open("page_1"));
        act("popToRootViewController", "");
        assertEquals(Arrays.asList("T1", "T2", "Tab1"), texts(main));
        // past the last tab: the error branch runs
        act("selectTab", "<key>tab</key><string>2</string></dict><key>actions</key><dict><key>error</key><array>"
                + "<dict><key>method</key><string>setMainValue</string><key>params</key><dict>"
                + "<key>name</key><string>lt1</string><key>value</key><string>none</string></dict></dict></array>");
        assertEquals(Arrays.asList("T1", "T2", "none"), texts(main));
    }

    /** The navigation bar's title and prompt; its text and system buttons run their actions. */
    @Test
    public void navigationBar() throws Exception {
        AppExeMain main = AppRun.start("pages");
        assertEquals(Arrays.asList("Fill", "Hi", "One"), AppRun.texts(navBar(main)));
        navButtons(main).get(0).performClick();
        AppRun.idle(500);
        assertEquals("Ann", ((MobEditText) MobUtils.findView("tf1", null)).enabledEditText.getText().toString());

        navButtons(main).get(1).performClick();
        AppRun.idle(1500);
        // title and text button read [tf1] from the transferred data; an unknown system item
        assertEquals(Arrays.asList("Ann", "invalid_itemType", "Ann"), AppRun.texts(navBar(main)));
        navButtons(main).get(0).performClick();
        AppRun.idle(500);
        assertEquals("page_1", page());
        // a title that only starts with a number is shown as it is
        act("setMainValue", "<key>name</key><string>tf1</string><key>value</key><string>3 apples</string>");
        navButtons(main).get(1).performClick();
        AppRun.idle(1500);
        assertEquals(Arrays.asList("3 apples", "invalid_itemType", "3 apples"), AppRun.texts(navBar(main)));
    }

    /** Top and bottom toolbars hold their parts; the drawer opens from the left edge. */
    @Test
    public void toolbarsAndDrawer() throws Exception {
        AppExeMain main = AppRun.start("pages");
        act("pageTransition", open("page_2"));
        List<MobToolBar> bars = AppRun.views(main.getWindow().getDecorView(), MobToolBar.class);
        assertEquals(Arrays.asList("Top"), AppRun.texts(bars.get(0)));
        assertEquals(bottom(navBar(main)), top(bars.get(0)));
        // the bottom bar, as high as the top one, ends at the bottom of the screen
        assertEquals(bars.get(0).getHeight(), bars.get(1).getHeight());
        assertEquals(main.getWindow().getDecorView().getHeight(), bottom(bars.get(1)));

        PageLayout page = MobUtils.getCurrentPageLayout();
        assertEquals(View.INVISIBLE, page.mDrawerList.getVisibility());
        gesture(page.mDrawerlayout, new float[] {5, 600}, new float[] {600, 600});
        assertEquals(0, page.mDrawerList.getLeft());
        assertEquals(Arrays.asList("Menu"), AppRun.texts(page.mDrawerList));

        MobUtils.findView("sys1", null).performClick();
        AppRun.idle(1500);
        assertEquals("page_3", page());
    }

    /**
     * A split page shows its panes at their frames, and a page opened into a pane; a scroll
     * page scrolls both ways and zooms on a pinch.
     */
    @Test
    public void splitAndScrollPages() throws Exception {
        AppExeMain main = AppRun.start("pages");
        act("pageTransition", open("page_4"));
        PageLayout base = MobUtils.getCurrentPageLayout();
        int width = main.getWindow().getDecorView().getWidth();
        assertEquals(Arrays.asList("Pane5", "Pane6"), texts(main));
        assertEquals(0, left(MobUtils.findView("lbl5", null)));
        assertEquals(width / 2, left(MobUtils.findView("lbl6", null)));
        // transitView: a page opened from the left pane takes its place
        act("pageTransition", open("page_3") + "<key>transition</key><string>transitView</string>"
                + "<key>viewPage</key><string>page_5</string>");
        assertEquals(Arrays.asList("BA", "-", "Pane6"), texts(main));
        assertTrue(left(MobUtils.findView("lbl3", null)) < width / 2);
        // the split page holds the new pane and its data, also once another split page is built
        assertSame(MobSplitView.splitpages.get("left"), base.getSplitpages().get("left"));
        act("pageTransition", open("page_8"));
        assertTrue(base.getPageData().containsKey("lbl3"));
        act("popViewController", "");

        act("popViewController", "");
        act("pageTransition", open("page_7"));
        // parts are laid out in the order of their displayOrderOnScreen (A 1, B 0, C 2)
        assertEquals(Arrays.asList("B", "A", "C", "Far"), texts(main));
        MobScrollView scroll = (MobScrollView) main.findViewById(241);
        gesture(scroll, new float[] {300, 1000}, new float[] {300, 200});
        gesture(scroll, new float[] {600, 600}, new float[] {100, 600});
        assertTrue(((View) scroll.scroll.getParent()).getScrollX() > 0);
        assertTrue(scroll.scroll.getScrollY() > 0);

        gesture(scroll, new float[] {300, 600, 400, 600}, new float[] {100, 600, 600, 600});
        Transformation t = new Transformation();
        scroll.getLayout().getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        assertTrue(m[Matrix.MSCALE_X] > 1);
    }

    /**
     * Before- and after-view actions run, in that order; an action aimed at a page not on
     * screen waits and runs when that page shows.
     */
    @Test
    public void pageActions() throws Exception {
        AppExeMain main = AppRun.start("pages");
        act("setMainValue", "<key>name</key><string>lbl4</string><key>value</key><string>Q</string>"
                + "<key>targetPage</key><string>page_3</string>");
        assertEquals("page_1", page());
        act("pageTransition", open("page_3"));
        assertEquals(Arrays.asList("BA", "Q"), texts(main));
    }

    private static String page() {
        return PageMgr.getPageMgr().getCurrentNode().getReferenceID();
    }

    private static MobNavigationBar navBar(AppExeMain main) {
        return AppRun.views(main.getWindow().getDecorView(), MobNavigationBar.class).get(0);
    }

    private static List<Button> navButtons(AppExeMain main) {
        return AppRun.views(navBar(main), Button.class);
    }

    private static int left(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        return xy[0];
    }

    private static int top(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        return xy[1];
    }

    private static int bottom(View v) {
        return top(v) + v.getHeight();
    }

    private static String open(String page) {
        return "<key>file</key><dict><key>filename</key><string>" + page + "</string><key>fileext</key><string>plist</string>"
                + "<key>srcLocation</key><string>bundle</string></dict>";
    }

    /** Runs one action the way a tap runs its actions, then lets the page's delayed work run. */
    private static void act(String method, String params) throws Exception {
        String xml = "<plist><array><dict><key>method</key><string>" + method + "</string><key>params</key><dict>" + params
                + "</dict></dict></array></plist>";
        AppRun.run(xml);
        AppRun.idle(1500);
    }

    /**
     * A slow touch gesture on v (too slow to fling): fingers (x, y pairs) go down at from, move
     * in steps to to and lift.
     */
    private static void gesture(View v, float[] from, float[] to) {
        int n = from.length / 2;
        long t0 = SystemClock.uptimeMillis();
        float[] at = from.clone();
        v.dispatchTouchEvent(touch(t0, t0, MotionEvent.ACTION_DOWN, Arrays.copyOf(at, 2)));
        if (n > 1) {
            v.dispatchTouchEvent(touch(t0, t0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at));
        }
        for (int step = 1; step <= 10; step++) {
            for (int i = 0; i < at.length; i++) {
                at[i] = from[i] + (to[i] - from[i]) * step / 10;
            }
            v.dispatchTouchEvent(touch(t0, t0 + step * 1000, MotionEvent.ACTION_MOVE, at));
        }
        if (n > 1) {
            v.dispatchTouchEvent(touch(t0, t0 + 10000, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at));
        }
        v.dispatchTouchEvent(touch(t0, t0 + 10000, MotionEvent.ACTION_UP, Arrays.copyOf(at, 2)));
        AppRun.idle(1000);
    }

    private static MotionEvent touch(long down, long time, int action, float[] xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
