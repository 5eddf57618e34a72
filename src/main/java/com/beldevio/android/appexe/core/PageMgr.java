/*
 * Keeps the app's one navigation state. It turns page plist dictionaries into PageLayout views,
 * caches them by filename, and tracks the open path as a PageNode tree, with one stack of pushed
 * pages per tab. The first createPage(plist, layout, fromInit) call fixes the application layout:
 * layouts -99, 1 and 2 stack single pages through processPageLayout, while layout 0 builds a
 * TabHost whose tab pages are built the first time they are selected. Later navigation goes
 * through createPage(plist, transitionType, fromPage), and the MSPop methods walk the tree and tab
 * stack back, show the target with setContentView on the Activity held in context and release the
 * pages they leave. Page plists come from the bundle or a polled download, and the before-view and
 * after-view actions they declare are registered in InterPageActions and run around each display,
 * some after a one-second delay.
 */
package com.beldevio.android.appexe.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.beldevio.android.appexe.Actions.ActionHandler;
import com.beldevio.android.appexe.Actions.ContDBAction;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.ListFactory.MobDBListViewV2;
import com.beldevio.android.appexe.UIParts.ListFactory.MobDBTableViewV2;
import com.beldevio.android.appexe.UIParts.ListFactory.MobRemoteDBTableViewListV2;
import com.beldevio.android.appexe.UIParts.ListFactory.MobRemoteDBTableViewV2;
import com.beldevio.android.appexe.UIParts.MobAlertDialog;
import com.beldevio.android.appexe.UIParts.MobRadioButton;
import com.beldevio.android.appexe.UIParts.MobScrollView;
import com.beldevio.android.appexe.UIParts.UIAttributes;
import com.beldevio.android.appexe.UIParts.listandtableview.TabPagesContainer;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.media.MediaManager;
import com.beldevio.android.appexe.core.pages.MobNavigationBar;
import com.beldevio.android.appexe.core.pages.MobSplitView;
import com.beldevio.android.appexe.core.pages.MobToolBar;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.core.pages.PageNode;
import com.beldevio.android.appexe.core.pages.PagePlistManager;
import com.beldevio.android.appexe.utils.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

/**
 * Singleton class PageMgr This class us to create hierarchy of pages and
 * navigation between them
 *
 */
public final class PageMgr {
    /**
     * Created eagerly and returned by getPageMgr. initialize resets most instance caches, but none
     * of the static fields declared below.
     */
    private static final PageMgr fINSTANCE = new PageMgr();
    /**
     * Root of the navigation tree. In single-page layouts it is the first page processed; in
     * layout 0 it is a node named "TopPage" that stands for the tab host.
     */
    private PageNode rootNode;
    /**
     * Node of the page now on screen. processPageLayout adds children below it, and the pop
     * methods move it back up toward rootNode.
     */
    private PageNode currentNode;
    private PageNode anyNode;
    private PageNode ChildNode;
    /**
     * Built views keyed by page filename. In tab mode "TopPage" maps to the TabHost and "more" to
     * the More page. MSPopViewControllerAnimated removes a popped page, so a later visit to it
     * rebuilds the page from its plist.
     */
    private HashMap<String, ViewGroup> pages = new HashMap<String, ViewGroup>();
    /**
     * Tab pages that createTabSingleLayout has already handled, keyed by filename. onTabChanged
     * builds a tab page only when its name is absent here.
     */
    private HashMap<String, ViewGroup> pagesForTab = new HashMap<String, ViewGroup>();
    /**
     * For each filename, whether that page takes over its parent page's data when it is shown.
     * Read through isReceiverHasData.
     */
    private HashMap<String, Boolean> dataDelivery = new HashMap<String, Boolean>();
    /**
     * Record dictionaries saved per filename by setCurrentRecord. initialize replaces it with an
     * empty dictionary.
     */
    private NSDictionary currentRecord;
    /**
     * True while one of the create...Layout methods is building a page.
     */
    private boolean mIsPageInitializing;
    private Context context;
    /**
     * Filenames of tab root pages in tab order, with no duplicates. createPage maps a filename to
     * its tab index through indexOf on this list.
     */
    private ArrayList<String> tabpages = new ArrayList<String>();
    /**
     * Holds the same number of entries as tabIcons. createTabPageLayout appends exactly one title
     * and one icon per tab, so the More page can drop the first four of each together.
     */
    private ArrayList<String> tabTitles = new ArrayList<String>();
    private ArrayList<Drawable> tabIcons;
    private TabHost tabHost;
    /**
     * False during the first createPage call, which builds the first screen. It is set true by the
     * navigating createPage overload, after which built pages are put on screen. initialize resets
     * it to false.
     */
    private boolean redrawRequest = false;
    public ArrayList<RadioButton> nPageRadio = new ArrayList<RadioButton>();
    /**
     * Whether a tab page's before-view (B) and after-view (A) actions have already run, keyed by
     * filename. createTabLayout seeds both maps with false and initialize leaves them alone, so
     * each action set runs once per tab build.
     */
    private HashMap<String, Boolean> executeBAction = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> executeAAction = new HashMap<String, Boolean>();
    /**
     * Scratch reference to the stack being filled in createTabLayout, and for the More tab in its
     * content factory.
     */
    private Stack viewStack;
    /**
     * One stack of PageLayouts per tab, at that tab's index. The bottom entry is the tab's root
     * page, and the navigating createPage pushes each page opened inside the tab.
     */
    public ArrayList<Stack> viewStackList;
    /**
     * Set by the navigating createPage. A transitionType of "transitView" (case ignored) leaves
     * the Activity's content view alone; instead createSinglePage swaps the split-view pane that
     * belongs to the page named by fromPage.
     */
    private String transitionType;
    private String fromPage;
    /**
     * Filenames appended by createTabSingleLayout each time it builds a page. Because it only
     * appends, a rebuilt page appears again.
     */
    public static ArrayList<String> nPage = new ArrayList<String>();
    /**
     * Tab definitions from the last createTabLayout. onTabChanged reads the "deffile" entry at the
     * selected tab index.
     */
    public static NSObject[] tabDefs;
    public static Multimap<String, MobRadioButton> nPageRadio1 = ArrayListMultimap
            .create();
    public static RadioGroup rGroup = new RadioGroup(AppExeMain.getSelf());
    public static boolean comefromList = false;
    public int layout_type;
    /**
     * Layout code stored by createPage(plist, layout, fromInit). The navigating overload and
     * MSPopViewControllerAnimated reuse it. While unset it is 0, which is tab mode.
     */
    private int applicationLayout;
    public String selectType;
    /**
     * Scratch holder for the page that MSPopToRootViewControllerAnimated refreshes and shows.
     */
    PageLayout linear = null;

    public int navbarHeight;

    private PageMgr() {
    }

    public static PageMgr getPageMgr() {
        return fINSTANCE;
    }

    /**
     * Null until a layout-0 createPage builds the tab host. initialize does not clear it.
     */
    public TabHost getTabHost() {
        return tabHost;
    }

    /**
     * The most recent page built with viewType SplitView. A "transitView" navigation rebuilds its
     * panes.
     */
    private PageLayout splitBasePage;

    /**
     * Resets navigation and page caches, including the record of tab pages made (a new activity
     * builds its tab pages again). The tab action flags, tabHost and currentNode are kept.
     */
    public void initialize(Context context) {
        rootNode = null;
        ChildNode = null;
        anyNode = null;
        // Must be an Activity: the navigation methods cast it to Activity to call setContentView.
        this.context = context;
        currentRecord = new NSDictionary();
        redrawRequest = false;
        pages = new HashMap<String, ViewGroup>();
        pagesForTab = new HashMap<String, ViewGroup>();
        dataDelivery = new HashMap<String, Boolean>();
        tabpages = new ArrayList<String>();
        tabTitles = new ArrayList<String>();
        viewStackList = new ArrayList<Stack>();
    }

    /**
     * Navigation entry. Setting redrawRequest makes the page, whether built or reused, go on
     * screen. Passing the stored applicationLayout keeps the layout chosen by the first createPage
     * call.
     */
    public void createPage(NSObject plist, String transitionType, String fromPage) {
        redrawRequest = true;
        this.transitionType = transitionType;
        this.fromPage = fromPage;
        ContDBAction.retActionsforSelect = null;
        createPage(plist, applicationLayout, false);
    }

