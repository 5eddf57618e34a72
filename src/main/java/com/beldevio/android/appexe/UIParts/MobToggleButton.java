/*
 * Builds a toggle button from a plist dictionary that describes one page element, and keeps the
 * page's data in step with the button's check state. The constructor runs in a fixed order: shared
 * base properties, then variable binding, then this class's own properties, then background, text,
 * font and finally the change listener. Because the listener is attached last, any check state set
 * while reading the dictionary runs no actions. After that, each user toggle stores "1" or "0"
 * under the element's name. It then runs the stored on/off and clicked action arrays, plus the
 * MobGadget action array when this element is the gadget's target.
 */
package com.beldevio.android.appexe.UIParts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.UpdateVariableListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.util.HashMap;

@SuppressLint("UseValueOf")
public class MobToggleButton extends ToggleButton{

	/**
	 * Action arrays keyed by "on", "off" or "clicked"; setActionProperties fills it and
	 * executeAction reads it.
	 */
	private HashMap<String, NSArray> actions = new HashMap<String, NSArray>();

	private UIAttributes.Font normalFont;
	private String selectedTitle;
	private String normalTitle;
	private String mValue;
	private Variable variable;
	private BaseProperties bp ;
	private Drawable selectedImage;
	private Drawable normalImage;
	private String UIName;	
	private PageLayout mpage;
	private Context context;
	
	public MobToggleButton(Context context)
	{
		super(context);
		setTextOn("");
		setTextOff("");
	}

	public MobToggleButton(Context context,NSDictionary dict,PageLayout page)
	{
		super(context);
		
		bp= new BaseProperties(page);
		UIName = Property.getUIID(dict);
		mpage = page;
		setId( MobUtils.createUIid(UIName));
		
		selectedTitle = new String();
		normalTitle = new String();

		// The title is removed before the dictionary goes to the shared property setters, so they
		// never see it; captions come only from normalTitle and selectedTitle.
		dict.remove("title");		

		this.context = context;

		// setProperties must run before setBGStateImage and setButtonText, because those read the
		// images and titles it stores.
		MobUIProperty.setBaseProperties(bp,dict,1);
		MobUIProperty.setProperties(this, dict,page);
		initVariable(dict,page);	
		setProperties(dict,page);
		
		setBGStateImage();
		setButtonText();
		if (normalFont != null) {
			MobUtils.setFontAttrs(this, normalFont, bp.getFrame().height,
					getText().toString());
		}
		setListeners();		

		// Padding is applied after font sizing, so the font step does not see it.
		setPadding(5, 5, 5, 5);
		bp.setVisibility(this, dict);
	}

	public void setText(String textOn, boolean isCheck) {
		if (isCheck) {
			setTextOn(textOn);
		} else {
			setTextOff(textOn);
		}
	}
	
	public void setFontColor(int color)
	{
		setTextColor(color);
	}
	
	public int setBGColor(int color)
	{
		return -1;
		
	}
	
	/**
	 * Maps a text state to the check state and saves it to the page. It returns -1 for any other
	 * text and makes no change. Otherwise it returns 1, or -2 when isExecuteActions is false; the
	 * flag changes only this return code. Example: "Yes" checks the button, saves "1" and returns
	 * -2 when called with false.
	 */
	public int setCheckState(String state, boolean isExecuteActions) {

		String checkState = "0";
		if(state.equalsIgnoreCase("on")
				|| state.equalsIgnoreCase("yes")
				|| state.equalsIgnoreCase("true")
				|| state.equalsIgnoreCase("1"))
		{
			setChecked(true);
		}
		else if(state.equalsIgnoreCase("off")
				|| state.equalsIgnoreCase("no")
				|| state.equalsIgnoreCase("false")
				|| state.equalsIgnoreCase("0"))
		{
			setChecked(false);
		}
		else
		{
			return -1;
		}
		
		// The saved value is read back from isChecked() rather than from the input, so it always
		// matches the actual state.
		if(Boolean.toString(isChecked()).equalsIgnoreCase("true"))
		{
			checkState = "1";
		}
		else
		{
			checkState = "0";
		}
			
		mpage.addUpdatedPageData(UIName, new NSString(checkState));
		MobUtils.saveDataToPage(mpage, UIName, new NSString(checkState));
		
		int retVal = 1;
		if (!isExecuteActions) {
			retVal = -2;
		}
		return retVal;
	}

	private void setListeners() {
		setOnCheckedChangeListener(mobOnCheckedChanged);
	}	

	public OnCheckedChangeListener mobOnCheckedChanged = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			
			if(isChecked) {
				// The state passed matches the button's new state, so the call mainly records "1"
				// or "0" in the page data; its return code is discarded.
				setCheckState("on", isChecked);
			}
			else {
				setCheckState("off", isChecked);
			}
			
