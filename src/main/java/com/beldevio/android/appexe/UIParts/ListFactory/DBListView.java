/*
 * Builds a database-backed list or table page from plist definition dictionaries and fills it with
 * records supplied by subclasses through queryDatabaseFromRefresh and queryDatabaseFromOffset. The
 * constructor loads the definition into the page, then createDBTableList turns each
 * cell-definition group or row array into a vertical LinearLayout of inflated rows. Rows read
 * their values from currentRecords, whose keys are record indexes as strings, while mPosition
 * marks the next record to render so a Show more press can append rows through createRowsForReload
 * instead of rebuilding. Each row carries an IndexTag and its own gesture detector; a touch stores
 * that tag in rowpos, and SwipeGestureListener turns taps and horizontal flings into selection and
 * flick callbacks. The progress dialog and the Show more button are static, so every list instance
 * shares them.
 */
package com.beldevio.android.appexe.UIParts.ListFactory;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.Actions.ActionHandler;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.BaseProperties;
import com.beldevio.android.appexe.UIParts.MobButton;
import com.beldevio.android.appexe.UIParts.listandtableview.IndexTag;
import com.beldevio.android.appexe.UIParts.listandtableview.MobListUtils;
import com.beldevio.android.appexe.UIParts.listandtableview.fieldViewTag;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.Constants;
import com.beldevio.android.appexe.core.InterPageActions;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;
import com.beldevio.mobdatatypes.MobDictionary;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * this class used while inflating list type mobui is database type.
 *
 */
public abstract class DBListView extends ListBaseView {
    /**
     * Public key names for database list definitions; this class itself does not read them.
     */
    public static final String PRIMARY = "primary";
    public static final String DBTYPE = "dbType";
    public static final String FIELDNAME = "fieldname";
    public static final String ROWID = "rowid";
    /**
     * Static, so one map is shared by every list instance in the process.
     */
    protected static HashMap<String, ScrollView> listAll = new HashMap<String, ScrollView>();
    // records of the list rows, keyed by page id
    public static HashMap<String, NSDictionary> recordsOfRows = new HashMap<String, NSDictionary>();
    /**
     * Holds the Show more button built most recently by createRows or createRowsForReload; each
     * build overwrites it, and hideshowmorebtn hides whichever button it points at.
     */
    public static MobButton showMorebutton;
    public static boolean flagDisabler = false;
    /**
     * Created and shown by indicatorLoadmorebtn and dismissed by stopIndicatorLoadmorebtn; being
     * static, one reference serves every list.
     */
    public static ProgressDialog dialogLoadmore;
    /**
     * The spinner animation started inside the dialog's custom layout by indicatorLoadmorebtn.
     */
    public static AnimationDrawable animationLoadmore;
    //class member object of pagelayout which is parent used to hold objects and
    //properties of these records.
    protected BaseProperties bp;
    /**
     * The page this list reads its where, order, table name and data from; replaced by the page
     * returned from setProperties in the constructor.
     */
    protected PageLayout mPage;
    protected ArrayList<String> tableDefFieldMap = new ArrayList<String>();
    //class variable fieldtype used to retrieve the fieltypes of table	.ArrayList
    protected ArrayList<String> fieldtype = new ArrayList<String>();
    //class member variable fieldview used to store the ui parts that includes views also
    //such as label,buttons.
    protected ArrayList<NSDictionary> fieldview = new ArrayList<NSDictionary>();
    //this following array used to store the keys from defs node and values from
    //database table
    protected MobDictionary tablemap = new MobDictionary();
    //class member variable mCurrentPageRecordCounter used to calculate the record index
    //of current page. This is used for reloading new records from database.
    protected int mCurrentPageRecordCounter = 0;
    //class member variable numberofresult get the count of total available records that can
    //be used to calculate and show more button.
    protected int mDatabaseQueryNumberOfResult = 0;
    /**
     * createRows and createRowsForReload loop until this reaches currentRecords.count() and leave
     * it there, so it must be reset to 0, as updateTable does, before a full rebuild, and left
     * unchanged when rows are appended. initCustomRowLayout also reads it to pick the record for a
     * custom cell.
     */
    protected int mPosition = 0; //rowindex inside a page
    /**
     * Set by reloadDatafromDB after a successful load: true while the page record counter is still
     * below the total result count.
     */
    protected boolean mIsPageCacheRequired = false;
    /**
     * Copied into the IndexTag of every row by setRowProperties; empty unless a subclass sets it.
     */
    protected String primarykey = "";
    /**
     * The spacer added last by createRows or createRowsForReload; createRowsForReload hides the
     * current one before appending, so a first build must already have set it.
     */
    LinearLayout blank;
    /**
     * Holds the colour parsed for the current row only; rewritten for each alternating row.
     */
    private int alternatingRowColors;
    /**
     * Tag of the row touched last, written by the touch listener in setRowProperties and read by
     * SwipeGestureListener, whose callbacks receive no view.
     */
    private IndexTag rowpos;

    /**
     * A fresh empty dictionary becomes the page data before setProperties reads the definition, so
     * variable lookups made during setup see this list's own data. rowHeight starts at 30 and
     * currentListIndexView at -1, defaults that setProperties may replace from dict, and the page
     * it returns becomes mPage before the where condition is resolved.
     */
    public DBListView(Context context, NSDictionary dict, PageLayout pgLay, int listtype) {
        super(context, dict, listtype);

        currentData = new NSDictionary();
        bp = new BaseProperties(pgLay);
        mPage = pgLay;
        mPage.setPageData(currentData);
        mPage.setDatabaseProperty();
        setId(Constants.ID_MOBDBPAGES);
        this.setBackgroundColor(Color.WHITE);

        currentListIndexView = -1;
        rowHeight = 30;
        mPage = setProperties(dict, mPage);
        updateWhereCondition();
    }

    /**
     * Returns true whenever the action dictionary has a method key, whatever its value; the cast
     * requires action to be an NSDictionary.
     */
    private boolean isConditionUpdateAction(NSObject action) {
        final MobDictionary dic = new MobDictionary((NSDictionary) action);

        if (dic.containsKey(("method"))) {
            return true;
        } else if (dic.containsKey("method") && dic.getString("method").equalsIgnoreCase("changeCondition")) {
            return true;
        }
        return false;
    }