    /**
     * Builds the first screen for the given layout and stores the layout in applicationLayout.
     * With fromInit, PagePlistManager first converts the file dictionary to its screen-index form.
     * Any other layout value returns null. Layout 0 returns the TabHost on its first call when it
     * has at least one tab, and null on later calls, which put the page on screen themselves.
     */
    public ViewGroup createPage(NSObject plist, int layout, boolean fromInit) {
        applicationLayout = layout;
        ViewGroup group = null;
        switch (layout) {
            case -99:
            case 1:
            case 2:
                if (fromInit) {
                    PagePlistManager instance = PagePlistManager.getInstance();
                    NSDictionary filedict = (NSDictionary) plist;
                    NSObject objScreenIndexPlist = instance.convertFilenameToScreenIndexfiledict(filedict);
                    group = processPageLayout(objScreenIndexPlist);
                } else {
                    group = processPageLayout(plist);
                }
                break;
            case 0:
                // In layout 0 the first call (redrawRequest false) builds the tab host, and every
                // later call navigates.
                if (redrawRequest) {
                    String filename = ((NSString) ((NSDictionary) plist)
                            .objectForKey("filename")).toString();
                    // Tab root pages are never pushed; going to one shows the tab host again.
                    if (tabpages.contains(filename)) {
                        ViewGroup topPage = pages.get("TopPage");
                        if (topPage != null) {
                            if (transitionType == null
                                    || !transitionType.equalsIgnoreCase("transitView"))
                                ((Activity) context).setContentView(topPage);
                            // The page's own tab is selected and popped to its root, as
                            // selectTab does.
                            tabHost.setCurrentTab(tabpages.indexOf(filename));
                            MSPopToRootViewControllerAnimated();
                        } else {
                            new MobAlertDialog(
                                    AppMgr.getAppMgr().getApplicationContext(), "System Error",
                                    "Page not found").show();
                        }
                    } else {
                        PageLayout page = processPageLayout(plist);
                        if (page != null) {
                            // The page is pushed on the selected tab's stack so the pop methods
                            // can unwind that tab. Before any tab stacks exist, nothing is pushed.
                            if (viewStackList.size() >= 1) {
                                Stack vStack = viewStackList.get(tabHost
                                        .getCurrentTab());
                                vStack.push(page);
                            }
                            page.setDBPageDataNotUpdated();
                            if (transitionType == null
                                    || !transitionType.equalsIgnoreCase("transitView"))
                                ((Activity) context).setContentView(page);
                            // Page-initializing actions that ActionMgr gathered while the page was
                            // built run here unless AppMgr reports the system is still
                            // initializing. reInitializePageActions is then called on the page.
                            if (!AppMgr.getAppMgr().mIsSystemInitializing) {
                                AppMgr.getAppMgr()
                                        .executePageInitailizingActions(
                                                ActionMgr.getActionMgr()
                                                        .getPageInitializeActions());
                                page.reInitializePageActions();
                            }
                        } else {
                            new MobAlertDialog(
                                    AppMgr.getAppMgr().getApplicationContext(), "System Error",
                                    "Page not found").show();
                        }

                    }

                } else {
                    // First layout-0 call: the root node stands for the tab host. A placeholder
                    // TabHost is stored under "TopPage" first, because building tab 0 runs
                    // executedBeforeViewAction, which calls getClass on pages.get(currentNode id)
                    // and would fail on a missing entry. The real host then replaces the
                    // placeholder.
                    ActionMgr.tabViewFlag = true;
                    rootNode = new PageNode("TopPage");
                    currentNode = rootNode;
                    tabHost = new TabHost(context);
                    pages.put("TopPage", tabHost);
                    tabHost = createTabLayout((NSArray) plist);
                    pages.put("TopPage", tabHost);
                    // The tab row is styled only when there are tabs. With none, the method
                    // returns null.
                    int tabcount = tabHost.getTabWidget().getChildCount();
                    if (tabcount > 0) {
                        // Tabs are 56 dp tall, converted with the screen density; for example, 56
                        // × 2.0 gives 112 px.
                        int tabHeight = (int) (56 * AppMgr.getAppMgr()
                                .getScreenDensity());

                        for (int ctr = 0; ctr < tabcount; ctr++) {

                            tabHost.getTabWidget().getChildAt(ctr)
                                    .getLayoutParams().height = tabHeight;
                            // Every tab gets the same tint: a gradient ending in the tab bar
                            // colour of the page now showing (TabTintColor, light grey by
                            // default). It is inset 2 px over a darker gradient, which leaves a
                            // border around each tab.
                            int bgcolor = ((PageLayout) tabHost.getCurrentView())
                                    .getTabBarColor();
                            GradientDrawable normalBG = new GradientDrawable(
                                    GradientDrawable.Orientation.TOP_BOTTOM,
                                    new int[]{Color.parseColor("#EBE7E6"),
                                            bgcolor});

                            GradientDrawable border = new GradientDrawable(
                                    GradientDrawable.Orientation.TOP_BOTTOM,
                                    new int[]{Color.parseColor("#EBE7E6"),
                                            Color.BLACK});

                            InsetDrawable insetNormal = new InsetDrawable(
                                    normalBG, 2, 2, 2, 2);
                            Drawable[] layersNormal = {border, insetNormal};
                            LayerDrawable tabColorBackground = new LayerDrawable(
                                    layersNormal);
                            ImageManager.setBackgroundDrawable(tabHost.getTabWidget()
                                    .getChildAt(ctr), tabColorBackground);
                            TextView tv = (TextView) tabHost.getTabWidget()
                                    .getChildAt(ctr).findViewById(android.R.id.title);
                            tv.setTextColor(Color.WHITE);
                        }
                        // The selected tab then gets a fixed three-colour gradient in place of the
                        // shared tint, marking it as current.
                        ImageManager.setBackgroundDrawable(tabHost.getTabWidget()
                                        .getChildAt(tabHost.getCurrentTab()),
                                new GradientDrawable(
                                        GradientDrawable.Orientation.TOP_BOTTOM,
                                        new int[]{
                                                Color.parseColor("#EBE7E6"),
                                                Color.parseColor("#ff8f9bc4"),
                                                Color.parseColor("#ff5566a1"),}));
                        // Runs on every tab switch. It builds the tab page if needed, runs its
                        // actions, restyles the tab row with the new page's tint and applies the
                        // page's tab bar visibility.
                        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

                            @Override
                            public void onTabChanged(String tabId) {
                                PageLayout page = null;
                                // The More tab has no entry in tabDefs; its page is the one its
                                // content factory cached under "more".
                                if (tabId.equalsIgnoreCase("more")) {
                                    page = (PageLayout) pages.get("more");
                                } else {
                                    // tabDefs is indexed by tab position, which lines up for the
                                    // regular tabs only.
                                    NSDictionary def = (NSDictionary) ((NSDictionary) tabDefs[tabHost
                                            .getCurrentTab()])
                                            .objectForKey("deffile");
                                    NSString filename = (NSString) def
                                            .objectForKey("filename");
                                    // build the tab page lazily the first time it is shown
                                    if (!getPageMgr().getPagesMade().containsKey(
                                            filename.toString().trim())) {
                                        // The placeholder PageLayout stored by createTabLayout is
                                        // filled in place. TabHost has already taken that same
                                        // object as the tab's content, so the tab shows the built
                                        // page.
                                        PageLayout singlepage = (PageLayout) getPageMgr().getPages()
                                                .get(filename.toString().trim());
                                        getPageMgr().createTabSingleLayout(def,
                                                singlepage);
                                    }
                                    // The current view is the tab's page, built by now.
                                    page = (PageLayout) tabHost.getCurrentView();
                                    // Before-view actions run only on the page's first display,
                                    // after which the flag is set to true.
                                    try {
                                        if (!executeBAction.get(page.getPageID()))
                                            executedBeforeViewAction(page);

                                        executeBAction.put(page.getPageID(),
                                                true);

                                    } catch (Exception e) {
                                    }
                                    // Delayed inter-page actions registered for the page run on
                                    // every switch to it, not only the first.
                                    NSArray actions = InterPageActions
                                            .getInstance().getInterpageActions(
                                                    page.getPageName());
                                    if (actions != null && actions.count() > 0) {

                                        try {
                                            ActionHandler actionhandler = new ActionHandler(
                                                    actions);
                                            actionhandler
                                                    .executeAllDelayActions();
                                        } catch (Exception e) {
                                        }

                                    }
                                    // The same styling as at creation, recomputed with the new
                                    // page's tint so the whole row follows the page now showing.
                                    int tabcount = tabHost.getTabWidget()
                                            .getChildCount();
                                    for (int ctr = 0; ctr < tabcount; ctr++) {
                                        int bgcolor = ((PageLayout) tabHost
                                                .getCurrentView())
                                                .getTabBarColor();
                                        GradientDrawable normalBG = new GradientDrawable(
                                                GradientDrawable.Orientation.TOP_BOTTOM,
                                                new int[]{
                                                        Color.parseColor("#EBE7E6"),
                                                        bgcolor});

                                        GradientDrawable border = new GradientDrawable(
                                                GradientDrawable.Orientation.TOP_BOTTOM,
                                                new int[]{
                                                        Color.parseColor("#EBE7E6"),
                                                        Color.BLACK});

                                        InsetDrawable insetNormal = new InsetDrawable(
                                                normalBG, 2, 2, 2, 2);
                                        Drawable[] layersNormal = {border,
                                                insetNormal};
                                        LayerDrawable tabColorBackground = new LayerDrawable(
                                                layersNormal);
                                        ImageManager.setBackgroundDrawable(
                                                tabHost.getTabWidget().getChildAt(ctr),
                                                tabColorBackground);
                                    }
                                    ImageManager
                                            .setBackgroundDrawable(
                                                    tabHost.getTabWidget().getChildAt(
                                                            tabHost
                                                                    .getCurrentTab()),
                                                    new GradientDrawable(
                                                            GradientDrawable.Orientation.TOP_BOTTOM,
                                                            new int[]{
                                                                    Color.parseColor("#EBE7E6"),
                                                                    Color.parseColor("#ff8f9bc4"),
                                                                    Color.parseColor("#ff5566a1")}));
                                    // After-view actions are posted to run one second later, and
                                    // only on the page's first display.
                                    try {
                                        if (!executeAAction.get(page.getPageID()))
                                            executedAfterViewAction(page);

                                        executeAAction
                                                .put(page.getPageID(), true);

                                    } catch (Exception e) {
                                    }

                                }

                                // The page's TabBarHidden setting decides whether the tab row is
                                // shown at all.
                                if (page.getTabBarVisibility()) {
                                    tabHost.getTabWidget().setVisibility(
                                            View.VISIBLE);
                                } else {
                                    tabHost.getTabWidget().setVisibility(
                                            View.GONE);
                                }
                            }

                        });
                        // The same visibility rule, applied to the first tab right after creation.
                        PageLayout page = (PageLayout) tabHost.getCurrentView();
                        if (page.getTabBarVisibility()) {
                            tabHost.getTabWidget().setVisibility(View.VISIBLE);
                        } else {
                            tabHost.getTabWidget().setVisibility(View.GONE);
                        }
                        group = tabHost;
                    }
                }
                break;
        }
        return group;
    }

    /**
     * Builds or reuses the page named by the plist's "filename" and moves currentNode to it. A
     * cached page is reused: returning to the root page clears the root's child link, while any
     * other page becomes a new child of the current node. An uncached page also gets a child node
     * unless it is already current, is built by createSingleLayout and cached. Returns null when
     * there is no filename or the build fails.
     */
    public PageLayout processPageLayout(NSObject plist) {
        PageLayout page = new PageLayout(context);
        String filename = MobUtils.getString(
                (NSDictionary) plist, "filename");
        if (filename == null) {
            page = null;
        } else {
            // The first page ever processed becomes the root of the navigation tree.
            if (rootNode == null) {
                rootNode = new PageNode(filename);
                currentNode = rootNode;
            }
            if (pages.containsKey(filename)) {
                if (!filename.equalsIgnoreCase(rootNode.getReferenceID())) {
                    PageNode node = new PageNode(filename);
                    currentNode.addChildNode(node);
                    currentNode = node;
                } else {
                    currentNode = rootNode;
                    currentNode.removeChildNode();
                }
                page = (PageLayout) pages.get(currentNode.getReferenceID());
                // A page flagged as a data receiver takes its parent page's data whenever it is
                // reached from the cache. mergeDBandUpdatedDatatoPageData and
                // setDBPageDataNotUpdated are then called on it.
                if (isReceiverHasData(currentNode.getReferenceID())) {
                    page.setPageData(MobUtils.getPageLayoutFromPageName(currentNode.getParent().getReferenceID()).getPageData());
                    page.mergeDBandUpdatedDatatoPageData(false, null);
                    page.setDBPageDataNotUpdated();
                }
            } else {
                // Example: with current node A and new page B, B becomes A's child and the current
                // node. Processing A while A is current adds no node.
                if (!currentNode.getReferenceID().equalsIgnoreCase(filename)) {
                    PageNode node = new PageNode(filename);
                    currentNode.addChildNode(node);
                    currentNode = node;
                }
                boolean ret = createSingleLayout((NSDictionary) plist, page);
                // Undo on failure. If the failed node has no parent (it is the root), the tree is
                // cleared so the next page processed becomes the root. Otherwise currentNode steps
                // back to the parent and the parent's child link is removed.
                if (!ret) {
                    if (currentNode.getParent() == null) {
                        rootNode = null;
                        return null;
                    }
                    currentNode = currentNode.getParent();
                    currentNode.removeChildNode();
                    return null;
                }
                pages.put(filename, page);
            }

            // Only navigation calls put the page on screen; on the first call the page is returned
            // to the caller instead. A "transitView" navigation leaves the screen as it is.
            if (redrawRequest) {
                if (transitionType == null
                        || !transitionType.equalsIgnoreCase("transitView"))
                    ((Activity) context).setContentView(pages
                            .get(currentNode.getReferenceID()));
            }
            MLog.d("joven", "page " + page.getPageName() + " : " + page.getPageTitle());
            try {
                // After one second, the delayed inter-page actions of the current page run. Its
                // after-view actions also run unless there is a tab host and ActionMgr.tabViewFlag
                // is set. The runnable reads currentNode when it runs, so it acts on whatever page
                // is current at that moment, and it skips entries that are not plain PageLayouts,
                // such as the TabHost.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if (pages.get(currentNode.getReferenceID()).getClass().equals(PageLayout.class)) {
                            NSArray actions = InterPageActions
                                    .getInstance().getInterpageActions(
                                            ((PageLayout) pages.get(currentNode.getReferenceID())).getPageName());
                            if (actions != null && actions.count() > 0) {

                                ActionHandler actionhandler = new ActionHandler(
                                        actions);
                                actionhandler.executeAllDelayActions();
                            }

                            if (tabHost == null || !ActionMgr.tabViewFlag) {
                                NSArray affterviewactions = InterPageActions
                                        .getInstance()
                                        .getInterpageAfterViewActions(
                                                ((PageLayout) pages.get(currentNode.getReferenceID()))
                                                        .getPageName());
                                if (affterviewactions != null && affterviewactions.count() > 0) {
                                    ActionHandler actionhandler = new ActionHandler(
                                            affterviewactions);
                                    actionhandler.executeAllActions();
                                }
                            }

                        }
                    }
                }, 1000);
            } catch (ClassCastException e) {
            } catch (Exception e) {
            }
        }
        return page;
    }

    /**
     * Builds the tab host in code and returns it. TabHost.setup needs child views with the ids
     * android.R.id.tabs and android.R.id.tabcontent, so both are created and given those ids
     * first; the tab row sits at the bottom and the content fills the space above it. Each tab
     * definition gets a stack, a cached placeholder page and a tab spec, appended in order, so
     * index i in tabDefs and viewStackList refers to tab i.
     */
    private TabHost createTabLayout(NSArray tabDefArray) {
        ActionMgr.tabViewFlag = true;
        TabHost tabHost = new TabHost(context, null);
        RelativeLayout rl = new RelativeLayout(context);
        tabHost.addView(rl);
        TabWidget tabWidget = new TabWidget(context);
        tabWidget.setId(android.R.id.tabs);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addView(tabWidget, rparams);
        FrameLayout frame = new FrameLayout(context);
        frame.setId(android.R.id.tabcontent);
        RelativeLayout.LayoutParams rparams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        rparams1.addRule(RelativeLayout.ABOVE, tabWidget.getId());
        rl.addView(frame, rparams1);
        tabHost.setup();
        // Saved in a static field so onTabChanged can look up the selected tab's definition.
        tabDefs = tabDefArray.getArray();
        tabIcons = new ArrayList<Drawable>();
        for (int i = 0; i < tabDefs.length; i++) {
            viewStack = new Stack<PageLayout>();
            NSDictionary def = (NSDictionary) ((NSDictionary) tabDefs[i])
                    .objectForKey("deffile");
            // Builder type 1 uses screen-index file dictionaries, so the definition is converted
            // before its filename is read.
            if (AppMgr.getAppMgr().getBuilderType() == 1) {
                PagePlistManager instance = PagePlistManager.getInstance();
                def = instance.convertFilenameToScreenIndexfiledict(def);
            }
            NSString filename = (NSString) def.objectForKey("filename");
            // Both action flags start false, so each tab page's before-view and after-view actions
            // run on its first display.
            executeAAction.put(filename.toString(), false);
            executeBAction.put(filename.toString(), false);
            if (!tabpages.contains(filename.toString()))
                tabpages.add(filename.toString());
            // Only tab 0 is built now, since it shows first. The other tabs keep empty placeholder
            // pages until onTabChanged builds them.
            PageLayout singlepage = new PageLayout(context);
            if (i == 0) {
                createTabSingleLayout(def, singlepage);
            }
            viewStack.push(singlepage);
            viewStackList.add(viewStack);
            pages.put(filename.toString(), singlepage);
            createTabPageLayout(singlepage, i, def, tabHost);
        }

        int tabcount = tabHost.getTabWidget().getChildCount();
        // more than five tabs: show the first four and collect the rest under "More"
        if (tabcount > 5) {
            // Example: with 7 tabs, tabs 0 to 3 stay visible, 4 to 6 are hidden, and "More" is
            // added as tab 7.
            for (int ctr = 4; ctr < tabcount; ctr++) {
                tabHost.getTabWidget().getChildAt(ctr).setVisibility(View.GONE);
            }
            TabHost.TabSpec spec = tabHost.newTabSpec("more");
            // setIconForTab(null) returns null, so the More tab has no icon.
            spec.setIndicator("More", setIconForTab(null));

            spec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    // Removing the first four entries leaves the titles and icons of the hidden
                    // tabs, which the More page lists. This happens when TabHost asks for the More
                    // tab's content.
                    for (int ctr = 0; ctr < 4; ctr++) {
                        tabTitles.remove(0);
                        tabIcons.remove(0);
                    }
                    PageLayout morepage = new TabPagesContainer(context,
                            tabTitles, tabIcons);
                    pages.put("more", morepage);
                    // the "More" tab gets its stack too, at its own tab position
                    viewStack = new Stack<PageLayout>();
                    viewStack.push(morepage);
                    viewStackList.add(viewStack);
                    return (View) morepage;
                }
            });
            tabHost.addTab(spec);
        }
        return tabHost;
    }

    public boolean isPageInitializing() {
        return mIsPageInitializing;
    }

    /**
     * Builds a pushed, non-tab page into the given PageLayout from its file dictionary. The plist
     * is read from the bundle when srcLocation is "bundle" or there is no connection; otherwise
     * PageMgrAsync downloads it while this thread polls. Returns false when the filename is
     * missing, the bundle parse throws or the download yields nothing; otherwise returns true.
     */
    public boolean createSingleLayout(NSDictionary fileDict, PageLayout page) {
        // Clearing tabViewFlag makes createSinglePage run this page's before-view actions at once
        // rather than leaving them to the tab code.
        ActionMgr.tabViewFlag = false;
        mIsPageInitializing = true;
        ActionMgr.getActionMgr().reInitPageInitializingActions();
        NSDictionary mFileDictionary = fileDict;
        NSDictionary mFileRootDictionary = null;
        boolean bundle = false;
        String filename = MobUtils.getString(mFileDictionary,
                "filename");
        if (filename == null) {
            return false;
        } else {
            String srcLocation = null;
            if (mFileDictionary.containsKey("srcLocation")) {
                srcLocation = MobUtils.getString(mFileDictionary,
                        "srcLocation");
                if (srcLocation.equalsIgnoreCase("bundle"))
                    bundle = true;
            }

            if (!bundle) {
                if (!AppMgr.getAppMgr().getInternetConnectionStatus()) {
                    bundle = true;
                }
            }
            if (bundle) {
                try {
                    mFileRootDictionary = (NSDictionary) PropertyListParser
                            .parse(MobUtils.parseLocalFileDict(context,
                                    mFileDictionary, true));
                } catch (Exception e) {
                    return false;
                }
            } else {
                if (AppMgr.getAppMgr().getInternetConnectionStatus()) {
                    PageMgrAsync downloadPage = new PageMgrAsync();
                    downloadPage.setRootDictionary(mFileDictionary);
                    // From API 11, execute() runs tasks one at a time, so the thread-pool executor
                    // is named to keep the download from waiting behind other tasks.
                    if (Build.VERSION.SDK_INT
                            >= 11) {
                        downloadPage.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        downloadPage.execute();
                    }
                    // wait up to about five seconds for the download
                    for (int i = 0; i < 10; i++) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        // Polling ends early once a result arrives or the task sets failed.
                        if (downloadPage.rootDictionary != null || downloadPage.failed)
                            break;
                    }
                    // A failed or timed-out download is cancelled and the method returns false, as
                    // it does for a missing filename or a failed bundle parse.
                    if (downloadPage.rootDictionary == null) {
                        downloadPage.cancel(true);
                        mFileRootDictionary = null;
                        mIsPageInitializing = false;
                        return false;
                    } else
                        mFileRootDictionary = downloadPage.rootDictionary;
                }
            }
            if (mFileRootDictionary != null) {
                String pageViewType = null;
                int layoutType = 0;
                // viewType picks the layout code: ScrollView 1, PageScrollView 2, DbPageScrollView
                // 3, SplitView 4. RemoteTableView, any other value or no value gives 0.
                if (mFileRootDictionary.containsKey("viewType")) {
                    pageViewType = ((NSString) mFileRootDictionary
                            .objectForKey("viewType")).toString();
                }
                if ((pageViewType != null)
                        && pageViewType.contentEquals("ScrollView")) {
                    layoutType = 1;
                } else if ((pageViewType != null)
                        && pageViewType.contentEquals("PageScrollView")) {
                    layoutType = 2;
                } else if ((pageViewType != null)
                        && pageViewType.contentEquals("DbPageScrollView")) {
                    layoutType = 3;
                } else if ((pageViewType != null)
                        && pageViewType.contentEquals("RemoteTableView")) {
                    layoutType = 0;
                } else if ((pageViewType != null)
                        && pageViewType.contentEquals("SplitView")) {
                    layoutType = 4;
                }
                page.setPageLayoutType(layoutType);
                page = createSinglePage(mFileDictionary, mFileRootDictionary,
                        layoutType, page, null);
                // The page's TabTintColor, light grey when absent. The tab styling reads it back
                // when the page shows in a tab.
                int tabColor = MobUtils.parseColorDict(
                        (NSDictionary) mFileRootDictionary.objectForKey("TabTintColor"), Color.LTGRAY);
                page.setTabBarColor(tabColor);
                MLog.e("joven", "page : getPageTitle " + page.getPageTitle() + " is created");
                MLog.e("joven", "page : filename " + MobUtils.getString(mFileDictionary,
                        "filename") + " is created");
            }
            mIsPageInitializing = false;
            return true;
        }
    }

    /**
     * Does the same as createSingleLayout, except that parentpage is passed to createSinglePage
     * and stored as the built page's parent page name.
     */
    public boolean createSingleLayoutSplitview(NSDictionary fileDict,
                                               PageLayout page, String parentpage) {
        ActionMgr.tabViewFlag = false;
        mIsPageInitializing = true;
        ActionMgr.getActionMgr().reInitPageInitializingActions();
        NSDictionary mFileDictionary = fileDict;
        NSDictionary mFileRootDictionary = null;
        boolean bundle = false;
        String filename = MobUtils.getString(mFileDictionary,
                "filename");
        if (filename == null) {
            return false;
        } else {
            String srcLocation = null;
            if (mFileDictionary.containsKey("srcLocation")) {
                srcLocation = MobUtils.getString(mFileDictionary,
                        "srcLocation");
                if (srcLocation.equalsIgnoreCase("bundle"))
                    bundle = true;
            }

            if (!bundle) {
                if (!AppMgr.getAppMgr().getInternetConnectionStatus()) {
                    bundle = true;
                }
            }
            if (bundle) {
                try {
                    mFileRootDictionary = (NSDictionary) PropertyListParser
                            .parse(MobUtils.parseLocalFileDict(context,
                                    mFileDictionary, true));
                } catch (Exception e) {
                    return false;
                }
            } else {
                if (AppMgr.getAppMgr().getInternetConnectionStatus()) {
                    PageMgrAsync downloadPage = new PageMgrAsync();
                    downloadPage.setRootDictionary(mFileDictionary);
                    if (Build.VERSION.SDK_INT
                            >= 11) {
                        downloadPage.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        downloadPage.execute();
                    }
                    // wait up to about five seconds for the download
                    for (int i = 0; i < 10; i++) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        if (downloadPage.rootDictionary != null || downloadPage.failed)
                            break;
                    }
                    if (downloadPage.rootDictionary == null) {
                        downloadPage.cancel(true);
                        mFileRootDictionary = null;
                        mIsPageInitializing = false;
                        return false;
                    } else
                        mFileRootDictionary = downloadPage.rootDictionary;
                }
            }
            if (mFileRootDictionary != null) {
                String pageViewType = null;
                int layoutType = 0;
                if (mFileRootDictionary.containsKey("viewType")) {
                    pageViewType = ((NSString) mFileRootDictionary
                            .objectForKey("viewType")).toString();
                }
                if ((pageViewType != null)
                        && pageViewType.contentEquals("ScrollView")) {
                    layoutType = 1;
                } else if ((pageViewType != null)
                        && pageViewType.contentEquals("PageScrollView")) {
                    layoutType = 2;
                } else if ((pageViewType != null)
                        && pageViewType.contentEquals("DbPageScrollView")) {
                    layoutType = 3;
                } else if ((pageViewType != null)
                        && pageViewType.contentEquals("RemoteTableView")) {
                    layoutType = 0;
                } else if ((pageViewType != null)
                        && pageViewType.contentEquals("SplitView")) {
                    layoutType = 4;
                }
                page.setPageLayoutType(layoutType);
                page = createSinglePage(mFileDictionary, mFileRootDictionary,
                        layoutType, page, parentpage);
                int tabColor = MobUtils.parseColorDict(
                        (NSDictionary) mFileRootDictionary.objectForKey("TabTintColor"), Color.LTGRAY);
                page.setTabBarColor(tabColor);
                MLog.e("joven", "page : getPageTitle " + page.getPageTitle() + " is created");
                MLog.e("joven", "page : filename " + MobUtils.getString(mFileDictionary,
                        "filename") + " is created");
            }
            mIsPageInitializing = false;
            return true;
        }
    }

    /**
     * Returns a fixed string whatever the state.
     */
    @Deprecated
    public String getFileName() {
        return "Deprecated";
    }

    /**
     * Builds a tab page into the placeholder PageLayout it is given. Unlike createSingleLayout, it
     * never downloads: it reads a local file and falls back to the bundled copy when that throws.
     * It also leaves ActionMgr.tabViewFlag unchanged, so while createTabLayout runs with the flag
     * set, before-view actions are only registered, for executedBeforeViewAction to run. The built
     * page is cached in pages and its name appended to nPage.
     */
    public boolean createTabSingleLayout(NSDictionary fileDict,
                                         PageLayout page) {
        mIsPageInitializing = true;
        ActionMgr.getActionMgr().reInitPageInitializingActions();
        NSDictionary mFileDictionary = fileDict;
        NSDictionary mFileRootDictionary = null;
        String pageViewType = null;
        boolean parsing_success = true;
        String filename = MobUtils.getString(mFileDictionary,
                "filename");
        String srcLocation = MobUtils.getString(mFileDictionary,
                "srcLocation");
        if (filename == null) {
            return false;
        }

        // The page is recorded as made before any parsing, so a page whose file cannot be read
        // still counts as made and onTabChanged does not try it again.
        if (!pagesForTab.containsKey(filename.toString())) {
            pagesForTab.put(filename.toString(), page);
        }

        File plistFile;
        try {
            // Non-bundle pages read through parseLocalFileDictV3, bundle pages through
            // parseLocalFileDict. A missing srcLocation makes this comparison throw, which also
            // leads into the bundled-copy fallback below.
            if (!srcLocation.equalsIgnoreCase("bundle"))
                plistFile = MobUtils.parseLocalFileDictV3(context,
                        mFileDictionary, false);
            else
                plistFile = MobUtils.parseLocalFileDict(context,
                        mFileDictionary, false);
            // A null file is not an exception, so false is returned without trying the fallback.
            if (plistFile == null)
                return false;
            mFileRootDictionary = (NSDictionary) PropertyListParser
                    .parse(plistFile);
        } catch (Exception e) {
            MLog.printStackTrace(e);
            parsing_success = false;
            // fall back to the bundled copy of the page
            if (parsing_success == false) {
                try {
                    mFileRootDictionary = (NSDictionary) PropertyListParser
                            .parse(MobUtils.parseLocalFileDict(context,
                                    mFileDictionary, true));
                } catch (FileNotFoundException e1) {
                    MLog.printStackTrace(e1);
                    return false;
                } catch (Exception e1) {
                    MLog.printStackTrace(e1);
                    return false;
                }
            }
        }

        if (mFileRootDictionary != null) {
            pageViewType = null;
            int layoutType = 0;
            if (mFileRootDictionary.containsKey("viewType")) {
                pageViewType = ((NSString) mFileRootDictionary
                        .objectForKey("viewType")).toString();
            }

            if ((pageViewType != null) && pageViewType.contentEquals("ScrollView")) {
                layoutType = 1;
            } else if ((pageViewType != null) && pageViewType.contentEquals("PageScrollView")) {
                layoutType = 2;
            } else if ((pageViewType != null) && pageViewType.contentEquals("DbPageScrollView")) {
                layoutType = 3;
            } else if ((pageViewType != null) && pageViewType.contentEquals("RemoteTableView")) {
                layoutType = 0;
            } else if ((pageViewType != null) && pageViewType.contentEquals("SplitView")) {
                layoutType = 4;
            }
            page = createSinglePage(mFileDictionary, mFileRootDictionary,
                    layoutType, page, null);
            int tabColor = MobUtils.parseColorDict(
                    (NSDictionary) mFileRootDictionary.objectForKey("TabTintColor"), Color.LTGRAY);
            page.setTabBarColor(tabColor);

            // Appended on every build, so a rebuilt page is listed more than once.
            nPage.add(MobUtils.getString(mFileDictionary, "filename"));
            if (!pages.containsKey(filename.toString()))
                pages.put(filename.toString(), page);
            else {
                pages.remove(filename.toString());
                pages.put(filename.toString(), page);
            }
            MLog.e("joven", "page : " + page.getPageTitle() + " is created");
            MLog.e("joven", "page : " + MobUtils.getString(
                    mFileDictionary, "filename") + " is created");
        } else {
            MLog.e("joven", "page is not created");
        }

        mIsPageInitializing = false;
        return true;
    }

    /**
     * Fills page from the page plist (rootDict) and its file dictionary (fileDic). It registers
     * and runs the declared actions, sets bar flags, frame, names and toolbars, builds the left
     * drawer, then adds a body by layoutType: 0 a scrolling RelativeLayout of UI parts, 1 a
     * MobScrollView, 4 a split view. Parentpage, when given, becomes the parent page name. Returns
     * the page it was given.
     */
    private PageLayout createSinglePage(NSDictionary fileDic,
                                        NSDictionary rootDict, int layoutType, PageLayout page,
                                        String Parentpage) {
        try {
            NSArray beforePageActionArray;
            NSDictionary mainDict = rootDict;

            // The plist's beforeViewPage actions are registered in InterPageActions under the
            // filename only when none are registered yet, so rebuilding a page does not add them
            // twice. Any error in this block is ignored.
            NSDictionary pageAction = (NSDictionary) mainDict
                    .objectForKey("actions");
            if (rootDict != null && pageAction != null) {
                if (pageAction.containsKey("beforeViewPage")) {

                    beforePageActionArray = (NSArray) pageAction
                            .objectForKey("beforeViewPage");
                    NSArray beforeviewactions = InterPageActions.getInstance()
                            .getInterpageBeforeViewActions(
                                    ((NSString) fileDic.objectForKey("filename")) + "");
                    if (beforeviewactions == null
                            || beforeviewactions.count() <= 0) {
                        if (beforePageActionArray != null) {
                            for (int i = 0; i < beforePageActionArray.count(); i++) {
                                InterPageActions.getInstance()
                                        .addInterpageBeforeViewActions(
                                                ((NSString) fileDic.objectForKey("filename"))
                                                        + "",
                                                (NSDictionary) beforePageActionArray
                                                        .objectAtIndex(i));
                            }
                        }
                    }

                }

            }
        } catch (Exception e) {
        }

        // The same registration for afterViewPage actions, which processPageLayout and
        // executedAfterViewAction run later.
        try {
            NSArray afterPageActionArray;
            NSDictionary mainDict = rootDict;

            NSDictionary pageAction = (NSDictionary) mainDict
                    .objectForKey("actions");

            if (rootDict != null && pageAction != null) {

                if (pageAction.containsKey("afterViewPage")) {

                    afterPageActionArray = (NSArray) pageAction
                            .objectForKey("afterViewPage");

                    NSArray afterviewactions = InterPageActions.getInstance()
                            .getInterpageAfterViewActions(
                                    ((NSString) fileDic.objectForKey("filename"))
                                            + "");

                    if (afterviewactions == null
                            || afterviewactions.count() <= 0) {
                        if (afterPageActionArray != null) {
                            for (int i = 0; i < afterPageActionArray.count(); i++) {
                                InterPageActions
                                        .getInstance()
                                        .addInterpageAfterViewActions(
                                                ((NSString) fileDic
                                                        .objectForKey("filename"))
                                                        + "",
                                                (NSDictionary) afterPageActionArray
                                                        .objectAtIndex(i));
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
        }

        NSArray actions;
        try {
            NSDictionary mainDict = rootDict;

            if (rootDict != null) {
                if (mainDict.containsKey("actions")) {
                    NSDictionary pageAction = (NSDictionary) mainDict
                            .objectForKey("actions");
                    // Before-view actions run here when there is no tab host or tabViewFlag is
                    // clear, as for pushed pages built by createSingleLayout. While tabs are being
                    // built they are skipped, and executedBeforeViewAction runs the registered
                    // copy.
                    if (tabHost == null || !ActionMgr.tabViewFlag) {
                        if (pageAction.containsKey("beforeViewPage")) {
                            actions = (NSArray) pageAction
                                    .objectForKey("beforeViewPage");
                            ActionHandler actionhandler = new ActionHandler(
                                    actions);
                            actionhandler.executeAllActions();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // For a pushed page, currentNode is the node processPageLayout just added. A flagged
        // receiver therefore takes its parent page's data here, before any UI parts are created.
        if (isReceiverHasData(currentNode.getReferenceID())) {
            page.setPageData(MobUtils.getPageLayoutFromPageName(currentNode.getParent().getReferenceID()).getPageData());
            page.mergeDBandUpdatedDatatoPageData(false, null);
            page.setDBPageDataNotUpdated();
            MLog.d("pagedata", "transfer page true : " + currentNode.getReferenceID());
        } else {
            MLog.d("pagedata", "transfer page false : " + currentNode.getReferenceID());
        }

        // Defaults are Portrait orientation with the navigation and tab bars shown. The plist's
        // NavigationBarHidden and TabBarHidden flags are inverted into visibility.
        if (rootDict.containsKey("PageOrientation")) {
            page.setPageOrientation(MobUtils.getString(rootDict,
                    "PageOrientation"));
        } else {
            page.setPageOrientation("Portrait");
        }
        if (rootDict.containsKey("NavigationBarHidden")) {
            page.setNavBarVisibility(!(Boolean) ((NSNumber) rootDict
                    .objectForKey("NavigationBarHidden")).boolValue());
        } else {
            page.setNavBarVisibility(true);
        }
        if (rootDict.containsKey("TabBarHidden")) {
            page.setTabBarVisibility(!(Boolean) ((NSNumber) rootDict
                    .objectForKey("TabBarHidden")).boolValue());
        } else {
            page.setTabBarVisibility(true);
        }
        // The page frame becomes the app's portrait or landscape size, chosen by the shape of the
        // design frame, and resizing is flagged when the design size differs. Example: a 320 × 480
        // design is portrait; with an app portrait size of 720 × 1184 the sizes differ, so resize
        // is required and the frame ends as 720 × 1184. This must run before the drawer, whose
        // width is scaled from this frame.
        if (rootDict.containsKey("frame")) {
            UIAttributes.Frame frame = new UIAttributes.Frame();
            NSDictionary frameDict = (NSDictionary) rootDict.objectForKey("frame");
            frame.setFrame(frameDict);
            frame.mIsUsingNavBar = page.isNavBarVisible;
            frame.mIsUsingTabBar = page.isTabBarVisible;
            frame.mOrientation = DeviceScreenProperty.getDeviceScreenProperty().getApplicationOrientation();
            boolean isFramePortrait = false;
            // A missing (WRAP_CONTENT from setFrame) or zero design size defaults to 320 x 480.
            // Height greater than width means portrait, so 320 x 480 picks the app's portrait frame.
            if (frame.width <= 0)
                frame.width = 320;
            if (frame.height <= 0)
                frame.height = 480;
            if (frame.height > frame.width)
                isFramePortrait = true;
            UIAttributes.Frame AppFrame = new UIAttributes.Frame();
            if (isFramePortrait) {
                AppFrame.width = (int) DeviceScreenProperty.getDeviceScreenProperty().getAppPortrait().width;
                AppFrame.height = (int) DeviceScreenProperty.getDeviceScreenProperty().getAppPortrait().height;
                frame.mOrientation = "Portrait";
            } else {
                AppFrame.width = (int) DeviceScreenProperty.getDeviceScreenProperty().getAppLandscape().width;
                AppFrame.height = (int) DeviceScreenProperty.getDeviceScreenProperty().getAppLandscape().height;
                frame.mOrientation = "Landscape";
            }
            // An exact size match clears the resize flag, except for split-view children, whose
            // flag is left as it was.
            if (frame.width == AppFrame.width
                    && frame.height == AppFrame.height) {
                if (!page.isSplitPageChild())
                    page.SetResizeRequired(false);
            } else {
                page.SetResizeRequired(true);
            }

            frame.width = AppFrame.width;
            frame.height = AppFrame.height;
            page.SetFrame(frame);
        }

        page.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        page.setPageName(((NSString) fileDic.objectForKey("filename"))
                .toString());
        if (Parentpage != null)
            page.setParentPageName(Parentpage);
        String pageViewType = "View";
        if (rootDict.containsKey("viewType")) {
            pageViewType = ((NSString) rootDict.objectForKey("viewType"))
                    .toString();
        }
        page.setPageType(pageViewType);

        NSString filename = (NSString) fileDic.objectForKey("filename");
        page.setIconTitle(MobUtils.getString(rootDict, "IconTitle"));
        page.setIconImgDict((NSDictionary) rootDict.objectForKey("Icon"));
        page.setNavBarInfo((NSDictionary) rootDict.objectForKey("navigationBar"));
        page.setToolBarTopInfo((NSDictionary) rootDict.objectForKey("toolBarTop"));
        page.setToolBarBottomInfo((NSDictionary) rootDict
                .objectForKey("toolBarBottom"));
        page.setPageTitle(MobUtils.getString(rootDict, "Title"));
        // The filename is both the page name and the page ID. The action-flag maps and the tab
        // content factory key on it.
        page.setPageID(filename.toString());
        NSArray childarray = null;
        NSObject[] children = null;
        if (rootDict.containsKey("Children")) {
            childarray = (NSArray) rootDict.objectForKey("Children");
            children = childarray.getArray();
        }
        RelativeLayout rl = new RelativeLayout(context);
        rl.setId(Constants.PAGELAYOUT_ID);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Files whose name contains "page_" get an opaque white background and others a
        // transparent one. The colour is set again after the drawer, where the plist's
        // backgroundColor can replace the white.
        if (filename.toString().contains("page_"))
            rl.setBackgroundColor(Color.WHITE);
        else
            rl.setBackgroundColor(Color.TRANSPARENT);
        if (page.isNavBarVisible) {
            MobNavigationBar navigationBar = new MobNavigationBar(AppMgr.getAppMgr().getApplicationContext(), page);
            page.addNavigationBar(navigationBar);
        }
        // A toolbar is added only when its dictionary's "hidden" value is false. The top and
        // bottom bars get view ids 1 and 2.
        if (rootDict.containsKey("toolBarTop")) {
            NSDictionary top = (NSDictionary) rootDict.objectForKey("toolBarTop");
            if (top != null && !((NSNumber) ((NSNumber) top.objectForKey("hidden"))).boolValue()) {
                RelativeLayout topToolBar = setToolBarTop(filename.toString(), page);
                topToolBar.setId(1);
                page.addToolBarTop(topToolBar);
            }
        }
        if (rootDict.containsKey("toolBarBottom")) {
            NSDictionary bottom = (NSDictionary) rootDict.objectForKey("toolBarBottom");
            if (bottom != null && !((NSNumber) ((NSNumber) bottom.objectForKey("hidden"))).boolValue()) {
                RelativeLayout bottomToolBar = setToolBarBottom(filename.toString(), bottom, page);
                bottomToolBar.setId(2);
                page.addToolBarBottom(bottomToolBar);
            }
        }

        // Left drawer. Its width is the plist frame width scaled from the page frame to the
        // device. The hidden value is also stored as page data under "transitSidebarHide". The
        // drawer is locked unless toolBarLeft exists, is not hidden and yields at least one UI
        // part. Any error, such as a width that is not a number, ends the drawer setup silently.
        try {
            if (rootDict.containsKey("toolBarLeft")) {
                NSDictionary leftDict = (NSDictionary) rootDict.objectForKey("toolBarLeft");
                NSDictionary frameDict = (NSDictionary) leftDict.objectForKey("frame");
                String drawer_width = MobUtils.getString(frameDict, "width");
                String hiddenleft = MobUtils.getString(leftDict, "hidden");
                page.addPageData("transitSidebarHide", new NSString(hiddenleft));

                int sidewidth = DeviceScreenProperty.getDeviceScreenProperty().
                        convertWidthtoDeviceWidthFromSourceFrame(Integer.parseInt(drawer_width), page.getFrame());
                NSDictionary colorDict = (NSDictionary) leftDict.objectForKey("backgroundColor");
                int color = MobUtils.parseColorDict(colorDict, Color.WHITE);
                page.mDrawerList.setBackgroundColor(color);
                page.mDrawerList.getLayoutParams().width = sidewidth;
                // lock mode 1: drawer locked closed
                if (leftDict != null && !hiddenleft.equalsIgnoreCase("true")) {
                    NSArray uiPartsArray = null;
                    NSObject[] childOfSideBar = null;
                    if (leftDict.containsKey("Children")) {
                        uiPartsArray = (NSArray) leftDict.objectForKey("Children");
                        childOfSideBar = uiPartsArray.getArray();
                    }
                    ArrayList<Object> uiPartsOfSideBar = ObjectMgr.createUIParts(context, childOfSideBar, false, false, page);
                    if (uiPartsOfSideBar.size() > 0) {
                        page.sideBardict = uiPartsOfSideBar;
                        MobUtils.addUIparts(uiPartsOfSideBar, page.mDrawerList);
                    } else {
                        page.mDrawerlayout.setDrawerLockMode(
                                1, page.mDrawerList);
                    }
                } else {
                    page.mDrawerlayout.setDrawerLockMode(
                            1, page.mDrawerList);
                }
            } else {
                page.mDrawerlayout.setDrawerLockMode(
                        1, page.mDrawerList);
            }
        } catch (Exception e) {

        }

        if (filename.toString().contains("page_")) {
            if (rootDict.containsKey("backgroundColor")) {
                rl.setBackgroundColor(Property.getBackgroundColor(rootDict,
                        Color.WHITE));
                page.mBGColor = Property.getBackgroundColor(rootDict,
                        Color.WHITE);
            } else {
                page.mBGColor = Color.WHITE;
                rl.setBackgroundColor(Color.WHITE);
            }
        } else {
            rl.setBackgroundColor(Color.TRANSPARENT);
        }

        ArrayList<Object> uiParts;
        // Layout 0: the UI parts go into rl, which sits inside a fill-viewport ScrollView with no
        // scroll bar, itself wrapped in a RelativeLayout that becomes the page view.
        if (layoutType == 0) {
            RelativeLayout layout = new RelativeLayout(context);
            ScrollView scroll = new ScrollView(context);
            scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            scroll.setVerticalScrollBarEnabled(false);
            scroll.setFillViewport(true);
            if (children != null && children.length > 0) {
                uiParts = ObjectMgr.createUIParts(context, children, page.isNavBarVisible, page.isTabBarVisible, page);
                MobUtils.addUIparts(uiParts, rl);
            }

            scroll.addView(rl);
            layout.addView(scroll);

            if (rl != null) {
                page.addPageView(layout);
            }

            // page opened inside a split view replaces the pane of the page it came from
            if (transitionType != null
                    && transitionType.equalsIgnoreCase("transitView")) {

                page.setPageType("SplitView");
                page.setIconImgDict((NSDictionary) rootDict.objectForKey("Icon"));
                page.setNavBarInfo((NSDictionary) rootDict.objectForKey("navigationBar"));
                page.setPageTitle(MobUtils.getString(rootDict, "Title"));
                page.setPageID(filename.toString());
                // The page is a pane, not a split base page (layout 4, which holds the panes).
                // fromPage must be a value in MobSplitView.splitpages; otherwise the key lookup
                // yields null and toString throws.
                PageLayout f_page = (PageLayout) pages.get(fromPage);
                Object k = getKeyFromValue(MobSplitView.splitpages, f_page);
                String key = k.toString();
                MobSplitView.splitpages.put(key, page);
                // The base layout is emptied and every pane named in the split definition is added
                // again from splitBasePage, so the replaced pane now shows this page.
                MobSplitView.basePageLayout.removeAllViews();
                for (String child : MobSplitView.splitDef.keySet()) {
                    MobSplitView.addPagesToSplitPage(child, splitBasePage);
                }
            }
        } else if (layoutType == 1) {
            // Layout 1: MobScrollView builds its content from the whole page plist, so the
            // Children array is not handed over separately.
            MobScrollView freescroll = new MobScrollView(context,
                    rootDict, page);
            freescroll.setId(Constants.ID_SCROLLVIEW);
            rl.addView(freescroll);
            page.addPageView(rl);

        } else if (layoutType == 4) {
            // Layout 4: UI parts go into rl, MobSplitView builds the split layout around it, and
            // the page becomes splitBasePage for later "transitView" navigations.
            if (children != null && children.length > 0) {

                uiParts = ObjectMgr.createUIParts(context, children,
                        page.isNavBarVisible, page.isTabBarVisible, page);
                MobUtils.addUIparts(uiParts, rl);
            }

            page.setPageType("SplitView");
            page.setIconImgDict((NSDictionary) rootDict.objectForKey("Icon"));
            page.setNavBarInfo((NSDictionary) rootDict.objectForKey("navigationBar"));
            page.setPageTitle(MobUtils.getString(rootDict, "Title"));
            page.setPageID(filename.toString());
            MobSplitView test = new MobSplitView(rootDict, rl, page);
            page.setPageLayoutType(4);
            page.addPageView(test.getLayout());
            splitBasePage = page;
        }
        return page;
    }

    private RelativeLayout setToolBarTop(String filename, PageLayout page) {
        return new MobToolBar(AppMgr.getAppMgr().getApplicationContext(), page);
    }

    /**
     * Both toolbars are MobToolBar views on the application context; only the bottom one is given
     * its own dictionary.
     */
    private RelativeLayout setToolBarBottom(String filename, NSDictionary bottomBar, PageLayout page) {
        return new MobToolBar(AppMgr.getAppMgr().getApplicationContext(), bottomBar, page);
    }

    /**
     * Goes back one level and returns 1, or returns -1 when the current node has no parent. The
     * page left behind is discarded: its data is wiped, its views removed, its cache entry and
     * node dropped, and its tab stack entry popped. Errors while popping, as with no tab host, are
     * ignored. The parent page is then shown.
     */
    public int MSPopViewControllerAnimated() {
        int status = -1;
        if (currentNode.getParent() != null && currentNode != null && currentNode.getParent() != null) {
            NSDictionary oldPageData = new NSDictionary();
            // At the root nothing is removed; the root page is simply shown again.
            if (!currentNode.getReferenceID().contentEquals(
                    rootNode.getReferenceID())) {
                ViewGroup viewPage = getPages().get(currentNode.getReferenceID());
                PageLayout linear;
                try {
                    if (viewPage.getClass().equals(TabHost.class))
                        linear = (PageLayout) ((TabHost) viewPage).getCurrentView();
                    else
                        linear = (PageLayout) viewPage;
                } catch (Exception e) {
                    linear = (PageLayout) viewPage;
                }
                NSDictionary pagedata = linear.getPageData();
                String[] keys = pagedata.allKeys();
                for (String key : keys) {
                    oldPageData.put(key, pagedata.objectForKey(key));
                }
                try {
                    Stack vStack = viewStackList.get(tabHost.getCurrentTab());
                    vStack.pop();
                } catch (Exception e) {
                }
                linear.wipePageData();
                linear.removeAllViews();
                pages.remove(currentNode.getReferenceID());
                PageNode node = currentNode.getParent();
                node.removeChildNode();
                currentNode = node;
            }
            // In tab mode, a parent that is not a tab root is shown on its own, while a tab root
            // is shown through the TopPage tab host.
            if (applicationLayout == 0) {
                ViewGroup page = getPages().get(
                        currentNode.getReferenceID());
                PageLayout linear;
                try {
                    if (page.getClass().equals(TabHost.class))
                        linear = (PageLayout) ((TabHost) page).getCurrentView();
                    else
                        linear = (PageLayout) page;
                } catch (Exception e) {
                    linear = (PageLayout) page;
                }
                // Media refresh is skipped for table pages. For other pages with media, video
                // players are refreshed when present and audio players are paused.
                boolean refreshmedia = true;
                if (linear.getPageType().contains("Table")) {
                    refreshmedia = false;
                }
                if (!tabpages.contains(currentNode.getReferenceID())) {

                    if (refreshmedia) {
                        if (linear.getMediaCount() > 0) {
                            if (linear.getVideoPlayers().size() > 0)
                                MediaManager.getMediaManager().refreshVideoPlayers(linear);
                            MediaManager.getMediaManager().pauseAudioPlayers();
                        }

                    }


                    ViewGroup layout = getPages().get(
                            currentNode.getReferenceID());
                    try {
                        if (layout.getClass().equals(TabHost.class))
                            linear = (PageLayout) ((TabHost) layout).getCurrentView();
                        else
                            linear = (PageLayout) layout;
                    } catch (Exception e) {
                        linear = (PageLayout) page;
                    }
                    linear.refreshBGColor();
                    ((Activity) context).setContentView(pages.get(currentNode
                            .getReferenceID()));

                } else {
                    if (refreshmedia) {
                        if (linear.getMediaCount() > 0) {
                            if (linear.getVideoPlayers().size() > 0)
                                MediaManager.getMediaManager().refreshVideoPlayers(linear);
                            MediaManager.getMediaManager().pauseAudioPlayers();
                        }
                    }
                    ((Activity) context).setContentView(pages.get("TopPage"));
                }
            } else {
                ViewGroup page = getPages().get(
                        currentNode.getReferenceID());
                PageLayout linear;
                try {
                    if (page.getClass().equals(TabHost.class))
                        linear = (PageLayout) ((TabHost) page).getCurrentView();
                    else
                        linear = (PageLayout) page;
                } catch (Exception e) {
                    linear = (PageLayout) page;
                }
                // Single-page layouts call setDBPageDataNotUpdated on the page before showing it
                // again.
                linear.setDBPageDataNotUpdated();
                boolean refreshmedia = true;
                if (linear.getPageType().contains("Table")) {
                    refreshmedia = false;
                }
                if (refreshmedia) {
                    if (linear.getMediaCount() > 0) {
                        if (linear.getVideoPlayers().size() > 0)
                            MediaManager.getMediaManager().refreshVideoPlayers(linear);
                        MediaManager.getMediaManager().pauseAudioPlayers();

                    }
                }

                ((Activity) context).setContentView(pages.get(currentNode
                        .getReferenceID()));

            }


            status = 1;
        }

        return status;
    }

    /**
     * Reloads the list of a DB or remote table page, found by Constants.ID_MOBDBPAGES in the page
     * view; a missing view or list is skipped. Returns whether media should be refreshed: false
     * for the six table page types (case ignored) and true for every other type.
     */
    public boolean refreshDatabasePages(PageLayout page) {
        boolean refreshmedia = true;
        if (page.getPageType().equalsIgnoreCase("DbTableViewList")) {
            RelativeLayout pl = page.getPageView();
            if (pl != null) {
                MobDBListViewV2 list = (MobDBListViewV2) pl.findViewById(Constants.ID_MOBDBPAGES);
                if (list != null) {
                    list.updateTable();
                }
            }
            refreshmedia = false;
        }

        if (page.getPageType().equalsIgnoreCase("DbTableView")) {
            RelativeLayout pl = page.getPageView();
            if (pl != null) {
                MobDBTableViewV2 list = (MobDBTableViewV2) pl.findViewById(Constants.ID_MOBDBPAGES);
                if (list != null) {
                    list.updateTable();
                }
            }
            refreshmedia = false;
        }

        if (page.getPageType().equalsIgnoreCase("RemoteTableView")) {
            RelativeLayout pl = page.getPageView();
            if (pl != null) {
                MobRemoteDBTableViewV2 list = (MobRemoteDBTableViewV2) pl.findViewById(Constants.ID_MOBDBPAGES);
                if (list != null) {
                    list.updateTable();
                }
            }
            refreshmedia = false;
        }

        if (page.getPageType().equalsIgnoreCase("RemoteTableViewList")) {
            RelativeLayout pl = page.getPageView();
            if (pl != null) {
                MobRemoteDBTableViewListV2 list = (MobRemoteDBTableViewListV2) pl.findViewById(Constants.ID_MOBDBPAGES);
                if (list != null) {
                    list.updateTable();
                }
            }
            refreshmedia = false;
        }

        if (page.getPageType().equalsIgnoreCase("TableViewList")) {
            refreshmedia = false;
        }

        if (page.getPageType().equalsIgnoreCase("TableView")) {
            refreshmedia = false;
        }

        return refreshmedia;
    }

    /**
     * Returns to the root. When the current node has a parent, each node from it up to the root
     * has its child link removed and its page's onRemove called, with pages left cached. The
     * current tab's stack is then cut down to its base and the root is shown. When already at the
     * root in tab mode, the selected tab's stack decides what shows. Returns 1 when something is
     * shown, else -1.
     */
    public int MSPopToRootViewControllerAnimated() {
        int status = -1;
        if (currentNode != null && currentNode.getParent() != null) {
            PageNode parent = currentNode;
            while (!parent.getReferenceID().contentEquals(
                    rootNode.getReferenceID())) {
                parent.removeChildNode();
                PageLayout page = (PageLayout) pages.get(parent.getReferenceID());
                page.onRemove();
                parent = parent.getParent();
            }
            try {
                // Without a tab host this lookup throws, and the catch branch below does the same
                // work without a stack.
                Stack stack = viewStackList.get(tabHost.getCurrentTab());
                // The tab's pushed pages are left too, down to its root page.
                while (stack.size() > 1)
                    stack.pop();
                currentNode = rootNode;
                ViewGroup layout = getPages().get(currentNode.getReferenceID());
                if (layout.getClass().equals(TabHost.class))
                    linear = (PageLayout) ((TabHost) layout).getCurrentView();
                else
                    linear = (PageLayout) layout;
                linear.refreshBGColor();
                boolean refreshmedia = true;
                if (linear.getPageType().contains("Table")) {
                    refreshmedia = false;
                }
                if (refreshmedia) {
                    if (linear.getMediaCount() > 0) {
                        if (linear.getVideoPlayers().size() > 0)
                            MediaManager.getMediaManager().refreshVideoPlayers(linear);
                        MediaManager.getMediaManager().pauseAudioPlayers();
                    }
                }
                // The stack now holds only its base page, so the tab host is shown.
                if (stack.size() == 1) {
                    ((Activity) context).setContentView(pages.get(currentNode
                            .getReferenceID()));
                }
            } catch (Exception e) {
                currentNode = rootNode;

                ViewGroup layout = getPages().get(currentNode.getReferenceID());
                if (layout.getClass().equals(TabHost.class))
                    linear = (PageLayout) ((TabHost) layout).getCurrentView();
                else
                    linear = (PageLayout) layout;
                linear.refreshBGColor();
                boolean refreshmedia = true;
                if (linear.getPageType().contains("Table")) {
                    refreshmedia = false;
                }
                if (refreshmedia) {
                    if (linear.getMediaCount() > 0) {
                        if (linear.getVideoPlayers().size() > 0)
                            MediaManager.getMediaManager().refreshVideoPlayers(linear);
                        MediaManager.getMediaManager().pauseAudioPlayers();
                    }
                }
                ((Activity) context).setContentView(pages.get(currentNode
                        .getReferenceID()));
            }

            status = 1;
        } else if (tabHost != null) {
            // The node tree is at the root, but the selected tab can still hold pushed pages. The
            // top one is linked as a child node and put back on screen directly.
            Stack stack = viewStackList.get(tabHost.getCurrentTab());
            if (stack.size() > 1) {
                PageLayout page = (PageLayout) stack.peek();
                PageNode child = new PageNode(page.getPageName());
                currentNode.addChildNode(child);
                currentNode = child;
                ViewGroup pageC = pages.get(currentNode.getReferenceID());
                if (pageC == null)
                    pageC = pages.get("TopPage");
                ((Activity) context).setContentView(page);
                status = 1;
            } else if (stack.size() == 1) {
                // A lone base page: currentNode returns to the root and the tab host is shown.
                currentNode = rootNode;
                ViewGroup layout = getPages().get(currentNode.getReferenceID());
                if (layout.getClass().equals(TabHost.class))
                    linear = (PageLayout) ((TabHost) layout).getCurrentView();
                else
                    linear = (PageLayout) layout;
                linear.refreshBGColor();
                boolean refreshmedia = true;
                if (linear.getPageType().contains("Table")) {
                    refreshmedia = false;
                }
                if (refreshmedia) {
                    if (linear.getMediaCount() > 0) {
                        if (linear.getVideoPlayers().size() > 0)
                            MediaManager.getMediaManager().refreshVideoPlayers(linear);
                        MediaManager.getMediaManager().pauseAudioPlayers();
                    }
                }
                if (stack.size() == 1) {
                    ((Activity) context).setContentView(pages.get(currentNode
                            .getReferenceID()));
                } else if (stack.size() > 1) {
                    PageLayout page = (PageLayout) stack.peek();
                    ((Activity) context).setContentView(page);
                }
                status = 1;
            } else if (currentNode == null) {

            }
        }

        return status;

    }

    /**
     * Loads a tab icon from the app's private files. A null or empty name gives no icon.
     */
    private Drawable setIconForTab(String filename) {
        Drawable d;
        if ((filename != null) && (filename.length() > 0)) {
            FileInputStream fis = null;
            try {
                fis = context.openFileInput(filename);
            } catch (FileNotFoundException e) {
            }
            d = Drawable.createFromStream(fis, "src");
        } else {
            d = null;
        }
        return d;
    }


    public PageNode getRootNode() {
        return rootNode;
    }

    public void setCurrentNode(PageNode currentnode) {
        currentNode = currentnode;
    }

    public PageNode getCurrentNode() {
        return currentNode;
    }

    public PageNode getchildNode() {
        return ChildNode;
    }

    public HashMap<String, ViewGroup> getPages() {
        return pages;
    }

    public ArrayList<String> getnPages() {
        return nPage;
    }

    /**
     * The record of tab pages already handled by createTabSingleLayout; onTabChanged reads it.
     */
    public HashMap<String, ViewGroup> getPagesMade() {
        return pagesForTab;
    }

    public ArrayList<String> getTabPages() {
        return tabpages;
    }

    /**
     * Records whether the page with this filename takes over its parent page's data when shown.
     */
    public void addDeliveryReceipient(String filename, boolean usesdata) {
        dataDelivery.put(filename, usesdata);
    }

    /**
     * Returns the stored flag for the filename, or false when it has no entry.
     */
    public boolean isReceiverHasData(String filename) {
        return (!dataDelivery.isEmpty()) && (dataDelivery.containsKey(filename)) ? dataDelivery
                .get(filename) : false;
    }

    public NSDictionary getCurrentRecord(String filename) {
        return (currentRecord != null && currentRecord.containsKey(filename)) ? (NSDictionary) currentRecord
                .objectForKey(filename) : null;
    }

    /**
     * Stores a clone of the record under the filename. A null record is ignored and leaves any
     * earlier record in place.
     */
    public void setCurrentRecord(String filename, NSDictionary currentRecord) {
        if (currentRecord != null) {
            this.currentRecord.put(filename, currentRecord.clone());
        }
    }

    /**
     * Pops up to the node whose ID equals "pageName" exactly. The walk stops at "TopPage" or the root node whatever
     * the target. Returns -1 when "pageName" is missing or the current node has no parent.
     */
    public int MSAnyParentPopViewControllerAnimated(NSDictionary mDict) {
        int status = -1;
        String pageName = MobUtils.getString(mDict, "pageName");
        if (pageName != null) {
            anyNode = null;
            if (anyNode == null) {
                anyNode = new PageNode(pageName);
            }
            // Walks up from the current node, discarding each page it passes: the child link is
            // cut, onRemove is called and the cache entry is dropped. Example: for A → B → C with
            // pageName A, C and B are discarded and A becomes current. A name that is not an
            // ancestor empties the path up to the root or TopPage.
            if (currentNode != null && currentNode.getParent() != null) {
                PageNode parent = currentNode;
                while (!parent.getReferenceID().contentEquals(
                        anyNode.getReferenceID())) {
                    if (parent.getReferenceID().equalsIgnoreCase(
                            "TopPage") || parent.getParent() == null) {
                        break;
                    }

                    parent.removeChildNode();
                    PageLayout page;
                    if (pages.get(parent.getReferenceID()).getClass()
                            .equals(TabHost.class)) {
                        page = (PageLayout) ((TabHost) pages.get(parent
                                .getReferenceID())).getCurrentView();
                    } else {
                        page = (PageLayout) pages.get(parent.getReferenceID());
                    }
                    page.onRemove();
                    pages.remove(parent.getReferenceID());
                    parent = parent.getParent();
                    currentNode = parent;
                }

                // The selected tab's stack is popped until its top page ID equals pageName (case
                // ignored) or the stack is empty. Errors, as with no tab host, are ignored.
                try {
                    if (viewStackList != null) {
                        Stack stack = viewStackList.get(tabHost
                                .getCurrentTab());
                        if (!stack.isEmpty()) {

                            Iterator itr = stack.iterator();
                            while (itr.hasNext()) {

                                PageLayout element = (PageLayout) stack.peek();
                                if (element.getPageID().equalsIgnoreCase(
                                        pageName))
                                    break;
                                stack.pop();
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // The page now current is shown after the usual background and media refresh.
                ViewGroup layout = getPages().get(currentNode.getReferenceID());
                PageLayout linear;
                if (layout.getClass().equals(TabHost.class))
                    linear = (PageLayout) ((TabHost) layout).getCurrentView();
                else
                    linear = (PageLayout) layout;
                linear.refreshBGColor();
                boolean refreshmedia = true;
                if (linear.getPageType().contains("Table")) {
                    refreshmedia = false;
                }
                if (refreshmedia) {
                    if (linear.getMediaCount() > 0) {
                        if (linear.getVideoPlayers().size() > 0)
                            MediaManager.getMediaManager().refreshVideoPlayers(linear);
                        MediaManager.getMediaManager().pauseAudioPlayers();
                    }
                }

                ((Activity) context).setContentView(pages.get(currentNode
                        .getReferenceID()));

                status = 1;
            } else if (currentNode == null) {

            }
        }

        return status;

    }

    /**
     * Linear search, in HashMap order, for the first key whose value equals the given one. Returns
     * null when none matches.
     */
    private Object getKeyFromValue(HashMap<String, PageLayout> hm, Object value) {
        for (Object o : hm.keySet()) {
            if (hm.get(o).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Downloads and parses a remote page plist on a background thread. createSingleLayout polls
     * the two volatile fields, which makes the worker's writes visible to the polling thread:
     * rootDictionary is set on success and failed on an exception.
     */
    public class PageMgrAsync extends AsyncTask<Void, Void, Void> {

        public PageMgrAsync() {
        }

        public volatile NSDictionary rootDictionary;
        public volatile boolean failed;
        private NSDictionary fileDictionary;

        /**
         * The remote page's file dictionary, which is downloaded and parsed into rootDictionary.
         */
        public void setRootDictionary(NSDictionary dict) {
            fileDictionary = dict;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                NSDictionary temp = (NSDictionary) PropertyListParser.parse(MobUtils.parseFileDict_V2(
                        AppMgr.getAppMgr().getApplicationContext(),
                        fileDictionary));
                // A null parse result sets neither field, so the caller keeps polling until its
                // limit.
                if (temp != null)
                    rootDictionary = temp;
            } catch (Exception e) {
                MLog.printStackTrace(e);
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Runs a tab page's own initializing actions, when it has any. Then, when the current node's
     * cached view is the tab host, it runs the before-view actions registered for the page in
     * InterPageActions. The tab host's current view is used when there is one, and page1
     * otherwise.
     */
    private void executedBeforeViewAction(PageLayout page1) {
        PageLayout page = (PageLayout) tabHost.getCurrentView();
        if (page == null) {
            page = page1;
        }
        NSArray initActions = page.getPageActions();
        if (initActions.count() > 0) {
            AppMgr.getAppMgr().executePageInitailizingActions(initActions);
            page.reInitializePageActions();
        }

        if (pages.get(currentNode.getReferenceID()).getClass()
                .equals(TabHost.class)) {
            NSArray beforeviewactions = InterPageActions
                    .getInstance().getInterpageBeforeViewActions(
                            page.getPageName());
            if (beforeviewactions != null && beforeviewactions.count() > 0) {
                ActionHandler actionhandler = new ActionHandler(
                        beforeviewactions);
                actionhandler.executeAllActions();
            }
        }
    }

    /**
     * Posts the page's registered after-view actions to run one second later on a Handler bound to
     * the calling thread's Looper.
     */
    private void executedAfterViewAction(final PageLayout page1) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                NSArray actions = InterPageActions.getInstance()
                        .getInterpageAfterViewActions(page1.getPageName());
                if (actions != null && actions.count() > 0) {

                    ActionHandler actionhandler = new ActionHandler(actions);
                    actionhandler.executeAllActions();
                }

            }
        }, 1000);
    }

    /**
     * Adds tab i to tabHost, tagged with the page filename. The title and icon come from the page
     * plist's IconTitle and Icon, read from the file again here. Exactly one title and one icon
     * are appended to tabTitles and tabIcons per tab. For tab 0, whose page is already built,
     * before-view actions run before the spec is added and after-view actions are posted.
     */
    private void createTabPageLayout(PageLayout singlepage, int i,
                                     NSDictionary def, TabHost tabHost) {
        String iconTitle = "";
        // Only the first tab's page is built yet, so the icon is read from the plist with the
        // title.
        NSDictionary iconDict = singlepage.getIconImgDict();
        if (i == 0) {
            if (!executeBAction.get(singlepage.getPageID()))
                executedBeforeViewAction(singlepage);

            executeBAction.put(singlepage.getPageID(), true);
        }

        NSString filename = (NSString) def.objectForKey("filename");
        String srcLocation = MobUtils.getString(def,
                "srcLocation");
        try {
            File plistFile;
            if (!srcLocation.equalsIgnoreCase("bundle"))
                plistFile = MobUtils.parseLocalFileDictV3(context, def,
                        false);
            else
                plistFile = MobUtils.parseLocalFileDict(context, def, false);
            NSDictionary rootDict = (NSDictionary) PropertyListParser
                    .parse(plistFile);
            iconTitle = MobUtils.getString(rootDict, "IconTitle");
            iconDict = (NSDictionary) rootDict.objectForKey("Icon");
        } catch (Exception e) {
        }

        // Because the tag is the filename, the content factory below returns whatever page is
        // cached under that name when TabHost asks for it.
        TabHost.TabSpec spec = tabHost.newTabSpec(filename.toString());
        Drawable d1 = null;
        InputStream iconStream = null;
        try {
            iconStream = MobUtils.getFileInputStream(context, iconDict, false);
            d1 = Drawable.createFromStream(iconStream, "src");
        } catch (FileNotFoundException e) {
        } finally {
            if (iconStream != null) {
                try {
                    iconStream.close();
                } catch (IOException e) {
                }
            }
        }

        // A missing IconTitle is listed as "No title" in the More list, while the tab itself gets
        // the null title.
        if (iconTitle != null) {
            tabTitles.add(iconTitle);
        } else {
            tabTitles.add("No title");
        }
        if (iconTitle != null || d1 != null) {
            if (d1 != null) {
                // Icon size depends on the screen: at least 720 x 1280 gives 150 px, exactly 600 x
                // 976 keeps the original, width 480 with height of at least 800 gives 80 px, and
                // both sides at most 480 gives 35 px. Other sizes keep the original too.
                if (DeviceScreenProperty.getDeviceScreenProperty()
                        .getDeviceWidth() >= 720
                        && DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight() >= 1280) {
                    d1 = MobUtils.resizeDrawable(d1, 150, 150);
                    tabIcons.add(d1);
                } else if (DeviceScreenProperty.getDeviceScreenProperty()
                        .getDeviceWidth() == 600
                        && DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight() == 976)
                    tabIcons.add(d1);
                else if (DeviceScreenProperty.getDeviceScreenProperty()
                        .getDeviceWidth() == 480
                        && DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight() >= 800) {
                    d1 = MobUtils.resizeDrawable(d1, 80, 80);
                    tabIcons.add(d1);
                } else if (DeviceScreenProperty.getDeviceScreenProperty()
                        .getDeviceWidth() <= 480
                        && DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight() <= 480) {
                    d1 = MobUtils.resizeDrawable(d1, 35, 35);
                    tabIcons.add(d1);
                } else
                    tabIcons.add(d1);

            } else {
                // With no icon drawable, the More list gets the default ic_tab, but the indicator
                // below shows the title alone.
                tabIcons.add(context.getResources().getDrawable(
                        R.drawable.ic_tab));
            }

            spec.setIndicator(iconTitle, d1);
        } else {
            // With neither a title nor an icon, the tab shows the default icon and an empty title.
            spec.setIndicator("",
                    context.getResources().getDrawable(R.drawable.ic_tab));
            tabIcons.add(context.getResources().getDrawable(R.drawable.ic_tab));
        }

        if (i == 0) {
            if (!executeAAction.get(singlepage.getPageID()))
                executedAfterViewAction(singlepage);

            executeAAction.put(singlepage.getPageID(), true);
        }

        spec.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {

                return pages.get(tag);
            }
        });
        tabHost.addTab(spec);

    }

}
