/*
 * Builds a radio button view from a plist element dictionary. The constructor inflates a layout
 * that holds a RadioButton, reads fonts, images, border, background, actions and padding from the
 * element, and registers the button in PageMgr under its page name. Buttons on a page are linked
 * only through that registry and a shared groupname. A tap, a main-value set or a restored page
 * value walks the page's registered buttons, turns on the one whose fieldname matches and turns
 * the rest of the group off, then writes the chosen fieldname to page data under the group name.
 * Actions run on taps and variable updates, but not when state is restored or set as the main
 * value.
 */
package com.beldevio.android.appexe.UIParts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.UpdateVariableListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

/**
 * The outer LinearLayout carries the border, background and frame padding from
 * setBGColorAndBorderProperties. The inner RadioButton holds the label, text styling, state images
 * and click listener.
 */
public class MobRadioButton extends LinearLayout {
	/**
	 * Inner RadioButton inflated from R.layout.radiobutton_uipart; getCheckState reads its checked
	 * flag.
	 */
	private RadioButton checkboxIcon;

	GradientDrawable mBorder;
	/**
	 * Alpha of borderColor. It stays 0 when the element has no borderColor, which keeps the first
	 * bordered background from being chosen.
	 */
	private float borderAlphaS;
	/**
	 * Taken from borderWeight. It is 0 when that key is absent, which rules out both bordered
	 * backgrounds.
	 */
	private int mBorderweight;
	/**
	 * bgColorAlpha is read as an int from backgroundColor and must be above 0 for the second and
	 * third background branches.
	 */
	private int bgColor, bgColorAlpha;

	/**
	 * Holds action arrays under the five names that setActionProperties accepts. It stays empty
	 * without an actions dictionary, so executeActions can then run only gadget actions.
	 */
	private HashMap<String, NSArray> actions = new HashMap<String, NSArray>();
	/**
	 * Scratch list of this page's registered buttons. It is rebuilt on each lookup in the
	 * constructor, the tap listener and the main-value listener, and it ends as an empty list when
	 * no registered page name matches.
	 */
	private ArrayList<MobRadioButton> radioList;
	NSDictionary fontDict;
	private PageLayout mpage;
	private Drawable normalImage, selectedImage;
	private BaseProperties bp;
	private Variable variable;
	public String title;
	private String UIName;
	/**
	 * Kept so that other buttons in the group can read this button's fieldname when deciding which
	 * one goes on.
	 */
	private NSDictionary mdict;
	public String groupName;
	/**
	 * Group value read back from page data in the constructor, after any variable is resolved;
	 * null when the page holds nothing for the group.
	 */
	private String value;
	/**
	 * Raw "on" entry of the element; null when absent. "true" turns the button on at build time,
	 * but only when page data holds no value for its group.
	 */
	private String selectedOn;
	private UIAttributes.Font systemFont;
	public int color;
	/**
	 * Added to the scaled left padding only, in setpadding.
	 */
	private int CHECKBOXICON_PADDING = 10;
	/**
	 * These flags come from normalFont and stay "false" unless the element sets them.
	 */
	private String fontWeightBool = "false";
	private String fontSyleBool = "false";
	boolean state, enable;

