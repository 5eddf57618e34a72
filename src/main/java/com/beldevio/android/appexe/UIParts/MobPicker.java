/*
 * Builds a wheel picker with one column for each entry of "dataarray"; each column lists items
 * that have a text and a fieldname. The constructor reads the columns and the didSelectRow
 * actions, creates the wheels and picks each one's first selection, then stores the selected
 * fieldnames, joined with ", ", as the page value. One scroll listener, shared by all wheels,
 * rebuilds that string when scrolling ends, saves it and runs the didSelectRow actions. The
 * main-value listener moves the wheels to match a string given later. Each wheel's id is its
 * column index and is used to index mDataset, so wheels, adapters and dataArray must stay in the
 * same order.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.pickers.PickerData;
import com.beldevio.android.appexe.UIParts.pickers.WheelFactory;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class MobPicker extends LinearLayout {

	private BaseProperties bp;
	private PickerData mPickerdata;
	private Context context;
	private WheelFactory wheelfactory;
	private OnWheelScrollListener mListen;
	private WheelView wheel;
	private PageLayout pages;
	private int itemwidth;

	private LinearLayout pickers;
	private NSDictionary dicts;
	private String UIname;
	/**
	 * Holds one adapter per column in column order; a wheel's id, its column index, selects its
	 * entry.
	 */
	private ArrayList<WheelFactory.ItemAdapter> mDataset = new ArrayList<WheelFactory.ItemAdapter>();
	private NSObject[] dataArray;
	private HashMap<String, NSArray> actions = new HashMap<String, NSArray>();
	/**
	 * valueArray and fieldnameArray gather the texts and fieldnames of every column in one flat
	 * list, while valueitem is replaced for each column and ends up holding the last column's
	 * texts.
	 */
	public ArrayList<String> valueArray = new ArrayList<String>();
	public ArrayList<String> valueitem;
	public ArrayList<String> fieldnameArray = new ArrayList<String>();

	public MobPicker(Context context, NSDictionary dict, PageLayout page) {
		super(context);
		bp = new BaseProperties(page);

		this.context = context;
		pages = page;
		dicts = dict;

		// Every wheel gets this same listener, which ignores which wheel scrolled and reads all
		// columns again.
		this.mListen = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				String temp = "";
				if (dataArray != null) {
					ArrayList<String> dataList = new ArrayList<String>();
					for (int ctr_id = 0; ctr_id < dataArray.length; ctr_id++) {
						WheelView dataWheel = (WheelView) pickers
								.getChildAt(ctr_id);
						if (ctr_id < dataArray.length
								&& mDataset.get(dataWheel.getId()).fieldnameArray
										.size() > 0) {
							dataList.add(mDataset.get(dataWheel.getId()).fieldnameArray
									.get(dataWheel.getCurrentItem()));
						}
						// Because this runs inside the loop, bp ends up with the bracketed form,
						// for example "[red, big]", while temp below becomes "red, big".
						bp.setValue(dataList.toString());
					}
					// A column whose adapter has no fieldnames adds nothing; if no column adds
					// anything, temp stays "".
					if (dataList.size() > 0) {
						// Strip the surrounding brackets of the list's string form
						StringBuilder builder = new StringBuilder(
								dataList.toString());
						builder.deleteCharAt(0);
						builder.deleteCharAt(builder.length() - 1);
						temp = builder.toString();
					}
				}
				if(MobUtils.isVariable(temp)) {
					temp = MobUtils.getVariableFromSourceV3(pages.getPageData(), temp, null);
				}
				// The scroll result is written as updated page data and saved; the value set at
				// construction uses addPageData only.
				pages.addUpdatedPageData(UIname, new NSString(temp));
				MobUtils.saveDataToPage(pages, UIname, new NSString(temp));
				if (actions != null) {
					if (actions.containsKey("didSelectRow")) {
						ActionMgr.getActionMgr().executeActionsThread(
								actions.get("didSelectRow"), 2);
					}
				}
			}
		};

		this.UIname = Property.getUIID(dict);
		setId(MobUtils.createUIid(UIname));

		MobUIProperty.setBaseProperties(bp, dict, 1);
		// dataArray must be read before createPickers, which sizes the columns and builds them
		// from it.
		setProperties(dict);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.GRAY);
		mPickerdata = new PickerData(bp);
		mPickerdata.setPickerDataType(4);
		addView(createPickers(dict));
		getColumnData(dict, page);
		// setMainValue moves wheels through pickers and mDataset, which exist only after
		// createPickers has run.
		setupMainValueListener();
		setBackgroundResource(R.drawable.navbar_black_opaque);
		bp.setVisibility(this, dict);
	}

	public LinearLayout createPickers(NSDictionary dict) {
		pickers = new LinearLayout(context);
		dicts = (NSDictionary) dict;
		int textsize = 13;
		int pickerwidth = (int) (mPickerdata.getPickerWidth());
		// Example: a picker 320 wide with 4 columns gives 80 per wheel and text size 14; 8 columns
		// gives 40 and size 8; 2 columns gives 160 and keeps 13. With no columns the whole width
		// is used.
		itemwidth = (dataArray != null && dataArray.length > 0)
				? (int) (pickerwidth / dataArray.length) : pickerwidth;
		if (itemwidth <= 40) {
			textsize = 8;
		} else if (itemwidth <= 110) {
			textsize = 14;
		}
		wheelfactory = new WheelFactory(context, textsize);

		if (dataArray != null) {

			for (int ctr_id = 0; ctr_id < dataArray.length; ctr_id++) {
				NSObject obj = dataArray[ctr_id];
				valueitem = new ArrayList<String>();
				NSObject[] itemarray = ((NSArray) ((NSDictionary) obj)
						.objectForKey("itemarray")).getArray();
				for (int i = 0; i < itemarray.length; i++) {

					NSDictionary itemdict = (NSDictionary) itemarray[i];

					String text = MobUtils.getString(itemdict, "text");
					String id = MobUtils.getString(itemdict, "fieldname");

					// An item with no text is shown as the word "null"; a missing fieldname is
					// added as null.
					if (text == null) {
						text = "null";
					}

					valueArray.add(text);
					valueitem.add(text);
					fieldnameArray.add(id);
				}
				wheel = wheelfactory.createTextPicker("label", itemwidth,
						itemarray);

				WheelFactory.ItemAdapter adapter = (WheelFactory.ItemAdapter) wheel.getViewAdapter();
				mDataset.add(adapter);
				// A saved page value takes precedence over currentIndex. It holds the columns'
				// fieldnames joined with ", ", as saved; this column's one is matched
				// case-insensitively against its fieldnames.
				if (MobUtils.getString(pages.getPageData(), UIname) != null && !MobUtils.getString(pages.getPageData(), UIname).equalsIgnoreCase("")) {
				String[] saved = MobUtils.getString(pages.getPageData(), UIname).split(", ");
			    if(ctr_id < saved.length){
				for (int j = 0; j < adapter.fieldnameArray.size(); j++) {
					if (saved[ctr_id]
							.equalsIgnoreCase(adapter.fieldnameArray.get(j))) {
						wheel.setCurrentItem(j);
						break;
					}
				}
			    }
				}else if(((NSDictionary) obj).containsKey("currentIndex")){
					
					// currentIndex is counted from 1: a value of 3 selects wheel index 2. A
					// negative value selects the first item.
					int curr = ((NSNumber)((NSDictionary) obj).objectForKey("currentIndex")).intValue();
					
					if(curr<0){
						wheel.setCurrentItem(0);
					}else{
						curr = curr-1;
						wheel.setCurrentItem(curr);
					}	
				}
				// fieldValue is applied after the saved value or currentIndex, so it overrides
				// them when it matches this column. contains needs an exact match, and the loop
				// then picks the first match that ignores case.
				if(((NSDictionary) obj).containsKey("fieldValue")) {
					String fieldValue;
					try {
			     NSDictionary fieldObj = (NSDictionary) obj;
			     fieldValue = fieldObj.objectForKey("fieldValue").toString();
			     if(MobUtils.isVariable(fieldValue)) {
			    	 fieldValue = MobUtils.getVariableFromSourceV3(pages.getPageData(), fieldValue, null);
			     }
					} catch (Exception e) {
						e.printStackTrace();
						fieldValue = null;
					}
					if (fieldValue != null) {
						try {
				   // this column's fieldnames
				   if (adapter.fieldnameArray.contains(fieldValue)) {
						for 	(int i = 0; i < adapter.fieldnameArray.size(); i++) {
							if (fieldValue.equalsIgnoreCase(adapter.fieldnameArray.get(i))) {
							wheel.setCurrentItem(i);
							break;
						}
					 }
			   		}
						}  catch (Exception e) {
						}
					}
				}
					wheel.addScrollingListener(mListen);

				wheel.setLayoutParams(new LinearLayout.LayoutParams(itemwidth,
						mPickerdata.getPickerHeight()));
				// The column index becomes the wheel id; the scroll listener and getColumnData use
				// it to find the adapter in mDataset.
				wheel.setId(ctr_id);

				pickers.addView(wheel);
			}

		}
		return pickers;

	}

	/**
	 * Stores the first selection as page data, built the same way as the scroll listener builds
	 * it. Without dataarray the value is ""; if no column has fieldnames, the empty list's string
	 * "[]" is kept.
	 */
	private void getColumnData(NSDictionary dict, PageLayout page) {

		String temp = "";
		if (dataArray != null) {
			ArrayList<String> dataList = new ArrayList<String>();
			for (int ctr_id = 0; ctr_id < dataArray.length; ctr_id++) {
				WheelView wheel = (WheelView) pickers.getChildAt(ctr_id);
				if (ctr_id < dataArray.length
						&& mDataset.get(wheel.getId()).fieldnameArray.size() > 0) {
					dataList.add(mDataset.get(wheel.getId()).fieldnameArray
							.get(wheel.getCurrentItem()));
				}
			}
			temp = dataList.toString();
			if (dataList.size() > 0) {
				StringBuilder builder = new StringBuilder(dataList.toString());
				builder.deleteCharAt(0);
				builder.deleteCharAt(builder.length() - 1);
				temp = builder.toString();
			}
		}
		if(MobUtils.isVariable(temp)) {
			temp = MobUtils.getVariableFromSourceV3(page.getPageData(), temp, null);
		}
		page.addPageData(UIname, new NSString(temp));
	}

	private void setProperties(NSDictionary dict) {
		// Without "dataarray" no wheels are built and the page value becomes "".
		dataArray = dict.containsKey("dataarray") ? ((NSArray) dict
				.objectForKey("dataarray")).getArray() : null;
		if (dict.containsKey("actions")) {
			setActionProperties((NSDictionary) dict.objectForKey("actions"));
		}

	}

	private void setActionProperties(NSDictionary dict) {
		// Only the exact key "didSelectRow" is kept; other action keys are dropped.
		String[] keys = dict.allKeys();
		for (String key : keys) {
			if (key.contentEquals("didSelectRow")) {
				actions.put(key, (NSArray) dict.objectForKey(key));
			}
		}

	}

	private void setupMainValueListener() {
		bp.setListener(new BaseProperties.mainValueListener() {
			@Override
			public int setMainValue(PageLayout page, Object object) {

				// Returns 1 once a value is stored and -1 for null, a value that is not a String,
				// or text that resolves to null. Example: "red, big" moves column 0 to the
				// fieldname "red" and column 1 to "big"; columns past the parts, and parts with no
				// match, stay where they are.
				int ret = -1;
				if (object != null) {
					String text;
					try {
						text = (String) object;
					} catch(Exception e) {
						return ret;
					}
					if (Variable.isSystemVariable(text)) {
						text = Variable
								.getDataFromSystemVariable(
										text, page.getPageData());
					}
					if (MobUtils.isVariable(text)) {
						text = MobUtils
								.getVariableFromSourceV3(
										page.getPageData(),
										text, null, false);

					}
					if (text != null) {
						page.addUpdatedPageData(UIname, new NSString(text));
						MobUtils.saveDataToPage(page, UIname, new NSString(text));
						// The value holds the columns' fieldnames joined with ", ", as saved; each
						// column's wheel moves to its one.
						String[] parts = text.split(", ");
						for (int c = 0; c < parts.length && c < mDataset.size(); c++) {
						for (int j = 0; j<mDataset.get(c).fieldnameArray.size(); j++) {
						if (parts[c].equalsIgnoreCase(mDataset.get(c).fieldnameArray.get(j))) {
							((WheelView) pickers.getChildAt(c)).setCurrentItem(j);
							break;
						}
					}
					  }
						ret = 1;
					}
				}
				return ret;
			}
		});
	}

	public BaseProperties getBaseProperties() {
		return bp;
	}

}
