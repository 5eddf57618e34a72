/*
 * Builds one app page as an Android view and keeps that page's data. The constructor inflates a
 * drawer layout into this view and seeds the page data. The add… methods then stack an optional
 * navigation bar, top toolbar, page content and bottom toolbar in the drawer's content frame, each
 * one placed by view id, and take each bar's height off the content height. Page data is a plist
 * NSDictionary holding four reserved sub-dictionaries plus error code and message; the merge
 * methods fold them into top-level keys when a page is entered. A page with layout type 4 is a
 * split base page: its child PageLayouts are registered with PageMgr, and its page and updated
 * data are rebuilt from the children on every read.
 */
package com.beldevio.android.appexe.core.pages;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.google.common.collect.ObjectArrays;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.MobButton;
import com.beldevio.android.appexe.UIParts.MobCheckboxButton;
import com.beldevio.android.appexe.UIParts.MobComboBox;
import com.beldevio.android.appexe.UIParts.MobDateTimePicker;
import com.beldevio.android.appexe.UIParts.MobEditText;
import com.beldevio.android.appexe.UIParts.MobImageView;
import com.beldevio.android.appexe.UIParts.MobLabelView;
import com.beldevio.android.appexe.UIParts.MobProgressBar;
import com.beldevio.android.appexe.UIParts.MobRadioButton;
import com.beldevio.android.appexe.UIParts.MobSearchBar;
import com.beldevio.android.appexe.UIParts.MobSeekBar;
import com.beldevio.android.appexe.UIParts.MobSwitchView;
import com.beldevio.android.appexe.UIParts.MobWebView;
import com.beldevio.android.appexe.UIParts.UIAttributes;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.utils.Config;
import com.beldevio.android.appexe.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Sized to the full device screen in the constructor. Becomes the parent of the inflated drawer
 * layout.
 */
public class PageLayout extends LinearLayout {

	/**
	 * Database type codes accepted by setDatabaseType; DatabaseProperties repeats the same three
	 * values.
	 */
	public static final int LOCALDB = 0;
	public static final int REMOTEDB = 1;
	public static final int EXTERNALDB = 2;

	/**
	 * Fixed id of the content container, so RelativeLayout rules and refreshBGColor can find it;
	 * public so other code can look it up too.
	 */
	public static final int PAGEID = 703710;
	/**
	 * Private bar ids; addPageView and addToolBarTop test whether a bar is present by looking
	 * these up in baseLayout.
	 */
	private static final int NAVBARID = 2748;
	private static final int TOOLBARTOPID = 43981;
	private static final int TOOLBARBOTTOMID = 4095;

	/**
	 * Reserved keys under which pageData stores its four sub-dictionaries and its error code and
	 * message.
	 */
	public static final String DBPAGEDATA = "__System__Database__";
	public static final String UPDATEDDATA = "__Updated__Data__";
	public static final String DBTRANSPAGEDATA = "__Transferred__DBData__";
	public static final String TRANSPAGEDATA = "__Transferred__PageData__";
	public static final String __ERR_CODE__ = "__ERR_CODE__";
	public static final String __ERR_MSG__ = "__ERR_MSG__";

	public boolean isNavBarVisible;

	public boolean isToolBarTopHidden;

	public boolean isToolBarBottomHidden;

	public boolean isTabBarVisible;

	public int mTabBarColor;

	/**
	 * Applied to both the content container and this view by refreshBGColor.
	 */
	public int mBGColor;

	/**
	 * Compared with 4 by onRemove, resetViewData, getPageData and getUpdatedPageData; for that
	 * value setSplitpages must already have been called, because those methods iterate splitpages.
	 */
	private int mPageLayoutType;

	private String mPageType;

	private String mPagename;

	private String mParentpage;

	private String mPageTitle;

	private String mIconTitle;

	private String mPageID;

	private NSDictionary mIconImgDictionary;

	private NSDictionary mNavBarDictionary;

	private NSDictionary mToolBarTopDictionary;

	private NSDictionary mToolBarBottomDictionary;

	private UIAttributes.Frame pageSize;

	private NSArray mPageActions;

	/**
	 * UI part name mapped to a media type string; getVideoPlayers and getAudioPlayers filter it.
	 */
	private HashMap<String, String> mMediaUI = new HashMap<String, String>();

	private boolean isSplitPageChild = false;

	/**
	 * UI part name mapped to its bound variable name with square brackets removed;
	 * resetViewDataPage walks it to push values into views.
	 */
	private HashMap<String, String> variables = new HashMap<String, String>();

	/**
	 * Result of the inflate call in the constructor; returned by gadgetPageView.
	 */
	private View drawerView;

	/**
	 * Records the navigation bar height last subtracted by addNavigationBar.
	 */
	public int minus;

	/**
	 * Must be set before addNavigationBar, which subtracts it from the content height.
	 */
	public int navigationBarHeight;

	private String pageOrientation;

	public ArrayList<Object> sideBardict;

	/**
	 * Subtracted together with the bottom toolbar height in addToolBarBottom when the top toolbar
	 * params already have a positive height.
	 */
	private int newToolbarTopHeight = 0;

	private boolean resizeRequired;

	/**
	 * Record count kept through getNumRec/setNumRec; separate from the "__NUMREC__" key that
	 * resetViewData reads from the data dictionaries.
	 */
	private int __NUMREC__ = 0;

	/**
	 * Set by addDBPageData and cleared only by setDBPageDataNotUpdated, so callers can tell
	 * whether database values arrived since they last checked.
	 */
	private boolean isDBPageDataUpdated = false;

	public DrawerLayout mDrawerlayout;

	public RelativeLayout mDrawerList;

	/**
	 * The drawer layout's content frame; every bar and the content container are added to it.
	 */
	private RelativeLayout baseLayout;

	/**
	 * Content container; the page view is its first child, which getPageView returns.
	 */
	private RelativeLayout pageLayout;

	private RelativeLayout.LayoutParams pageLayout_params;

	private RelativeLayout navigationBar;