	@SuppressWarnings("deprecation")
	public MobRadioButton(Context context, NSDictionary element, PageLayout page) {
		super(context);
		mdict = element;
		bp = new BaseProperties(page);
		UIName = Property.getUIID(element);
		this.mpage = page;
		this.setId(MobUtils.createUIid(UIName));
		LayoutInflater mInflater;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this as root attaches the layout as a child, so the findViewById call
		// below can reach radioIcon.
		mInflater.inflate(R.layout.radiobutton_uipart, this);
		checkboxIcon = (RadioButton) this.findViewById(R.id.radioIcon);

		MobUIProperty.setBaseProperties(bp, element, 1);

		// register this radio button for its page
		PageMgr.getPageMgr().nPageRadio.add(checkboxIcon);
		// The restore block below reads the page's buttons back from this registry. Registering
		// first puts this button in the list that the block walks.
		PageMgr.nPageRadio1.put(page.getPageName(), this);

		// The frame size comes from setBaseProperties, so that call must run before these two
		// lines.
		checkboxIcon.setHeight(this.getBaseProperties().getFrame().height);
		checkboxIcon.setWidth(this.getBaseProperties().getFrame().width);

		MobUIProperty.setProperties(this, element, page);
		bp.setVisibility(this, element);

		// Must run before the calls that follow: it sets systemFont, the border and background
		// fields, both images, actions, selectedOn and groupName, which they read.
		setPropertiesV2(element, page);
		setFontColor(systemFont.textColor);
		setFontSize(systemFont.fontSize);
		setBGColorAndBorderProperties();
		setupMainValueListener();
		setpadding(element);
		setBGStateImage();
		
		// A title in variable form is first replaced from page data and then localized in
		// setCheckBoxlabel. An empty or missing title keeps the inflated label.
		if (title != null && title.length() > 0) {
			if (MobUtils.isVariable(title)) {
					title = MobUtils
							.getVariableFromSourceV3(mpage.getPageData(),
									title, null);
				}
			setCheckBoxlabel(title);
		}

		// Runs after the label is set, so it works on the final text.
		MobUtils.setFontAttrs(this, systemFont, bp.getFrame().height,
				checkboxIcon.getText().toString());

		// fontWeight and fontStyle for attributed Text 
		fontWeightBool = Property.getFontFlag(element, "normalFont", "fontWeight", fontWeightBool);
		fontSyleBool = Property.getFontFlag(element, "normalFont", "fontStyle", fontSyleBool);
		
		// When both flags are "false", or hold anything other than "true" or "false", the typeface
		// is left unchanged.
		if(fontWeightBool.equalsIgnoreCase("true") && fontSyleBool.equalsIgnoreCase("false")){
			setTypeFace(Typeface.BOLD);
		}else if(fontWeightBool.equalsIgnoreCase("false") && fontSyleBool.equalsIgnoreCase("true")){
			setTypeFace(Typeface.ITALIC);
		}else if(fontWeightBool.equalsIgnoreCase("true") && fontSyleBool.equalsIgnoreCase("true")){
			setTypeFace(Typeface.BOLD_ITALIC);
		}

		initVariable(element, page);

		checkboxIcon.setOnClickListener(listener);

		// Underline and Strikeout Property
		String underline = MobUtils.getString(element, "underline");
		if (element.containsKey("underline") && underline.equalsIgnoreCase("true")) {
			// Each flag is ORed into the existing paint flags, so underline and strikeout can be
			// combined.
			checkboxIcon.setPaintFlags(checkboxIcon.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
		}

		String strikeout = MobUtils.getString(element, "strikeout");
		if (element.containsKey("strikeout")
				&& strikeout.equalsIgnoreCase("true")) {
			checkboxIcon.setPaintFlags(checkboxIcon.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		// Page data stores the selected entry under the group name. Each button in the same group
		// is switched on only if its fieldname equals that stored value. executeActions is false so
		// restoring state runs no actions.
		NSDictionary source = page.getPageData();
		
		try{
			// Any exception in this try is printed, and the group update for the remaining buttons
			// is skipped.
			value = MobUtils.getString(source,getGroupName());
			
			// An empty or missing value skips the group update, and the block below then decides
			// from selectedOn.
			if(value != null && !value.equalsIgnoreCase("")){
				
				if (MobUtils.isVariable(value)) {
					
					value = MobUtils
							.getVariableFromSourceV3(source,
									value, null);
				}
				
				// Finds this page's buttons; page names are compared case-insensitively.
				if(PageMgr.nPageRadio1 != null){
					Set<String> s = PageMgr.nPageRadio1.keySet();
					Iterator<String> itr = s.iterator();
					while(itr.hasNext()){
						String strPageName = itr.next();
						radioList = new ArrayList<MobRadioButton>();
						if(strPageName.equalsIgnoreCase(this.mpage.getPageName())){
							radioList.addAll(PageMgr.nPageRadio1.get(strPageName));
							break;
						}
					}
				}
				
				for(int i=0;i<radioList.size();i++){
					if(radioList.get(i).getGroupName().equalsIgnoreCase(getGroupName())){
						// Group names match case-insensitively, but the fieldname must equal value
						// exactly. For example, value "Red" turns on a button whose fieldname is
						// "Red" and turns off one whose fieldname is "red".
						if(!value.equals(MobUtils.getString(radioList.get(i).mdict, "fieldname"))){
							radioList.get(i).setCheckState("off",false);
						}else{
							radioList.get(i).setCheckState("on",false);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try {
			// When value is null, only selectedOn "true" changes the state. Every other null case
			// throws inside this try, and the empty catch leaves the inflated state. Turning on
			// here also writes the fieldname back, so page data records the default selection.
			if (value==null && selectedOn.equalsIgnoreCase("true")) {
				setCheckState("on",false);
	
				MobUtils.saveDataToPage(mpage,
						getGroupName(),
						new NSString(MobUtils
								.getString(element, "fieldname")));
				mpage.addUpdatedPageData(getGroupName(),
						new NSString(MobUtils
								.getString(element, "fieldname")));
			}
			else if(value.equalsIgnoreCase(MobUtils.getString(element, "fieldname"))){
				setCheckState("on",false);
				MobUtils.saveDataToPage(mpage,
						getGroupName(),
					new NSString(MobUtils
							.getString(element, "fieldname")));
				mpage.addUpdatedPageData(getGroupName(),
					new NSString(MobUtils
							.getString(element, "fieldname")));
			}
			else {
				// No match: this button goes off without running actions.
				setCheckState("off",false);
			}
		} catch (Exception e) {
	
		}
	}
	
	public void setFontColor(int color) {
		checkboxIcon.setTextColor(color);
	}

	public void setFontSize(float size) {
		checkboxIcon.setTextSize(size);
	}

	@TargetApi(16)
	private void setBGforJbean(Drawable d) {
		this.setBackground(d);
	}

	/**
	 * Always returns 1.
	 */
	public int setBGColor(int bgColor) {
		this.setBackgroundColor(bgColor);
		return 1;
	}

	/**
	 * Keeps the current typeface family and applies the style constant, for example Typeface.BOLD.
	 */
	public void setTypeFace(int typeFaceEnum) {
		checkboxIcon.setTypeface(checkboxIcon.getTypeface(), typeFaceEnum);
	}

	/**
	 * The group name is also the variable name, so every button in a group registers the same
	 * name. An update calls setCheckState with actions on, so Selected, on or off, and clicked
	 * actions run.
	 */
	private void initVariable(NSDictionary element, PageLayout page) {
		String varName = MobUtils.getString(element, "groupname");
		// A missing groupname leaves variable null, and getVariable then returns null.
		if (varName != null) {
			page.addVariables(MobUtils.getString(element, "groupname"), varName);
			UpdateVariableListener listener = new UpdateVariableListener() {

				@Override
				public void update(String newValue) {
					setCheckState(newValue,true);
				}
			};
			variable = new Variable(varName, listener);
		}
	}

	public Variable getVariable() {
		return variable;
	}

	/**
	 * Returns 1 for a recognised value and -1 for any other string, leaving the state unchanged;
	 * checkState must not be null. setCheckState("YES", true) checks the button, then runs
	 * Selected actions, then on and clicked actions, then any matching gadget actions.
	 */
	public int setCheckState(String checkState,boolean executeActions) {

		if (checkState.equalsIgnoreCase("on")
				|| checkState.equalsIgnoreCase("yes")
				|| checkState.equalsIgnoreCase("true")
				|| checkState.equalsIgnoreCase("1")) {
			checkboxIcon.setChecked(true);
			// execute actions only on tap or intent call, not from input values
				if (executeActions) {
					ActionMgr.getActionMgr().executeActionsThread(actions.get("Selected"), 2);
				}
		} else if (checkState.equalsIgnoreCase("off")
				|| checkState.equalsIgnoreCase("no")
				|| checkState.equalsIgnoreCase("false")
				|| checkState.equalsIgnoreCase("0")) {
			// Turning off has no counterpart to Selected; off actions run only through
			// executeActions below.
			checkboxIcon.setChecked(false);
		} else {
			return -1;
		}
		if (Boolean.toString(checkboxIcon.isChecked()).equalsIgnoreCase("true")) {
		}
		if(executeActions){
		executeActions(checkboxIcon.isChecked());
		}
		return 1;
	}

	public boolean getCheckState() {
		return checkboxIcon.isChecked();
	}

	public String getCheckBoxlabel() {
		return checkboxIcon.getText().toString();
	}

	/**
	 * The label goes through the app's localized strings before it is shown.
	 */
	public void setCheckBoxlabel(String radioLabel) {
		String appropriateLabel = AppMgr.getAppMgr().getLocalStringValue(
				radioLabel);
		checkboxIcon.setText(appropriateLabel);
	}

	

	/**
	 * Only enabled states get an entry. Unchecked shows normalImage or else R.drawable.radio, and
	 * checked shows selectedImage or else R.drawable.radio_down. setPropertiesV2 must set both
	 * images first.
	 */
	private void setBGStateImage() {
		StateListDrawable sld = new StateListDrawable();

		if (normalImage != null)
		{
			sld.addState(new int[] { android.R.attr.state_enabled,
					-android.R.attr.state_checked }, normalImage);
		} else {
			sld
					.addState(
							new int[] { android.R.attr.state_enabled,
									-android.R.attr.state_checked },
							AppMgr.getAppMgr().getApplicationContext()
									.getResources()
									.getDrawable(R.drawable.radio));
		}

		if (selectedImage != null)
		{
			sld.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_checked }, selectedImage);
		} else {
			sld.addState(
					new int[] { android.R.attr.state_enabled,
							android.R.attr.state_checked },
					AppMgr.getAppMgr().getApplicationContext().getResources()
							.getDrawable(R.drawable.radio_down));
		}

		checkboxIcon.setButtonDrawable(sld);

	}

	private void setPropertiesV2(NSDictionary element, PageLayout page) {

		if (element.containsKey("actions"))
			setActionProperties((NSDictionary) element.objectForKey("actions"));

		normalImage = Property.getNormalImage(element);

		// Left at 0 when absent, which disables both bordered backgrounds.
		if (element.containsKey("borderWeight")) {
			mBorderweight = Property.getInt(element, "borderWeight");
		}

		if (element.containsKey("borderColor")) {
			// Border alpha is read as a number; a missing or non-numeric one gives -1999. A value
			// above 0 selects the first border branch in setBGColorAndBorderProperties.
			borderAlphaS = (float) Property.getDouble(
					((NSDictionary) element.objectForKey("borderColor")),
					"alpha");
			color = Property.getBorderColor(element, 0);
		}

		if (element.containsKey("on")) {
			selectedOn = MobUtils.getString(element, "on");
		}

		try {
			// "font" wins over "normalFont" for systemFont, and with neither the default font is
			// used. fontDict is always taken from "normalFont".
			if (element.containsKey("font")) {
				fontDict = (NSDictionary) element.objectForKey("normalFont");
				systemFont = MobUtils.parseFontDict((NSDictionary) element
						.objectForKey("font"));
			} else {
				fontDict = (NSDictionary) element.objectForKey("normalFont");
				systemFont = MobUtils
						.parseFontDict((NSDictionary) element
								.objectForKey("normalFont"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// With verticalAlignment, the gravity comes from it combined with normalFont's
		// textAlignment. Without it, only systemFont's verticalAlignment is assigned.
		if (element.containsKey("verticalAlignment")) {
			checkboxIcon.setGravity(MobUtils.getVerticalAlignment(MobUtils
					.getString(element, "verticalAlignment"), MobUtils
					.getString(fontDict, "textAlignment")));
		} else {
			systemFont.verticalAlignment = 3;
		}
		
		// Raw title; the constructor resolves a variable reference in it later.
		title = MobUtils.getString(element, "title");

		setGroupName(element, checkboxIcon); // you must set group name always

		// selectedImage = their checkbox has been selected
		// normalImage = their checkbox is not selected

		if (element.containsKey("backgroundColor")) {
			// The inner RadioButton gets this color directly. The outer layout uses bgColor only
			// when bgColorAlpha is above 0.
			NSDictionary bgcolor = (NSDictionary) element
					.objectForKey("backgroundColor");

			bgColor = Property.getBackgroundColor(element, 0);

			bgColorAlpha = Property.getInt(bgcolor, "alpha");

			checkboxIcon.setBackgroundColor(Property.getBackgroundColor(
					element, 0));

		}

		selectedImage = Property.getSelectedImage(element);
	}

	/**
	 * Picks one of three backgrounds for the outer layout, checked in this order: bordered with a
	 * visible border alpha, bordered with a visible background alpha, or a plain color; if none
	 * applies, nothing is set. For example, borderWeight 2 with border alpha 1.0 draws a 2-pixel
	 * stroke in color, insets the fill by 2 on each side and pads the layout by 2.
	 */
	private void setBGColorAndBorderProperties() {

		if ((borderAlphaS > 0) && (mBorderweight > 0)) {

			GradientDrawable backgroundcolor = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							bgColor, bgColor, bgColor });
			GradientDrawable border = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0, 0,
							0 });
			GradientDrawable bgtransparent = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0, 0,
							0 });

			backgroundcolor.setCornerRadius(0f);
			border.setCornerRadius(0f);

			border.setSize(mBorderweight, mBorderweight);
			border.setStroke(mBorderweight, color);

			Drawable[] layers = new Drawable[3];
			layers[0] = border;
			// Insetting the fill by the border weight keeps it inside the stroke, so the stroke
			// stays visible.
			layers[1] = new InsetDrawable(backgroundcolor, mBorderweight,
					mBorderweight, mBorderweight, mBorderweight);
			layers[2] = bgtransparent;

			// Padding by the same weight keeps the inner RadioButton off the border.
			this.setPadding(mBorderweight, mBorderweight, mBorderweight,
					mBorderweight);

			ImageManager.setBackgroundDrawable(this, new LayerDrawable(layers));

		} else if ((bgColorAlpha > 0) && (mBorderweight > 0)) {

			GradientDrawable backgroundcolor = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							bgColor, bgColor, bgColor });
			// Unlike the first branch, this border layer is filled with color as well as stroked,
			// so the band around the inset fill is solid color.
			GradientDrawable border = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color,
							color, color });
			GradientDrawable bgtransparent = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0, 0,
							0 });

