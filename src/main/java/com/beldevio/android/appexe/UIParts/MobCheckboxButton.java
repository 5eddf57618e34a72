/*
 * Builds a checkbox widget from a plist dictionary: an inflated layout holding a ToggleButton icon
 * and a TextView label, sized from the widget's frame and styled from the dictionary. The
 * constructor reads the page properties, variable bindings and MobGadget overrides in a fixed
 * order, and only then attaches the change listener. Each accepted state is written through
 * setCheckState as "1" or "0" under the widget's name in the page data. A toggle then reaches
 * mobOnCheckedChanged, which runs the configured on/off, clicked and onValueChanged actions, plus
 * any gadget action array aimed at this widget.
 */
package com.beldevio.android.appexe.UIParts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.UpdateVariableListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.util.HashMap;

public class MobCheckboxButton extends LinearLayout {

	/**
	 * Measured in source-frame height units. The constructor converts it to device pixels and
	 * subtracts it from the frame height to size the square icon.
	 */
	private int CHECKBOXICON_PADDING = 10;
	/**
	 * Holds the strings "true" or "false". It is passed to Property.getFontFlag, replaced by that
	 * call's result, and then compared case-insensitively to choose the label typeface.
	 */
	private String fontWeightBool = "false";
	private String fontSyleBool = "false";
	private String UIName;
	private String title;
	private Variable variable;
	private ToggleButton checkboxIcon;
	public TextView checkboxLabel;
	private PageLayout mpage;
	private Drawable normalImage;
	private UIAttributes.Font normalFont;
	private Drawable selectedImage;
	/**
	 * Holds only arrays found under the keys "on", "off", "clicked" and "onValueChanged", filled
	 * by setActionProperties and read by executeActions.
	 */
	private HashMap<String, NSArray> actions = new HashMap<String, NSArray>();
	private BaseProperties bp;
	boolean state;
	boolean enable;
	private float rotateDegree;
	private int mBorderweight;
	GradientDrawable mBorder;
	/**
	 * The border colour. It is set only when "borderWeight" is above zero.
	 */
	public int color;