	private RelativeLayout.LayoutParams nav_params;

	private RelativeLayout toolbarTop;

	private RelativeLayout.LayoutParams toolTop_params;

	private RelativeLayout toolbarBottom;

	private RelativeLayout.LayoutParams toolBottom_params;

	/**
	 * Child page name mapped to its PageLayout for a split base page; the same names are used as
	 * keys in PageMgr's page map.
	 */
	private HashMap<String, PageLayout> splitpages;

	private HashMap<String, NSDictionary> splitDef;

	private RelativeLayout splitBasePageLayout;

	protected DatabaseProperties mDatabaseProperty;

	private boolean mIsDatabasePage;

	/**
	 * These fields start as the same objects stored under the reserved keys. The merge methods
	 * store new dictionaries under those keys without reassigning the fields, whereas
	 * addDBPageData and addUpdatedPageData first re-read the stored dictionary and then write to
	 * it.
	 */
	private NSDictionary pageData, dbPageData, updatedPageData, pageTransferredData;

	public NSDictionary dbTransferredData;

	/**
	 * Query settings for a database-backed page: field list, table, where clause, order, service
	 * name and database type. PageLayout exposes them through delegating getters and setters.
	 */
	class DatabaseProperties {

		public static final int LOCALDB = 0;
		public static final int REMOTEDB = 1;
		public static final int EXTERNALDB = 2;

		private String mFields;
		private String mTablename;
		private String mWhere;
		private String mOrder;
		private String mServiceName;
		private int mDatabaseType;

		/**
		 * Every string except mFields starts empty; mFields stays null until setFields is called.
		 * The type starts as LOCALDB.
		 */
		public DatabaseProperties() {
			this.mTablename = new String();
			this.mWhere = new String();
			this.mOrder = new String();
			this.mServiceName = new String();
			this.mDatabaseType = DatabaseProperties.LOCALDB;
		}

		protected String getFields() {
			return this.mFields;
		}

		protected void setFields(String fields) {
			this.mFields = fields;
		}

		protected String getTablename() {
			return this.mTablename;
		}

		protected void setTablename(String Tablename) {
			this.mTablename = Tablename;
		}

		protected String getWhere() {
			return this.mWhere;
		}

		protected void setWhere(String Where) {
			this.mWhere = Where;
		}

		protected String getOrder() {
			return this.mOrder;
		}

		protected void setOrder(String Order) {
			this.mOrder = Order;
		}

		protected String getServiceName() {
			return this.mServiceName;
		}

		protected void setServiceName(String ServiceName) {
			this.mServiceName = ServiceName;
		}

		protected int getDatabaseType() {
			return this.mDatabaseType;
		}

		protected void setDatabaseType(int DatabaseType) {
			this.mDatabaseType = DatabaseType;
		}
	}