			backgroundcolor.setCornerRadius(0f);
			border.setCornerRadius(0f);

			border.setSize(mBorderweight, mBorderweight);
			border.setStroke(mBorderweight, color);

			Drawable[] layers = new Drawable[3];
			layers[0] = border;
			layers[1] = new InsetDrawable(backgroundcolor, mBorderweight,
					mBorderweight, mBorderweight, mBorderweight);
			layers[2] = bgtransparent;

			this.setPadding(mBorderweight, mBorderweight, mBorderweight,
					mBorderweight);

			ImageManager.setBackgroundDrawable(this, new LayerDrawable(layers));
		} else if ((bgColorAlpha > 0) && (mBorderweight == 0)) {

			// With no border, the color is applied directly.
			this.setBackgroundColor(bgColor);
		}
	}

	/**
	 * Keeps only the on, off, clicked, onValueChanged and Selected keys, matched case-sensitively;
	 * other keys are ignored. Each kept value must be an NSArray, or the cast throws.
	 */
	private void setActionProperties(NSDictionary dict) {

		String[] keys = dict.allKeys();
		for (String key : keys) {
			if (key.contentEquals("on")) {
				actions.put(key, (NSArray)dict.objectForKey(key));
			}

			if (key.contentEquals("off")) {
				actions.put(key, (NSArray)dict.objectForKey(key));
			}

			if (key.contentEquals("clicked")) {
				actions.put(key, (NSArray)dict.objectForKey(key));
			}

			if (key.contentEquals("onValueChanged")) {
				actions.put(key, (NSArray)dict.objectForKey(key));
			}
			if (key.contentEquals("Selected")) {
				actions.put(key, (NSArray)dict.objectForKey(key));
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
	 * A tap sets every button in this page's group that has the same groupname: this button goes
	 * on, the rest go off, and both fire their actions. Then this
	 * button's fieldname is saved as the group value.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (PageMgr.nPageRadio1 != null) {
				Set<String> s = PageMgr.nPageRadio1.keySet();
				Iterator<String> itr = s.iterator();
				while (itr.hasNext()) {
					String strPageName = itr.next();
					radioList = new ArrayList<MobRadioButton>();
					if (strPageName.equalsIgnoreCase(mpage.getPageName())) {
						radioList.addAll(PageMgr.nPageRadio1.get(strPageName));
						break;
					}
				}
			}

			// Group names match case-insensitively, and object identity, not fieldname, picks the
			// tapped button. A failure on one button is swallowed, so the rest are still updated.
			for (int i = 0; i < radioList.size(); i++) {
				boolean grpName = radioList.get(i).getGroupName()
						.equalsIgnoreCase(getGroupName());
				try {
					if (grpName) {
						if (radioList.get(i) != MobRadioButton.this) {
							radioList.get(i).setCheckState("off", true);
						} else {
							// Tapping a button that is already on still runs its Selected, on and
							// clicked actions again.
							radioList.get(i).setCheckState("on", true);
						}
					}
				} catch (Exception e) {

				}
			}

			// The fieldname goes both to page data and to the page's updated-data record, under
			// the group name.
			MobUtils.saveDataToPage(mpage,
					getGroupName(),
				new NSString(MobUtils
						.getString(mdict, "fieldname")));
			mpage.addUpdatedPageData(getGroupName(),
				new NSString(MobUtils
						.getString(mdict, "fieldname")));
		}
	};

	/**
	 * Runs on or off actions by the new state, then clicked actions in either case, then the
	 * gadget action array when the gadget's action object name equals this button's UI id,
	 * ignoring case.
	 */
	private void executeActions(boolean isOn) {
		if (isOn) {
			if (actions != null && actions.containsKey("on")) {
				ActionMgr.getActionMgr().executeActionsThread(actions.get("on"), 2);
			}
		} else {
			if (actions != null && actions.containsKey("off")) {
				ActionMgr.getActionMgr().executeActionsThread(actions.get("off"), 2);
			}
		}

		if (actions != null && actions.containsKey("clicked")) {
			ActionMgr.getActionMgr().executeActionsThread(actions.get("clicked"), 2);
		}

		if (Boolean.toString(isOn).equalsIgnoreCase("true")) {
		}

		// gadget apply to actions
		if (MobGadget.actGadgetArray != null
				&& UIName.equalsIgnoreCase(MobGadget.actionObjectName)) {
			ActionMgr.getActionMgr().executeActionsThread(
					MobGadget.actGadgetArray, 2);
		}
	}

	/**
	 * Also sets the group name as the RadioButton's tag. A missing groupname leaves both null.
	 */
	private void setGroupName(NSDictionary element, RadioButton checkbox) {
		groupName = MobUtils.getString(element, "groupname");

		checkbox.setTag(groupName);
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * Tells BaseProperties how to push a main value into this button. The value picks a button by
	 * fieldname rather than setting this button directly. Returns 1 after an update and -1 for
	 * null or non-String data.
	 */
	private void setupMainValueListener() {
		this.bp.setListener(new BaseProperties.mainValueListener() {

			@Override
			public int setMainValue(PageLayout page, Object data) {

				if (data != null) {
					String titlEdited;
					try {
						// A non-String value fails the cast and returns -1 without changing any
						// button.
						titlEdited = (String) data;

					} catch (Exception e) {
						return -1;
					}

					if (titlEdited == null) {
						return -1;
					} else {
						titlEdited = titlEdited.trim();
					}
					
					// Same page lookup as the tap listener; page names compare case-insensitively.
					if(PageMgr.nPageRadio1 != null){
						Set<String> s = PageMgr.nPageRadio1.keySet();
						Iterator<String> itr = s.iterator();
						while(itr.hasNext()){
							String strPageName = itr.next();
							radioList = new ArrayList<MobRadioButton>();
							if(strPageName.equalsIgnoreCase(mpage.getPageName())){
								radioList.addAll(PageMgr.nPageRadio1.get(strPageName));
								break;
							}
						}
					}
					
					// Local name shadowing the field. If no button's fieldname equals the trimmed
					// value, it stays empty, so only buttons whose group name is empty are changed
					// and the value is saved under an empty key.
					String groupName = "";
					for(int j = 0;j<radioList.size();j++){
						// Fieldnames are compared exactly and case-sensitively. The first button with
						// that fieldname decides which group is updated.
						if(titlEdited.equals(MobUtils.getString(radioList.get(j).mdict, "fieldname"))){
							groupName = radioList.get(j).getGroupName();
							break;
						}
					}
					
					// For example, " Red " is trimmed to "Red". If the first button with fieldname
					// "Red" is in group "color", that button goes on, the rest of "color" go off,
					// and "Red" is saved under "color" without running actions.
					for(int i=0;i<radioList.size();i++){
						if(radioList.get(i).getGroupName().equalsIgnoreCase(groupName)){
							if(!titlEdited.equals(MobUtils.getString(radioList.get(i).mdict, "fieldname"))){
								radioList.get(i).setCheckState("off",false);
							}else{
								radioList.get(i).setCheckState("on",false);
							}
						}
					}

					if (titlEdited != null) {
						MobUtils.saveDataToPage(mpage,
								groupName,
								new NSString(titlEdited));
						mpage.addUpdatedPageData(groupName,
								new NSString(titlEdited));
					}
					
					return 1;
				}
				return -1;
			}
		});
	}

	/**
	 * A side the padding dictionary leaves out gets no padding; the values given must parse as
	 * integers. Gadget overrides replace them first, then they are scaled by screen size. For
	 * example, left "5" on a 1080x1920 screen becomes 15, then 25 after adding
	 * CHECKBOXICON_PADDING. Only the left side gets that extra 10.
	 */
	public void setpadding(NSDictionary element) {
		// Without a padding key, the inner RadioButton keeps its inflated padding.
		if (element.containsKey("padding")) {
			NSDictionary padDict = (NSDictionary) element.objectForKey("padding");
			String right =  Objects.toString(MobUtils
					.getString(padDict, "right"), "0");

			String left =  Objects.toString(MobUtils
					.getString(padDict, "left"), "0");

			String top =  Objects.toString(MobUtils
					.getString(padDict, "top"), "0");

			String bottom = Objects.toString(MobUtils
					.getString(padDict, "bottom"), "0");
			
          int device_width = DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth();
			
			int device_height = DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight();
			
			// The gadget lists are read in parallel by index. A matching entry replaces the side
			// its property names, and a later entry for the same side wins.
			if(MobGadget.objectNameList != null){
				for(int i=0;i<MobGadget.objectNameList.size();i++){
					// gadget object names may be variables
					String mGadtVar = MobGadget.objectNameList.get(i);
					
					if(MobUtils.isVariable(mGadtVar)){
						mGadtVar = MobUtils
								.getVariableFromSourceV3(mpage.getPageData(),
										mGadtVar, null);
					}
					
					if(UIName.equalsIgnoreCase(mGadtVar)){
						if("padding.top".equalsIgnoreCase(MobGadget.propertyList.get(i))){
							top = MobGadget.valueList.get(i);
						}
						if("padding.left".equalsIgnoreCase(MobGadget.propertyList.get(i))){
							left = MobGadget.valueList.get(i);
						}
						if("padding.right".equalsIgnoreCase(MobGadget.propertyList.get(i))){
							right = MobGadget.valueList.get(i);
						}
						if("padding.bottom".equalsIgnoreCase(MobGadget.propertyList.get(i))){
							bottom = MobGadget.valueList.get(i);
						}
						
					}
				}
				
			}	
			// Both dimensions must reach a tier's thresholds. A 1080x1600 screen misses the x3
			// tier because its height is under 1700, and it gets x2.
			if(device_width >=1000 && device_height >=1700){
				right =  String.valueOf(Integer.parseInt(right) * 3); 
				left =  String.valueOf(Integer.parseInt(left) * 3);
				top =  String.valueOf(Integer.parseInt(top) * 3);
				bottom =  String.valueOf(Integer.parseInt(bottom) * 3);	
			}
			else if(device_width >=600 && device_height>=1000){
				right =  String.valueOf(Integer.parseInt(right) * 2); 
				left =  String.valueOf(Integer.parseInt(left) * 2);
				top =  String.valueOf(Integer.parseInt(top) * 2);
				bottom =  String.valueOf(Integer.parseInt(bottom) * 2);	
			}
			
			// A value that is not an integer throws NumberFormatException here or in the scaling
			// above. Neither this method nor the constructor catches it.
			checkboxIcon.setPadding(Integer.parseInt(left)+CHECKBOXICON_PADDING,
					Integer.parseInt(top),Integer.parseInt(right),
					Integer.parseInt(bottom));
		}
	}
}