			executeAction(isChecked);
			// The gadget's action array runs only when the gadget's action object name matches
			// this element's name, ignoring case.
			if(MobGadget.actGadgetArray != null  && UIName.equalsIgnoreCase(MobGadget.actionObjectName)){
			ActionMgr.getActionMgr().executeActionsThread(MobGadget.actGadgetArray, 2);
			}
		}
	};

	/**
	 * Both entries require state_enabled. An image missing from the dictionary falls back to the
	 * bundled toggle_on or toggle_off resource.
	 */
	private void setBGStateImage() {

		StateListDrawable sld = new StateListDrawable();

		if(selectedImage != null)
		{
			sld.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_checked }, selectedImage);
		}
		else
		{
			sld.addState(new int [] {android.R.attr.state_enabled,
					android.R.attr.state_checked}, context.getResources().getDrawable(R.drawable.toggle_on));
		}


		if (normalImage != null)
		{
			sld.addState(new int[] { android.R.attr.state_enabled,
					-android.R.attr.state_checked }, normalImage);

		}
		else
		{
			sld.addState(new int [] {android.R.attr.state_enabled,
					-android.R.attr.state_checked}, context.getResources().getDrawable(R.drawable.toggle_off));
		}

		setBackgroundDrawable(sld);  
	}
	private void setButtonText() {
		setTextOn(selectedTitle.length() > 0 ? selectedTitle : "");
		setTextOff(normalTitle.length() > 0 ? normalTitle : "");

		// The visible text is set directly here to match the current check state, in addition to
		// the on/off captions.
		if (isChecked())
			setText(selectedTitle.length() > 0 ? selectedTitle : "");
		else
			setText(normalTitle.length() > 0 ? normalTitle : "");
	}

	private void setProperties(NSDictionary dict,PageLayout page) {

		if (dict.containsKey("actions"))
			setActionProperties((NSDictionary) dict.objectForKey("actions"));

		normalImage = Property.getNormalImage(dict);
		selectedImage = Property.getSelectedImage(dict);



		// Property.getON gives a boolean, and Boolean.toString turns it into "true" or "false",
		// both of which setCheckState accepts.
		if (dict.containsKey("on")) {
			String state = Boolean.toString(Property.getON(dict));
			setCheckState(state, false);
		}

		// Sources are applied in order, so a non-empty valueField result overrides one taken from
		// fieldname or value. A source that resolves to "" leaves the state unchanged.
		if(dict.containsKey("fieldname") || dict.containsKey("value"))
		{
			// read under whichever of the two keys the test above found
			String value =  MobUtils.getString(dict, dict.containsKey("fieldname") ? "fieldname" : "value");
			value = MobUtils.getVariableFromSourceV3(page.getPageData(), value, dict);
			if(!value.equalsIgnoreCase(""))
			{
				setCheckState(value, false);
			}
		}

		if(dict.containsKey("valueField"))
		{
			String value =  MobUtils.getString(dict, "valueField");
			value = MobUtils.getVariableFromSourceV3(page.getPageData(), value, dict);
			if(!value.equalsIgnoreCase(""))
			{
				setCheckState(value, false);
			}
		}
		
		
		if (dict.containsKey("normalFont")) {
			normalFont = Property.getNormalFont(dict);
			setGravity(MobUtils.getAlignmentConstantTextView(normalFont.textAlignment));
		}

		// Applied only when normalFont is in the same dictionary, because its textAlignment is read here.
		if (dict.containsKey("verticalAlignment") && normalFont != null) {
			
			setGravity(MobUtils.getVerticalAlignment(MobUtils.getString(
					dict, "verticalAlignment"), normalFont.textAlignment));
		}

		if (dict.containsKey("normalTitle")) {
			normalTitle = MobUtils.getString(dict, "normalTitle");
		}

		// A title is resolved as a system variable first, otherwise as a page variable; plain text
		// is kept as written.
		if(normalTitle != null && Variable.isSystemVariable(normalTitle))
		{
			normalTitle = Variable.getDataFromSystemVariable(normalTitle,dict);
		}
		else if(normalTitle!=null && MobUtils.isVariable(normalTitle))
		{
			normalTitle= MobUtils.getVariableFromSourceV3(page.getPageData(),normalTitle,null);
		}

		if (dict.containsKey("selectedTitle")) {
			selectedTitle = MobUtils.getString(dict, "selectedTitle");
		}
		
		if(selectedTitle != null && Variable.isSystemVariable(selectedTitle))
		{
			selectedTitle = Variable.getDataFromSystemVariable(selectedTitle,dict);
		}
		else if(selectedTitle!=null && MobUtils.isVariable(selectedTitle))
		{
			selectedTitle= MobUtils.getVariableFromSourceV3(page.getPageData(),selectedTitle,null);
		}

		// The flags are added to the existing paint flags with OR, so both underline and strikeout
		// can apply together.
		String underline = MobUtils.getString(dict, "underline");
		if (dict.containsKey("underline") && (underline.equalsIgnoreCase("true"))) {
			setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		}
		String strikeout = MobUtils.getString(dict, "strikeout");
		if (dict.containsKey("strikeout")
				&& (strikeout.equalsIgnoreCase("true"))) {
			setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		// apply property values set through MobGadget for this object
		
		if (MobGadget.objectNameList != null) {

			
			// objectNameList, propertyList and valueList are read as parallel lists with the same
			// index i. Because these overrides come last, they win over the dictionary's titles
			// and on state.
			for (int i = 0; i < MobGadget.objectNameList.size(); i++) {
				String objectname = MobGadget.objectNameList.get(i);
				
				if (MobUtils.isVariable(objectname)) {
					objectname = MobUtils.getVariableFromSourceV3(
							mpage.getPageData(), objectname, null);

				}
				if (UIName.equalsIgnoreCase(objectname)) {
					
					if ("on".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						// Only a true value changes the state; "false" or unparsable text leaves
						// the button as the dictionary set it.
						boolean state =  Boolean.parseBoolean(MobGadget.valueList
								.get(i));
						if (state) {
							setCheckState("on", false);
						  }
						}
					if ("normalTitle".equalsIgnoreCase(MobGadget.propertyList
							.get(i))) {
						// Gadget titles are stored as given, without the variable resolution
						// applied to dictionary titles above.
						normalTitle = MobGadget.valueList.get(i);
					}

					if ("selectedTitle"
							.equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						selectedTitle = MobGadget.valueList.get(i);
					}

				}

			}

		}

	}

	/**
	 * The "text" key takes priority over "fieldname". Only a value that is a variable is
	 * registered with the page under the element's "name". Its listener then passes each update
	 * into setCheckState with false.
	 */
	private void initVariable(NSDictionary dict,PageLayout page) {
		String uivariable = null;
		if (dict.containsKey("text")) {
			uivariable = MobUtils.getString(dict, "text");
		} else if (dict.containsKey("fieldname")) {
			uivariable = MobUtils.getString(dict, "fieldname");
		}

		if (uivariable != null) {
			if (MobUtils.isVariable(uivariable)) {				
				page.addVariables(MobUtils.getString(dict, "name"), uivariable);				
				UpdateVariableListener mUpadteVariableListener = new UpdateVariableListener() {
					
					@Override
					public void update(String data) {
						setCheckState(data, false);
					}
				};
				variable = new Variable(uivariable, mUpadteVariableListener);
			}
		}
	}

	private void setActionProperties(NSDictionary dict) {

		// Only the keys "on", "off" and "clicked" are kept, each cast to NSArray, and null entries
		// are skipped. Any other key is ignored.
		String[] keys = dict.allKeys();

		for (String key : keys) {
			if (key.contentEquals("on")) {
				NSArray action = (NSArray) dict.objectForKey(key);
				if(action != null)
					actions.put(key, (NSArray) dict.objectForKey(key));
			}
			if (key.contentEquals("off")) {
				NSArray action = (NSArray) dict.objectForKey(key);
				if(action != null)
					actions.put(key, (NSArray) dict.objectForKey(key));
			}
			if (key.contentEquals("clicked")) {
				NSArray action = (NSArray) dict.objectForKey(key);
				if(action != null)
					actions.put(key, (NSArray) dict.objectForKey(key));
			}
		}
	}

	/**
	 * Runs either the "on" or the "off" array, then the "clicked" array on every change, in that
	 * order. All three use execution mode 2.
	 */
	private void executeAction(boolean isCheck) {
		if (isCheck) {
			if(actions!= null && actions.containsKey("on"))
			{
				ActionMgr.getActionMgr().executeActionsThread(
						actions.get("on"), 2);
			}

		} else {
			if(actions!= null && actions.containsKey("off"))
			{
				ActionMgr.getActionMgr().executeActionsThread(
						actions.get("off"), 2);
			}

		}

		
		if(actions!= null && actions.containsKey("clicked"))
		{
			ActionMgr.getActionMgr().executeActionsThread(
					actions.get("clicked"), 2);
		}

	}
	public BaseProperties getBaseProperties() {
		return bp;
	}	

}
