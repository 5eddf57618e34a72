/*
 * Builds a split page out of several child pages. The constructor reads the "pages" array of the
 * root dictionary and, for each entry, creates a child PageLayout through PageMgr, stores it under
 * its "id" in splitpages and its definition in splitDef, registers it under its pagedef filename
 * and runs any delay actions queued for it. It then calls addPagesToSplitPage for each id, which
 * wraps the child in a ScrollView placed by the entry's "frame" and adds it to basePageLayout.
 * Because that method is static and reads the static fields, they must hold this split view's
 * state before it runs; the maps and layout are finally handed to the parent page.
 */
package com.beldevio.android.appexe.core.pages;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.Actions.ActionHandler;
import com.beldevio.android.appexe.UIParts.UIAttributes;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.InterPageActions;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.utils.MLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * MobSplitView displays the inner pages of a split page, each one inside
 * its own scroll view placed at the frame given in the page definition.
 */
public class MobSplitView {

	/**
	 * Overwritten by every constructor call, so addPagesToSplitPage always adds to the layout of
	 * the split view built last.
	 */
	public static RelativeLayout basePageLayout;

	static public HashMap<String, PageLayout> splitpages = new HashMap<String, PageLayout>();
	static public HashMap<String, NSDictionary> splitDef = new HashMap<String, NSDictionary>();
	/**
	 * Set in the second loop to each pane in turn, so it ends as the last pane visited; the first
	 * loop's local page shadows it.
	 */
	PageLayout page;

	public MobSplitView(NSDictionary mFileRootDictionary, RelativeLayout layout,
			PageLayout pageLayout) {

		basePageLayout = layout;

		try {

			// Each split view gets new maps, which its page keeps; the static fields point at
			// the maps of the split view built last (transitView changes them).
			splitpages = new HashMap<String, PageLayout>();
			splitDef = new HashMap<String, NSDictionary>();

			// A missing "pages" key or a non-array value throws here; the outer catch paints the
			// base white and the empty maps are still handed to the page.
			NSObject[] pageArray = ((NSArray) mFileRootDictionary
					.objectForKey("pages")).getArray();

			for (NSObject object : pageArray) {

				NSDictionary pagesDef = (NSDictionary) object;

				// With duplicate ids the later entry replaces the earlier in both maps, so only
				// one pane per id is shown, though every PageLayout is still created and
				// registered by filename.
				splitDef.put(MobUtils.getString(pagesDef, "id"), pagesDef);

				PageLayout page = new PageLayout(basePageLayout.getContext());
				page.setSplitPageChild(true);
				PageMgr.getPageMgr().createSingleLayoutSplitview(
						(NSDictionary) pagesDef.objectForKey("pagedef"), page,
						pageLayout.getPageName());
				NSDictionary mFileDict = (NSDictionary) pagesDef
						.objectForKey("pagedef");
				splitpages.put(MobUtils.getString(pagesDef, "id"), page);
				PageMgr.getPageMgr().getPages().put(
						MobUtils.getString(mFileDict, "filename"), page);
				// Each pass overwrites the parent's page data, so the parent ends with the data of
				// the last child created.
				pageLayout.setPageData(page.getPageData());
				NSArray tempArr = InterPageActions.getInstance()
						.getInterpageActions(page.getPageName());

				// These delay actions run before any pane is attached, since panes are only added
				// to basePageLayout in the loop below.
				if (tempArr != null && tempArr.count() > 0) {
					try {
						ActionHandler actionhandler = new ActionHandler(tempArr);
						actionhandler.executeAllDelayActions();
					} catch (Exception e) {
						MLog.printStackTrace(e);
					}
				}
			}

			// HashMap key order is unspecified, so where frames overlap, which pane is drawn on
			// top need not follow the plist order.
			Set<String> setFruits = splitDef.keySet();
			for (Iterator<String> iterator = setFruits.iterator(); iterator
					.hasNext();) {
				String fruits = (String) iterator.next();

				this.page = splitpages.get(fruits);

				addPagesToSplitPage(fruits, pageLayout);
			}

		} catch (Exception e) {
			// Panes added before the failure stay in the layout.
			MLog.printStackTrace(e);
			basePageLayout.setBackgroundColor(Color.WHITE);
		}
		// Runs on the failure path too, handing over whatever the maps hold.
		pageLayout.setSplitDef(splitDef);
		pageLayout.setSplitBasePageLayout(layout);
		pageLayout.setSplitpages(splitpages);
	}

	public RelativeLayout getLayout() {
		return basePageLayout;
	}

	/**
	 * The id must be a key of both splitpages and splitDef, or a NullPointerException follows. The
	 * entry's frame gets the parent's bar flags and orientation, then is converted against the
	 * parent frame into device pixels.
	 */
	static public void addPagesToSplitPage(String fruits, PageLayout pageLayout) {
		PageLayout page = splitpages.get(fruits);

		NSDictionary pageDef = (NSDictionary) splitDef.get(fruits).objectForKey(
				"frame");
		UIAttributes.Frame frame = new UIAttributes.Frame();
		frame.setFrame(pageDef);
		frame.mIsUsingNavBar = pageLayout.isNavBarVisible;
		frame.mIsUsingTabBar = pageLayout.isTabBarVisible;
		frame.mOrientation = pageLayout.getFrame().mOrientation;
		frame = DeviceScreenProperty.getDeviceScreenProperty()
				.convertFrameToSourceFrame(frame, pageLayout.getFrame());

		ScrollView sv = new ScrollView(AppExeMain.getSelf());

		sv.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

		// For example, a converted frame of x=0, y=100, width=540, height=800 gives a 540x800 pane
		// whose top edge is 100 pixels below the base layout's top.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(frame.width, frame.height);
		// The frame is already in device pixels.
		param.leftMargin = frame.x;
		param.topMargin = frame.y;

		// A pane put back after a transitView leaves the scroll view it was in.
		if (page.getParent() != null)
			((ViewGroup) page.getParent()).removeView(page);
		sv.addView(page);

		basePageLayout.addView(sv, param);
	}

	public HashMap<String, PageLayout> getSplitpages() {
		return splitpages;
	}

}