	public PageLayout(Context context) {
		super(context);
		// Both this view and the drawer layout get the device width and height from
		// DeviceScreenProperty, not a parent measurement.
		this.setLayoutParams(new LinearLayout.LayoutParams(DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth(), DeviceScreenProperty
				.getDeviceScreenProperty().getDeviceHeight()));
		this.setBackgroundColor(Color.WHITE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the drawer layout to this view, and inflate then
		// returns that root. So drawerView is this view.
		drawerView = inflater.inflate(R.layout.drawer, this);
		// The content frame and drawer list are taken from the inflated layout, so R.layout.drawer
		// must define these ids with these view types, or the casts fail.
		baseLayout = (RelativeLayout) drawerView.findViewById(R.id.content_frame);

		mDrawerlayout = (DrawerLayout) drawerView.findViewById(R.id.drawer_layout);

		LinearLayout.LayoutParams mDrawerlayout_params = new LinearLayout.LayoutParams(DeviceScreenProperty.getDeviceScreenProperty()
				.getDeviceWidth(), DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight());
		mDrawerlayout.setLayoutParams(mDrawerlayout_params);

		mDrawerList = (RelativeLayout) drawerView.findViewById(R.id.drawer_list);
		pageSize = new UIAttributes.Frame();

		pageLayout = new RelativeLayout(context);
		pageLayout.setId(PAGEID);
		pageLayout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The content height starts at the full device height so that each add… bar method can
		// subtract its own bar height from it.
		pageLayout_params.height = DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight();

		navigationBar = new RelativeLayout(context);
		navigationBar.setId(NAVBARID);
		// The navigation bar wraps its content; its height comes from the navbar view passed to
		// addNavigationBar.
		nav_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		toolbarTop = new RelativeLayout(context);
		toolbarTop.setId(TOOLBARTOPID);
		toolTop_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		toolbarBottom = new RelativeLayout(context);
		toolbarBottom.setId(TOOLBARBOTTOMID);
		toolBottom_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The bottom toolbar sits below the content container, with bottom gravity, and its height
		// is set later in addToolBarBottom.
		toolBottom_params.addRule(RelativeLayout.BELOW, PAGEID);

		toolbarBottom.setGravity(Gravity.BOTTOM);

		this.mDatabaseProperty = new DatabaseProperties();
		// Pages start as database pages; setDataBasePage can turn this off.
		this.mIsDatabasePage = true;

		pageData = new NSDictionary();
		dbPageData = new NSDictionary();
		updatedPageData = new NSDictionary();
		pageTransferredData = new NSDictionary();
		dbTransferredData = new NSDictionary();

		// Seeds pageData with the same dictionary objects held in the fields, so writes through
		// either reach the same data until a merge replaces an entry.
		pageData.put(DBPAGEDATA, dbPageData);
		pageData.put(UPDATEDDATA, updatedPageData);
		pageData.put(DBTRANSPAGEDATA, dbTransferredData);
		pageData.put(TRANSPAGEDATA, pageTransferredData);
		// Error code and message default to the string "none".
		pageData.put(__ERR_CODE__, new NSString("none"));
		pageData.put(__ERR_MSG__, new NSString("none"));
		// Starts with an empty action array so setPageActions can append to it.
		reInitializePageActions();

	}

	public int getNumRec() {
		return __NUMREC__;
	}

	public void setNumRec(int numberofrecords) {
		this.__NUMREC__ = numberofrecords;
	}

	/**
	 * Afterwards pageData holds the two error keys and the four reserved sub-dictionaries, which
	 * are new and empty.
	 */
	public void wipePageData() {
		// The fields are reassigned along with the dictionary, so getDBPageData and
		// getUpdatedPageData return the new empty objects afterwards.
		pageData = new NSDictionary();
		pageData.put(__ERR_CODE__, new NSString("none"));
		pageData.put(__ERR_MSG__, new NSString("none"));
		dbPageData = new NSDictionary();
		updatedPageData = new NSDictionary();
		pageTransferredData = new NSDictionary();
		dbTransferredData = new NSDictionary();
		pageData.put(DBPAGEDATA, dbPageData);
		pageData.put(UPDATEDDATA, updatedPageData);
		pageData.put(DBTRANSPAGEDATA, dbTransferredData);
		pageData.put(TRANSPAGEDATA, pageTransferredData);
	}

	public void onRemove() {
		// layout type 4 is a split base page
		if (mPageLayoutType == 4) {
			// Removes each child page name from PageMgr's page map, undoing the registration done
			// by setSplitpages.
			Set<String> keys = splitpages.keySet();
			for (String key : keys) {
				PageMgr.getPageMgr().getPages().remove(key);
			}
		}
	}

	/**
	 * pageSize is the source frame against which toolbar heights are converted to device pixels in
	 * addToolBarTop and addToolBarBottom.
	 */
	public UIAttributes.Frame getFrame() {
		return pageSize;
	}

	public void SetFrame(UIAttributes.Frame frame) {
		pageSize = frame;
	}

	public void SetResizeRequired(boolean resize) {
		this.resizeRequired = resize;
	}

	public boolean GetResizeRequired() {
		return this.resizeRequired;
	}

	/**
	 * Places the content below the top toolbar if there is one, else below the navigation bar,
	 * else at the top. Bars must be added first for the lookups to find them. With both bars
	 * present the content goes below the toolbar, which addToolBarTop already placed below the
	 * navigation bar. The rules are added to the shared pageLayout_params object.
	 */
	public void addPageView(RelativeLayout pageView) {
		if (baseLayout.findViewById(NAVBARID) != null) {
			if (baseLayout.findViewById(TOOLBARTOPID) != null) {
				pageLayout_params.addRule(RelativeLayout.BELOW, TOOLBARTOPID);
			} else {
				pageLayout_params.addRule(RelativeLayout.BELOW, NAVBARID);
			}
		} else {
			if (baseLayout.findViewById(TOOLBARTOPID) != null) {
				pageLayout_params.addRule(RelativeLayout.BELOW, TOOLBARTOPID);
			} else {
				pageLayout_params.addRule(RelativeLayout.ALIGN_TOP);
			}
		}
		pageLayout.addView(pageView);
		pageLayout.setLayoutParams(pageLayout_params);
		this.baseLayout.addView(pageLayout);
	}

	/**
	 * Returns the first child of the content container, or null before addPageView or
	 * addSplitPageView has added one.
	 */
	public RelativeLayout getPageView() {
		return (pageLayout.getChildCount() > 0) ? (RelativeLayout) pageLayout.getChildAt(0) : null;
	}

	/**
	 * Returns drawerView, which is this view, but only once the content container has a child.
	 */
	public View gadgetPageView() {
		return (pageLayout.getChildCount() > 0) ? (View) this.drawerView : null;
	}

	/**
	 * Adds a full-size child page view with no positioning rules, and does not attach the
	 * container to baseLayout as addPageView does.
	 */
	public void addSplitPageView(RelativeLayout pageView) {
		pageLayout.addView(pageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public void addNavigationBar(MobNavigationBar navbar) {
		final int screenHeight = AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		// For example, a device height of 1920 with navigationBarHeight 168 leaves 1752 for the
		// content.
		pageLayout_params.height = pageLayout_params.height - navigationBarHeight;
		this.minus = navigationBarHeight;
		navigationBar.addView(navbar);
		navigationBar.setLayoutParams(nav_params);
		pageLayout.setLayoutParams(this.pageLayout_params);
		this.baseLayout.addView(navigationBar);
	}

	public void addToolBarTop(RelativeLayout toolbar) {
		// Needs setToolBarTopInfo first; the bar height is read from the dictionary's "frame"
		// entry and scaled from pageSize to device pixels.
		NSDictionary toolbarFrame = (NSDictionary) mToolBarTopDictionary.objectForKey("frame");
		UIAttributes.Frame frame = new UIAttributes.Frame();
		frame.setFrame(toolbarFrame);
		int newToolbarheight = DeviceScreenProperty.getDeviceScreenProperty().convertHeighttoDeviceHeightFromSourceFrame(frame.height, pageSize);
		pageLayout_params.height = pageLayout_params.height - newToolbarheight;
		pageLayout.setLayoutParams(this.pageLayout_params);

		// This positive height is what addToolBarBottom later tests to see whether a top toolbar
		// exists.
		toolTop_params.height = newToolbarheight;
		// The top toolbar goes under the navigation bar only if that bar was already added to
		// baseLayout.
		if (baseLayout.findViewById(NAVBARID) != null) {
			toolTop_params.addRule(RelativeLayout.BELOW, NAVBARID);
		} else {
			toolTop_params.addRule(RelativeLayout.ALIGN_TOP);
		}
		toolbarTop.setLayoutParams(toolTop_params);
		toolbarTop.addView(toolbar);
		this.baseLayout.addView(toolbarTop);
	}

	public void addToolBarBottom(RelativeLayout toolbar) {
		// Needs setToolBarBottomInfo first; the height is read from its "frame" entry and
		// converted the same way as the top toolbar.
		NSDictionary toolbarFrame = (NSDictionary) mToolBarBottomDictionary.objectForKey("frame");
		UIAttributes.Frame frame = new UIAttributes.Frame();
		frame.setFrame(toolbarFrame);
		int newBotomToolbarheight = DeviceScreenProperty.getDeviceScreenProperty().convertHeighttoDeviceHeightFromSourceFrame(frame.height,
				pageSize);
		// With no top toolbar, only the bottom height is taken off; for example 1752 minus a
		// converted height of 120 leaves 1632.
		if (toolTop_params.height > 0) {
			pageLayout_params.height = pageLayout_params.height - newToolbarTopHeight - newBotomToolbarheight;
		} else {
			pageLayout_params.height = pageLayout_params.height - newBotomToolbarheight;
		}
		pageLayout.setLayoutParams(this.pageLayout_params);
		final int screenWidth = DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth();

		// Position comes from the constructor's BELOW PAGEID rule and bottom gravity; only the
		// height is set here.
		toolBottom_params.height = newBotomToolbarheight;
		toolbarBottom.setLayoutParams(toolBottom_params);
		toolbarBottom.addView(toolbar);
		this.baseLayout.addView(toolbarBottom);
	}

	public void setDataBasePage(boolean isDataBasePage) {
		this.mIsDatabasePage = isDataBasePage;
	}

	/**
	 * Replaces the properties with fresh defaults, dropping any table, where, order or service
	 * already set, and marks the page as database-backed.
	 */
	public void setDatabaseProperty() {
		this.mDatabaseProperty = new DatabaseProperties();
		this.mIsDatabasePage = true;
	}

	public DatabaseProperties getDatabaseProperty() {
		return this.mDatabaseProperty;
	}

	/**
	 * Every bracket is removed, so "[price]" becomes "price" and "[a][b]" becomes "ab"; a second
	 * call for the same UI part replaces its variable.
	 */
	public void addVariables(String upartname, String variablename) {
		variablename = variablename.replace("[", "");
		variablename = variablename.replace("]", "");
		variables.put(upartname, variablename);
	}

	/**
	 * Table-like children, whose page type contains "Table" (case-sensitive), are reloaded through
	 * PageMgr. The other children are refreshed by name using this page's variables map.
	 */
	private void resetSplitViewPages() {
		Set<String> pages = this.splitpages.keySet();
		for (String page : pages) {
			PageLayout viewPageLayout = this.splitpages.get(page);
			if (viewPageLayout.getPageType().contains("Table")) {
				PageMgr.getPageMgr().refreshDatabasePages(viewPageLayout);
			} else {
				resetViewDataPage(page);
			}
		}
	}

	/**
	 * For each bound UI part, looks up the view in the named page. Values are always read from
	 * MobUtils.getCurrentPageLayout(), not from this instance. When the view is found, the value
	 * goes to it through updateVariable; otherwise the value is treated as a radio button title.
	 */
	private void resetViewDataPage(String page) {
		String[] uiList = variables.keySet().toArray(new String[variables.size()]);
		String data;
		View view;
		for (String ui : uiList) {
			view = MobUtils.getPageLayoutFromPageName(page).findViewById(MobUtils.createUIid(ui));
			if (view != null) {
				// For a system variable, the UI name is tried as a key in the database, updated
				// and page data; then the variable name is tried in the database data if the
				// result is still null or empty.
				if (Variable.isSystemVariable(variables.get(ui))) {
					data = MobUtils.getString(MobUtils.getCurrentPageLayout().getDBPageData(), ui);
					if (data == null)
						data = MobUtils.getString(MobUtils.getCurrentPageLayout().getUpdatedPageData(), ui);
					if (data == null)
						data = MobUtils.getString(MobUtils.getCurrentPageLayout().getPageData(), ui);
					if (data == null)
						data = MobUtils.getString(MobUtils.getCurrentPageLayout().getPageData(), ui);
					if (data == null || data.equalsIgnoreCase(""))
						data = MobUtils.getString(MobUtils.getCurrentPageLayout().getDBPageData(), variables.get(ui));
					if (data == null)
						continue;
				} else {
					// For an ordinary variable, the variable name is tried in the database,
					// updated and page data, and the UI name in page data last; if all miss, the
					// UI part is skipped.
					data = MobUtils.getString(MobUtils.getCurrentPageLayout().getDBPageData(), variables.get(ui));
					if (data == null)
						data = MobUtils.getString(MobUtils.getCurrentPageLayout().getUpdatedPageData(), variables.get(ui));
					if (data == null)
						data = MobUtils.getString(MobUtils.getCurrentPageLayout().getPageData(), variables.get(ui));
					if (data == null)
						data = MobUtils.getString(MobUtils.getCurrentPageLayout().getPageData(), ui);
					if (data == null)
						continue;
				}
				updateVariable(view, data);
			} else {

				// With no matching view, a system variable's value comes from
				// Variable.getDataFromSystemVariable instead of the page dictionaries.
				if (Variable.isSystemVariable(variables.get(ui))) {
					data = Variable.getDataFromSystemVariable(variables.get(ui), null);
				} else {
					data = MobUtils.getString(MobUtils.getCurrentPageLayout().getDBPageData(), variables.get(ui));
					if (data == null)
						data = MobUtils.getString(MobUtils.getCurrentPageLayout().getUpdatedPageData(), variables.get(ui));
					if (data == null)
						data = MobUtils.getString(MobUtils.getCurrentPageLayout().getPageData(), variables.get(ui));
					if (data == null)
						data = MobUtils.getString(MobUtils.getCurrentPageLayout().getPageData(), ui);
					if (data == null)
						continue;
				}

				ArrayList<MobRadioButton> radioList = null;
				// Picks the radio list registered in PageMgr.nPageRadio1 under the current page's
				// name, compared ignoring case; if no name matches, radioList ends as an empty
				// list.
				if (PageMgr.nPageRadio1 != null) {

					Set<String> keys = PageMgr.nPageRadio1.keySet();
					for (String entry : keys) {
						radioList = new ArrayList<MobRadioButton>();
						if (entry.equalsIgnoreCase(MobUtils.getCurrentPageLayout().getPageName())) {
							radioList.addAll(PageMgr.nPageRadio1.get(entry));
							break;
						}
					}
				}
				try {
					String grpName = "";
					// Finds the group of the first radio whose title equals the value exactly, for
					// example data "Yes" with a radio titled "Yes" in group "g1".
					int i = 0;
					for (i = 0; i < radioList.size(); i++) {
						if (radioList.get(i).title.equals(data)) {
							grpName = radioList.get(i).getGroupName();
							break;
						}
					}
					// In that group, the radio with the matching title is set "on" and every other
					// one "off". If no title matched, grpName stays "", so only radios with an
					// empty group name are touched, all set "off".
					for (i = 0; i < radioList.size(); i++) {
						if (radioList.get(i).getGroupName().equalsIgnoreCase(grpName)) {
							if (!radioList.get(i).title.equals(data)) {
								radioList.get(i).setCheckState("off", false);
							} else {
								radioList.get(i).setCheckState("on", false);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Refreshes split children first, then any record-count displays, then the bound views of
	 * targetPg.
	 */
	public int resetViewData(String targetPg) {
		boolean retval = true;
		String num_count;
		// layout type 4 is a split base page
		if (mPageLayoutType == 4) {
			resetSplitViewPages();
		}

		try {
			// pageData is searched before dbPageData. Any entry whose value reads "__NUMREC__"
			// (ignoring case) names a UI part that shows the count. For example,
			// {"__NUMREC__":"12","lblCount":"__NUMREC__"} puts "12" into lblCount's text.
			if (this.pageData.containsKey("__NUMREC__")) {
				num_count = MobUtils.getString(this.pageData, "__NUMREC__");
				for (String numrec_UI : this.pageData.allKeys()) {
					if (this.pageData.objectForKey(numrec_UI) != null) {
						if (this.pageData.objectForKey(numrec_UI).toString().equalsIgnoreCase("__NUMREC__")) {
							// The view is searched in this page's tree; only MobEditText and
							// MobLabelView, matched by simple class name, receive the count.
							final View view = this.findViewById(MobUtils.createUIid(numrec_UI));
							if (view.getClass().getSimpleName().equalsIgnoreCase("MobEditText")) {
								((MobEditText) view).enabledEditText.setText(num_count);
							}
							if (view.getClass().getSimpleName().equalsIgnoreCase("MobLabelView")) {
								((MobLabelView) view).mLabel.setText(num_count);
							}
						}
					}
				}
			} else if (this.dbPageData.containsKey("__NUMREC__")) {
				num_count = MobUtils.getString(this.dbPageData, "__NUMREC__");
				for (String numrec_UI : this.dbPageData.allKeys()) {
					if (this.dbPageData.objectForKey(numrec_UI) != null) {
						if (this.dbPageData.objectForKey(numrec_UI).toString().equalsIgnoreCase("__NUMREC__")) {
							final View view = this.findViewById(MobUtils.createUIid(numrec_UI));
							if (view.getClass().getSimpleName().equalsIgnoreCase("MobEditText")) {
								((MobEditText) view).enabledEditText.setText(num_count);
							}
							if (view.getClass().getSimpleName().equalsIgnoreCase("MobLabelView")) {
								((MobLabelView) view).mLabel.setText(num_count);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetViewDataPage(targetPg);

		return retval ? 1 : -1;
	}

	public void refreshBGColor() {
		// The content container is looked up by PAGEID inside this page, so both it and the root
		// take the new color.
		RelativeLayout layout = (RelativeLayout) this.findViewById(PAGEID);
		if (layout != null) {

			layout.setBackgroundColor(this.mBGColor);
		}
		this.setBackgroundColor(this.mBGColor);
		this.invalidate();
	}

	public NSDictionary getPageData() {
		// a split base page collects the page data of its child pages
		if (this.mPageLayoutType == 4) {
			// Rebuilt on every call, so the result holds only what the children hold, and anything
			// written straight into this page's pageData is lost. When children share a key, the
			// child visited last in HashMap order wins.
			this.pageData = new NSDictionary();
			try {
				Set<String> pages = this.splitpages.keySet();
				for (String page : pages) {
					PageLayout viewPageLayout = this.splitpages.get(page);
					NSDictionary data = viewPageLayout.getPageData();
					if (data != null && data.count() > 0) {
						String[] keys = data.allKeys();
						for (String key : keys)
							this.pageData.put(key, data.objectForKey(key));
					}
				}
			} catch (Exception e) {
			}
		}
		return this.pageData;
	}

	public NSDictionary getDBPageData() {

		// Returns the field, which can differ from the dictionary stored under DBPAGEDATA after a
		// merge has replaced that entry.
		return this.dbPageData;
	}

	public NSDictionary getUpdatedPageData() {
		// a split base page collects the updated data of its child pages
		if (this.mPageLayoutType == 4) {
			// Built the same way as getPageData for split pages, but without a catch, so an
			// exception from a child reaches the caller.
			this.updatedPageData = new NSDictionary();
			Set<String> pages = this.splitpages.keySet();
			for (String page : pages) {
				PageLayout viewPageLayout = this.splitpages.get(page);
				NSDictionary data = viewPageLayout.getUpdatedPageData();
				if (data != null && data.count() > 0) {
					String[] keys = data.allKeys();
					for (String key : keys)
						this.updatedPageData.put(key, data.objectForKey(key));
				}
			}

		}
		return this.updatedPageData;
	}

	public void addPageData(String key, NSObject data) {
		// A null key or value is only logged; the put still runs. Either branch stores the value,
		// replacing any existing entry.
		if (key == null) {
			MLog.d("pagelog", "key is null");
		}
		if (data == null) {
			MLog.d("pagelog", "data is null");
		}
		if (!this.pageData.containsKey(key))
			this.pageData.put(key, data);
		else {
			this.pageData.put(key, data);
		}
	}

	public void removePageData(String key) {
		if (key == null) {
			MLog.d("pagelog", "key is null");
		}
		this.pageData.remove(key);
	}

	public void addDBPageData(String key, NSObject data) {
		// Null keys or values are dropped silently. The stored DBPAGEDATA dictionary is re-read
		// first, so the write lands in whatever dictionary a merge left there, and the field is
		// pointed at it.
		if (key == null || data == null)
			return;

		this.dbPageData = (NSDictionary) this.pageData.objectForKey(DBPAGEDATA);
		this.dbPageData.put(key, data);
		this.pageData.put(DBPAGEDATA, this.dbPageData);
		this.isDBPageDataUpdated = true;

	}

	public boolean isDBPageDataUpdated() {
		return this.isDBPageDataUpdated;
	}

	public void setDBPageDataNotUpdated() {
		this.isDBPageDataUpdated = false;
	}

	public void mergeDBandUpdatedDatatoPageData(boolean overwrite, NSDictionary prev_pagedata) {
		// Order matters. First updated values are copied to top-level keys, taken from the
		// previous page's data if given, else from this page's. Next, the database data
		// transferred last time is folded in. Last, the current database rows move into the
		// transfer slot, so a merge on the next page entry picks them up.
		if (prev_pagedata != null)
			mergePreviousUpdatedDatatoCurrentPageData(prev_pagedata);
		else
			mergeUpdatedDatatoPageData();
		mergeUpdatedDBDatatoPageData(overwrite);
		mergeDBDatatoPageData();
	}

	private void mergePreviousUpdatedDatatoCurrentPageData(NSDictionary prev_pagedata) {
		// Copies a previous page's updated values only for keys whose current value is not a
		// dictionary and that match a view id in this page view. Unlike
		// mergeUpdatedDatatoPageData, it leaves UPDATEDDATA in place.
		NSDictionary updateddata = (NSDictionary) prev_pagedata.objectForKey(UPDATEDDATA);
		String[] keys = updateddata.allKeys();
		try {
			for (String key : keys) {
				if (!this.pageData.objectForKey(key).getClass().equals(NSDictionary.class)
						&& this.getPageView().findViewById(MobUtils.createUIid(key)) != null) {
					this.pageData.put(key, updateddata.objectForKey(key));
				}
			}
		} catch (Exception e) {
		}
	}

	private void mergeUpdatedDatatoPageData() {
		NSDictionary updateddata = (NSDictionary) this.pageData.objectForKey(UPDATEDDATA);
		String[] keys = updateddata.allKeys();
		try {
			for (String key : keys) {
				// Skipping dictionary values keeps the reserved sub-dictionaries from being
				// overwritten by same-named updated keys.
				if (!this.pageData.objectForKey(key).getClass().equals(NSDictionary.class)) {
					this.pageData.put(key, updateddata.objectForKey(key));
				}
			}
		} catch (Exception e) {
		}
		// Empties the updated slot after folding, so the same edits are not applied twice.
		this.pageData.remove(UPDATEDDATA);
		this.pageData.put(UPDATEDDATA, new NSDictionary());
	}

	private void mergeUpdatedDBDatatoPageData(boolean overwrite) {
		NSDictionary updateddata = (NSDictionary) this.pageData.objectForKey(DBTRANSPAGEDATA);
		String[] keys = updateddata.allKeys();
		for (String key : keys) {
			// Only non-dictionary entries are used. A new key is always added, and an existing one
			// is replaced only when overwrite is true. For example, top-level name "B" with
			// transferred name "A" keeps "B" unless overwrite is set.
			if (!updateddata.objectForKey(key).getClass().equals(NSDictionary.class)) {
				if (!this.pageData.containsKey(key)) {
					this.pageData.put(key, updateddata.objectForKey(key));
				} else {
					if (overwrite) {
						this.pageData.put(key, updateddata.objectForKey(key));
					}
				}
			}
		}
		this.pageData.remove(DBTRANSPAGEDATA);
		this.pageData.put(DBTRANSPAGEDATA, new NSDictionary());
	}

	/**
	 * Moves all database entries into a new DBTRANSPAGEDATA dictionary, replacing the old one, and
	 * leaves an empty DBPAGEDATA. For example, {name:"A"} in the database slot becomes the
	 * transfer data.
	 */
	private void mergeDBDatatoPageData() {
		NSDictionary dbpagedata = (NSDictionary) this.pageData.objectForKey(DBPAGEDATA);

		NSDictionary dbtransdata = new NSDictionary();
		String[] keys = dbpagedata.allKeys();
		for (String key : keys) {
			dbtransdata.put(key, dbpagedata.objectForKey(key));
		}
		this.pageData.remove(DBPAGEDATA);
		this.pageData.put(DBPAGEDATA, new NSDictionary());
		this.pageData.put(DBTRANSPAGEDATA, dbtransdata);
	}

	public void setPageDataFromPreviousPage(NSDictionary data) {
		if (data != null && data.count() > 0) {
			String[] keys = data.allKeys();
			for (String key : keys) {
				// Every key except UPDATEDDATA (ignoring case) is copied, so the previous page's
				// database and transferred sub-dictionaries replace this page's.
				if (!key.equalsIgnoreCase(UPDATEDDATA)) {
					this.pageData.put(key, data.objectForKey(key));
				}
			}
		}
	}

	public void setPageData(NSDictionary data) {
		// Copies every key, reserved ones included, replacing existing values; null or empty input
		// changes nothing.
		if (data != null && data.count() > 0) {
			String[] keys = data.allKeys();
			for (String key : keys) {
				this.pageData.put(key, data.objectForKey(key));
			}
		}
	}

	public void addUpdatedPageData(String key, NSObject data) {
		if (key == null) {
			MLog.d("pagelog", "key is null");
		}
		if (data == null) {
			MLog.d("pagelog", "data is null");
		}
		try {

			// Writes into the dictionary currently stored under UPDATEDDATA and repoints the field
			// to it; any exception from the put is swallowed.
			if (this.updatedPageData != null) {
				this.updatedPageData = (NSDictionary) this.pageData.objectForKey(UPDATEDDATA);
				this.updatedPageData.put(key, data);
				this.pageData.put(UPDATEDDATA, this.updatedPageData);
			}
		} catch (Exception e) {
		}
	}

	public void removeUpdatedDataFromKey(String key) {
		if (key == null) {
			MLog.d("pagelog", "key is null");
		}

		try {
			// Removes the key from the stored updated dictionary, keeping the field and the stored
			// entry as one object.
			if (this.updatedPageData != null) {
				this.updatedPageData = (NSDictionary) this.pageData.objectForKey(UPDATEDDATA);
				this.updatedPageData.remove(key);
				this.pageData.put(UPDATEDDATA, this.updatedPageData);
			}
		} catch (Exception e) {
		}
	}

	public void printPageData(String logtag) {
		// Runs only when Config.LOGGING is set. Logs the size and three reserved sub-dictionaries
		// as XML, then every other top-level key except DBPAGEDATA and UPDATEDDATA, with values
		// read from a clone.
		if (Config.LOGGING) {
			NSDictionary Lpagedata = this.pageData.clone();
			if (this.pageData == null) {
				MLog.d(logtag, " page Data ---- null");
			} else {
				MLog.d(logtag, " page Data ---- size " + this.pageData.count());
			}
			try {
				MLog.w(logtag, "Updated page Data ---- " + ((NSDictionary) this.pageData.objectForKey(UPDATEDDATA)).toXMLPropertyList());
				MLog.i(logtag, "Database page Data ---- " + ((NSDictionary) this.pageData.objectForKey(DBPAGEDATA)).toXMLPropertyList());
				MLog.e(logtag, "DBTRANSFER page Data ---- " + ((NSDictionary) this.pageData.objectForKey(DBTRANSPAGEDATA)).toXMLPropertyList());
				String[] keys = this.pageData.allKeys();
				MLog.d(logtag, "PageData start ---- ");
				for (String key : keys) {
					if (!key.equalsIgnoreCase(DBPAGEDATA) && !key.equalsIgnoreCase(UPDATEDDATA)) {
						MLog.d(logtag, key + " == " + MobUtils.getString(Lpagedata, key));
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public String getPageOrientation() {
		return pageOrientation;
	}

	public void setPageOrientation(String pageOrientation) {
		this.pageOrientation = pageOrientation;
	}

	public String getPageName() {
		return mPagename;
	}

	public void setPageName(String parentpagename) {
		this.mPagename = parentpagename;
	}

	public String getParentPageName() {
		return mParentpage;
	}

	public void setParentPageName(String parentpagename) {
		this.mParentpage = parentpagename;
	}

	public void setPageType(String type) {
		this.mPageType = type;
	}

	public String getPageType() {
		return this.mPageType;
	}

	public void setPageTitle(String title) {
		this.mPageTitle = title;
	}

	public String getPageTitle() {
		return this.mPageTitle;
	}

	public void setIconTitle(String iconTitle) {
		this.mIconTitle = iconTitle;
	}

	public String getIconTitle() {
		return this.mIconTitle;
	}

	public void setPageID(String pageid) {
		this.mPageID = pageid;
	}

	public String getPageID() {
		return this.mPageID;
	}

	public void setIconImgDict(NSDictionary iconDict) {
		this.mIconImgDictionary = iconDict;
	}

	public NSDictionary getIconImgDict() {
		return this.mIconImgDictionary;
	}

	public void setNavBarInfo(NSDictionary navbardict) {
		this.mNavBarDictionary = navbardict;
	}

	public NSDictionary getNavBarInfo() {
		return this.mNavBarDictionary;
	}

	public void setToolBarTopInfo(NSDictionary toolBarTopdict) {
		this.mToolBarTopDictionary = toolBarTopdict;
	}

	public NSDictionary getToolBarTopInfo() {
		return this.mToolBarTopDictionary;
	}

	public void setToolBarBottomInfo(NSDictionary toolBarBottomdict) {
		this.mToolBarBottomDictionary = toolBarBottomdict;
	}

	public NSDictionary getToolBarBottomInfo() {
		return this.mToolBarBottomDictionary;
	}

	public void setTabBarVisibility(boolean setting) {
		isTabBarVisible = setting;
	}

	public boolean getTabBarVisibility() {
		return isTabBarVisible;
	}

	public boolean getNavBarVisibility() {
		return isNavBarVisible;
	}

	public void setNavBarVisibility(boolean setting) {
		isNavBarVisible = setting;
	}

	public int getTabBarColor() {
		return this.mTabBarColor;
	}

	public void setTabBarColor(int tabColor) {
		this.mTabBarColor = tabColor;
	}

	public void setPageActions(NSArray actions) {
		// A null array is reset to empty first. Guava's concat(array, element) then appends the
		// given NSArray as a single element, so an array of 2 entries plus a 3-action array ends
		// with 3 entries, the last being that nested array.
		if (mPageActions == null) {
			reInitializePageActions();
		}
		mPageActions = new NSArray(ObjectArrays.concat(mPageActions.getArray(), actions));
	}

	public NSArray getPageActions() {
		return this.mPageActions;
	}

	public void reInitializePageActions() {
		mPageActions = new NSArray();
	}

	public void AddMedia(String UIName, String type) {
		mMediaUI.put(UIName, type);
	}

	public int getMediaCount() {
		return this.mMediaUI.size();
	}

	/**
	 * Returns the entries whose type equals "video" ignoring case, with the value normalised to
	 * "video"; getAudioPlayers does the same for "audio".
	 */
	public HashMap<String, String> getVideoPlayers() {
		Set<String> videoPlayers = this.mMediaUI.keySet();
		HashMap<String, String> retval = new HashMap<String, String>();
		if (this.mMediaUI.size() > 0) {
			for (String player : videoPlayers) {
				if (this.mMediaUI.get(player).equalsIgnoreCase("video")) {
					retval.put(player, "video");
				}
			}
		}
		return retval;
	}

	public HashMap<String, String> getAudioPlayers() {
		Set<String> videoPlayers = this.mMediaUI.keySet();
		HashMap<String, String> retval = new HashMap<String, String>();
		if (this.mMediaUI.size() > 0) {
			for (String player : videoPlayers) {
				if (this.mMediaUI.get(player).equalsIgnoreCase("audio")) {
					retval.put(player, "audio");
				}
			}
		}
		return retval;
	}

	public String getFields() {
		// The database getters and setters below delegate to mDatabaseProperty, so
		// setDatabaseProperty discards whatever they stored before.
		return mDatabaseProperty.getFields();
	}

	public void setFields(String fields) {
		mDatabaseProperty.setFields(fields);
	}

	public String getTablename() {
		return mDatabaseProperty.getTablename();
	}

	public void setTablename(String Tablename) {
		mDatabaseProperty.setTablename(Tablename);
	}

	public String getWhere() {
		return mDatabaseProperty.getWhere();
	}

	public void setWhere(String Where) {
		mDatabaseProperty.setWhere(Where);
	}

	public String getOrder() {
		return mDatabaseProperty.getOrder();
	}

	public void setOrder(String Order) {
		mDatabaseProperty.setOrder(Order);
	}

	public String getServiceName() {
		return mDatabaseProperty.getServiceName();
	}

	public void setServiceName(String ServiceName) {
		mDatabaseProperty.setServiceName(ServiceName);
	}

	public int getDatabaseType() {
		return mDatabaseProperty.getDatabaseType();
	}

	public void setDatabaseType(int DatabaseType) {
		mDatabaseProperty.setDatabaseType(DatabaseType);
	}

	public HashMap<String, PageLayout> getSplitpages() {
		return this.splitpages;
	}

	public void setSplitpages(HashMap<String, PageLayout> splitpages) {
		// Also registers each child in PageMgr's page map under its key, replacing any page
		// already stored there; onRemove removes them again.
		this.splitpages = splitpages;
		Set<String> keys = this.splitpages.keySet();
		for (String key : keys) {
			PageMgr.getPageMgr().getPages().put(key, this.splitpages.get(key));
		}

	}

	public HashMap<String, NSDictionary> getSplitDef() {
		return this.splitDef;
	}

	public void setSplitDef(HashMap<String, NSDictionary> splitDef) {
		this.splitDef = splitDef;
	}

	public RelativeLayout getSplitBasePageLayout() {
		return this.splitBasePageLayout;
	}

	public void setSplitBasePageLayout(RelativeLayout splitBasePageLayout) {
		this.splitBasePageLayout = splitBasePageLayout;
	}

	public void setPageLayoutType(int pageLayoutType) {
		this.mPageLayoutType = pageLayoutType;
	}

	public int getPageLayoutType() {
		return this.mPageLayoutType;
	}

	public boolean isSplitPageChild() {
		return isSplitPageChild;
	}

	public void setSplitPageChild(boolean isSplitPageChild) {
		this.isSplitPageChild = isSplitPageChild;
	}

	/**
	 * Chooses the target by simple class name, ignoring case, so subclasses with other names fall
	 * through. Listed types with empty branches and any unlisted type are left unchanged. A
	 * label's failure is swallowed, and an image view is skipped when the value is null.
	 */
	private void updateVariable(final View view, final String data) {
		String text = data;
		if (view.getClass().getSimpleName().equalsIgnoreCase("MobLabelView")) {
			try {
				((MobLabelView) view).getVariable().setVariableValue(data);
			} catch (Exception e) {
			}
		} else if (view.getClass().getSimpleName().equalsIgnoreCase("MobButton")) {
			((MobButton) view).getVariable().setVariableValue(data);
		} else if (view.getClass().getSimpleName().equalsIgnoreCase("MobCheckboxButton")) {
			((MobCheckboxButton) view).getVariable().setVariableValue(data);
		} else if (view.getClass().getSimpleName().equalsIgnoreCase("MobEditText")) {
			((MobEditText) view).getVariable().setVariableValue(data);

		} else if (view.getClass().getSimpleName().equalsIgnoreCase("MobImageButton")) {
		} else if (view.getClass().getSimpleName().equalsIgnoreCase("MobImageView")) {
			if (text != null) {
				((MobImageView) view).getVariable().setVariableValue(text);
			}
		} else if (view.getClass().getSimpleName().equalsIgnoreCase("MobMapView")) {
		} else if (view.getClass().getSimpleName().equalsIgnoreCase("MobProgressBar")) {
			((MobProgressBar) view).getVariable().setVariableValue(data);
		} else if (view.getClass().getSimpleName().equalsIgnoreCase("MobSearchBar")) {
			((MobSearchBar) view).getVariable().setVariableValue(data);
		} else if (view.getClass().getSimpleName().equalsIgnoreCase("MobSeekBar")) {
			((MobSeekBar) view).getVariable().setVariableValue(data);
		} else if (view.getClass().getSimpleName().equalsIgnoreCase("MobSwitchView")) {
			((MobSwitchView) view).getVariable().setVariableValue(data);
		} else if (view.getClass().getSimpleName().equalsIgnoreCase("MobToggleView")) {
		} else if (view.getClass().getSimpleName().equalsIgnoreCase("MobVideoBox")) {
		} else if (view.getClass().getSimpleName().equalsIgnoreCase("MobAudioBox")) {
		} else if (view.getClass().getSimpleName().equalsIgnoreCase("MobWebView")) {
			((MobWebView) view).getVariable().setVariableValue(data);
		} else if (view.getClass().getSimpleName().equalsIgnoreCase("MobComboBox")) {
			((MobComboBox) view).getVariable().setVariableValue(data);
		} else if (view.getClass().getSimpleName().equalsIgnoreCase("MobDateTimePicker")) {
			((MobDateTimePicker) view).getVariable().setVariableValue(data);
		}
	}
}
