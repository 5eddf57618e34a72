/*
 * Builds a gadget part whose content comes from a separate plist definition, shown inline in a
 * RelativeLayout or, for gadgetCategory "2", inside a non-cancelable dialog. The constructor
 * creates the container and applies background, visibility and event actions. It then loads the
 * definition from the bundle or by download, records its data entries in three parallel lists,
 * creates the child parts on a new PageLayout and registers that page in gadgetPages. Most state
 * is static, so the dialog, parent layout, category, name and lists belong to the most recently
 * built gadget, and the static show and hide methods act on that one.
 */
package com.beldevio.android.appexe.UIParts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.ObjectMgr;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.core.pages.PagePlistManager;
import com.beldevio.mobdatatypes.MobDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

@SuppressLint({"NewApi"})
public class MobGadget extends RelativeLayout {
    // These static fields are shared by all instances, and each construction overwrites them.
    public static NSArray actGadgetArray = null;
    public static String actionMainObject = "";
    public static String actionObjectName = "";
    public static Dialog dialoggatget;
    public static RelativeLayout parentrl;
    public static String mUIName;
    public static String gadgetCategory;
    public static ArrayList<String> objectNameList;
    public static ArrayList<String> propertyList;
    public static ArrayList<String> valueList;
    // Page layouts of created gadgets, keyed by "gadget_" plus the UI ID. Entries stay across
    // instances, and nothing here removes them.
    private static HashMap<String, ViewGroup> gadgetPages = new HashMap();
    private int bgColor;
    private int bgColorAlpha;
    private BaseProperties mBaseProperties;
    private boolean mHidden;
    private View viewgadget;
    private RelativeLayout rl;

