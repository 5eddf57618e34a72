/*
 * Builds a radio-button group view from a plist dictionary. The constructor applies shared UI
 * properties, an optional border and background, and the "actions" map. It then fills a RadioGroup
 * from "radioItems" and stores the selected item's field value on the page under the control's UI
 * id. Button ids equal item indexes, so the checked-change listener and setMainValue can map a
 * selection onto the parallel arrayFieldValue and arrayTextValue lists. While buttons are built
 * onselectCheck stays false, so initial checks only save a value; after that, every change saves
 * and runs the configured actions.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.UpdateVariableListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MobRadioButtonGroup extends LinearLayout {

    private NSDictionary dict;
    private BaseProperties bp;
    /**
     * Field values and titles, one entry per item in item order; index i belongs to the button
     * whose id is i.
     */
    private List<String> arrayFieldValue;
    private List<String> arrayTextValue;
    private String UIName;
    private Variable variable;
    private RadioGroup radioGroup;
    private RadioButton radioButton;
    /**
     * Action lists keyed by event name, filled by setActionProperties with only the keys it
     * accepts.
     */
    private HashMap<String, NSArray> actions = new HashMap<String, NSArray>();
    public String groupName;
    private GradientDrawable mBorder;
    private int mBorderweight;
    public int color;
    private PageLayout mpage;
    /**
     * False until all buttons exist; executeActions does nothing while it is false.
     */
    boolean onselectCheck = false;


	public MobRadioButtonGroup(Context context, NSDictionary dic, PageLayout page) {
        super(context);
        dict = dic;
        bp = new BaseProperties(page);
        UIName = Property.getUIID(dict);
        mpage = page;
        arrayFieldValue = new ArrayList<String>();
        arrayTextValue = new ArrayList<String>();
        setId(MobUtils.createUIid(UIName));
        MobUIProperty.setProperties(this, dict, page);
        bp.setVisibility(this, dict);
        MobUIProperty.setBaseProperties(bp, dict, 1);
        setPropertiesV2(dict, page);
        NSArray childArray = (NSArray) dict.objectForKey("radioItems");

        radioGroup = new RadioGroup(context);
        String orientation = "";
        if (dict.containsKey("groupStyle"))
            orientation = MobUtils.getString(dict, "groupStyle");
        // An empty or unrecognized groupStyle gives a vertical group; only "Horizontal", in any
        // case, lays the items out in a row.
        if (orientation.equalsIgnoreCase(""))
            radioGroup.setOrientation(RadioGroup.VERTICAL);
        else if (orientation.equalsIgnoreCase("Horizontal"))
            radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        else
            radioGroup.setOrientation(RadioGroup.VERTICAL);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(radioGroup, p);
        // This must be set before the buttons are added. Adding a checked button makes the
        // RadioGroup report it, which saves a value; actions run only for changes after the build.
        radioGroup.setOnCheckedChangeListener(onCheckedChangedListener);
        createRadioButtonChild(childArray);
        onselectCheck = true;
        initVariable(dict, page);
        setupMainValueListener();
        // Runs after setPropertiesV2, so a "padding" entry replaces the padding set from
        // borderWeight.
        setpadding(dict);
    }

    public BaseProperties getBaseProperties() {
        return bp;
    }

	private void setPropertiesV2(NSDictionary nsdict, PageLayout page) {
        if (nsdict.containsKey("actions"))
            setActionProperties((NSDictionary) nsdict.objectForKey("actions"));
        if (nsdict.containsKey("borderWeight")) {
            mBorderweight = Property.getInt(nsdict, "borderWeight");
            // A weight of zero or less draws no border. Otherwise the border color fills the
            // background, and equal padding on all sides leaves it showing as a rim around the
            // group: weight 3 gives a 3-pixel frame.
            if (mBorderweight > 0) {
                color = Property.getBorderColor(nsdict, 0);
                mBorder = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                        color, color});
                setPadding(mBorderweight, mBorderweight, mBorderweight,
                        mBorderweight);
                ImageManager.setBackgroundDrawable(this, mBorder);
            }
        }
        if (nsdict.containsKey("backgroundColor")) {
            setBackgroundColor(Property.getBackgroundColor(nsdict,
                    Color.TRANSPARENT));
        }
    }

    // Calls from the initial checks while the buttons are built run nothing.
    private void executeActions() {
        // Runs "clicked", then "onValueChanged", then "Selected", each only if its list was
        // configured.
        if (onselectCheck) {
            if (actions != null && actions.containsKey("clicked"))
                ActionMgr.getActionMgr().executeActionsThread(
                        actions.get("clicked"), 2);
            if (actions != null && actions.containsKey("onValueChanged"))
                ActionMgr.getActionMgr().executeActionsThread(
                        actions.get("onValueChanged"), 2);
            if (actions != null && actions.containsKey("Selected"))
                ActionMgr.getActionMgr().executeActionsThread(
                        actions.get("Selected"), 2);
        }
    }

    /**
     * Keys are matched case-sensitively against on, off, clicked, Selected and onValueChanged; any
     * other key in the actions dictionary is ignored.
     */
    private void setActionProperties(NSDictionary properties) {
        for (String key : properties.allKeys()) {
            if (key.contentEquals("on"))
                actions.put(key, (NSArray) properties.objectForKey(key));
            if (key.contentEquals("off"))
                actions.put(key, (NSArray) properties.objectForKey(key));
            if (key.contentEquals("clicked"))
                actions.put(key, (NSArray) properties.objectForKey(key));
            if (key.contentEquals("Selected"))
                actions.put(key, (NSArray) properties.objectForKey(key));
            if (key.contentEquals("onValueChanged"))
                actions.put(key, (NSArray) properties.objectForKey(key));
            
        }
    }

    RadioGroup.OnCheckedChangeListener onCheckedChangedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The id is read back from the group; since it is also the item index, it picks the
            // matching entry in arrayFieldValue.
            int selectedId = checkedId = group.getCheckedRadioButtonId();
            MobUtils.saveDataToPage(mpage, UIName, new NSString(arrayFieldValue.get(selectedId)));
            executeActions();
            // A gadget action list also runs when this control's name equals the gadget's action
            // object name, compared ignoring case.
            if (MobGadget.actGadgetArray != null && UIName.equalsIgnoreCase(MobGadget.actionObjectName))
                ActionMgr.getActionMgr().executeActionsThread(MobGadget.actGadgetArray, 2);
        }
    };

    private void createRadioButtonChild(NSArray childdict) {
        for (int i = 0; i < childdict.count(); i++) {
            NSDictionary childdic = (NSDictionary) childdict.objectAtIndex(i);
            // Underline and strikeout come from the group dictionary, not the item, so they apply
            // to every button alike.
            String underline = MobUtils.getString(dict, "underline");
            String strikeout = MobUtils.getString(dict, "strikeout");
            String title = MobUtils.getString(childdic, "text");
            String fieldValue = MobUtils.getString(childdic, "fieldvalue");
            String checkedRadio = MobUtils.getString(childdic, "on");
            RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            RadioButton btn = new RadioButton(AppMgr.getAppMgr()
                    .getApplicationContext());
            // The button id doubles as the index into arrayFieldValue.
            btn.setId(i);
            // The flag is added only when the key is present and its value is "true" in any case;
            // underline and strikeout can combine.
            if (dict.containsKey("underline"))
                if (underline.equalsIgnoreCase("true"))
                    btn.setPaintFlags(btn.getPaintFlags()
                            | Paint.UNDERLINE_TEXT_FLAG);
            if (dict.containsKey("strikeout"))
                if (strikeout.equalsIgnoreCase("true"))
                    btn.setPaintFlags(btn.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
            btn.setText(title);
            btn.setTextColor(Color.BLACK);
            // A missing "on" or "false" leaves the button unchecked; any other value checks it. As
            // each checked button is added the group unchecks the previous one, so the last
            // checked item wins.
            if (checkedRadio == null || checkedRadio.equalsIgnoreCase("false"))
                btn.setChecked(false);
            else
                btn.setChecked(true);
            arrayFieldValue.add(fieldValue);
            arrayTextValue.add(title);
            radioGroup.addView(btn, rprms);
        }
        // With no item checked the group reports -1, which is raised to 0, so the first item's
        // field value is saved as the default; with item 2 checked, item 2's value is saved.
        int selectedId = radioGroup.getCheckedRadioButtonId();
        if (selectedId <= 0)
        	selectedId = 0;
        MobUtils.saveDataToPage(mpage, UIName, new NSString(arrayFieldValue.get(selectedId)));
    }

    /**
     * When the group's "text" is a variable reference according to MobUtils.isVariable, the page
     * records the control's "name" against it, and a Variable for that reference is built and
     * exposed by getVariable.
     */
    private void initVariable(final NSDictionary dict,final PageLayout page) {
        String uiVariable = MobUtils.getString(dict, "text");
        if (uiVariable != null) {
            if (MobUtils.isVariable(uiVariable)) {
            	page.addVariables(MobUtils.getString(dict, "name"), uiVariable);
                UpdateVariableListener uvl = new UpdateVariableListener() {
                    @Override
                    public void update(String data) {
                    }
                };
                variable = new Variable(uiVariable, uvl);
            }
        }

    }

    public Variable getVariable() {
        return variable;
    }

    private void setupMainValueListener() {
        bp.setListener(new BaseProperties.mainValueListener() {

            @Override
            public int setMainValue(PageLayout page, Object object) {
                // Returns -1 for null input or input that is not a String, since the cast failure
                // is caught. Any String returns 1, even one that matches no item, in which case
                // the selection is left unchanged.
                int retVal = -1;
                if (object != null) {
                    String value;
                    try {
                        value = (String) object;
                        if (value == null)
                            return retVal;
                    } catch (Exception e) {
                        return retVal;
                    }
                    // An exact match wins; otherwise the first item matching ignoring case is
                    // selected. With items "Yes" and "yes", the value "yes" selects index 1.
                    int counter = arrayTextValue.indexOf(value);
                    for (int index = 0; counter < 0 && index < arrayTextValue.size(); index++) {
                        String str;
                        str = arrayTextValue.get(index);
                        if (value.equalsIgnoreCase(str))
                            counter = index;
                    }
                    if (counter >= 0) {
                        RadioButton btn = (RadioButton) radioGroup.getChildAt(counter);
                        // Checking the button makes the group call its listener, which saves the
                        // field value and, once construction is done, runs the actions as well.
                        btn.setChecked(true);
                        MobUtils.saveDataToPage(mpage, UIName, new NSString(arrayFieldValue.get(counter)));
                    }
                    retVal = 1;
                }
                return retVal;
            }
        });
    }
    
    /**
     * Values are read as integer strings from the "padding" dictionary and passed to setPadding in
     * pixels; without that key the current padding stays.
     */
    public void setpadding(NSDictionary dict) {
        if (dict.containsKey("padding")) {
        	NSDictionary paddingdict = (NSDictionary) dict.objectForKey("padding");
            // A side the dictionary leaves out gets no padding.
            String right = Objects.toString(MobUtils.getString(paddingdict, "right"), "0");
            String left = Objects.toString(MobUtils.getString(paddingdict, "left"), "0");
            String top = Objects.toString(MobUtils.getString(paddingdict, "top"), "0");
            String bottom = Objects.toString(MobUtils.getString(paddingdict, "bottom"), "0");
            int r = 0, l = 0, t = 0, b = 0;
            int width = DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth();
            int height = DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight();
            
            // Screens of at least 720x1280 get doubled padding, so "8" becomes 16. Every side given
            // must parse as an integer, or parseInt throws.
            if (width >= 720 && height >= 1280){
            	r = Integer.parseInt(right) * 2;
            	l = Integer.parseInt(left) * 2;
        		t = Integer.parseInt(top) * 2;
        		b = Integer.parseInt(bottom) * 2;
            } else {
            	r = Integer.parseInt(right); 
        		l = Integer.parseInt(left);
        		t = Integer.parseInt(top);
        		b = Integer.parseInt(bottom);
            }
            
            setPadding(l, t, r, b);
        }
    }

}
