/*
 * Builds a date/time picker widget from a plist dictionary, choosing a DateWheel, TimeWheel or
 * DateAndTimeWheel from "mode" and centring it on a fixed background. Every wheel it creates
 * shares one PickerData built from the widget's BaseProperties, and one PickerInterface that runs
 * the "valueChanged" actions. New values arrive either through the BaseProperties main-value
 * callback or through a bound "title" variable. Both paths resolve the text, record it as updated
 * page data under the widget name, and rebuild the wheel with that text as its current date, which
 * is why the dictionary is kept in mDict.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.pickers.DateAndTimeWheel;
import com.beldevio.android.appexe.UIParts.pickers.DateWheel;
import com.beldevio.android.appexe.UIParts.pickers.PickerData;
import com.beldevio.android.appexe.UIParts.pickers.PickerInterface;
import com.beldevio.android.appexe.UIParts.pickers.TimeWheel;
import com.beldevio.android.appexe.UIParts.variable.UpdateVariableListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.util.HashMap;

public class MobDateTimePicker extends LinearLayout {
	private BaseProperties bp;
	private String UIname;
	public PickerData mPickerData;
	private PickerInterface listener;
	private Variable variable;
	private HashMap<String, NSArray> actions = new HashMap<String, NSArray>();
	private PageLayout mpage;
	private String mode;
	private String timeFormat;
	/**
	 * Holds the single wheel child. A new value replaces this view rather than updating it.
	 */
	private View view = null;
	private NSDictionary mDict = null;

	public MobDateTimePicker(Context context, final NSDictionary dict,
			final PageLayout page) {
		super(context);

		bp = new BaseProperties(page);
		mDict = dict;
		mpage = page;
		UIname = Property.getUIID(dict);
		setId(MobUtils.createUIid(UIname));

		MobUIProperty.setBaseProperties(bp, dict, 1);
		MobUIProperty.setProperties(this, dict, page);

		mode = MobUtils.getString(dict, "mode");
		timeFormat = MobUtils.getString(dict, "timeFormat");

		String currentDate = MobUtils.getString(dict, "currentDate");

		// Only a non-empty variable expression is resolved here; a literal date string is passed
		// to the wheel unchanged.
		if (!(currentDate == null || currentDate.equalsIgnoreCase(""))) {
			if (MobUtils.isVariable(currentDate)) {
				currentDate = MobUtils.getVariableFromSourceV3(
						page.getPageData(), currentDate,null);
			}
		}

		// These defaults are set before setProperties, so a gadget "mode" override can still
		// replace them.
		if (mode == null) {
			mode = "Date";
		}
		// Without a timeFormat the wheels follow the device's 12/24-hour setting.
		if (timeFormat == null)
			timeFormat = android.text.format.DateFormat.is24HourFormat(context) ? "24 Hour" : "12 Hour";

		// Must run before the wheel is chosen, because it can change mode and it fills the
		// "valueChanged" actions that the listener reads.
		setProperties(dict);

		initVariable(dict, mpage);

		mPickerData = new PickerData(bp);
		listener = new PickerInterface() {
			@Override
			public void onPickerChanged() {

				if (actions != null && actions.containsKey("valueChanged")) {
					ActionMgr.getActionMgr().executeActionsThread(
							actions.get("valueChanged"),
							2);
				}
			}
		};

		// The mode is matched case-insensitively. Any other value leaves view null, and no wheel
		// is added.
		if (mode.equalsIgnoreCase("Date"))
			view = new DateWheel(context, mPickerData, listener, page, dict, currentDate);
		else if (mode.equalsIgnoreCase("Time"))
			view = new TimeWheel(context, mPickerData, listener, timeFormat,
					page, dict, currentDate);
		else if (mode.equalsIgnoreCase("DateAndTime"))
			view = new DateAndTimeWheel(context, mPickerData, listener,
					timeFormat, page, dict, currentDate);

		this.setGravity(Gravity.CENTER);
		this.setBackgroundResource(R.drawable.navbar_black_opaque);

		if (view != null) {
			addView(view);
		}

		bp.setVisibility(this, dict);
		setupMainValueListener();
	}

	private void setupMainValueListener() {
		bp.setListener(new BaseProperties.mainValueListener() {

			@Override
			public int setMainValue(final PageLayout page, Object object) {

				// Returns -1 for a null object, for a non-String object (the failed cast is
				// caught), and for text that becomes null after localisation. The text is resolved
				// in this order: system variable, then page variable, then the localised string.
				if (object == null)
					return -1;
				String text = "";
				try {
					text = (String) object;
				} catch (Exception e) {
					return -1;
				}

				if (Variable.isSystemVariable(text)) {
					text = Variable.getDataFromSystemVariable(text,
							page.getPageData());

				}

				if (MobUtils.isVariable(text)) {
					text = MobUtils.getVariableFromSourceV3(
							page.getPageData(), text, null,false);
				}

				text = AppMgr.getAppMgr().getLocalStringValue(text);

				if (text == null)
					return -1;

				page.addUpdatedPageData(UIname,
						new NSString(text));
				// Exceptions during the rebuild are printed and swallowed, and the method still
				// returns 1.
				try {
					removeView(view);
					if (mode.equalsIgnoreCase("Date"))
						view = new DateWheel(AppExeMain.getSelf(), mPickerData, listener, page, mDict, text);
					else if (mode.equalsIgnoreCase("Time"))
						view = new TimeWheel(AppExeMain.getSelf(), mPickerData, listener, timeFormat,
								page, mDict, text);
					else if (mode.equalsIgnoreCase("DateAndTime"))
						view = new DateAndTimeWheel(AppExeMain.getSelf(), mPickerData, listener,
								timeFormat, page, mDict, text);

					addView(view);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return 1;
			}
		});

	}

	private void setProperties(NSDictionary dict) {
		String[] keys = dict.allKeys();

		// Of the dictionary's keys, only the one mapped to ACTIONS is handled here.
		for (String key : keys) {
			switch (MobUIProperty.UIProperty.fromString(key)) {
			case ACTIONS:
				setActionProperties((NSDictionary) dict.objectForKey(key));
				break;
			default:
				break;
			}
		}

		if (MobGadget.objectNameList != null) {
			for (int i = 0; i < MobGadget.objectNameList.size(); i++) {
				String obj = MobGadget.objectNameList.get(i);

				if (MobUtils.isVariable(obj)) {
					obj = MobUtils.getVariableFromSourceV3(
							mpage.getPageData(), obj, null);
				}
				// Matched case-insensitively against the dictionary's "name" entry. propertyList
				// and valueList are read at the same index as objectNameList.
				if (((NSString) dict.objectForKey("name")).toString()
						.equalsIgnoreCase(obj)) {
					if ("mode"
							.equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						mode = MobGadget.valueList.get(i);
					}
				}
			}
		}
	}

	private void setActionProperties(NSDictionary dict) {
		// Only "valueChanged" is kept; any other action key is ignored.
		if (dict.containsKey("valueChanged")) {
			actions.put("valueChanged", (NSArray) dict.objectForKey("valueChanged"));
		}
	}

	public BaseProperties getBaseProperties() {
		return bp;
	}

	public Variable getVariable() {
		return variable;
	}

	/**
	 * The binding is taken from "title", not "text", and is made only for a variable or system
	 * variable. The listener repeats setMainValue's resolution and wheel rebuild, but without its
	 * null checks.
	 */
	private void initVariable(NSDictionary dict, final PageLayout page) {
		String UIvariable = MobUtils.getString(dict, "title");

		if (UIvariable != null
				&& (MobUtils.isVariable(UIvariable) || Variable
						.isSystemVariable(UIvariable))) {
			page.addVariables(MobUtils.getString(dict, "name"),
					UIvariable);
			UpdateVariableListener variableListener = new UpdateVariableListener() {
				@Override
				public void update(String text) {
					if (Variable.isSystemVariable(text)) {
						text = Variable.getDataFromSystemVariable(text,
								page.getPageData());

					}

					if (MobUtils.isVariable(text)) {
						text = MobUtils.getVariableFromSourceV3(
								page.getPageData(), text, null,false);
					}

					text = AppMgr.getAppMgr().getLocalStringValue(text);

					page.addUpdatedPageData(UIname, new NSString(text));
					try {
						removeView(view);
						if (mode.equalsIgnoreCase("Date"))
							view = new DateWheel(AppExeMain.getSelf(), mPickerData, listener, page, mDict, text);
						else if (mode.equalsIgnoreCase("Time"))
							view = new TimeWheel(AppExeMain.getSelf(), mPickerData, listener, timeFormat,
									page, mDict, text);
						else if (mode.equalsIgnoreCase("DateAndTime"))
							view = new DateAndTimeWheel(AppExeMain.getSelf(), mPickerData, listener,
									timeFormat, page, mDict, text);

						addView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			variable = new Variable(UIvariable, variableListener);
		}

	}
}
