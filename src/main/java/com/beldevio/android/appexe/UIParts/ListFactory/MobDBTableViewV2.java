/*
 * Builds a database-backed table that pages by querying again rather than holding a cursor.
 * queryLocalDatabase loads at most the first 25 rows into currentRecords and closes its cursor,
 * and each later page runs a new query with LIMIT 25 OFFSET equal to the rows already loaded. A
 * missing definition or an empty result shows one blank row instead of the table. updateCondition
 * only stores new where and order values, and refresh queries again unless no where is set and
 * rows were already counted.
 */
package com.beldevio.android.appexe.UIParts.ListFactory;

import android.content.Context;
import android.database.Cursor;
import android.widget.LinearLayout;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.listandtableview.MobListUtils;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.DBMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;
import com.beldevio.mobdatatypes.MobDictionary;

public class MobDBTableViewV2 extends DBListView {

    public MobDBTableViewV2(Context context, NSDictionary pageDataDictionary, PageLayout page) {
        super(context, pageDataDictionary, page, 3);
        this.updateWhereCondition();
        if (this.checkGenAppDB() && queryLocalDatabase()) {
            this.createDBTableList();
        } else {
            this.getListView().removeAllViews();
            this.getListView().addView(MobListUtils.createEmptyRows(R.layout.blanklist),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public boolean queryLocalDatabase() {
        String[] columns = new String[tableDefFieldMap.size()];
        tableDefFieldMap.toArray(columns);

        String whereCondition;
        // Unlike the list variant, a variable where clause is resolved only against this page's
        // own data, with no fallback to the page currently shown and no retry on an empty value.
        if (MobUtils.isVariable(mPage.getWhere()))
            whereCondition = MobUtils.getVariableFromSourceV3(
                    mPage.getPageData(), mPage.getWhere(), null);
        else
            whereCondition = mPage.getWhere();

        if (Variable.isSystemVariable(whereCondition))
            whereCondition = Variable.getDataFromSystemVariable(whereCondition,
                    null);

        Cursor dbCursor;
        try {
            // The log shows the unresolved where from the page, not the resolved whereCondition
            // passed to the query.
            MLog.d("dbtrace", "dbtableviewlist : SELECT FROM " + mPage.getTablename() + " WHERE " + mPage.getWhere());
            dbCursor = DBMgr.getDBMgr().DBMgrQuery(mPage.getTablename(),
                    columns, whereCondition, null, null, null, mPage.getOrder());
        } catch (IllegalStateException e) {
            DBMgr.getDBMgr().initialize(
                    AppMgr.getAppMgr().getApplicationContext());
            dbCursor = DBMgr.getDBMgr().DBMgrQuery(mPage.getTablename(),
                    columns, whereCondition, null, null, null, mPage.getOrder());
        }
        if (dbCursor == null)
            return false;

        mDatabaseQueryNumberOfResult = dbCursor.getCount();

        if (mDatabaseQueryNumberOfResult <= 0) // if no result
        {
            dbCursor.close();
            return false;
        }
        // create key and value for listtableviewadapter
        // row is another mobdictionary!

        if (dbCursor.getCount() > 25) {
            isShowMoreBtn = true;
        } else {
            isShowMoreBtn = false;
        }

        if (mDatabaseQueryNumberOfResult < 25) // it has less then certain
        // record, no pagecache
        // required
        {
            for (int i = 0; i < mDatabaseQueryNumberOfResult; i++) {
                dbCursor.moveToPosition(i);
                // Keys start at "0" here, and later pages continue from mCurrentPageRecordCounter
                // so the keys stay consecutive.
                currentRecords.put(Integer.toString(i),
                        MobListUtils.dbCursortoDictionary(dbCursor, tablemap, primarykey));
                mCurrentPageRecordCounter++;
            }
        } else {
            mIsPageCacheRequired = true;
            for (int i = 0; i < 25; i++) {
                dbCursor.moveToPosition(i);
                currentRecords.put(Integer.toString(i),
                        MobListUtils.dbCursortoDictionary(dbCursor, tablemap, primarykey));
                mCurrentPageRecordCounter++;
            }
        }

        // The cursor is always closed here because later pages run their own queries.
        dbCursor.close();

        return true;
    }

    /**
     * Fetches the next page by running the query again with the same resolved where and an offset
     * of mCurrentPageRecordCounter, then appends the rows and redraws. The LIMIT clause rides on
     * the order argument, so an order term must come before it. Returns false without touching the
     * button when the offset is past the last row.
     */
    @Override
    public boolean queryDatabaseFromOffset() {

        String[] columns = new String[tableDefFieldMap.size()];
        tableDefFieldMap.toArray(columns);

        String whereCondition;
        if (MobUtils.isVariable(mPage.getWhere()))
            whereCondition = MobUtils.getVariableFromSourceV3(
                    mPage.getPageData(), mPage.getWhere(), null);
        else
            whereCondition = mPage.getWhere();

        if (Variable.isSystemVariable(whereCondition))
            whereCondition = Variable.getDataFromSystemVariable(whereCondition,
                    null);

        Cursor dbCursor;
        try {
            // the next 25 records: LIMIT follows ORDER BY (rowid when the page has no order)
            dbCursor = DBMgr.getDBMgr().DBMgrQuery(
                    mPage.getTablename(),
                    columns, whereCondition, null, null, null,
                    (mPage.getOrder() == null || mPage.getOrder().length() == 0 ? "rowid" : mPage.getOrder())
                            + " LIMIT 25 OFFSET " + mCurrentPageRecordCounter);
        } catch (IllegalStateException e) {
            DBMgr.getDBMgr().initialize(
                    AppMgr.getAppMgr().getApplicationContext());
            dbCursor = DBMgr.getDBMgr().DBMgrQuery(mPage.getTablename(),
                    columns, whereCondition, null, null, null,
                    (mPage.getOrder() == null || mPage.getOrder().length() == 0 ? "rowid" : mPage.getOrder())
                            + " LIMIT 25 OFFSET " + mCurrentPageRecordCounter);
        }
        if (dbCursor == null)
            return false;

        int newRecord = dbCursor.getCount();

        if (newRecord <= 0) // if no result
        {
            dbCursor.close();
            return false;
        }

        int i = 0;

        // A full page of 25 keeps the button even if no rows remain. Example: with 50 rows in all,
        // offset 25 returns 25 rows and the button stays; offset 50 then returns 0 and the call
        // returns false.
        if (dbCursor.getCount() >= 25) {
            isShowMoreBtn = true;
        } else {
            isShowMoreBtn = false;
        }

        // mDatabaseQueryNumberOfResult is the total from the first query, so a short final page,
        // such as the last 10 of 60 rows, takes this branch and loads only those 10.
        if (newRecord < mDatabaseQueryNumberOfResult) // it has less then
        // certain record, no
        // pagecache required
        {
            for (i = 0; i < newRecord; i++) {
                dbCursor.moveToPosition(i);
                // Keys continue from the running counter, e.g. offset 25 stores "25" to "49",
                // after the rows already held.
                currentRecords.put(Integer.toString(mCurrentPageRecordCounter),
                        MobListUtils.dbCursortoDictionary(dbCursor, tablemap, primarykey));
                mCurrentPageRecordCounter++;
            }
        } else {
            mIsPageCacheRequired = true;

            for (i = 0; i < 25; i++) {
                dbCursor.moveToPosition(i);
                currentRecords.put(Integer.toString(mCurrentPageRecordCounter),
                        MobListUtils.dbCursortoDictionary(dbCursor, tablemap, primarykey));
                mCurrentPageRecordCounter++;
            }
        }

        dbCursor.close();
        this.createRowsForReload(this.getListView());

        return true;
    }

    /**
     * Fills the column list, type map and primary key from the table definition and adds rowid
     * last; each entry must be a dictionary whose primary value is an NSNumber. Returns false if
     * the manager is not initialized or no definition array exists.
     */
    public boolean checkGenAppDB() {
        tableDefFieldMap.clear();
        if (DBMgr.getDBMgr().isDBMgrInit
                && DBMgr.getDBMgr().loadLocalTableDefinition(mPage.getTablename()) != null) {
            NSObject[] array = (DBMgr.getDBMgr().loadLocalTableDefinition(mPage.getTablename())).getArray();
            if (array != null) {
                for (NSObject object : array) {
                    MobDictionary dic = new MobDictionary((NSDictionary) object);
                    tableDefFieldMap.add(dic.getString("fieldname"));
                    tablemap.put(dic.getString("fieldname"), dic.getString("dbType"));
                    if (((NSNumber) dic.objectForKey("primary")).boolValue() == true)
                        primarykey = dic.getString("fieldname");
                    else
                        fieldtype.add(dic.getString("dbType"));
                }
                tableDefFieldMap.add("rowid");
                tablemap.put("rowid", "rowid");

                return true;
            } else
                return false;
        } else
            return false;

    }

    /**
     * With no where clause and rows already counted, the table is rebuilt from currentRecords
     * without a query. Otherwise the definition and the query run again, falling back to the blank
     * row. Always returns false.
     */
    @Override
    protected boolean queryDatabaseFromRefresh() {

        this.updateWhereCondition();

        if (mPage.getWhere() == null && mDatabaseQueryNumberOfResult > 0)
            this.createDBTableList();
        else if (this.checkGenAppDB() && this.queryLocalDatabase())
            this.createDBTableList();
        else {
            this.getListView().removeAllViews();
            this.getListView().addView(MobListUtils.createEmptyRows(R.layout.blanklist),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        return false;
    }

    /**
     * Stores localwhere and order exactly as given, without resolving order as a variable and
     * without querying; returns 1 when either key is present, -1 otherwise.
     */
    @Override
    public int updateCondition(NSDictionary paramDic) {
        MobDictionary dictionary = new MobDictionary(paramDic);
        String where = dictionary.getString("localwhere");
        String order = dictionary.getString("order");
        if (where != null || order != null) {
            if (where != null)
                mPage.setWhere(where);
            if (order != null)
                mPage.setOrder(order);
            this.updateWhereCondition();
            return 1;
        }
        return -1;
    }

}
