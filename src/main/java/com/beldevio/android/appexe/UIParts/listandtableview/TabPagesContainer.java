/*
 * Assembles a page that shows a TabListView inside a scroll view, under a navigation bar, with the
 * tab bar turned on and the page type set to "View". The scroll view sits in a RelativeLayout
 * whose height is the device height minus a margin picked from the screen's pixel size. The order
 * matters: the bar's height is stored before the bar is added, and the page view is attached last.
 */
package com.beldevio.android.appexe.UIParts.listandtableview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.pages.MobNavigationBar;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.util.ArrayList;

public class TabPagesContainer extends PageLayout{


    public TabPagesContainer(Context context, ArrayList<String> pages,ArrayList<Drawable> tabIcons) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(new TabListView(context, pages, tabIcons));
        setTabBarVisibility(true);
        MobNavigationBar navbar = new MobNavigationBar(context);
        // as a page's own bar does, its height is recorded first so the page container leaves it room
        navigationBarHeight = navbar.getLayoutParams().height;
        addNavigationBar(navbar);
        setPageType("View");

        RelativeLayout pageview = new RelativeLayout(context);
        int deviceWidth = AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int deviceHeight = AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        // The first matching branch wins: 480×800 subtracts 160, 720×1280 falls through to the
        // third branch and subtracts 180, 1080×1920 subtracts 260, and 1440×2560 matches none and
        // uses the full height. The branches test the application's display metrics, but the
        // height they subtract from comes from DeviceScreenProperty.
        if(deviceWidth <= 480  && deviceHeight > 750)
        {
            pageview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight()-160));
        }
        else if(deviceWidth <= 540  && deviceHeight > 800)
        {
            pageview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight()-160));
        }
        else if(deviceWidth <= 790  && deviceHeight > 1100)
        {
            pageview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight()-180));
        }
        else if(deviceWidth <= 1080  && deviceHeight > 1700)
        {
            pageview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight()-260));
        }
        else
        {
            pageview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight()));
        }
        pageview.addView(scroll);
        addPageView(pageview);
    }
}
