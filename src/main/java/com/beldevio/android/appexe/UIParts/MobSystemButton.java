/*
 * Builds a system-styled image button from a page's property dictionary. Its background image is
 * chosen from a style name, with any MobGadget override applied last. Its click actions are read
 * from the "clicked" entry of the "actions" dictionary. A click runs those actions and then the
 * MobGadget action list, if the button's name matches MobGadget.actionObjectName. The page data
 * gets an empty string under the button's name when the button is built.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;

public class MobSystemButton extends ImageButton {

    private NSArray mActArray;
    private String UIName;
    private PageLayout mPage;

    private BaseProperties bp;

    public MobSystemButton(Context context, NSDictionary sysButDetails, PageLayout page) {
        super(context);
        bp = new BaseProperties(page);
        // The id comes from Property.getUIID, while the saved page entry below uses the "name"
        // entry, so the two keys need not match.
        UIName = Property.getUIID(sysButDetails);
        this.mPage = page;
        this.setId(MobUtils.createUIid(UIName));
        mActArray = null;        
        MobUIProperty.setBaseProperties(bp, sysButDetails, 1);        
		MobUIProperty.setProperties(this, sysButDetails, page);
		setProperties(sysButDetails);
		MobUtils.saveDataToPage(page, MobUtils.getString(sysButDetails, "name"), new NSString(""));		 
		this.setOnClickListener(mobOnClickListener);
        bp.setVisibility(this, sysButDetails);
    }

    private void setProperties(NSDictionary sysButDetails) {

        // The clicked actions are read straight from the "actions" dictionary, without
        // Property.getActions.
        if (sysButDetails.containsKey("actions")) {
            mActArray = (NSArray) ((NSDictionary) sysButDetails.objectForKey("actions"))
                    .objectForKey("clicked");
        }

        // "buttonType" is used ahead of "Style". The MobGadget overrides below are applied after
        // both, so they decide the final image.
        if (sysButDetails.containsKey("buttonType")) {
            String btnStyle = Property.getButtonType(sysButDetails);
            setBtnStyle(btnStyle);
        } else if (sysButDetails.containsKey("Style")) {
            String btnStyle = Property.getStyle(sysButDetails);
            setBtnStyle(btnStyle);
        }
        if (MobGadget.objectNameList != null) {
            for (int i = 0; i < MobGadget.objectNameList.size(); i++) {
                String obj = MobGadget.objectNameList.get(i);
                // for UserDefined Variables
                if (MobUtils.isVariable(obj)) {
                    obj = MobUtils.getVariableFromSourceV3(mPage.getPageData(), obj, null);
                }
                if (UIName.equalsIgnoreCase(obj)) {
                    if ("buttonType".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
                        String property = MobGadget.valueList.get(i);
                        setBtnStyle(property);
                    }
                    if ("Style".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
                        String property = MobGadget.valueList.get(i);
                        setBtnStyle(property);
                    }
                }
            }
        }

    }

    /**
     * Matches style names ignoring case, and both the spaced and unspaced info forms pick the same
     * image. It returns 1 when the name is known. For an unknown name it returns -1 and leaves the
     * background unchanged.
     */
    public int setBtnStyle(String btnStyle) {
        int retValue;
        if (btnStyle.equalsIgnoreCase("detail")) {
            this.setBackgroundResource(R.drawable.detail_disclosure00);
            retValue = 1;
        } else if (btnStyle.equalsIgnoreCase("add")) {
            this.setBackgroundResource(R.drawable.contact_add_00);
            retValue = 1;
        } else if (btnStyle.equalsIgnoreCase("info Dark")) {
            this.setBackgroundResource(R.drawable.info_dark00);
            retValue = 1;
        } else if (btnStyle.equalsIgnoreCase("info Light")) {
            this.setBackgroundResource(R.drawable.info_light00);
            retValue = 1;
        } else if (btnStyle.equalsIgnoreCase("infoDark")) {
            this.setBackgroundResource(R.drawable.info_dark00);
            retValue = 1;
        } else if (btnStyle.equalsIgnoreCase("infoLight")) {
            this.setBackgroundResource(R.drawable.info_light00);
            retValue = 1;
        } else {
            retValue = -1;
        }

        return retValue;
    }

    public BaseProperties getBaseProperties() {
        return bp;

    }

    public NSArray getActions() {
        return mActArray;
    }

    /**
     * The button's own actions run first, then the MobGadget actions, and both go through
     * executeActionsThread with mode 2.
     */
    public OnClickListener mobOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (mActArray != null) {
                ActionMgr.getActionMgr().executeActionsThread(mActArray, 2);
            }
            if (MobGadget.actGadgetArray != null) {
                if(UIName.equalsIgnoreCase(MobGadget.actionObjectName))
                    ActionMgr.getActionMgr().executeActionsThread(MobGadget.actGadgetArray, 2);
            }
        }
    };

    /**
     * Returns the same listener instance the constructor attached.
     */
    public OnClickListener getOnClickListener() {
        return mobOnClickListener;
    }
}