    /**
     * Changes the page's where and order and then runs the matching result actions. Only order is
     * resolved through page variables and then system variables; where is stored as given. Both
     * the success and the error action arrays are read from the same params dictionary and run
     * through executeActionsThread with the argument 2.
     */
    private void executeAction(MobDictionary action) {

        MobDictionary params = action.getMobDictionary("params");
        String where = params.getString("where");
        String order = params.getString("order");
        // Order is first resolved as a page variable against the page data, and the result, or the
        // original text, is then tried as a system variable.
        if (MobUtils.isVariable(order)) {
            order = MobUtils
                    .getVariableFromSourceV3(mPage.getPageData(), order, null);
        }

        if (Variable.isSystemVariable(order)) {
            order = Variable.getDataFromSystemVariable(order, mPage.getPageData());
        }

        MobDictionary result = action.getMobDictionary("params");

        // With neither key present the error actions run and the page is untouched; otherwise only
        // the keys present are set, so params holding just order "name" changes the order, keeps
        // the old where, and runs the success actions.
        if (where == null && order == null) {
            NSArray retActions = (NSArray) result
                    .objectForKey("error");
            ActionMgr.getActionMgr().executeActionsThread(retActions,
                    2);
        } else {
            if (where != null) {
                mPage.setWhere(where);
            }
            if (order != null) {
                mPage.setOrder(order);
            }
            NSArray retActions = (NSArray) result
                    .objectForKey("success");
            ActionMgr.getActionMgr().executeActionsThread(retActions,
                    2);
        }
    }

