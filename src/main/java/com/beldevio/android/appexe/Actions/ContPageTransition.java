/*
 * Starts page transitions and top-level tab changes from an action's parameter dictionary.
 * pageTransition reads the optional transition and viewPage values and checks the "file"
 * dictionary, converting it to the screen-index form when the builder type is 1. It rejects the
 * current page and "filenotexist", registers the target for data delivery when transferData is
 * true, then asks PageMgr to create the page. selectTab acts only when the root page is a TabHost:
 * it switches to an in-range tab, builds the tab's page first for a numeric value when it is not
 * yet made, and pops to the root. Success returns 1 and every rejection returns -1.
 */
package com.beldevio.android.appexe.Actions;

import android.view.ViewGroup;
import android.widget.TabHost;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.core.pages.PagePlistManager;
import com.beldevio.android.appexe.utils.MLog;

public class ContPageTransition {

    private NSDictionary mParams;

    /**
     * Passed to createPage; stays null when the key is absent.
     */
    private String transitionType;

    private String fromPage;

    /**
     * Static, so the last tab chosen by any instance stays visible to other code.
     */
    public static int tabID;

    public ContPageTransition(NSDictionary params) {
        mParams = params;
    }

    public int pageTransition() {
        if (mParams.containsKey("transition")) {
            transitionType = MobUtils.getString(mParams, "transition");
        }
        if (mParams.containsKey("viewPage")) {
            fromPage = MobUtils.getString(mParams, "viewPage");
        }

        // params contains the NSDictionary represent the file section.
        if (mParams.containsKey("file")) {
            NSDictionary fileDict = (NSDictionary) mParams.objectForKey("file");
            if (fileDict == null) {
                MLog.e("view", "Error : fileDictionary is null ");
                return -1;
            } else {
                if(AppMgr.getAppMgr().getBuilderType() == 1){
                    // The dictionary returned here is checked again, because the conversion may
                    // give null or drop the filename.
                    fileDict = PagePlistManager.getInstance().convertFilenameToScreenIndexfiledict(fileDict);
                }
                MLog.d("joven", "pageTransition to : " + MobUtils.getString(fileDict, "filename"));
                if (fileDict == null || !fileDict.containsKey("filename")) {
                    MLog.e("view", "Error : filename is empty " + MobUtils.getString(fileDict, "filename"));
                    return -1;
                }
            }
            // A target whose filename matches the current node's reference id, ignoring case, is
            // refused.
            if (MobUtils.getString(fileDict, "filename").equalsIgnoreCase(PageMgr.getPageMgr().getCurrentNode().getReferenceID())) {
                MLog.d("view", "Error : pagetransition on same page ");
                return -1;
            }
            if (MobUtils.getString(fileDict, "filename").equalsIgnoreCase("filenotexist")) {
                MLog.e("joven", "(MobUtils.getString(fileDict, " + MobUtils.getString(fileDict, "filename") + ").equalsIgnoreCase(filenotexist)");
                return -1;
            }
            // transferData may be a boolean number or a string. A failed cast falls back to
            // comparing the string form with "true", ignoring case; a missing one is false.
            try {
                if (((NSNumber) mParams.objectForKey("transferData")).boolValue()) {
                    PageMgr.getPageMgr().addDeliveryReceipient(MobUtils.getString(fileDict, "filename"), true);
                } else {
                    MLog.d("joven", "pageTransition to without transfer data ");
                }
            } catch (Exception e) {
                if ("true".equalsIgnoreCase(MobUtils.getString(mParams, "transferData"))) {
                    PageMgr.getPageMgr().addDeliveryReceipient(MobUtils.getString(fileDict, "filename"), true);
                } else {
                    MLog.d("joven", "pageTransition to without transfer data ");
                }
            }
            // Returns 1 once creation has been requested, whatever createPage does.
            PageMgr.getPageMgr().createPage(fileDict, transitionType, fromPage);
            return 1;
        }
        MLog.e("view", "Error : params contains no file property ");
        return -1;
    }

    /**
     * Always returns 1 and changes nothing.
     */
    public int pageTransitionPreviousPage() {
        // TODO Need to support this API.

        return 1;
    }


    /**
     * This method is to used to select the tab from top level tab bar.
     */

    public int selectTab() {
        try {
            // The root page's class must be exactly TabHost; any other root falls through to -1,
            // and the tab host itself is fetched by the key "TopPage".
            if (((ViewGroup) PageMgr.getPageMgr().getPages().get(PageMgr.getPageMgr().getRootNode().getReferenceID())).getClass().equals(TabHost.class)) {

                TabHost tabHost = (TabHost) PageMgr.getPageMgr().getPages().get("TopPage");

                NSDictionary def = null;
                if (mParams.containsKey("tab")) {
                    if (mParams.objectForKey("tab").getClass().equals(NSNumber.class)) {
                        tabID = ((NSNumber) mParams.objectForKey("tab")).intValue();
                        // The index must be below the tab count, e.g. with 3 tabs, index 2 is
                        // accepted and 3 is rejected.
                        if (tabID >= tabHost.getTabWidget().getChildCount()) {
                            return -1;
                        } else {
                            // The tab's deffile filename, trimmed, decides whether the page still
                            // has to be built before switching.
                            def = (NSDictionary) ((NSDictionary) PageMgr.tabDefs[tabID]).objectForKey("deffile");
                            NSString filename = (NSString) def.objectForKey("filename");
                            if (!PageMgr.getPageMgr().getPagesMade().containsKey(filename.toString().trim())) {
                                PageLayout singlepage = new PageLayout(AppExeMain.getSelf());
                                PageMgr.getPageMgr().createTabSingleLayout(def, singlepage);
                            }

                            tabHost.setCurrentTab(tabID);
                            PageMgr.getPageMgr().MSPopToRootViewControllerAnimated();
                            return 1;
                        }
                    } else {
                        if (mParams.objectForKey("tab").getClass().equals(NSNumber.class)) {
                            return -1;
                        } else {


                            // A string tab may be a variable resolved from the current layout;
                            // text that is not a number makes parseInt throw, which ends in -1.
                            String tab = MobUtils.getString(mParams, "tab");
                            if (MobUtils.isVariable(tab)) {
                                if (MobUtils.getCurrentPageLayout() != null) {
                                    tab = MobUtils.getVariableFromSourceV3(MobUtils.getCurrentPageLayout().getPageData(), tab, null);
                                }
                            }
                            tabID = Integer.parseInt(tab);
                            if (tabID >= tabHost.getTabWidget().getChildCount()) {
                                return -1;
                            } else {
                                tabHost.setCurrentTab(tabID);
                                PageMgr.getPageMgr().MSPopToRootViewControllerAnimated();
                                return 1;
                            }
                        }
                    }
                } else {
                    return -1;
                }
            }
        }catch (Exception e){
            // Any failure, such as a bad cast or a missing tab definition, is logged and returns
            // -1.
            MLog.printStackTrace(e);
            return -1;
        }
        return -1;
    }
}
