/*
 * Shows an on/off switch as an image button whose state begins at off and can be set from the
 * page's property dictionary, from a bound variable or from MobGadget overrides. Each state change
 * goes through DrawSwitch, which swaps the image, stores true or false in the base properties, and
 * writes "1" or "0" under the switch's name into the page data. flagForSwitch stays false until
 * the constructor ends, so the changes made during setup run none of the switch's own actions.
 * After that, a tap toggles the state and runs the "on" or "off" actions and then the
 * "ValueChanged" actions.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.UpdateVariableListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;

public class MobSwitchView extends ImageButton {

    private NSArray actionClicked = null, actionOn = null, actionOff = null;
    /**
     * flagForSwitch is false while the constructor runs and becomes true once it ends.
     */
    private boolean switchState, flagForSwitch = false;
    private Drawable imgOn, imgOff;
    private String  name , UIName;
    private PageLayout mpage;
    private Variable variable;
    private String mValue;
    private BaseProperties bp;

    public MobSwitchView(Context context, NSDictionary swDetails, PageLayout page) {
        super(context);
        bp = new BaseProperties(page);
        UIName = MobUtils.getString(swDetails, "name");
        mpage = page;
        switchState = false;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        MobUIProperty.setBaseProperties(bp, swDetails, 1);
        MobUIProperty.setProperties(this, swDetails, page);          
        // The variable is bound before the properties are read, so the starting state from the
        // dictionary is applied after the binding exists.
        initVariable(swDetails, page);
        setProperties(swDetails, page);

        // The images load only after setProperties, so any draws made while reading properties ran
        // with no images. The background is therefore set again below from the final state.
        imgOn = getResources().getDrawable(R.drawable.on_44);
        imgOff = getResources().getDrawable(R.drawable.off_44);

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap always asks for actions to run, so once construction is over it fires
                // executeAction.
                if (!switchState)
                    DrawSwitch(true, true);
                else
                    DrawSwitch(false, true);                
            }
        });

        if (switchState)
            ImageManager.setBackgroundDrawable(this, imgOn);
        else
        	ImageManager.setBackgroundDrawable(this, imgOff);

        bp.setVisibility(this, swDetails);        
        // from here on every draw runs the actions, the first tap too
        flagForSwitch = true;
    }

    /**
     * Accepts on/yes/true/1 and off/no/false/0, ignoring case. It returns -1 for anything else and
     * leaves the state unchanged. For a recognised value it returns 1 when actions were requested
     * and -2 when they were not.
     */
    public int setCheckState(String value, boolean flag) {
        int retValue = 1;
        if ((value.equalsIgnoreCase("on") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1"))) {
            setSwitchState(true, flag);
        }
        else if ((value.equalsIgnoreCase("off") || value.equalsIgnoreCase("no") || value.equalsIgnoreCase("false") || value.equalsIgnoreCase("0"))) {
            setSwitchState(false, flag);
        }
        else {
            return -1;
        }
        if (!flag)
            retValue = -2;
        return retValue;
    }    
    
    private void setProperties(NSDictionary swDetails, PageLayout page) {

        // The tap actions are read under "ValueChanged", with a capital V.
        actionClicked = Property.getActions(swDetails, "ValueChanged");
        actionOn = Property.getActions(swDetails, "on");
        actionOff = Property.getActions(swDetails, "off");

        // Property.getON gives a boolean, and its "true" or "false" string goes through the same
        // parser as the text values.
        if (swDetails.containsKey("on"))
            setCheckState(Boolean.toString(Property.getON(swDetails)), false);

        // The field name is resolved against the page data. An empty result is skipped, and a
        // value that is not recognised is ignored by setCheckState. A "valueField" entry below is
        // applied later, so it wins over this one.
        if (swDetails.containsKey("fieldname")) {
            String fieldname = MobUtils.getString(swDetails, "fieldname");
            fieldname = MobUtils.getVariableFromSourceV3(page.getPageData(), fieldname, swDetails);
            if(!fieldname.equalsIgnoreCase(""))
                setCheckState(fieldname, false);
        }
        
        if (swDetails.containsKey("valueField")) {
            String fieldname = MobUtils.getString(swDetails, "valueField");
            fieldname = MobUtils.getVariableFromSourceV3(page.getPageData(), fieldname, swDetails);
            if(!fieldname.equalsIgnoreCase(""))
                setCheckState(fieldname, false);
        }
        
        if (MobGadget.objectNameList != null) {
            for (int i = 0; i < MobGadget.objectNameList.size(); i++) {
                String obj = MobGadget.objectNameList.get(i);
                // for UserDefined Variables
                if (MobUtils.isVariable(obj)) {
                    obj = MobUtils.getVariableFromSourceV3(mpage.getPageData(), obj, null);
                }
                // Only a true "on" override changes the state. A false one leaves the state as it
                // is.
                if (UIName.equalsIgnoreCase(obj)) {
                    if ("on".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
                        boolean property = Boolean.parseBoolean(MobGadget.valueList.get(i));                        
                        if (property)
                            setCheckState("on", false);
                    }
                }
            }
        }        
    }

    private void initVariable(NSDictionary oj, final PageLayout page) {
        UpdateVariableListener updateVarListner;

        String uiVariable = null;
        // "text" is used ahead of "fieldname" when both exist.
        if (oj.containsKey("text")) {
            uiVariable = MobUtils.getString(oj, "text");
        } else if (oj.containsKey("fieldname")) {
            uiVariable = MobUtils.getString(oj, "fieldname");
        }

        // For User Defined variable
        if (uiVariable != null && MobUtils.isVariable(uiVariable)) {

            page.addVariables(MobUtils.getString(oj, "name"), uiVariable);
            updateVarListner = new UpdateVariableListener() {

                @Override
                public void update(String data) {
                    // Variable updates request no actions of their own, though setSwitchState may
                    // still run the MobGadget actions.
                    setCheckState(data, false);
                }
            };

            variable = new Variable(uiVariable, updateVarListner);
        }
    }

    public Variable getVariable() {
        return variable;
    }

    public boolean getSwitchState() {
        return switchState;
    }

    /**
     * The MobGadget actions run whenever this switch's name matches MobGadget.actionObjectName,
     * whatever flag says and even during construction.
     */
    public void setSwitchState(boolean switchState, boolean flag) {
        DrawSwitch(switchState, flag);
        if (MobGadget.actGadgetArray != null) {
            if(UIName.equalsIgnoreCase(MobGadget.actionObjectName))
                ActionMgr.getActionMgr().executeActionsThread(MobGadget.actGadgetArray, 2);

        }
    }

    /**
     * Updates image, base value and page data on every call. Draws during construction run no
     * actions.
     */
    private void DrawSwitch(boolean value, boolean execute) {
        // The else-if branch below is reached only when value is true.
        if (!value) {            
            bp.setValue("" + false);            
            ImageManager.setBackgroundDrawable(this, imgOff);
            switchState = false;

        } else if (value) {            
            switchState = true;
            bp.setValue("" + true);            
            ImageManager.setBackgroundDrawable(this, imgOn);
        }
        String textOfCheckbox;
        // The page stores "1" for on and "0" for off.
        if (Boolean.toString(switchState).equalsIgnoreCase("true"))
            textOfCheckbox = "1";
        else
            textOfCheckbox = "0";
        
        // The value is recorded both as updated page data and in the page's saved data, under the
        // switch's name.
        mpage.addUpdatedPageData(UIName, new NSString(textOfCheckbox));
        MobUtils.saveDataToPage( mpage, UIName, new NSString(textOfCheckbox));
        
        // draws during construction only initialise the switch; later draws run the actions when asked to
        if (flagForSwitch && execute) {
            executeAction();
        }
    }

    public String getName() {
        return UIName;
    }

    public BaseProperties getBaseProperties() {
        return bp;
    }

    private void executeAction() {

        // The "on" or "off" actions for the new state run first, then the "ValueChanged" actions.
        if (switchState) {
            if (actionOn != null) {
                ActionMgr.getActionMgr().executeActionsThread(actionOn, 2);
            }
        } else if (actionOff != null) {
            ActionMgr.getActionMgr().executeActionsThread(actionOff, 2);
        }

        if (actionClicked != null) {
            ActionMgr.getActionMgr().executeActionsThread(actionClicked, 2);
        }
    }

}