	public MobCheckboxButton(Context context, NSDictionary dict, PageLayout page) {
		super(context);
		bp = new BaseProperties(page);
		UIName = Property.getUIID(dict);
		mpage = page;
		setId(MobUtils.createUIid(UIName));

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this layout as the root attaches the layout's children here, so the
		// findViewById calls below can find cboxIcon and cboxLabel.
		inflater.inflate(R.layout.checkbox_uipart, this);

		// instantiate toggle button
		checkboxIcon = (ToggleButton) findViewById(R.id.cboxIcon);
		// Empty on and off texts stop the ToggleButton from drawing a caption over its state
		// drawable.
		checkboxIcon.setTextOn("");
		checkboxIcon.setTextOff("");

		MobUIProperty.setBaseProperties(bp, dict, 1);
		// BaseProperties must already hold the frame, so setBaseProperties comes first. Example:
		// with a frame 40 high, if the 10-unit padding converts to 8 device pixels, the icon
		// becomes 32x32 and the label 32 high.
		int converstionpadding = DeviceScreenProperty
				.getDeviceScreenProperty()
				.convertHeighttoDeviceHeightFromSourceFrame(CHECKBOXICON_PADDING,
						page.getFrame());
		int iconPadding = bp.getFrame().height - converstionpadding;
		checkboxIcon.setLayoutParams(new LinearLayout.LayoutParams(iconPadding,
				iconPadding));

		checkboxLabel = (TextView) findViewById(R.id.cboxLabel);
		checkboxLabel.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, iconPadding));
		// These padding values are raw pixels and are not scaled to the screen.
		checkboxLabel.setPadding(20, 0, 5, 0);

		MobUIProperty.setProperties(this, dict, page);

		bp.setVisibility(this, dict);
		initVariable(dict, page);
		// This must run before setBGStateImage and the title block, because it fills normalImage,
		// selectedImage, normalFont and title.
		setPropertiesV2(dict, page);

		// A bound "text" value is applied after the "on" and "fieldname" steps inside
		// setPropertiesV2, so it wins over them. A value that is not one of the recognised words
		// leaves the state unchanged.
		String valuetxt = MobUtils.getString(dict, "text");
		if (MobUtils.isVariable(valuetxt)) {
			String value = MobUtils.getVariableFromSourceV3(page.getPageData(),
					valuetxt, null);
			setCheckState(value, false);
		}
		setBGStateImage();

		// The title may already be resolved from a variable or replaced by a gadget override; it
		// is localised only here. A null or empty title hides the label, leaving only the icon.
		if (title != null && title.length() > 0) {
			title = AppMgr.getAppMgr().getLocalStringValue(title);
			checkboxLabel.setText(title);

			MobUtils.setFontAttrs(checkboxLabel, normalFont, bp.getFrame().height,checkboxLabel.getText().toString());
		} else {
			checkboxLabel.setVisibility(View.GONE);

		}
		fontWeightBool = Property.getFontFlag(dict, "normalFont", "fontWeight", fontWeightBool);
		fontSyleBool = Property.getFontFlag(dict, "normalFont", "fontStyle", fontSyleBool);
		// When neither flag is "true", the label keeps the typeface set by setFontAttrs.
		if (fontWeightBool.equalsIgnoreCase("true")
				&& fontSyleBool.equalsIgnoreCase("false")) {
			setTypeFace(Typeface.BOLD);
		} else if (fontWeightBool.equalsIgnoreCase("false")
				&& fontSyleBool.equalsIgnoreCase("true")) {
			setTypeFace(Typeface.ITALIC);
		} else if (fontWeightBool.equalsIgnoreCase("true")
				&& fontSyleBool.equalsIgnoreCase("true")) {
			setTypeFace(Typeface.BOLD_ITALIC);
		}

		// The listener is attached only after every initial setCheckState call, so those calls set
		// the state without running actions. Later calls that flip the state do reach the
		// listener.
		checkboxIcon.setOnCheckedChangeListener(mobOnCheckedChanged);
		setRotation(rotateDegree);
	}

	public void setFontColor(int color) {

		this.checkboxLabel.setTextColor(color);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBGforJbean(Drawable mBorder) {

		this.setBackground(mBorder);
	}

	public int setBGColor(int color) {

		this.setBackgroundColor(color);

		// Always returns 1.
		return 1;
	}

	/**
	 * "text" takes priority over "fieldname", and only a variable expression creates a binding.
	 * Each new value goes through setCheckState(data, false). Because the change listener is
	 * attached by then, a value that flips the state still runs the actions in
	 * mobOnCheckedChanged.
	 */
	private void initVariable(NSDictionary dict, PageLayout page) {
		String UIvariable = null;
		if (dict.containsKey("text")) {
			UIvariable = MobUtils.getString(dict, "text");
		} else if (dict.containsKey("fieldname")) {
			UIvariable = MobUtils.getString(dict, "fieldname");
		}
		if (UIvariable != null && MobUtils.isVariable(UIvariable)) {
			page.addVariables(MobUtils.getString(dict, "name"), UIvariable);
			UpdateVariableListener listener = new UpdateVariableListener() {
				@Override
				public void update(String data) {

					setCheckState(data, false);

				}
			};
			variable = new Variable(UIvariable, listener);
		}

	}

	public Variable getVariable() {
		return variable;
	}

	/**
	 * Accepts, case-insensitively, on/yes/true/1 or off/no/false/0. Any other string returns -1
	 * and touches neither the button nor the page data. Otherwise the state is stored as "1" or
	 * "0" under UIName, both as updated page data and through saveDataToPage. The return value
	 * only echoes the flag: 1 when executeActions is true, -2 when false. No actions run here.
	 * Example: "YES" checks the box, stores "1" and returns -2 when the flag is false.
	 */
	public int setCheckState(String state, boolean executeActions) {
		if (state.equalsIgnoreCase("on") || state.equalsIgnoreCase("yes")
				|| state.equalsIgnoreCase("true") || state.equalsIgnoreCase("1")) {
			checkboxIcon.setChecked(true);
		} else if (state.equalsIgnoreCase("off") || state.equalsIgnoreCase("no")
				|| state.equalsIgnoreCase("false") || state.equalsIgnoreCase("0")) {
			checkboxIcon.setChecked(false);
		} else {
			return -1;
		}
		String textOfCheckbox;
		if (Boolean.toString(checkboxIcon.isChecked()).equalsIgnoreCase("true"))
			textOfCheckbox = "1";
		else
			textOfCheckbox = "0";

		mpage.addUpdatedPageData(UIName, new NSString(textOfCheckbox));
		MobUtils.saveDataToPage(mpage, UIName, new NSString(textOfCheckbox));

		return (executeActions ? 1 : -2);
	}

	/**
	 * Maps the enabled-unchecked and enabled-checked states to drawables. If no image is
	 * configured for a state, the bundled checkbox_off or checkbox_on is used.
	 */
	private void setBGStateImage() {
		StateListDrawable sld = new StateListDrawable();

		if (normalImage != null) {
			sld.addState(new int[] { android.R.attr.state_enabled,
					-android.R.attr.state_checked }, normalImage);
		} else {
			sld.addState(new int[] { android.R.attr.state_enabled,
					-android.R.attr.state_checked }, AppMgr
					.getAppMgr()
					.getApplicationContext()
					.getResources()
					.getDrawable(R.drawable.checkbox_off));
		}

		if (selectedImage != null) {
			sld.addState(new int[] { android.R.attr.state_enabled,
							android.R.attr.state_checked }, selectedImage);
		} else {
			sld.addState(new int[] { android.R.attr.state_enabled,
							android.R.attr.state_checked }, AppMgr
							.getAppMgr()
							.getApplicationContext()
							.getResources()
							.getDrawable(R.drawable.checkbox_on));
		}

		checkboxIcon.setBackgroundDrawable(sld);
	}

	/**
	 * Order matters here: "fieldname" is applied after "on", so a non-empty resolved fieldname
	 * overrides it.
	 */
	private void setPropertiesV2(NSDictionary dict, PageLayout page) {

		if (dict.containsKey("actions")) {
			setActionProperties((NSDictionary) dict.objectForKey("actions"));
		}

		normalImage = Property.getNormalImage(dict);

		normalFont = Property.getNormalFont(dict);

		if (dict.containsKey("on")) {
			setCheckState(Boolean.toString(Property.getON(dict)), false);
		}

		if (dict.containsKey("fieldname")) {
			String fieldname = MobUtils.getString(dict, "fieldname");
			fieldname = MobUtils.getVariableFromSourceV3(page.getPageData(),
					fieldname,dict);

			if (!(fieldname.equalsIgnoreCase(""))) {
				setCheckState(fieldname, false);
			}
		}
		if (dict.containsKey("borderWeight")) {

			mBorderweight = Property.getInt(dict, "borderWeight");
			if (mBorderweight > 0) {
				color = Property.getBorderColor(dict,Color.TRANSPARENT);
				// Using the same colour at both ends of the gradient gives a solid fill. Padding
				// equal to the weight leaves that fill showing as a frame around the icon and
				// label.
				mBorder = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
								color, color });
				setPadding(mBorderweight, mBorderweight, mBorderweight,
						mBorderweight);
				ImageManager.setBackgroundDrawable(this, mBorder);
			}

		}

		title = Property.getTitle(dict);
		// A system variable is checked first and resolved against the dictionary; otherwise an
		// ordinary variable is resolved from the page data.
		if (title != null && Variable.isSystemVariable(title)) {
			title = Variable.getDataFromSystemVariable(title, dict);

		}
		else if (title != null && MobUtils.isVariable(title)) {
			title = MobUtils.getVariableFromSourceV3(page.getPageData(),
					title,null);
		}
				
		
		if (dict.containsKey("backgroundColor")) {
			// The background colour is applied to the label only, not to the whole widget.
			checkboxLabel
					.setBackgroundColor(Property.getBackgroundColor(dict,Color.TRANSPARENT));
		}
		
		

		selectedImage = Property.getSelectedImage(dict);

		String underline = MobUtils.getString(dict, "underline");
		// containsKey is tested first, so underline is used only when the key is present.
		if (dict.containsKey("underline") && underline.equalsIgnoreCase("true")) {
			checkboxLabel.setPaintFlags(checkboxLabel.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
		}

		String strikeout = MobUtils.getString(dict, "strikeout");
		if (dict.containsKey("strikeout") && strikeout.equalsIgnoreCase("true")) {
			checkboxLabel.setPaintFlags(checkboxLabel.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		// The three MobGadget lists are read in parallel: index i of objectNameList, propertyList
		// and valueList describes one override. An "on" override can only check the box; a false
		// value leaves the state as it is. A "title" override replaces the resolved title before
		// the constructor localises it.
		if (MobGadget.objectNameList != null) {
			for (int i = 0; i < MobGadget.objectNameList.size(); i++) {
				String obj = MobGadget.objectNameList.get(i);

				if (MobUtils.isVariable(obj)) {
					obj = MobUtils.getVariableFromSourceV3(
							mpage.getPageData(), obj, null);
				}
				if (UIName.equalsIgnoreCase(obj)) {
					if ("on".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						boolean state = Boolean.parseBoolean(MobGadget.valueList
								.get(i));
						if (state) {
							setCheckState("on", false);
						}
					}
					if ("title"
							.equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						title = MobGadget.valueList.get(i);
					}
				}
			}
		}
		
		if (dict.containsKey("frame")) {
			NSDictionary rotationDict = (NSDictionary) dict
					.objectForKey("frame");
			if (rotationDict.containsKey("rotation")) {
				NSNumber rotationOfView = (NSNumber) rotationDict
						.objectForKey("rotation");
				// Stored here and applied by setRotation at the end of the constructor.
				rotateDegree = (float) rotationOfView.doubleValue();
				
			}
		}

	}

	private void setActionProperties(NSDictionary dict) {
		// Any key other than the four listed is ignored. Each kept value is cast to NSArray.
		String[] keys = dict.allKeys();

		for (String key : keys) {
			if (key.contentEquals("on")) {
				actions.put(key, (NSArray) dict.objectForKey(key));
			}
			if (key.contentEquals("off")) {
				actions.put(key, (NSArray) dict.objectForKey(key));

			}
			if (key.contentEquals("clicked")) {
				actions.put(key, (NSArray) dict.objectForKey(key));

			}
			if (key.contentEquals("onValueChanged")) {
				actions.put(key, (NSArray) dict.objectForKey(key));

			}
		}
	}

	public BaseProperties getBaseProperties() {
		return bp;
	}

	public HashMap<String, NSArray> getActions() {
		return actions;
	}

	/**
	 * The on or off actions run first, then clicked, then onValueChanged. All are passed 2.
	 */
	private void executeActions(boolean isChecked) {
		if (isChecked) {

			if (actions != null && actions.containsKey("on")) {
				ActionMgr.getActionMgr().executeActionsThread(
						actions.get("on"),
						2);
			}

		} else {

			if (actions != null && actions.containsKey("off")) {
				ActionMgr.getActionMgr().executeActionsThread(
						actions.get("off"),
						2);
			}

		}

		if (actions != null && actions.containsKey("clicked")) {
			ActionMgr.getActionMgr().executeActionsThread(
					actions.get("clicked"),
					2);
		}

		if (actions != null && actions.containsKey("onValueChanged")) {
			ActionMgr.getActionMgr().executeActionsThread(
					actions.get("onValueChanged"),
					2);
		}
	}

	/**
	 * Acts on the icon of the view passed in, which need not be this one. Returns -1 when the
	 * icon's clickability already matches enable. Otherwise it sets clickability to enable and
	 * returns 1. Example: a clickable icon with enable false becomes unclickable, and the method
	 * returns 1.
	 */
	public int setmEnable(MobCheckboxButton view, boolean enable) {
		if ((view.checkboxIcon.isClickable() && enable)
				|| (!view.checkboxIcon.isClickable() && !enable)) {
			return -1;
		} else {
			if (view.checkboxIcon.isClickable() && !enable) {
				view.checkboxIcon.setClickable(enable);
			} else if (!view.checkboxIcon.isClickable() && enable) {
				view.checkboxIcon.setClickable(enable);
			}
			return 1;
		}
	}

	public void setTypeFace(int typeFace) {
		// Keeps the label's current typeface and changes only its style, so the font chosen by
		// setFontAttrs is kept.
		checkboxLabel.setTypeface(checkboxLabel.getTypeface(), typeFace);
		checkboxLabel.invalidate();

	}

	public CompoundButton.OnCheckedChangeListener mobOnCheckedChanged=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The button already holds isChecked, so setChecked inside setCheckState makes no
			// change and does not call this listener again. The page data is updated before any
			// action runs.
			if (isChecked)
				setCheckState("on",isChecked);
			else
				setCheckState("off",isChecked);
			
			executeActions(isChecked);
			
			// If this checkbox control references other gadget to be used
			// as additional action, then execute series of actions
			if (MobGadget.actGadgetArray != null
					&& UIName
					.equalsIgnoreCase(MobGadget.actionObjectName)) {
				ActionMgr.getActionMgr().executeActionsThread(
						MobGadget.actGadgetArray,
						2);

			}
		}
	};
}
