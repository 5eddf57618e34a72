/*
 * Holds the layout and state shared by a page element: its frame, rotation, value, default value,
 * hidden flag, display order and view type. It also keeps facts about the parent page captured at
 * construction. The page-based constructor copies the nav bar, tab bar, orientation, resize flag
 * and page frame. setFrameV2 then uses these to turn the element's "frame" dictionary into an
 * on-screen frame. setVisibility applies hidden settings from a property dictionary to the view,
 * and setMainValue forwards to a listener that must be set first.
 */
package com.beldevio.android.appexe.UIParts;

import android.view.View;

import com.dd.plist.NSDictionary;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.pages.PageLayout;

public class BaseProperties {
	/**
	 * The frame starts as an empty Frame, so getFrame is non-null even before setFrameV2 or
	 * setFrame runs.
	 */
	private UIAttributes.Frame frame = new UIAttributes.Frame();
	private UIAttributes.RotateSettings rotate = new UIAttributes.RotateSettings();
	private String value;
	private boolean hidden = false;
	/**
	 * HIDDEN, INVISIBLE and GONE all hold 4, which is Android's View.INVISIBLE, so each one hides
	 * the view while keeping its layout space.
	 */
	public static final int HIDDEN = 4;
	public static final int INVISIBLE = 4;
	public static final int VISIBLE = 0;
	private String defaultValue;
	private String parentOrientation;

	private boolean parentHasNavBar;
	private boolean parentHasTabBar;
	private boolean pageResizeRequired;
	private UIAttributes.Frame parentPageFrame;
	private String viewType;
	/**
	 * Display order of this element, set by setOrder and read by getOrder.
	 */
	private int order;
	public static final int GONE = 4;

	public interface mainValueListener {
		public int setMainValue(PageLayout pg, Object object);
	}

	mainValueListener listener;

	public BaseProperties(PageLayout pg) {
		parentHasNavBar = pg.isNavBarVisible;
		parentHasTabBar = pg.isTabBarVisible;
		parentOrientation = pg.getPageOrientation();
		pageResizeRequired = pg.GetResizeRequired();
		parentPageFrame = pg.getFrame();
	}

	/**
	 * This constructor sets only the nav bar, tab bar and orientation. pageResizeRequired stays
	 * false and parentPageFrame stays null, so setFrameV2 takes the device-frame branch.
	 */
	public BaseProperties(boolean hasNavBar, boolean hasTabBar,
			boolean pageresizerequired, String pageOrientation) {
		this.parentHasNavBar = hasNavBar;
		this.parentHasTabBar = hasTabBar;
		this.parentOrientation = pageOrientation;
	}

	public void setListener(mainValueListener listener) {
		this.listener = listener;
	}

	/**
	 * setListener must have been called first. The listener field has no default, and its return
	 * value is passed back unchanged.
	 */
	public int setMainValue(PageLayout pg, Object object) {
		return listener.setMainValue(pg, object);
	}

	public void setOrder(NSDictionary dict) {
		if (dict.containsKey("displayOrderOnScreen")) {
			order = Property.getDisplayOrderOnScreen(dict);
		} else {
			// -1 marks "no explicit order", which getOrder replaces with the caller's counter.
			order = -1;
		}
	}

	public int getOrder(int orderCtr) {
		// For example, a stored order of 2 returns 2 whatever the counter is, while -1 with
		// orderCtr 5 returns 5.
		return order >= 0 ? order : orderCtr;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;

	}

	public String getViewType() {
		return viewType;

	}

	public void setVisibility(View view, NSDictionary dict) {
		// Hidden settings apply only when the builder type is non-zero. With builder type 0, the
		// view and the flag are left as they were.
		if (AppMgr.getAppMgr().getBuilderType() != 0) {
			// "hidden" wins over "visibility", and a true "visibility" value also means hidden.
			// Either key can only hide the view: a false value clears the flag but leaves the
			// view's visibility untouched.
			if (dict.containsKey("hidden")) {
				this.hidden = Property.getHidden(dict);
				if (this.hidden) {
					setVisibility(view, BaseProperties.HIDDEN);
				}
			} else if (dict.containsKey("visibility")) {
				this.hidden = Property.getBooleanValue(dict, "visibility");
				if (this.hidden) {
					setVisibility(view, BaseProperties.HIDDEN);
				}
			}
		}
	}

	private void setVisibility(View view, int value) {
		// With a null view, nothing changes, including the hidden flag.
		if (view != null) {
			view.setVisibility(value);
			if (value == BaseProperties.INVISIBLE
					|| value == BaseProperties.GONE) {
				this.hidden = true;
			} else {
				this.hidden = false;
			}
		}
	}

	public boolean getVisibility() {
		return this.hidden;
	}

	public void setFrameV2(NSDictionary dict) {
		// The "frame" entry must be a dictionary. The nav bar, tab bar and orientation are set on
		// the parsed frame before conversion, and the converted frame then replaces the field.
		NSDictionary div_frame = (NSDictionary) dict.objectForKey("frame");
		frame.setFrame(div_frame);
		frame.mIsUsingNavBar = parentHasNavBar;
		frame.mIsUsingTabBar = parentHasTabBar;
		frame.mOrientation = DeviceScreenProperty.getDeviceScreenProperty().getApplicationOrientation();
		if (pageResizeRequired) {
			frame = DeviceScreenProperty.getDeviceScreenProperty().convertFrameToSourceFrame(frame, parentPageFrame);
		} else {
			frame = DeviceScreenProperty.getDeviceScreenProperty().convertFrameToDeviceFrame(frame);
		}

	}

	public void setFrame(UIAttributes.Frame frame) {
		// A null argument is ignored, so the existing frame is kept.
		if (frame != null)
			this.frame = frame;

	}

	public UIAttributes.Frame getFrame() {
		return frame;
	}

	public void setDefaultValue(String defaultvalue) {

		this.defaultValue = defaultvalue;
	}

	public String getDefaultValue() {

		return this.defaultValue;

	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {

		return value;

	}

	public void setRotation(float angle, float x, float y) {
		this.rotate.setRotation(angle, x, y);
	}

	public UIAttributes.RotateSettings getRotation() {
		return rotate;
	}

}