    /**
     * Inflate the UIList.
     */
    protected void createDBTableList() {
        // One list is built for each cell-definition group, one table for each row array. List
        // types 2 and 4 use createDBList, and types 3 and 5 use createDBTable.
        int recordcount = (mListType == 3 || mListType == 5) ? mRowArray.size() : RecordCellDef.size();
        // An exception while building any group is printed and skips the remaining groups, but the
        // interpage actions below still run.
        try {
            for (int pos = 0; pos < recordcount; pos++) {
                LinearLayout list = null;
                if (mListType == 2
                        || mListType == 4) {
                    list = createDBList(pos);
                } else if (mListType == 3
                        || mListType == 5) {
                    list = createDBTable(pos);
                }
                // A null layout comes only from a list type outside 2 to 5; the whole list view is
                // then cleared, dropping any groups already added, and a single blank row is
                // shown.
                if (list == null) {
                    getListView().removeAllViews();
                    getListView().addView(
                            MobListUtils.createEmptyRows(R.layout.blanklist),
                            new LinearLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT));
                } else {

                    // Every group layout receives the same fixed id 160.
                    list.setId(160);
                    // Header and footer are added around each group, so a list with several groups
                    // repeats them once per group.
                    if (header != null && header.length() > 0) {
                        getListView().addView(MobListUtils.createHeader(header),
                                getHeaderFooterParam(0));
                    }
                    // Table style 1 draws the group on an opaque grey-white-grey vertical gradient
                    // with a 10 pixel corner radius; any other style adds the group plainly.
                    if (tableStyle == 1)// mantain table rounded
                    {
                        int[] colors = {Color.GRAY, Color.WHITE, Color.GRAY};
                        GradientDrawable searchfield_bg = new GradientDrawable(
                                GradientDrawable.Orientation.TOP_BOTTOM, colors);
                        searchfield_bg.setAlpha(255);
                        searchfield_bg.setCornerRadius((float) 10);
                        ImageManager.setBackgroundDrawable(list, searchfield_bg);
                        getListView().addView(list, getListLayoutParam());
                    } else {
                        MLog.e("DBListView", "createDBTableList list is added plain");
                        getListView().addView(list, getListLayoutParam());
                        MLog.e("DBListView", "createDBTableList list.getChildCount() : " + String.valueOf(list.getChildCount()));
                        MLog.e("DBListView", "createDBTableList getListView().getChildCount() : " + String.valueOf(getListView().getChildCount()));
                    }
                    if (footer != null && footer.length() > 0) {
                        getListView().addView(MobListUtils.createFooter(footer),
                                getHeaderFooterParam(1));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Check if there is an action for updating conditions.
        updateFromInterpageActionCondition();
    }

    ///methodname:updateTable
    ///description:refresh the contents of list
    ///return void
    public void updateTable() {
        // Full refresh: the views are cleared and both mPosition and the page record counter go
        // back to 0 before the query, so the next row build starts from the first record. New
        // currentRecords and currentSelectedRecord dictionaries discard the old records and
        // selection; the subclass query decides when rows are rebuilt.
        getListView().removeAllViews();
        mCurrentPageRecordCounter = mPosition = 0;
        currentRecords = new MobDictionary();
        currentSelectedRecord = new MobDictionary();
        queryDatabaseFromRefresh();
    }

    /**
     * this method used to update the current where condition from ui part
     * or action handler.
     */
    protected String updateWhereCondition() {
        // Resolves the page's where string through variables. The data of the currently shown page
        // is preferred; when that lookup throws or returns null this page's own data is used, and
        // with no data at all the raw where string is returned unchanged.
        String temp = mPage.getWhere();
        // Check for Variables
        NSDictionary tempdict = null;
        try {
            tempdict = MobUtils.getCurrentPageLayout().getPageData();
        } catch (Exception e) {
        }
        if (tempdict == null) {
            tempdict = mPage.getPageData();
        }
        if (tempdict != null) {
            temp = parseWhere(temp, tempdict);
        }
        return temp;
    }

    /**
     * A variable is resolved against dict first; the result, or the original string, is then tried
     * as a system variable, which is resolved without any page data.
     */
    private String parseWhere(String temp, NSDictionary dict) {
        if (MobUtils.isVariable(temp)) {
            temp = MobUtils.getVariableFromSourceV3(dict, temp, null);
        }
        if (Variable.isSystemVariable(temp)) {
            temp = Variable.getDataFromSystemVariable(temp, null);
        }
        return temp;
    }

    /**
     * Replaces each bracketed key in temp with its value from dict, always taking the first [ and
     * the first ] on each pass. Example: "id=[uid]" with uid 7 gives sbox 3 and ebox 8, deletes
     * "[uid]", looks up uid and inserts 7 at index 3, giving "id=7". A key missing from dict is
     * inserted as the literal text test. The loop runs until no [ remains, so the first ] must
     * always follow the first [.
     */
    public static String PARSEWHERE(String temp, NSDictionary dict) {
        StringBuilder sbtmpstring = new StringBuilder(temp);
        int sbox, ebox;
        char[] buffer;
        String buff, value;
        while (temp.contains("[")) {
            sbox = temp.indexOf("[");
            ebox = temp.indexOf("]") + 1;
            buffer = new char[ebox - sbox];
            temp.getChars(sbox, ebox, buffer, 0);
            // The builder and temp hold the same text at the start of every pass, so indexes found
            // in temp are valid positions in the builder.
            sbtmpstring.delete(sbox, ebox);
            buff = new String(buffer).replace("[", "").replace("]", "");
            value = MobUtils.getString(dict, buff);
            if (value == null) {
                value = "test";
            }
            sbtmpstring.insert(sbox, value);
            temp = sbtmpstring.toString();
        }
        return temp;
    }

    /**
     * Returns the dictionary the constructor handed to the page as its data.
     */
    public NSDictionary getCurrentData() {
        return currentData;
    }

    ///methodname:createDBList
    ///description:create list type of list view if mlisttype is list method will be called
    ///return LinearLayout holds all the layout and ui parts
    ///parameters int pos
    ///              :indicates the item index from group
    private LinearLayout createDBList(int pos) {
        // Applying group pos's cell definition sets cellstyleID, rowHeight and the text keys
        // before any row is inflated; for custom cells the group's Fields then replace fieldview,
        // discarding the previous group's fields.
        setCellDefinitionProperties(RecordCellDef.get(pos), mPage);

        if (cellstyleID == R.layout.blanklist) {
            NSObject[] definitionForCell = ((NSArray) RecordCellDef.get(pos)
                    .objectForKey("Fields")).getArray();
            NSDictionary tempDict;
            fieldview.clear();
            for (NSObject definition : definitionForCell) {
                tempDict = (NSDictionary) definition;
                fieldview.add(tempDict);
            }
        }
        // createRows starts at mPosition and leaves it at currentRecords.count().
        LinearLayout baseRow = createRows();
        // create the rows inside list based on number of records
        baseRow.setTag(pos);
        return baseRow;
    }

    /**
     * Builds one inflated row per record from mPosition up to currentRecords.count(), each
     * followed by a divider, then an optional Show more button and a spacer. Because mPosition
     * ends past the last rendered record, createRowsForReload can later continue from the next
     * one.
     */
    protected LinearLayout createRows() {
        LinearLayout baseList = new LinearLayout(getContext());
        baseList.setOrientation(LinearLayout.VERTICAL);
        baseList.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Rows are inflated with the application context and no parent; their layout params are
        // set explicitly below.
        LayoutInflater inflater = (LayoutInflater) AppMgr.getAppMgr().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        while (mPosition < currentRecords.count()) {

            View row = inflater.inflate(cellstyleID, null);
            RelativeLayout rowlayout = (RelativeLayout) row
                    .findViewById(R.id.row_id);
            RelativeLayout contentLayout = (RelativeLayout) rowlayout
                    .findViewById(R.id.rowContents);
            ImageButton editButton = (ImageButton) row
                    .findViewById(R.id.rowEditIcon);
            // The edit icon in the row layout is hidden for every row.
            editButton.setVisibility(View.GONE);

            // Even positions use the first set and odd positions the second, so record 0 takes
            // alternatingRowImages1 or alternatingRowColors1 and record 1 the second pair. An
            // asset image named filename.fileext takes precedence over the colour; a failed open
            // is printed and the row keeps its layout's background.
            if (alternatingRowStyle) {
                if (mPosition % 2 == 0) {
                    if (alternatingRowImages1.containsKey(("filename"))) {
                        String filename = MobUtils.getString(
                                alternatingRowImages1, "filename");
                        String fileext = MobUtils.getString(
                                alternatingRowImages1, "fileext");
                        try {
                            InputStream is = AppExeMain.getSelf().getAssets()
                                    .open(filename + "." + fileext);
                            // The decoded asset is wrapped again as a BitmapDrawable with this
                            // view's resources so a tile mode can be set on it; the cast requires
                            // the asset to decode to a bitmap.
                            Drawable d = Drawable.createFromStream(is, null);
                            is.close();
                            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                            BitmapDrawable drawable = new BitmapDrawable(
                                    getResources(), bitmap);
                            if (rowBGImageRepeat) {
                                drawable.setTileModeXY(
                                        android.graphics.Shader.TileMode.REPEAT,
                                        android.graphics.Shader.TileMode.REPEAT);
                            }
                            row.setBackground(drawable);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        alternatingRowColors = MobUtils.parseColorDict(
                                alternatingRowColors1, 1);
                        row.setBackgroundColor(alternatingRowColors);
                    }
                } else {
                    if (alternatingRowImages2.containsKey(("filename"))) {
                        String filename = MobUtils.getString(
                                alternatingRowImages2, "filename");
                        String fileext = MobUtils.getString(
                                alternatingRowImages2, "fileext");
                        try {
                            InputStream is = AppExeMain.getSelf().getAssets()
                                    .open(filename + "." + fileext);
                            Drawable d = Drawable.createFromStream(is, null);
                            is.close();
                            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                            BitmapDrawable drawable = new BitmapDrawable(
                                    getResources(), bitmap);
                            if (rowBGImageRepeat) {
                                drawable.setTileModeXY(
                                        android.graphics.Shader.TileMode.REPEAT,
                                        android.graphics.Shader.TileMode.REPEAT);
                            }
                            row.setBackground(drawable);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        alternatingRowColors = MobUtils.parseColorDict(
                                alternatingRowColors2, 1);
                        row.setBackgroundColor(alternatingRowColors);
                    }
                }
            } else {
                row.setBackgroundColor(cellColor);
            }
            // A flexibleHeight of "true" lets the row wrap its content. Otherwise custom cells use
            // rowHeight as raw pixels, while the built-in styles use rowHeight in dp with a floor
            // of 40; the floor is written back into rowHeight, so the accessory button and later
            // rows also see 40. Example: rowHeight 30 becomes 40 and the row is MobUtils.dp(40f)
            // high.
            if ("true".equalsIgnoreCase(flexibleHeight)) {
                row.setLayoutParams(new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else {
                if (cellstyleID == R.layout.blanklist) {
                    row.setLayoutParams(new FrameLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, rowHeight));
                } else {
                    if (rowHeight < 40) {
                        rowHeight = 40;
                        row.setLayoutParams(new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, MobUtils.dp(40f)));
                    } else {
                        row.setLayoutParams(new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, MobUtils.dp(rowHeight)));
                    }
                }
            }

            // The accessory button is configured from the definition, and the type it returns is
            // stored in the row's tag.
            int acctype = setAccessoryButton(rowlayout,
                    accessoryButtonTappedForRowWithIndexPath, mPosition,
                    cellstyleID, rowHeight, accessoryType);
            // setRowProperties replaces the row's tag with an IndexTag; copying that tag to the
            // content layout gives views inside it the same row index.
            setRowProperties(row, mPosition, -1, acctype);
            contentLayout.setTag(row.getTag());
            // The built-in styles read the record at mPosition; the right-aligned style is handed
            // the whole row layout instead of the content layout, and custom cells read mPosition
            // inside initCustomRowLayout.
            if (cellstyleID == R.layout.rowdefault) {
                initDefaultRowLayout(contentLayout, mPosition);
            } else if (cellstyleID == R.layout.rowsubtitle) {
                initSubtitleRowLayout(contentLayout, mPosition);
            } else if (cellstyleID == R.layout.rowrightaligned) {
                initRightAlignedRowLayout(rowlayout, mPosition);
            } else if (cellstyleID == R.layout.rowcontactform) {
                initContactFormRowLayout(contentLayout, mPosition);
            } else if (cellstyleID == R.layout.blanklist) {
                initCustomRowLayout(contentLayout, row.getContext());
            }
            baseList.addView(row);

            baseList.addView(MobListUtils.createRowDivider());
            mPosition++;
        }
        // The button depends only on a non-zero result count and isShowMoreBtn; pressing it shows
        // the progress dialog and then asks the subclass for the next page of records.
        if (mDatabaseQueryNumberOfResult != 0 && isShowMoreBtn) {
            showMorebutton = new MobButton(
                    AppMgr.getAppMgr().getApplicationContext(), true);
            showMorebutton.setText("Show more ...");
            // This id lets reloadDatafromDB and createRowsForReload find the button again.
            showMorebutton.setId(Constants.BTNIDSHOWMORE);
            showMorebutton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    indicatorLoadmorebtn();
                    reloadDatafromDB();
                }
            });
            showMorebutton
                    .setLayoutParams(new FrameLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));
            baseList.addView(showMorebutton);
        }

        // spacer below the last row, sized by screen resolution
        blank = new LinearLayout(AppMgr.getAppMgr()
                .getApplicationContext());
        blank.setOrientation(LinearLayout.VERTICAL);
        // With flexible height the spacer wraps its content and adds a 100 pixel bottom margin.
        if ("true".equalsIgnoreCase(flexibleHeight)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 100);
            blank.setLayoutParams(params);
        } else {
            // The first matching width and height tier wins. Example: 1080 by 1920 fails the first
            // three tiers because 1080 exceeds 720, then matches the fourth and gets 135; 720 by
            // 1280 gets 70; 480 by 800 matches the first tier and gets 80; screens matching no
            // tier, such as 1600 by 2560, get a 0 pixel spacer.
            int height = 0;
            int deviceHeight = AppMgr.getAppMgr().getApplicationContext()
                    .getResources().getDisplayMetrics().heightPixels;
            int deviceWidth = AppMgr.getAppMgr().getApplicationContext()
                    .getResources().getDisplayMetrics().widthPixels;
            if (deviceWidth <= 480 && deviceHeight > 750) {
                height = 80;
            } else if (deviceWidth <= 540 && deviceHeight > 800) {
                height = 70;
            } else if (deviceWidth <= 720 && deviceHeight > 1100) {
                height = 70;
            } else if (deviceWidth <= 1080 && deviceHeight > 1700) {
                height = 135;
            } else if (deviceWidth <= 1440 && deviceHeight > 2050) {
                height = 145;
            }
            blank.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, height));
        }

        baseList.addView(blank);
        return baseList;
    }

    ///methodname:createRowsForReload
    ///description:create rows inside list
    ///return LinearLayout which contains views for individual records
    protected LinearLayout createRowsForReload(LinearLayout baseList) {
        LayoutInflater inflater = (LayoutInflater) AppMgr.getAppMgr().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The old spacer and this list's show-more button are hidden so the new rows sit directly
        // under the previous ones. blank must already be set, which means createRows has run.
        blank.setVisibility(View.GONE);
        View oldShowMore = baseList.findViewById(Constants.BTNIDSHOWMORE);
        if (oldShowMore != null) {
            oldShowMore.setVisibility(View.GONE);
            // Clearing the old button's id leaves the button added below as the only view
            // findViewById can return for that id.
            oldShowMore.setId(View.NO_ID);
        }
        // Continues from mPosition, which the previous build left at the old
        // currentRecords.count(), so only records added since then are inflated and each new row
        // keeps its absolute record index for alternating colours and tags.
        while (mPosition < currentRecords.count()) {
            View row = inflater.inflate(cellstyleID, null);
            RelativeLayout rowlayout = (RelativeLayout) row
                    .findViewById(R.id.row_id);
            RelativeLayout contentLayout = (RelativeLayout) rowlayout
                    .findViewById(R.id.rowContents);
            ImageButton editButton = (ImageButton) row
                    .findViewById(R.id.rowEditIcon);
            editButton.setVisibility(View.GONE);

            if (alternatingRowStyle) {
                if (mPosition % 2 == 0) {
                    if (alternatingRowImages1.containsKey(("filename"))) {

                        String filename = MobUtils.getString(
                                alternatingRowImages1, "filename");
                        String fileext = MobUtils.getString(
                                alternatingRowImages1, "fileext");
                        try {
                            InputStream is = AppExeMain.getSelf().getAssets()
                                    .open(filename + "." + fileext);
                            Drawable d = Drawable.createFromStream(is, null);
                            is.close();
                            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                            BitmapDrawable drawable = new BitmapDrawable(
                                    getResources(), bitmap);
                            if (rowBGImageRepeat) {
                                drawable.setTileModeXY(
                                        android.graphics.Shader.TileMode.REPEAT,
                                        android.graphics.Shader.TileMode.REPEAT);
                            }
                            row.setBackground(drawable);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        alternatingRowColors = MobUtils.parseColorDict(
                                alternatingRowColors1, 1);
                        row.setBackgroundColor(alternatingRowColors);
                    }
                } else {
                    if (alternatingRowImages2.containsKey(("filename"))) {
                        String filename = MobUtils.getString(
                                alternatingRowImages2, "filename");
                        String fileext = MobUtils.getString(
                                alternatingRowImages2, "fileext");
                        try {
                            InputStream is = AppExeMain.getSelf().getAssets()
                                    .open(filename + "." + fileext);
                            Drawable d = Drawable.createFromStream(is, null);
                            is.close();
                            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                            BitmapDrawable drawable = new BitmapDrawable(
                                    getResources(), bitmap);
                            if (rowBGImageRepeat) {
                                drawable.setTileModeXY(
                                        android.graphics.Shader.TileMode.REPEAT,
                                        android.graphics.Shader.TileMode.REPEAT);
                            }
                            row.setBackground(drawable);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        alternatingRowColors = MobUtils.parseColorDict(
                                alternatingRowColors2, 1);
                        row.setBackgroundColor(alternatingRowColors);
                    }
                }
            } else {
                row.setBackgroundColor(cellColor);
            }
            // Same height rules as createRows: wrap content when flexible, raw pixels for custom
            // cells, and a dp floor of 40 that is written back into rowHeight.
            if ("true".equalsIgnoreCase(flexibleHeight)) {
                row.setLayoutParams(new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else if (cellstyleID == R.layout.blanklist) {
                row.setLayoutParams(new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, rowHeight));
            } else {
                if (rowHeight < 40) {
                    rowHeight = 40;
                    row.setLayoutParams(new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, MobUtils.dp(40f)));
                } else {
                    row.setLayoutParams(new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, MobUtils.dp(rowHeight)));
                }
            }

            int acctype = setAccessoryButton(rowlayout,
                    accessoryButtonTappedForRowWithIndexPath, mPosition,
                    cellstyleID, rowHeight, accessoryType);
            setRowProperties(row, mPosition, -1, acctype);
            contentLayout.setTag(row.getTag());
            if (cellstyleID == R.layout.rowdefault) {
                initDefaultRowLayout(contentLayout, mPosition);
            } else if (cellstyleID == R.layout.rowsubtitle) {
                initSubtitleRowLayout(contentLayout, mPosition);
            } else if (cellstyleID == R.layout.rowrightaligned) {
                initRightAlignedRowLayout(rowlayout, mPosition);
            } else if (cellstyleID == R.layout.rowcontactform) {
                initContactFormRowLayout(contentLayout, mPosition);
            } else if (cellstyleID == R.layout.blanklist) {
                initCustomRowLayout(contentLayout, row.getContext());
            }
            baseList.addView(row);

            baseList.addView(MobListUtils.createRowDivider());
            mPosition++;
        }
        if (mDatabaseQueryNumberOfResult != 0 && isShowMoreBtn) {
            showMorebutton = new MobButton(AppMgr.getAppMgr()
                    .getApplicationContext(), true);
            showMorebutton.setText("Show more ...");
            showMorebutton.setId(Constants.BTNIDSHOWMORE);
            showMorebutton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    indicatorLoadmorebtn();
                    reloadDatafromDB();
                }
            });
            showMorebutton
                    .setLayoutParams(new FrameLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));
            baseList.addView(showMorebutton);
        }

        // spacer below the last row, sized by screen resolution
        blank = new LinearLayout(AppMgr.getAppMgr().getApplicationContext());
        blank.setOrientation(LinearLayout.VERTICAL);
        // Unlike createRows, this spacer always uses the resolution tiers, even when
        // flexibleHeight is "true".
        int height = 0;
        int deviceHeight = AppMgr.getAppMgr().getApplicationContext()
                .getResources().getDisplayMetrics().heightPixels;
        int deviceWidth = AppMgr.getAppMgr().getApplicationContext()
                .getResources().getDisplayMetrics().widthPixels;
        if (deviceWidth <= 480 && deviceHeight > 750) {
            height = 80;
        } else if (deviceWidth <= 540 && deviceHeight > 800) {
            height = 70;
        } else if (deviceWidth <= 720 && deviceHeight > 1100) {
            height = 70;
        } else if (deviceWidth <= 1080 && deviceHeight > 1700) {
            height = 135;
        } else if (deviceWidth <= 1440 && deviceHeight > 2050) {
            height = 145;
        }
        blank.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height));
        baseList.addView(blank);

        // Closes the progress dialog opened by the Show more click once the appended rows exist.
        stopIndicatorLoadmorebtn();

        return baseList;
    }

    ///methodname:createDBTable
    ///description:create table type of list view if mlisttype is table method will be called
    ///return LinearLayout holds all the layout and ui parts
    ///parameters int pos
    ///              :indicates the item index from group
    private LinearLayout createDBTable(int pos) {
        // No definition is applied before this check, so cellstyleID is whatever the last
        // setCellDefinitionProperties call left behind.
        if (cellstyleID == R.layout.blanklist) {
            // create custom cell
            NSObject[] definitionForCell = ((NSArray) RecordCellDef.get(pos)
                    .objectForKey("Fields")).getArray();

            NSDictionary tempDict;
            fieldview.clear();
            for (NSObject definition : definitionForCell) {
                tempDict = (NSDictionary) definition;
                fieldview.add(tempDict);
            }
        }
        LinearLayout baseRow = createTableRows(pos);
        baseRow.setTag(pos);
        return baseRow;
    }

    ///methodname:createTableRows
    ///description:for table type list this method will be used to create rows and
    ///subviews.Each rows in group is not recycling
    ///unique defination will be set for each rows inside tablecell
    ///parameters:pos group index
    ///return: a linerlayout holds the linearlayout holds the mainview
    private LinearLayout createTableRows(int pos) {
        // Each entry of the row array is its own cell definition, applied just before that row is
        // inflated, so rows in one table can differ in style and text. mainText, mainImage and
        // detailText are cleared before each definition so a row whose definition lacks a key does
        // not show the previous row's value. rowHeight is reset to 40 at the start of every table.
        LinearLayout baseList = new LinearLayout(getContext());
        baseList.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowHeight = 40;
        NSObject[] rowArray = mRowArray.get(pos).getArray();
        int rowCount = rowArray.length;
        for (int position = 0; position < rowCount; position++) {
            mainText = "";
            mainImage = "";
            detailText = "";
            setCellDefinitionProperties(
                    (NSDictionary) rowArray[position], mPage);

            View row = inflater.inflate(cellstyleID, null);

            RelativeLayout rowlayout = (RelativeLayout) row
                    .findViewById(R.id.row_id);

            RelativeLayout contentLayout = (RelativeLayout) rowlayout
                    .findViewById(R.id.rowContents);

            // Table rows always use the same background resource; the alternating row settings are
            // not applied here.
            row.setBackgroundResource(R.layout.listbgcolor_transblue);

            // Custom cells use rowHeight as raw pixels; the built-in styles use dp with a floor of
            // 40 that, unlike in createRows, is not written back.
            if (cellstyleID == R.layout.blanklist) {
                row.setLayoutParams(new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, rowHeight));
            } else {
                if (rowHeight < 40) {
                    row.setLayoutParams(new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, MobUtils.dp(40f)));
                } else {
                    row.setLayoutParams(new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, MobUtils.dp(rowHeight)));
                }
            }

            ImageButton editButton = (ImageButton) row
                    .findViewById(R.id.rowEditIcon);
            editButton.setVisibility(View.GONE);

            // The accessory button receives mPosition, while the row tag below receives position,
            // the row's index within this table.
            int acctype = setAccessoryButton(rowlayout,
                    accessoryButtonTappedForRowWithIndexPath, mPosition,
                    cellstyleID, rowHeight, accessoryType);
            setRowProperties(row, position, -1, acctype);
            contentLayout.setTag(row.getTag());

            // Every built-in table row reads the record keyed "0" from currentRecords, whatever
            // its position in the table.
            if (cellstyleID == R.layout.rowdefault) {
                initDefaultRowLayout(contentLayout, 0);
            } else if (cellstyleID == R.layout.rowrightaligned) {
                initRightAlignedRowLayout(rowlayout, 0);
            } else if (cellstyleID == R.layout.rowsubtitle) {
                initSubtitleRowLayout(contentLayout, 0);
            } else if (cellstyleID == R.layout.rowcontactform) {
                initContactFormRowLayout(contentLayout, 0);
            } else if (cellstyleID == R.layout.blanklist) {
                // create custom cell
                NSObject[] definitionForCell = ((NSArray) ((NSDictionary) rowArray[position]).objectForKey("Fields")).getArray();

                NSDictionary tempDict;
                fieldview.clear();
                for (NSObject definition : definitionForCell) {
                    tempDict = (NSDictionary) definition;
                    fieldview.add(tempDict);
                }
                initCustomRowLayout(contentLayout, getContext());
            }

            baseList.addView(row);

            baseList.addView(MobListUtils.createRowDivider());
        }
        return baseList;

    }

    ///methodname:initDefaultRowLayout
    ///description:setup default row used for only table type list initialize views using MobListUtils
    ///return void
    ///parameters RelativeLayout contentLayout
    ///                               position
    private void initDefaultRowLayout(RelativeLayout contentLayout, int position) {
        // mainImage is treated only as a record column: when the record lacks that column no image
        // is shown, unlike initSubtitleRowLayout, which falls back to the literal name. A
        // bracketed mainText such as [title] is stripped to title and looked up through tablemap;
        // any other text is shown as written. With no record at that position, null is passed on
        // to getDatabaseText.
        String filename = null;
        NSDictionary record = null;
        if (currentRecords.containsKey(Integer.toString(position)))
            record = (NSDictionary) currentRecords.objectForKey(Integer
                    .toString(position));

        if ((mainImage != null && mainImage.length() > 0)) {
            if (record != null && record.containsKey(mainImage)) {
                filename = MobUtils.getString(record, mainImage);
            }
        }
        String maintext = null;
        if (mainText != null) {
            if (MobUtils.isVariable(mainText)) {
                String temp = mainText.replace("[", "").replace("]", "");
                maintext = MobListUtils.getDatabaseText(record, tablemap, temp);
            } else {
                maintext = mainText;
            }
        }

        MobListUtils.setStyleDefault(contentLayout, maintext, filename,
                rowHeight);
    }

    ///methodname:initRightAlignedRowLayout
    ///description:setup righaligned row used for only table type list initialize views using
    ///MobListUtils
    ///return void
    ///parameters RelativeLayout contentLayout
    ///                               position
    private void initRightAlignedRowLayout(RelativeLayout row,
                                           int position) {
        // Resolves main and detail text the same way as the other built-in styles, bracketed names
        // through tablemap and plain text as written, and shows no image; it receives the whole
        // row layout rather than the content layout.
        NSDictionary record = null;
        if (currentRecords.containsKey(Integer.toString(position)))
            record = (NSDictionary) currentRecords.objectForKey(Integer
                    .toString(position));

        String maintext = null;
        String detailtext = null;
        if (mainText != null) {
            if (MobUtils.isVariable(mainText)) {
                String temp = mainText.replace("[", "").replace("]", "");
                maintext = MobListUtils.getDatabaseText(record, tablemap, temp);
            } else {
                maintext = mainText;
            }
        }
        if (detailText != null) {
            if (MobUtils.isVariable(detailText)) {
                String temp = detailText.replace("[", "").replace("]", "");
                detailtext = MobListUtils
                        .getDatabaseText(record, tablemap, temp);
            } else {
                detailtext = detailText;
            }
        }

        MobListUtils.setStyleRightAligned(row, maintext, detailtext, rowHeight);

    }

    ///methodname:initSubtitleRowLayout
    ///description:setup subtitle row for title list and table initialize views using MobListUtils
    ///return void
    ///parameters RelativeLayout contentLayout
    ///                               position
    private void initSubtitleRowLayout(RelativeLayout contentLayout,
                                       int position) {
        // Resolves mainImage as a record column when the record has it and otherwise uses the
        // value itself as the image name; main and detail text follow the same bracket rule as the
        // other styles.
        String filename = null;
        NSDictionary record = null;
        if (currentRecords.containsKey(Integer.toString(position)))
            record = (NSDictionary) currentRecords.objectForKey(Integer
                    .toString(position));

        if ((mainImage != null && mainImage.length() > 0)) {
            if (record != null && record.containsKey(mainImage)) {
                filename = MobUtils.getString(record, mainImage);
            } else {
                filename = mainImage;
            }
        }

        String maintext = null;
        String detailtext = null;
        if (mainText != null) {
            if (MobUtils.isVariable(mainText)) {
                String temp = mainText.replace("[", "").replace("]", "");
                maintext = MobListUtils.getDatabaseText(record, tablemap, temp);
            } else {
                maintext = mainText;
            }
        }
        if (detailText != null) {
            if (MobUtils.isVariable(detailText)) {
                String temp = detailText.replace("[", "").replace("]", "");
                detailtext = MobListUtils
                        .getDatabaseText(record, tablemap, temp);
            } else {
                detailtext = detailText;
            }
        }

        MobListUtils.setStyleSubTitle(contentLayout, maintext, detailtext,
                filename, rowHeight);

    }

    ///methodname:initContactFormRowLayout
    ///description:setup contactform row for title list and table initialize views using
    ///MobListUtils
    ///return void
    ///parameters RelativeLayout contentLayout
    ///                               position
    private void initContactFormRowLayout(RelativeLayout contentLayout,
                                          int position) {
        // Resolves main and detail text with the same bracket rule as the other built-in styles;
        // no image is used.
        NSDictionary record = null;
        if (currentRecords.containsKey(Integer.toString(position)))
            record = (NSDictionary) currentRecords.objectForKey(Integer
                    .toString(position));

        String maintext = null;
        String detailtext = null;
        if (mainText != null) {
            if (MobUtils.isVariable(mainText)) {
                String temp = mainText.replace("[", "").replace("]", "");
                maintext = MobListUtils.getDatabaseText(record, tablemap, temp);
            } else {
                maintext = mainText;
            }
        }
        if (detailText != null) {
            if (MobUtils.isVariable(detailText)) {
                String temp = detailText.replace("[", "").replace("]", "");
                detailtext = MobListUtils
                        .getDatabaseText(record, tablemap, temp);
            } else {
                detailtext = detailText;
            }
        }

        MobListUtils.setStyleContactForm(contentLayout, maintext, detailtext,
                rowHeight);
    }

    ///methodname:initCustomRowLayout
    ///description:assigns ui parts such as view,label,buttons etc into row view and retives data from
    ///database and attached the underlying data to ui parts
    ///return void
    ///parameters RelativeLayout contentLayout
    ///                               row
    private void initCustomRowLayout(RelativeLayout contentLayout,
                                     Context rowcontext) {
        // Fresh parts are built from fieldview for every row and bound to the record at mPosition;
        // a missing record yields an empty dictionary rather than null. recordsOfRows receives the
        // entire currentRecords under this page's id on every row, not only this row's record.
        ArrayList<Object> uiParts = ListViewCreateUIParts(rowcontext);
        NSDictionary record = new NSDictionary();
        if (currentRecords.containsKey(Integer.toString(mPosition)))
            record = (NSDictionary) currentRecords.objectForKey(Integer
                    .toString(mPosition));
        //mantain the records of the rows in the hashmap so while
        //edit action.this hashmap value(underline data) can be used to edit
        //required record table.
        recordsOfRows.put(mPage.getPageID(), currentRecords);
        if (uiParts != null) {

            MobListUtils.addUIPartsToRow(contentLayout, uiParts, record,
                    mPage.getPageData(), mPage);
        }

    }

    ///methodname:ListViewCreateUIParts
    ///description:create each uiparts(ui elements) from fieldview array list which holds all the
    ///information regarding the uiparts(types,size,position etc);
    ///return the created ui parts
    private ArrayList<Object> ListViewCreateUIParts(Context context) {
        // Each field gets its own new fieldViewTag; parts for which createMobUIPart returns null
        // are dropped, so the result keeps fieldview's order but may be shorter.
        ArrayList<Object> uiParts = new ArrayList<Object>();
        Object part;
        fieldViewTag tag;
        int ctr;
        for (ctr = 0; ctr < fieldview.size(); ctr++) {
            tag = new fieldViewTag();
            part = MobListUtils.createMobUIPart(fieldview.get(ctr), tag,
                    tablemap, mListClickListener, mPage);
            if (part != null) {
                uiParts.add(part);
            }
        }
        return uiParts;
    }

    ///methodname:setRowProperties
    ///description:simple method to set the row properties
    ///return void
    ///parameters View row
    ///                               position
    ///                               editType
    ///                   accessoryType
    private void setRowProperties(View row, int position, int editType,
                                  int accessoryType) {
        // The tag carries row index, accessory type, edit type, table name and primary key; the
        // select and flick actions are copied only when non-null, leaving the tag's own defaults
        // otherwise. A new GestureDetector is created for every row.
        row.setClickable(true);
        row.setFocusable(true);
        final IndexTag rowClickTag = new IndexTag();
        rowClickTag.index = position;
        rowClickTag.accType = accessoryType;
        rowClickTag.editType = editType;
        if (didSelectRowAtIndexPath != null)
            rowClickTag.actionDict = didSelectRowAtIndexPath;
        if (flick != null)
            rowClickTag.actionDictflick = flick;
        rowClickTag.tablename = mPage.getTablename();
        rowClickTag.primarykey = primarykey;

        row.setTag(rowClickTag);
        final GestureDetector gestureDetector = new GestureDetector(
                AppExeMain.getSelf(), new SwipeGestureListener());
        // The listener only records which row was touched in rowpos and mirrors index into
        // sourceIndex, then hands the event to the detector, whose result decides whether the row
        // consumes the touch.
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                IndexTag rowClickTag = (IndexTag) v.getTag();
                rowpos = rowClickTag;
                rowClickTag.sourceIndex = rowClickTag.index;
                v.setTag(rowClickTag);
                return gestureDetector.onTouchEvent(event);
            }
        };
        row.setOnTouchListener(gestureListener);

    }

    ///methodname:reloadDatafromDB
    ///description:retrieve  the next set of records depending upon the current page count
    // used for showmore button click
    public void reloadDatafromDB() {
        // The button is looked up before the query. When the subclass reports a successful load,
        // the button is removed from the list view and page caching is flagged while records
        // remain: a counter of 20 out of 45 results sets it true, 45 out of 45 sets it false. A
        // failed query changes nothing.
        MobButton showMoreButton = (MobButton) getListView().findViewById(
                Constants.BTNIDSHOWMORE);
        if (queryDatabaseFromOffset()) {
            if (showMoreButton != null) {
                getListView().removeView(showMoreButton);
            }
            if (mCurrentPageRecordCounter < mDatabaseQueryNumberOfResult) {
                mIsPageCacheRequired = true;
            } else {
                mIsPageCacheRequired = false;
            }
        }

    }

    ///methodname:updateFromInterpageActionCondition
    ///description:used for previous page has given any update condition
    ///return void
    private void updateFromInterpageActionCondition() {
        // Actions that another page queued under this page's name run through
        // executeAllDelayActions; with none queued nothing happens.
        NSArray interpageaction = InterPageActions.getInstance().getInterpageActions(mPage.getPageName());
        if (interpageaction != null && interpageaction.count() > 0) {
            ActionHandler actionhandler = new ActionHandler(interpageaction);
            actionhandler.executeAllDelayActions();
        }
    }

    /**
     * Static and posted to the UI thread, so it can be called from a background thread; it closes
     * the progress dialog and hides the most recently built Show more button.
     */
    public static void hideshowmorebtn() {
        AppExeMain.getSelf().runOnUiThread(new Runnable() {
            public void run() {
                stopIndicatorLoadmorebtn();
                if (showMorebutton != null) {
                    showMorebutton.setVisibility(View.GONE);
                }
            }
        });
    }

    public abstract int updateCondition(NSDictionary dict);

    /**
     * Opens a non-cancelable dialog and swaps in a custom layout after show. The image's
     * background must be an AnimationDrawable for the spinner to start; any failure is swallowed,
     * so the click handler still goes on to reloadDatafromDB.
     */
    public static void indicatorLoadmorebtn() {
        try {
            dialogLoadmore = new ProgressDialog(AppExeMain.getSelf());
            dialogLoadmore.setTitle("wait..");
            dialogLoadmore.setCancelable(false);
            dialogLoadmore.show();
            dialogLoadmore.setContentView(R.layout.customizeprogressdialog);
            ImageView mProgressBar = (ImageView) dialogLoadmore
                    .findViewById(R.id.main_progress);
            mProgressBar.setBackgroundResource(R.drawable.indicator_gray);
            TextView text = (TextView) dialogLoadmore.findViewById(R.id.textView111);
            text.setText("Please wait...");
            animationLoadmore = (AnimationDrawable) mProgressBar.getBackground();
            animationLoadmore.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Dismisses after 500 ms on the Looper of the calling thread, checking isShowing so an already
     * closed dialog is not dismissed again. Handler() throws when the calling thread has no
     * Looper, and the catch then dismisses at once.
     */
    public static void stopIndicatorLoadmorebtn() {
        if (dialogLoadmore != null) {
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialogLoadmore.isShowing())// check if dialog is showing.
                        {
                            dialogLoadmore.dismiss();
                        }
                    }
                }, 500);
            } catch (Exception e) {
                dialogLoadmore.dismiss();
            }
        }
    }

    /**
     * reloadDatafromDB treats a true result as a successful load of the next records.
     */
    abstract protected boolean queryDatabaseFromOffset();

    /**
     * Called by updateTable after the views and counters have been cleared.
     */
    abstract protected boolean queryDatabaseFromRefresh();

    /**
     * An inner class so it can read rowpos, the record dictionaries and the list's action
     * settings; it receives motion events but never the row view.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Distances are in pixels and the velocity threshold in pixels per second, as supplied by
         * GestureDetector.
         */
        static final int SWIPE_MIN_DISTANCE = 120;
        static final int SWIPE_MAX_OFF_PATH = 250;
        static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // replace the informatin of user select data set
            if (didSelectRowAtIndexPath.count() > 0) {
                if (currentSelectedRecord.count() > 0) {
                    String[] keys = currentSelectedRecord.allKeys();
                    currentSelectedRecord.remove(keys[0]);
                }

                currentSelectedRecord.put(Integer.toString(rowpos.index),
                        (NSDictionary) currentRecords.objectForKey(Integer
                                .toString(rowpos.index)));

                if (mListType == 2
                        || mListType == 4) {
                    currentSelectedRecord.put(Integer.toString(rowpos.index),
                            (NSDictionary) currentRecords.objectForKey(Integer
                                    .toString(rowpos.index)));
                } else if (mListType == 3
                        || mListType == 5) {
                    currentSelectedRecord.put(Integer.toString(rowpos.index),
                            (NSDictionary) currentRecords.objectForKey("0"));
                } else {
                    MLog.d("DBListView", "currentRecords currentSelectedRecord : is not set...");
                }
                rowpos.currentSelectedRecord = currentSelectedRecord;

                mListClickListener.didSelectRowAtIndexPathCallBack(0, rowpos);
            }
            return true;
        }

        /**
         * Acts only when flick actions exist. A move of more than 250 pixels vertically counts as
         * a vertical gesture and triggers no callback. Otherwise a horizontal fling slower than
         * 200 pixels per second returns false; a move of more than 120 pixels either way fires
         * flickCallEvent, e.g. from x 400 to 250 is a 150 pixel left swipe.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            if (flick.count() > 0) {

                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {

                    if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) {
                        return false;
                    }

                    if (Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY) {
                        return false;
                    }

                    if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

                    } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

                    }

                } else {
                    if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
                        return false;
                    }

                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {

                        // Same single-entry selection rule as a tap: the old key is removed and
                        // the record for rowpos is stored before the flick callback.
                        if (currentSelectedRecord.count() > 0) {
                            String[] keys = currentSelectedRecord.allKeys();
                            currentSelectedRecord.remove(keys[0]);
                        }

                        currentSelectedRecord.put(Integer.toString(rowpos.index),
                                (NSDictionary) currentRecords.objectForKey(Integer
                                        .toString(rowpos.index)));

                        if (mListType == 2
                                || mListType == 4) {
                            currentSelectedRecord.put(
                                    Integer.toString(rowpos.index),
                                    (NSDictionary) currentRecords
                                            .objectForKey(Integer
                                                    .toString(rowpos.index)));
                        } else if (mListType == 3
                                || mListType == 5) {
                            currentSelectedRecord.put(
                                    Integer.toString(rowpos.index),
                                    (NSDictionary) currentRecords
                                            .objectForKey("0"));
                        } else {
                            MLog.d("DBListView",
                                    "currentRecords currentSelectedRecord : is not set...");
                        }
                        rowpos.currentSelectedRecord = currentSelectedRecord;
                        mListClickListener.flickCallEvent(0, rowpos);

                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
                        // A right swipe fills the selection by list type in the same way and fires
                        // the same flick callback as a left swipe.
                        if (currentSelectedRecord.count() > 0) {
                            String[] keys = currentSelectedRecord.allKeys();
                            currentSelectedRecord.remove(keys[0]);
                        }

                        if (mListType == 2
                                || mListType == 4) {
                            currentSelectedRecord.put(
                                    Integer.toString(rowpos.index),
                                    (NSDictionary) currentRecords
                                            .objectForKey(Integer
                                                    .toString(rowpos.index)));
                        } else if (mListType == 3
                                || mListType == 5) {
                            currentSelectedRecord.put(
                                    Integer.toString(rowpos.index),
                                    (NSDictionary) currentRecords
                                            .objectForKey("0"));
                        } else {
                            MLog.d("DBListView",
                                    "currentRecords currentSelectedRecord : is not set...");
                        }
                        rowpos.currentSelectedRecord = currentSelectedRecord;
                        mListClickListener.flickCallEvent(0, rowpos);
                    }

                }

            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

}
