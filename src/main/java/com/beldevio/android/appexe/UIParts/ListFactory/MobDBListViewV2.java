/*
 * Builds a database-backed list: the constructor loads the table definition into column and type
 * maps, runs one query and turns up to 25 rows into keyed dictionaries in currentRecords before
 * drawing. When the query returns more than 25 rows, the cursor stays open in dbCursor and
 * queryDatabaseFromOffset reads the next 25 from it, closing it after the last row. Refresh
 * repeats the definition load and the query, while updateCondition only stores new where and order
 * values for the next query.
 */
package com.beldevio.android.appexe.UIParts.ListFactory;

import android.content.Context;
import android.database.Cursor;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.UIParts.listandtableview.MobListUtils;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.DBMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.mobdatatypes.MobDictionary;

public class MobDBListViewV2 extends DBListView {
    /**
     * Left open between calls only while unread rows remain, so paging continues over the same
     * result set.
     */
    Cursor dbCursor = null;
    /**
     * Only queryDatabaseFromOffset sets this; when it is true the constructor appends rows instead
     * of building a fresh table.
     */
    private boolean appendRecordRequest = false;

    public MobDBListViewV2(Context context, NSDictionary pageDataDictionary, PageLayout page) {
        super(context, pageDataDictionary, page, 2);
        this.updateWhereCondition();
        if (this.checkGenAppDB() && this.queryLocalDatabase()) {
            if (appendRecordRequest) {
                this.createRowsForReload(this.getListView());
            } else {
                this.createDBTableList();
            }

        } else {
            this.getListView().removeAllViews();
        }
    }