    public MobGadget(Context context, NSDictionary properties, PageLayout page) {
        super(context);
        NSObject[] UIArray = null;
        mUIName=Property.getUIID(properties);
        setId(MobUtils.createUIid(mUIName));
        this.gadgetCategory = MobUtils.getString(properties, "gadgetCategory");
        // Category "2" hosts the content in a dialog built from gadgetlayout; any other value, or
        // none, inflates the same layout as a plain view. In both cases rl is the child container
        // that receives the gadget's parts.
        if(this.gadgetCategory!=null && this.gadgetCategory .equalsIgnoreCase("2")){
            this.dialoggatget = new Dialog(context, R.style.DialogStyle);
            this.dialoggatget.requestWindowFeature(1);
            this.dialoggatget.getWindow().setLayout(-2, -2);
            this.dialoggatget.setContentView(R.layout.gadgetlayout);
            this.dialoggatget.setCancelable(false);
            this.parentrl = ((RelativeLayout) this.dialoggatget.findViewById(R.id.gadgetlayout));
            this.rl = ((RelativeLayout) this.dialoggatget.findViewById(R.id.child));
        }else{
            Object systemService = context.getSystemService("layout_inflater");
            this.viewgadget = ((LayoutInflater) systemService).inflate(R.layout.gadgetlayout, null);
            this.parentrl = ((RelativeLayout) this.viewgadget.findViewById(R.id.gadgetlayout));
            this.rl = ((RelativeLayout) this.viewgadget.findViewById(R.id.child));
        }

        MobDictionary dict = new MobDictionary((NSDictionary) properties);
        // Runs after parentrl or the dialog exists, because setBackgroundColor and setUIVisibility
        // use them. For category "2" with hidden false, this shows the dialog before its parts are
        // added.
        setProperties(context, dict, page);
        // Starts this gadget's entry in the page data as an empty string.
        MobUtils.saveDataToPage(page, mUIName, new NSString(""));
        this.mBaseProperties = new BaseProperties(page);
        MobUIProperty.setBaseProperties(this.mBaseProperties, properties, 0);

        try{
            String srcLocValue;
            NSDictionary mRootDictionary = null;
            boolean isFromLocal = false;
            NSDictionary gadgetDict = null;

            // A part naming its gadget file ("file" {filename, fileext, srcLocation, url}) has it
            // from there; else the bundled gadget_<name>.plist.
            gadgetDict = properties.containsKey("file") ? (NSDictionary) properties.objectForKey("file")
                    : PagePlistManager.getInstance().createFileDict("gadget_"+mUIName+".plist");

            // srcLocation "bundle", in any case, forces the local path even when online. Without
            // the key, connectivity alone decides.
            if (gadgetDict.containsKey("srcLocation")) {
                srcLocValue = MobUtils.getString(gadgetDict, "srcLocation");
                if (srcLocValue.equalsIgnoreCase("bundle")) {
                    isFromLocal = true;
                }
            }
            if (isFromLocal || !(AppMgr.getAppMgr().getInternetConnectionStatus())) {
                try {
                    // Local read or parse failures are swallowed and leave mRootDictionary null.
                    String jsonStr = MobUtils.parseLocalFileDict(context, gadgetDict, true).getPath();
                    mRootDictionary = (NSDictionary) PropertyListParser.parse(jsonStr);
                } catch (Exception e) {
                }
            } else if (AppMgr.getAppMgr().getInternetConnectionStatus()) {
                PageMgr mgr = PageMgr.getPageMgr();
                PageMgr.PageMgrAsync downloadPage = Objects.requireNonNull(mgr).new PageMgrAsync();
                downloadPage.setRootDictionary(gadgetDict);
                downloadPage.execute();
                int index = 0;
                // Waits for the download on this thread by polling every 500 ms up to 10 times,
                // about 5 seconds at most, and stops as soon as rootDictionary is set.
                while (index < 10) {
                    try {
                        Thread.sleep(500);
                    } catch (java.lang.InterruptedException e) {

                    }
                    index = index + 1;
                    if (downloadPage.rootDictionary != null) {
                        mRootDictionary = downloadPage.rootDictionary;
                        break;
                    }
                }
                // After the timeout the task is cancelled and its rootDictionary read once more.
                // If it is still null, the next containsKey throws and the outer catch prints the
                // trace, leaving the gadget without content.
                if (mRootDictionary == null) {
                    downloadPage.cancel(true);
                    mRootDictionary = downloadPage.rootDictionary;
                }
            }
            if(mRootDictionary.containsKey("mainObjectName")) {
                actionMainObject = MobUtils.getString(mRootDictionary,"mainObjectName");
            }
            if (mRootDictionary.containsKey("dataArray"))
            {
                NSArray gadgetPropertyArray = (NSArray) mRootDictionary.objectForKey("dataArray");
                // Each dataArray entry adds one item to each list, so index i in objectNameList,
                // propertyList and valueList describes the same entry. New lists replace the
                // previous gadget's lists.
                objectNameList = new ArrayList();
                propertyList = new ArrayList();
                valueList = new ArrayList();
                for (int i = 0; i < gadgetPropertyArray.count(); i++)
                {
                    NSDictionary dataDict = ((NSDictionary) gadgetPropertyArray.objectAtIndex(i));
                    objectNameList.add(MobUtils.getString(dataDict, "objectname"));
                    propertyList.add(MobUtils.getString(dataDict, "property"));
                    valueList.add(MobUtils.getString(dataDict, "value"));
                }
            }

            if (mRootDictionary.containsKey("Children")) {
                UIArray = ((NSArray) mRootDictionary.objectForKey("Children")).getArray();
            }
            // The gadget's own page takes the host page's frame and is named like its gadgetPages
            // key.
            PageLayout gPage = new PageLayout(context);
            gPage.setPageID("gadget_"+mUIName);
            gPage.setPageName("gadget_"+mUIName);
            gPage.SetFrame(page.getFrame());
            if ((UIArray != null) && (UIArray.length > 0)) {
                ArrayList<Object> gadgetUIParts = ObjectMgr.createUIParts(context, UIArray, false, false, gPage);
                MobUtils.addUIparts(gadgetUIParts, this.rl);
            }
            this.gadgetPages.put("gadget_" + mUIName, gPage);
            // Dialog gadgets keep their content in the dialog. Only inline gadgets (any other
            // category, or none) add the page view to this layout.
            if(!"2".equalsIgnoreCase(this.gadgetCategory)){
                if (rl != null) {
                    gPage.addPageView(parentrl);
                }
                addView(gPage.gadgetPageView());
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void setProperties(Context context, MobDictionary properties, PageLayout page) {
        try{
            setBackgroundColor(properties);
            // The value parses as true only for "true" in any case. Anything else, including a
            // missing value, leaves the gadget shown.
            this.mHidden = Boolean.parseBoolean(MobUtils.getString(properties, "hidden"));
            setUIVisibility(this.mHidden);

            // Only the first gadgetEvents entry is read. A missing key throws here, after the
            // background and visibility steps.
            this.actGadgetArray = (NSArray)((NSDictionary)((NSArray)properties.objectForKey("gadgetEvents")).objectAtIndex(0)).objectForKey("actions");
            this.actionObjectName = ((NSString)((NSDictionary)((NSArray)properties.objectForKey("gadgetEvents")).objectAtIndex(0)).objectForKey("objectName")).toString();
        }catch (Exception  ex){

        }
    }

    // With alpha above zero the parsed color is used. Otherwise, including when there is no
    // backgroundColor key, the layout gets -1, the opaque white color int.
    private void setBackgroundColor(MobDictionary properties) {
        try {
            if (properties.containsKey("backgroundColor")) {
                this.bgColorAlpha = ((NSNumber)((NSDictionary)properties.objectForKey("backgroundColor")).objectForKey("alpha")).intValue();
                this.bgColor = Property.getBackgroundColor(properties, 0);
            }
            if ((this.parentrl != null) && (this.bgColorAlpha > 0)) {
                this.parentrl.setBackgroundColor(this.bgColor);
            } else {
                this.parentrl.setBackgroundColor(-1);
            }
        }catch (Exception ex){}
    }

    public BaseProperties getBaseProperties()
    {
        return this.mBaseProperties;
    }
    // true hides and false shows. For the dialog category this dismisses or shows the dialog;
    // otherwise it switches the parent layout between GONE and VISIBLE.
    public static void setUIVisibility(boolean setting) {
        if (!setting) {
            if("2".equalsIgnoreCase(gadgetCategory)){
                dialoggatget.show();
            }else{
                parentrl.setVisibility(View.VISIBLE);
            }
        } else {
            if("2".equalsIgnoreCase(gadgetCategory)){
                dialoggatget.dismiss();
            }else{
                parentrl.setVisibility(View.GONE);
            }

        }
    }
    // Returns true when the gadget is hidden, matching the meaning of setUIVisibility's argument.
    public boolean getUIVisibility()
    {
        if ("2".equalsIgnoreCase(gadgetCategory)) {
            return !dialoggatget.isShowing();
        }
        return parentrl.getVisibility() != View.VISIBLE;
    }

    public static HashMap<String, ViewGroup> getPages()
    {
        return gadgetPages;
    }

    // Handles "ShowGadget" and "HideGadget" in any case and ignores other names. It returns 1
    // every time and acts on the static dialog or layout of the last gadget built.
    public static int gadgetActionMethods(NSString methodName){
        if(methodName.toString().equalsIgnoreCase("ShowGadget")){
            setUIVisibility(false);
        }else if(methodName.toString().equalsIgnoreCase("HideGadget")){
            setUIVisibility(true);
        }
        return 1;
    }

}
