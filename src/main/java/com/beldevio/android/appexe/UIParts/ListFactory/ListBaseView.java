/*
 * Builds a scrolling list or grouped table from a plist definition, and turns taps on its rows
 * into page-data updates and action runs. The constructor creates the vertical inner layout and a
 * click listener that forwards row events to the private handlers. setProperties reads table-level
 * keys, converts the section heights to device units and hands off to parseGroupDictionary for
 * per-group titles, selection mode, cell definitions and row arrays; setCellDefinitionProperties
 * reads one cell definition. setAccessoryButton wires each row's accessory icon, whose clicks
 * update currentSelectedRecord and reach the handlers through mListClickListener. Each handler
 * derives the group and row index, copies the chosen record into the current page's data and
 * starts the row's actions, while AccordianList is a separate build path that shows the groups in
 * an ExpandableListView.
 */
package com.beldevio.android.appexe.UIParts.ListFactory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.listandtableview.IndexTag;
import com.beldevio.android.appexe.UIParts.listandtableview.MobListUtils;
import com.beldevio.android.appexe.UIParts.listeners.OnListClickListener;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.mobdatatypes.MobDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListBaseView extends ScrollView {

	/**
	 * Default for rowHeight, headerHeight and footerHeight; setProperties converts the two section
	 * heights to device height, while rowHeight is converted only when a cell definition gives a
	 * height.
	 */
	public static final int STANDARDHEIGHT = 30;
	/**
	 * Values 0 to 5 name the list's data source kind held in mListType; LISTVIEW and TABLEVIEW are
	 * also reused as the tableStyle values for plain and grouped.
	 */
	public static final int LISTVIEW = 0;
	public static final int DBLISTVIEW = 2;
	public static final int TABLEVIEW = 1;
	public static final int DBTABLEVIEW = 3;
	
	public static final int REMOTEDBLISTVIEW = 4;
	public static final int REMOTEDBTABLEVIEW = 5;
	
	/**
	 * Selection modes held in listtype, a separate domain from the source kinds above even where
	 * values coincide, such as STANDARDLIST and DBLISTVIEW both being 2.
	 */
	public static final int STANDARDLIST = 2;
	public static final int MULTISELECTLIST = 1;
	public static final int SINGLESELECTLIST = 0;
	/**
	 * Selector for getHeaderFooterParam: HEADER picks headerHeight, any other value picks
	 * footerHeight.
	 */
	public static final int HEADER = 0;
	public static final int FOOTER = 1;

	protected boolean isShowMoreBtn;

	/**
	 * Action arrays from the cell definition's actions dictionary, replaced by
	 * setCellDefinitionProperties when present and otherwise left as empty arrays.
	 */
	protected NSArray accessoryButtonTappedForRowWithIndexPath;
	protected NSArray didSelectRowAtIndexPath;
	protected NSArray flick;
	/**
	 * Hold the title and footer of the last group that defines them, since parseGroupDictionary
	 * and prepareListData overwrite them group by group.
	 */
	protected String header;
	protected String footer;
	/**
	 * RecordCellDef and mRowArray get one entry per group that has the key, so an index in them
	 * matches the group index only when every group defines it.
	 */
	protected ArrayList<NSDictionary> RecordCellDef;
	protected ArrayList<NSArray> mRowArray;
	/**
	 * Layout resource used for rows, chosen from CellStyle; rowdefault at start and for unknown
	 * style names.
	 */
	protected int cellstyleID;
	protected int cellColor;
	protected LinearLayout footerView;
	protected String accessoryType;

	protected int size;
	protected int headerHeight;
	protected int footerHeight;
	/**
	 * LISTVIEW for plain, TABLEVIEW for grouped, -1 for any other TableStyle; it stays 0, which is
	 * LISTVIEW, until a TableStyle key is read.
	 */
	protected int tableStyle;
	protected int rowHeight = STANDARDHEIGHT;
	protected String mainText;
	protected String detailText;
	protected String mainImage;
	protected NSDictionary mainImageDic;

	protected boolean alternatingRowStyle;
	protected boolean rowBGImageRepeat;

	NSDictionary alternatingRowColors1 = new NSDictionary();
	NSDictionary alternatingRowColors2 = new NSDictionary();

	NSDictionary alternatingRowImages1 = new NSDictionary();
	NSDictionary alternatingRowImages2 = new NSDictionary();

	/**
	 * Selection mode set by parseGroupDictionary, whereas mListType is the data source kind passed
	 * to the constructor.
	 */
	protected int listtype;
	protected int mListType;

	protected LinearLayout mListView;

	protected NSDictionary currentData;
	/**
	 * Records keyed by row index as a decimal string; the accessory click handler looks them up by
	 * its tag index, and DB table kinds read key "0".
	 */
	protected MobDictionary currentRecords;
	/**
	 * Holds at most one entry, the record of the last tapped accessory button, keyed by its row
	 * index.
	 */
	protected MobDictionary currentSelectedRecord;
	protected NSDictionary mSelectedData;
	/**
	 * Row index of the last handled event, set by the row handlers through MobListUtils and by
	 * uiPartCallBack; currentListIndexView is the matching group index.
	 */
	protected int currentSelectedIndex;
	protected int currentListIndexView;
	PageLayout mPage;
	protected OnListClickListener mListClickListener;

	/**
	 * Static, so each new instance replaces the definition seen by every other instance.
	 */
	public static NSDictionary listviewdefination = new NSDictionary();

	/**
	 * Group array from the definition's Group key; setProperties and AccordianList both fill it,
	 * and setProperties reads its first element.
	 */
	protected NSObject[] Group;

	protected ArrayList<NSObject[]> rowArrays;
	protected boolean isAccordian;
	ExpandableListAdapter listAdapter;
	ExpandableListView expandableListView;
	List<String> listDataHeader;
	List<String> listDataFooter;
	HashMap<String, List<String>> listDataChild;
	/**
	 * Static, so every instance shares it; setProperties sets it from the first group only (null
	 * when that group has none).
	 */
	public static String flexibleHeight;

	/**
	 * Builds the inner vertical layout and default state, then adds that layout as this
	 * ScrollView's only child unless the definition sets isAccordian, in which case AccordianList
	 * adds it later. getListLayoutParam runs before any TableStyle is read, so tableStyle is still
	 * 0 and the inner layout fills its parent. The listener forwards each row event to the
	 * matching private handler; edit taps do nothing.
	 */
	@SuppressWarnings("deprecation")
	public ListBaseView(Context context, NSDictionary listdefination, int listtype) {
		super(context);
		this.mListType = listtype;

		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		mListView = new LinearLayout(context);
		mListView.setLayoutParams(getListLayoutParam());
		mListView.setOrientation(LinearLayout.VERTICAL);

		listviewdefination = listdefination;
		RecordCellDef = new ArrayList<NSDictionary>();
		cellstyleID = R.layout.rowdefault;
		cellColor = Color.WHITE;
		headerHeight = STANDARDHEIGHT;
		footerHeight = STANDARDHEIGHT;
		mRowArray = new ArrayList<NSArray>();
		accessoryButtonTappedForRowWithIndexPath = new NSArray();
		didSelectRowAtIndexPath = new NSArray();
		flick = new NSArray();
		currentRecords = new MobDictionary();
		currentSelectedRecord = new MobDictionary();
		mListClickListener = new OnListClickListener() {

			@Override
			public void flickCallEvent(int GroupIndex, Object tag) {
				flickcallback(GroupIndex, tag);
			}

			@Override
			public void didSelectRowAtIndexPathCallBack(int GroupIndex, Object tag) {
				didSelectRowAtIndexPath(GroupIndex, tag);
			}

			@Override
			public void accessoryButtonTappedForRowWithIndexPathCallBack(int GroupIndex, Object tag) {
				accessoryButtonTappedForRowWithIndexPath(GroupIndex, tag);
			}

			@Override
			public void editButtonTappedForRowWithIndexPathCallBack(int GroupIndex, Object tag) {

			}

			@Override
			public void uiPartCallBack(int listIndex) {
				currentSelectedIndex = listIndex;
			}

		};

		// isAccordian must be a plist boolean number; when absent it stays false.
		if (listdefination.containsKey("isAccordian")) {
			isAccordian = ((NSNumber) listdefination.objectForKey("isAccordian")).boolValue();
		}

		if (!isAccordian) {
			this.addView(mListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			this.setId(31);
		}
	
	}

	/**
	 * For grouped tables the section view is 80% of the screen width and indented by half the
	 * remaining 20%, so a 1080-pixel screen gives width 864 and left margin 108; other styles fill
	 * the parent. Height is headerHeight or footerHeight as converted by setProperties.
	 */
	@SuppressWarnings("deprecation")
	protected LinearLayout.LayoutParams getHeaderFooterParam(int type) {
		int height;
		if (type == HEADER) {
			height = headerHeight;
		} else {
			height = footerHeight;
		}
		LinearLayout.LayoutParams params;
		if (tableStyle == TABLEVIEW) {
			int width = (int) (AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
			int left = (int) ((AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().widthPixels * 0.2f) / 2);
			params = new LinearLayout.LayoutParams(width, height);
			params.leftMargin = left;
		} else {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		}
		return params;
	}

	/**
	 * Plain lists fill the parent; every other tableStyle, including -1, gets the same 80%-wide,
	 * 10%-indented box as grouped headers, with height wrapping the content.
	 */
	@SuppressWarnings("deprecation")
	protected LinearLayout.LayoutParams getListLayoutParam() {
		LinearLayout.LayoutParams params;
		if (tableStyle == LISTVIEW) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		} else {
			int width = (int) (AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
			int left = (int) (AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().widthPixels * 0.2f) / 2;
			params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = left;
		}
		return params;
	}

	/**
	 * Walks every group in order: title, footer and the two select flags are overwritten by each
	 * group that defines them, so the last such group decides. For DB and remote DB list kinds,
	 * each group's tablename, ServiceName, where and sort are pushed onto the page, again with the
	 * last group winning. Runs only after setProperties has filled Group.
	 */
	private PageLayout parseGroupDictionary(PageLayout page) {
		boolean singleselect = false, multiselect = false;

		for (NSObject group : Group) {
			NSDictionary subDict = (NSDictionary) group;
			if (subDict.containsKey("Title")) {
				header = MobUtils.getString(subDict, "Title");
			}
			if (subDict.containsKey("Footer")) {
				footer = MobUtils.getString(subDict, "Footer");
			}
			if (subDict.containsKey("singleSelect")) {
				// Any value other than "true", case ignored, counts as false.
				singleselect = MobUtils.getString(subDict, "singleSelect").equalsIgnoreCase("true") ? true : false;
			}
			if (subDict.containsKey("multiSelect")) {
				multiselect = MobUtils.getString(subDict, "multiSelect").equalsIgnoreCase("true") ? true : false;
			}
			if (page != null && page.getDatabaseProperty() != null && (mListType == DBLISTVIEW || mListType == REMOTEDBLISTVIEW)) {

				if (subDict.containsKey("tablename")) {
					page.setTablename(MobUtils.getString(subDict, "tablename"));
				}
				if (subDict.containsKey("ServiceName")) {
					page.setServiceName(MobUtils.getString(subDict, "ServiceName"));
				}
				if (subDict.containsKey("where")) {
					page.setWhere(MobUtils.getString(subDict, "where"));
				}
				if (subDict.containsKey("sort")) {
					String Order = MobUtils.getString(subDict, "sort");
					if (MobUtils.isVariable(Order)) {
						// A sort value naming a variable is first resolved against page data, and
						// the result may itself be a system variable resolved in a second step.
						Order = MobUtils.getVariableFromSourceV3(page.getPageData(), Order, null);
					}

					if (Variable.isSystemVariable(Order)) {
						Order = Variable.getDataFromSystemVariable(Order, page.getPageData());
					}

					page.setOrder(Order);
				}
			}
			if (subDict.containsKey("RecordCellDef")) {
				RecordCellDef.add((NSDictionary) subDict.objectForKey("RecordCellDef"));
			}
			if (subDict.containsKey("rowarray")) {
				mRowArray.add((NSArray) subDict.objectForKey("rowarray"));
			}

		}
		// Exactly one flag set picks single or multi select, and none picks STANDARDLIST; when
		// both are true no branch runs and listtype keeps its previous value, 0 (SINGLESELECTLIST)
		// on a fresh instance.
		if (singleselect && !multiselect) {
			listtype = SINGLESELECTLIST;
		}
		if (!singleselect && multiselect) {
			listtype = MULTISELECTLIST;
		}
		if (!singleselect && !multiselect) {
			listtype = STANDARDLIST;
		}
		return page;
	}

	/**
	 * Reads table-level keys, then delegates to parseGroupDictionary and returns the page it was
	 * given. The definition must carry a non-empty Group array and page must be non-null, because
	 * Group[0] and page are used unguarded. Both section heights are converted from their current
	 * values each time, so a second call on the same instance would convert them again.
	 */
	protected PageLayout setProperties(NSDictionary dict, PageLayout page) {

		if (dict.containsKey("Group")) {
			Group = (NSObject[]) getArrayfromDictionary(dict, "Group");

		}
		flexibleHeight = MobUtils.getString((NSDictionary) Group[0], "flexibleHeight");
		if (dict.containsKey("rowHeight")) {
			rowHeight = ((NSNumber) dict.objectForKey("rowHeight")).intValue();
		}
		if (dict.containsKey("sectionFooterHeight")) {
			footerHeight = ((NSNumber) dict.objectForKey("sectionFooterHeight")).intValue();
		}
		footerHeight = DeviceScreenProperty.getDeviceScreenProperty().convertHeighttoDeviceHeight(footerHeight, page.getPageOrientation(), page.isNavBarVisible,
				page.isTabBarVisible);
		if (dict.containsKey("sectionHeaderHeight")) {
			headerHeight = ((NSNumber) dict.objectForKey("sectionHeaderHeight")).intValue();
		}
		headerHeight = DeviceScreenProperty.getDeviceScreenProperty().convertHeighttoDeviceHeight(headerHeight, page.getPageOrientation(), page.isNavBarVisible,
				page.isTabBarVisible);
		if (dict.containsKey("TableStyle")) {
			if (MobUtils.getString(dict, "TableStyle").equalsIgnoreCase("plain")) {
				tableStyle = LISTVIEW;
			} else if (MobUtils.getString(dict, "TableStyle").equalsIgnoreCase("grouped")) {
				tableStyle = TABLEVIEW;
			} else {
				tableStyle = -1;
			}
		}
	
		// Table kinds take tablename, ServiceName, where and sort from the top-level definition,
		// while list kinds take them per group in parseGroupDictionary.
		if (page != null && page.getDatabaseProperty() != null && (mListType == DBTABLEVIEW  || mListType == REMOTEDBTABLEVIEW)) {
			if (page != null && page.getDatabaseProperty() != null) {

				if (dict.containsKey("tablename")) {
					page.setTablename(MobUtils.getString(dict, "tablename"));
				}
				if (dict.containsKey("ServiceName")) {
					page.setServiceName(MobUtils.getString(dict, "ServiceName"));
				}
				if (dict.containsKey("where")) {
					page.setWhere(MobUtils.getString(dict, "where"));
				}
				if (dict.containsKey("sort")) {
					String Order = MobUtils.getString(dict, "sort");
					if (MobUtils.isVariable(Order)) {
						Order = MobUtils.getVariableFromSourceV3(page.getPageData(), Order, null);
					}

					if (Variable.isSystemVariable(Order)) {
						Order = Variable.getDataFromSystemVariable(Order, page.getPageData());
					}

					page.setOrder(Order);
				}
			}
		}
		return parseGroupDictionary(page);
	}

	/**
	 * Scans every key and keeps the array of the last key that equals KeyString ignoring case and
	 * whose value is exactly an NSArray; returns null when none matches.
	 */
	private NSObject[] getArrayfromDictionary(NSObject SourceDictionary, String KeyString) {
		NSDictionary dict = (NSDictionary) SourceDictionary;
		NSObject[] ObjectArray = null;
		for (String key : dict.allKeys()) {

			Object value = dict.objectForKey(key);
			if (value.getClass().equals(NSArray.class)) {

				if (key.equalsIgnoreCase(KeyString.toString())) {
					ObjectArray = (((NSArray) dict.objectForKey(key)).getArray());
				}
			}
		}
		return ObjectArray;
	}

	/**
	 * Methods to execute onClick Events on any row of list
	 */

	public void FlickRowAtIndexPathCallBack(int grpIndex, Object tag) {

		// Flick handler for outside callers: derives group and row indexes from the list view,
		// sets the page data from the tapped record and runs the flick actions when there are any.
		// Unlike flickcallback it does not copy fields into the DB page data. The record must be
		// non-empty, since keys[0] is read unchecked.
		IndexTag rowTag = (IndexTag) tag;

		currentListIndexView = MobListUtils.calculateGroupIndex(grpIndex, getListView());
		currentSelectedIndex = MobListUtils.calculateRowIndex(rowTag.index, currentListIndexView, getListView());

		if (rowTag.currentSelectedRecord != null) {
			currentData = rowTag.currentSelectedRecord;

			String[] keys = currentData.allKeys();

			// A record wrapped under one key, as currentSelectedRecord is under its row index, is
			// unwrapped to the inner dictionary; a flat record is used as is.
			if (currentData.objectForKey(keys[0]).getClass().equals(NSDictionary.class)) {
				NSDictionary temp = (NSDictionary) currentData.objectForKey(keys[0]);
				MobUtils.getCurrentPageLayout().setPageData(temp);
			} else {
				MobUtils.getCurrentPageLayout().setPageData(currentData);
			}
		}

		if ((rowTag.actionDictflick != null) && (rowTag.actionDictflick.count() > 0)) {
			ActionMgr.getActionMgr().executeActionsThread(rowTag.actionDictflick, 2);
		}

	}

	/**
	 * Row-selection handler reached through mListClickListener; besides setting page data it
	 * copies each field of the chosen record into the page's DB data with addDBPageData, and runs
	 * the row's actions only when the array is non-empty.
	 */
	private void didSelectRowAtIndexPath(int grpIndex, Object tag) {

		IndexTag rowTag = (IndexTag) tag;

		currentListIndexView = MobListUtils.calculateGroupIndex(grpIndex, getListView());
		currentSelectedIndex = MobListUtils.calculateRowIndex(rowTag.index, currentListIndexView, getListView());

		if (rowTag.currentSelectedRecord != null) {

			currentData = rowTag.currentSelectedRecord;

			String[] keys = currentData.allKeys();

			if ((currentData.objectForKey(keys[0]) != null) && (currentData.objectForKey(keys[0]).getClass().equals(NSDictionary.class))) {
				NSDictionary temp = (NSDictionary) currentData.objectForKey(keys[0]);

				MobUtils.getCurrentPageLayout().setPageData(temp);

				for (String key : temp.allKeys()) {
					MobUtils.getCurrentPageLayout().addDBPageData(key, temp.objectForKey(key));
				}
			} else {

				MobUtils.getCurrentPageLayout().setPageData(currentData);

				for (String key : currentData.allKeys()) {
					MobUtils.getCurrentPageLayout().addDBPageData(key, currentData.objectForKey(key));
				}
			}
		}

		if ((rowTag.actionDict != null) && (rowTag.actionDict.count() > 0)) {
			ActionMgr.getActionMgr().executeActionsThread(rowTag.actionDict, 2);
		}

	}

	/**
	 * Accessory-tap handler: the same index and page-data steps as selection, but it tolerates an
	 * empty record and runs actionDict whenever it is set, even if empty. Checkmark accessories
	 * (accType 2) also look up their row through onSelectionMarkChanged, which uses the indexes
	 * just computed.
	 */
	private void accessoryButtonTappedForRowWithIndexPath(int grpIndex, Object tag) {
		IndexTag rowTag = (IndexTag) tag;

		currentListIndexView = MobListUtils.calculateGroupIndex(grpIndex, getListView());
		currentSelectedIndex = MobListUtils.calculateRowIndex(rowTag.index, currentListIndexView, getListView());

		if (rowTag.currentSelectedRecord != null) {
			currentData = rowTag.currentSelectedRecord;

			if (currentData != null && currentData.count() > 0) {
				String[] keys = currentData.allKeys();

				if ((currentData.objectForKey(keys[0]) != null) && (currentData.objectForKey(keys[0]).getClass().equals(NSDictionary.class))) {
					NSDictionary temp = (NSDictionary) currentData.objectForKey(keys[0]);

					MobUtils.getCurrentPageLayout().setPageData(temp);
				} else {

					MobUtils.getCurrentPageLayout().setPageData(currentData);
				}
			}
		}

		if (rowTag.accType == 2) {
			onSelectionMarkChanged();
		}

		if (rowTag.actionDict != null) {
			ActionMgr.getActionMgr().executeActionsThread(rowTag.actionDict, 2);
		}

	}

	/**
	 * SETTINGS ROW DEFINATIONS
	 */

	@SuppressWarnings("deprecation")
	protected void setCellDefinitionProperties(NSDictionary property, PageLayout page) {

		// Reads one cell definition into shared fields, so each call overwrites the same fields
		// and the last definition read wins. Action names missing from the actions dictionary keep
		// their earlier arrays.
		MobDictionary cellDef = new MobDictionary(property);
		if (cellDef.containsKey("actions")) {
			NSDictionary actionDictionary = (NSDictionary) cellDef.objectForKey("actions");
			for (String action : actionDictionary.allKeys()) {
				if (action.contentEquals("accessoryButtonTappedForRowWithIndexPath")) {
					accessoryButtonTappedForRowWithIndexPath = (NSArray) actionDictionary.objectForKey("accessoryButtonTappedForRowWithIndexPath");
				} else if (action.contentEquals("didSelectRowAtIndexPath")) {
					didSelectRowAtIndexPath = (NSArray) actionDictionary.objectForKey("didSelectRowAtIndexPath");
				} else if (action.contentEquals("flick")) {
					flick = (NSArray) actionDictionary.objectForKey("flick");
				}
			}
		}

		// Assigned on every call, whether or not the key exists, unlike the two flags below.
		accessoryType = cellDef.getString("editingAccessoryType");
		if (cellDef.containsKey("alternatingRowStyle")) {
			alternatingRowStyle = ((NSNumber) cellDef.objectForKey("alternatingRowStyle")).boolValue();
		}
		if (cellDef.containsKey("rowBGImageRepeat")) {
			rowBGImageRepeat = ((NSNumber) cellDef.objectForKey("rowBGImageRepeat")).boolValue();
		}

		// Alternating colours and images are read only while alternatingRowStyle is true;
		// otherwise the earlier dictionaries stay.
		if (alternatingRowStyle == true) {
			alternatingRowColors1 = cellDef.getNSDictionary("alternatingRowColors1");
			alternatingRowColors2 = cellDef.getNSDictionary("alternatingRowColors2");
			alternatingRowImages1 = cellDef.getNSDictionary("alternatingRowImages1");
			alternatingRowImages2 = cellDef.getNSDictionary("alternatingRowImages2");
		}

		// Known style names map to row layouts, an unknown name falls back to rowdefault, and no
		// CellStyle leaves cellstyleID unchanged.
		String style = cellDef.getString("CellStyle");
		if (style != null) {
			if (style.contentEquals("default")) {
				cellstyleID = R.layout.rowdefault;
			} else if (style.contentEquals("subtitle")) {
				cellstyleID = R.layout.rowsubtitle;
			} else if (style.contentEquals("right-aligned")) {
				cellstyleID = R.layout.rowrightaligned;
			} else if (style.contentEquals("contact-form")) {
				cellstyleID = R.layout.rowcontactform;
			} else if (style.contentEquals("custom")) {
				cellstyleID = R.layout.blanklist;
			} else {
				cellstyleID = R.layout.rowdefault;
			}
		}

		cellColor = Property.getBackgroundColor(cellDef, Color.WHITE);
		detailText = cellDef.getString("detailText");
		mainText = cellDef.getString("mainText");

		if (cellDef.containsKey("height")) {
			rowHeight = ((NSNumber) cellDef.objectForKey("height")).intValue();
			// The plist height is converted against the page's frame, unlike the section heights,
			// which use orientation and bar visibility.
			rowHeight = DeviceScreenProperty.getDeviceScreenProperty().convertHeighttoDeviceHeightFromSourceFrame(rowHeight, page.getFrame());
		}

		if (cellDef.containsKey("mainImage")) {
			mainImageDic = (NSDictionary) cellDef.objectForKey("mainImage");
			mainImage = MobUtils.getString(mainImageDic, "filename");
			if (MobUtils.isVariable(mainImage)) {
				mainImage = MobUtils.getVariableFromSourceV3(page.getPageData(), mainImage, null);
			}

			// A filename without a dot, such as "icon", is replaced by the value under the
			// "filename.fileext" key of the same image dictionary; a variable is resolved before
			// this check.
			if ((mainImage != null) && (!mainImage.contains("."))) {
				mainImage = MobUtils.getString((NSDictionary) cellDef.objectForKey("mainImage"), "filename.fileext");
			}
		}

	}

	/**
	 * Set Accessory View for Row if defined in Property List
	 * 
	 * @param row
	 * @param actions
	 * @param rowIndex
	 * @param cellstyleID
	 * @param rowHeight
	 * @param accessory
	 */

	@SuppressWarnings("deprecation")
	protected int setAccessoryButton(View row, NSArray actions, int rowIndex, int cellstyleID, int rowHeight, String accessory) {

		// Sizes and configures one row's accessory button and returns its accType: 0 for
		// Indicator, 1 for button, 2 for checkmark, matching names case-insensitively, and -1 with
		// the button hidden for any other or null accessory.
		ImageButton accButton = (ImageButton) row.findViewById(R.id.rowAccIcon);

		// Right-aligned rows hold the button in a LinearLayout, so new LinearLayout params are
		// made; other styles keep the button's RelativeLayout params and only resize and centre
		// them.
		if (cellstyleID == R.layout.rowrightaligned) {
			// The button side is 15% of rowHeight but drops to 20 whenever that is below 40:
			// rowHeight 100 gives 15 and so 20, while rowHeight 300 gives 45 and keeps it; 267 is
			// the first height kept.
			int accSize = (int) (0.15 * rowHeight);
			if (accSize < 40) {
				accSize = 20;
			}
			LinearLayout.LayoutParams accBtn_params = new LinearLayout.LayoutParams(accSize, accSize);
			accBtn_params.gravity = Gravity.CENTER_VERTICAL;
			accButton.setLayoutParams(accBtn_params);
		} else {
			int accSize = (int) (0.15 * rowHeight);
			if (accSize < 40) {
				accSize = 20;
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) accButton.getLayoutParams();
			params.width = accSize;
			params.height = accSize;
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			accButton.setLayoutParams(params);
		}

		// The tag carries row index, actions and accessory state; the click handler reads and
		// rewrites this same object.
		IndexTag rowAccClickTag = new IndexTag();
		rowAccClickTag.index = rowIndex;
		if (actions != null) {
			rowAccClickTag.actionDict = actions;
		}
		rowAccClickTag.editType = -1;
		if ((accessory != null) && (accessory.equalsIgnoreCase("Indicator"))) {
			accButton.setBackgroundResource(R.drawable.disclosure00);
			accButton.setVisibility(View.VISIBLE);
			rowAccClickTag.accType = 0;
		} else if ((accessory != null) && (accessory.equalsIgnoreCase("button"))) {
			accButton.setBackgroundResource(R.drawable.detail_disclosure00);
			accButton.setVisibility(View.VISIBLE);
			rowAccClickTag.accType = 1;
		} else if ((accessory != null) && (accessory.equalsIgnoreCase("checkmark"))) {
			accButton.setBackgroundResource(R.drawable.checkbox_off);
			accButton.setVisibility(View.VISIBLE);
			rowAccClickTag.accType = 2;
			rowAccClickTag.selectFlag = false;
		} else {
			rowAccClickTag.accType = -1;
			accButton.setVisibility(View.GONE);
		}
		accButton.setTag(rowAccClickTag);
		// On each tap the tag receives the one-entry currentSelectedRecord, checkmarks toggle, and
		// the event goes to the listener with group index 0, which the handler passes to
		// MobListUtils.calculateGroupIndex.
		accButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				IndexTag currentTag = (IndexTag) v.getTag();

				// Keep only the tapped row as the selected record

				if (currentSelectedRecord.count() > 0) {
					String[] key = currentSelectedRecord.allKeys();
					currentSelectedRecord.remove(key[0]);

				}

				// Looks up the tapped row's record by its index string; for DB table kinds the
				// entry's value then becomes the record under key "0".
				currentSelectedRecord.put(Integer.toString(currentTag.index), (NSDictionary) ((NSDictionary) currentRecords.objectForKey(Integer.toString(currentTag.index))));

				if (mListType == DBLISTVIEW || mListType == REMOTEDBLISTVIEW) {
					currentSelectedRecord.put(Integer.toString(currentTag.index), (NSDictionary) ((NSDictionary) currentRecords.objectForKey(Integer.toString(currentTag.index))));
				} else if (mListType == DBTABLEVIEW || mListType == REMOTEDBTABLEVIEW) {
					currentSelectedRecord.put(Integer.toString(currentTag.index), (NSDictionary) ((NSDictionary) currentRecords.objectForKey("0")));
				}

				currentTag.currentSelectedRecord = currentSelectedRecord;

				if (currentTag.accType == 2) {
					if (currentTag.selectFlag) {
						v.setBackgroundResource(R.drawable.checkbox_off);
						currentTag.selectFlag = false;
					} else {
						v.setBackgroundResource(R.drawable.checkbox_on);
						currentTag.selectFlag = true;
					}
					// Only single-select lists uncheck the other rows; multi-select and standard
					// lists leave them as they are.
					if (listtype == SINGLESELECTLIST) {
						checkChangeListener(currentTag, cellstyleID);
					}
				}
				v.setTag(currentTag);
				mListClickListener.accessoryButtonTappedForRowWithIndexPathCallBack(0, currentTag);

			}
		});
		return rowAccClickTag.accType;
	}

	protected LinearLayout getListView() {
		return mListView;
	}

	/**
	 * Turns off the checkmark on every row except the tapped one. The rows (children with an
	 * IndexTag) sit in the group containers (id 160); rows added by "Show more" in the list itself.
	 */
	private void checkChangeListener(IndexTag tag, int cellStyleID) {
		// Rows are matched by tag index only. Each top-level child is added after its own rows, so
		// rows placed directly in mListView are checked too, and views whose tag is not an
		// IndexTag are passed over.
		int index = tag.index;
		ArrayList<View> rows = new ArrayList<View>();
		for (int ctr = 0; ctr < mListView.getChildCount(); ctr++) {
			View child = mListView.getChildAt(ctr);
			for (int r = 0; child.getId() == 160 && r < ((LinearLayout) child).getChildCount(); r++)
				rows.add(((LinearLayout) child).getChildAt(r));
			rows.add(child);
		}
		for (View rowView : rows) {
			if (rowView.getTag() instanceof IndexTag) {
				if (!(index == ((IndexTag) rowView.getTag()).index)) {
					// Each tagged row must hold a row_id layout with an accessory button whose tag
					// is an IndexTag.
					RelativeLayout child = (RelativeLayout) rowView.findViewById(R.id.row_id);

					ImageButton accButton;
					// by the row's own layout: rows of a static list differ in style
					if (child.findViewById(R.id.right) != null) {
						LinearLayout right = (LinearLayout) child.findViewById(R.id.right);
						accButton = (ImageButton) right.findViewById(R.id.rowAccIcon);
					} else {
						accButton = (ImageButton) child.findViewById(R.id.rowAccIcon);
					}

					IndexTag buttonTag = (IndexTag) accButton.getTag();

					if (buttonTag.selectFlag) {
						buttonTag.selectFlag = false;
						accButton.setBackgroundResource(R.drawable.checkbox_off);
						accButton.setTag(buttonTag);
					}
				}
			}
		}
	}

	/**
	 * Finds the tapped row's accessory tag using the group index as a child of mListView and the
	 * row index within that group, both set by the calling handler just before.
	 */
	private void onSelectionMarkChanged() {
		LinearLayout ll = (LinearLayout) mListView.getChildAt(currentListIndexView);
		RelativeLayout rl = (RelativeLayout) ((RelativeLayout) ll.getChildAt(currentSelectedIndex));
		ImageButton imgbtn = (ImageButton) rl.findViewById(R.id.rowAccIcon);
		IndexTag checkmarkTag = (IndexTag) imgbtn.getTag();
		if (checkmarkTag.selectFlag == true) {
		}
	}

	/**
	 * Searches only the first view with id 160 under mListView and returns the rowContents of its
	 * row whose tag index equals currentSelectedIndex, or null when there is no such container or
	 * row.
	 */
	public RelativeLayout getCurrentSelectedRow() {
		LinearLayout ll = (LinearLayout) mListView.findViewById(160);
		if (ll != null) {
			for (int ctr = 0; ctr < ll.getChildCount(); ctr++) {
				if (ll.getChildAt(ctr).getTag() != null) {
					if (((IndexTag) ll.getChildAt(ctr).getTag()).index == currentSelectedIndex) {
						return (RelativeLayout) ((RelativeLayout) ll.getChildAt(ctr)).findViewById(R.id.rowContents);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Layout-inflation constructor: none of the fields set by the other constructor are
	 * initialised, so mListView, the record dictionaries and the listener stay null and nothing is
	 * added as a child.
	 */
	public ListBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the list as an expandable (accordion) list
	 */
	@SuppressLint("NewApi")
	public void AccordianList(Context context, NSDictionary dict, PageLayout page) {

		// Accordion build path, to be called once on an instance created with isAccordian true:
		// the constructor then skipped adding mListView, and this method adds it at the end, since
		// a ScrollView accepts only one direct child. TableStyle is read before getListLayoutParam
		// so the wrapper gets the matching width. Every group starts expanded, and the listeners
		// return false so the view's default expand, collapse and child handling still applies.
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(Color.WHITE);

		expandableListView = new ExpandableListView(context);
		expandableListView.setLayoutParams(new FrameLayout.LayoutParams(DeviceScreenProperty.getDeviceScreenProperty().getCalculatedWidth(), DeviceScreenProperty.getDeviceScreenProperty()
				.getCalculatedHeight()));

		if (dict.containsKey("TableStyle")) {
			if (MobUtils.getString(dict, "TableStyle").equalsIgnoreCase("plain")) {
				tableStyle = LISTVIEW;
			} else if (MobUtils.getString(dict, "TableStyle").equalsIgnoreCase("grouped")) {
				tableStyle = TABLEVIEW;
			} else {
				tableStyle = -1;
			}
		}

		linearLayout.addView(expandableListView);
		getListView().addView(linearLayout, getListLayoutParam());

		if (dict.containsKey("Group")) {
			Group = (NSObject[]) getArrayfromDictionary(dict, "Group");
		}

		rowArrays = new ArrayList<NSObject[]>();

		// preparing list data
		prepareListData();

		listAdapter = new AccordianListAdapter(context, listDataHeader, listDataFooter, listDataChild, page, dict);

		// Setting list adapter
		expandableListView.setAdapter(listAdapter);
		expandableListView.setGroupIndicator(null);
		// Expand every group initially
		int group_count = listDataHeader.size();
		// Positions 1 to count, less one, expand groups 0 to count-1.
		for (int position = 1; position <= group_count; position++)
			expandableListView.expandGroup(position - 1);

		// Listview Group click listener
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				return false;

			}
		});

		// Listview Group expanded listener
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});

		// Listview Group collapsed listener
		expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {

			}
		});

		// Listview on child click listener
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				return false;
			}
		});

		this.addView(mListView);

	}

	/**
	 * Builds adapter data from groups with a Title: headers and footers stay paired index by
	 * index, and each header maps to the names of its rowarray rows. A group with an empty title
	 * still gets a children entry under that key but no header, and a repeated title replaces the
	 * earlier children. Any exception, such as a titled group without rowarray, ends the loop and
	 * keeps only what was gathered so far.
	 */
	private void prepareListData() {
		listDataHeader = new ArrayList<String>();
		listDataFooter = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();

		try {
			for (NSObject group : Group) {
				NSDictionary subDict = (NSDictionary) group;

				if (subDict.containsKey("Title")) {
					header = MobUtils.getString(subDict, "Title");
					footer = MobUtils.getString(subDict, "Footer");
					NSArray child = ((NSArray) subDict.objectForKey("rowarray"));
					// one footer ("" when the group has none) per header, so both stay aligned
					if (header != null && header.length() > 0) {
						listDataHeader.add(header);
						listDataFooter.add(footer != null ? footer : "");
					}
					List<String> childarray = new ArrayList<String>();
					for (int i = 0; i < child.count(); i++) {
						// Each row dictionary must hold a name key; its value's toString is the
						// child label.
						childarray.add(((NSDictionary) child.getArray()[i]).objectForKey("name").toString());
					}
					listDataChild.put(header, childarray);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Flick handler used by the listener's flickCallEvent: the same index and page-data steps as
	 * didSelectRowAtIndexPath, including addDBPageData, but it runs actionDictflick, and only when
	 * non-empty. The record must be non-empty, since keys[0] is read unchecked.
	 */
	private void flickcallback(int grpIndex, Object tag) {

		IndexTag rowTag = (IndexTag) tag;

		currentListIndexView = MobListUtils.calculateGroupIndex(grpIndex, getListView());
		currentSelectedIndex = MobListUtils.calculateRowIndex(rowTag.index, currentListIndexView, getListView());

		if (rowTag.currentSelectedRecord != null) {

			currentData = rowTag.currentSelectedRecord;

			String[] keys = currentData.allKeys();

			if (currentData.objectForKey(keys[0]).getClass().equals(NSDictionary.class)) {
				NSDictionary temp = (NSDictionary) currentData.objectForKey(keys[0]);

				MobUtils.getCurrentPageLayout().setPageData(temp);

				for (String key : temp.allKeys()) {
					MobUtils.getCurrentPageLayout().addDBPageData(key, temp.objectForKey(key));
				}
			} else {

				MobUtils.getCurrentPageLayout().setPageData(currentData);

				for (String key : currentData.allKeys()) {
					MobUtils.getCurrentPageLayout().addDBPageData(key, currentData.objectForKey(key));
				}
			}
		}

		if ((rowTag.actionDictflick != null) && (rowTag.actionDictflick.count() > 0)) {
			ActionMgr.getActionMgr().executeActionsThread(rowTag.actionDictflick, 2);
		}

	}
}