    public boolean queryLocalDatabase() {
        String[] columns = new String[tableDefFieldMap.size()];
        tableDefFieldMap.toArray(columns);
        String whereCondition ;
        // A variable where clause is resolved against the page currently shown when one exists,
        // otherwise against this list's own page data.
        if (MobUtils.isVariable(mPage.getWhere()))
        {
            if (MobUtils.getCurrentPageLayout() != null)
            {
                PageLayout currentPage = MobUtils.getCurrentPageLayout();
                whereCondition = MobUtils.getVariableFromSourceV3(currentPage.getPageData(), mPage.getWhere(), null);
            }
            else
            {
                whereCondition = MobUtils.getVariableFromSourceV3(mPage.getPageData(), mPage.getWhere(), null);
            }
        }
        else
            whereCondition = mPage.getWhere();

        // an empty value after "=" means the variable was not resolved yet; retry with the current page
        if(whereCondition != null && !whereCondition.equalsIgnoreCase("")) {
            // For "name=''" the split gives ["name", "''"] and p is 1, so the quoted empty value
            // triggers the retry; a clause without "=" tests its only part.
            int p = whereCondition.contains("=") ? 1 : 0;
            String[] parts = whereCondition.split("=");
            if(p < parts.length && parts[p].equalsIgnoreCase("''")){
                if (MobUtils.getCurrentPageLayout() != null)
                {
                    PageLayout currentPage = MobUtils.getCurrentPageLayout();
                    whereCondition = MobUtils.getVariableFromSourceV3(currentPage.getPageData(), mPage.getWhere(), null);
                }
            }
        }

        if (Variable.isSystemVariable(whereCondition))
            whereCondition = Variable.getDataFromSystemVariable(whereCondition, null);
        // Closing first stops a cursor kept open by earlier paging from leaking when the list is
        // queried again.
        if (dbCursor != null && !dbCursor.isClosed())
            dbCursor.close();
        // On IllegalStateException the database manager is initialized again and the query is run
        // once more; a second failure propagates.
        try {
            dbCursor = DBMgr.getDBMgr().DBMgrQuery(mPage.getTablename(), columns, whereCondition,
                    null, null, null, mPage.getOrder());
        } catch (IllegalStateException e) {
            DBMgr.getDBMgr().initialize(AppMgr.getAppMgr().getApplicationContext());
            dbCursor = DBMgr.getDBMgr().DBMgrQuery(mPage.getTablename(), columns, whereCondition,
                    null, null, null, mPage.getOrder());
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
        if (mDatabaseQueryNumberOfResult < 25) // it has less then certain
            // record, no pagecache
            // required
        {
            for (int i = 0; i < mDatabaseQueryNumberOfResult; i++) {
                dbCursor.moveToPosition(i);
                currentRecords.put(Integer.toString(mPosition + i),
                        MobListUtils.dbCursortoDictionary(dbCursor, tablemap, primarykey));
                mCurrentPageRecordCounter++;
            }
        } else {
            // With exactly 25 rows this branch loads all of them, and the check below then closes
            // the cursor because 25 is not more than 25.
            mIsPageCacheRequired = true;
            for (int i = 0; i < 25; i++) {
                dbCursor.moveToPosition(i);
                currentRecords.put(Integer.toString(i),
                        MobListUtils.dbCursortoDictionary(dbCursor, tablemap, primarykey));
                mCurrentPageRecordCounter++;
            }
        }

        if (mDatabaseQueryNumberOfResult > 25) {
            isShowMoreBtn = true;
        } else {
            isShowMoreBtn = false;
            dbCursor.close();
        }
        return true;
    }

    /**
     * Reads up to 25 more rows from the cursor queryLocalDatabase left open, so it needs
     * isShowMoreBtn to be true. Example: with 60 rows and 25 loaded, it stores keys "25" to "49"
     * and keeps the button; the next call stops at 60 through the count check and closes the
     * cursor.
     */
    @Override
    public boolean queryDatabaseFromOffset() {
        appendRecordRequest = true;
        int start = mCurrentPageRecordCounter;

        mIsPageCacheRequired = true;
        for (int i = start; i < start + 25; i++) {
            dbCursor.moveToPosition(i);
            currentRecords.put(Integer.toString(i), MobListUtils.dbCursortoDictionary(dbCursor, tablemap, primarykey));
            mCurrentPageRecordCounter++;
            if(dbCursor.getCount() == mCurrentPageRecordCounter)
                break;
        }

        if (mDatabaseQueryNumberOfResult > mCurrentPageRecordCounter) {
            isShowMoreBtn = true;
        } else {
            isShowMoreBtn = false;
            dbCursor.close();
        }
        this.createRowsForReload(this.getListView());
        return true;
    }

    /**
     * Fills the column list, type map and primary key from the table definition, then adds rowid
     * as the last column. Each entry must be a dictionary whose primary value is an NSNumber.
     * Returns false when the manager is uninitialized or the definition or its array is missing.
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
                    if(((NSNumber)dic.objectForKey("primary")).boolValue()==true)
                        primarykey = dic.getString("fieldname");
                    else
                        fieldtype.add(dic.getString("dbType"));
                }
                tableDefFieldMap.add("rowid");
                tablemap.put("rowid", "rowid");
                return true;
            }
            else return false;
        }
        else return false;

    }



    /**
     * Resolves the where clause again and rebuilds from a fresh query, clearing the list when
     * nothing comes back; always returns true.
     */
    @Override
    protected boolean queryDatabaseFromRefresh() {
        this.updateWhereCondition();
        if (this.checkGenAppDB() && this.queryLocalDatabase()){
            this.createDBTableList();
        }
        else{
            this.getListView().removeAllViews();
        }
        return true;

    }

    /**
     * Saves localwhere and order without querying; only order is resolved as a variable here,
     * while where stays raw until query time. Returns 1 if either key is present, -1 if neither
     * is.
     */
    @Override
    public int updateCondition(NSDictionary paramDic) {
        MobDictionary dictionary = new MobDictionary(paramDic);
        String where = dictionary.getString("localwhere");
        String order = dictionary.getString("order");
        if (MobUtils.isVariable(order))
            order = MobUtils.getVariableFromSourceV3(mPage.getPageData(), order, null);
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
