/*
 * Shows rows from a remote database table in a paged list view. populateDatabase first validates
 * the table definition with checkRemoteDB, which also fills the field list, the type maps and the
 * primary key, and then queryRemoteDB registers commServerRequestListener under a fresh ticket
 * name and sends the select with the current offset. The reply comes back through the listener
 * into callbackDBCallBack, which advances mCurrentPageRecordCounter, stores up to 25 rows in
 * currentRecords and rebuilds the list. An empty, failed or unconvertible result ends in
 * onErrorDBCallBack, which shows a dialog and a blank row. reloadDatafromDB fetches the next page
 * only while the device reports an internet connection.
 */
package com.beldevio.android.appexe.UIParts.ListFactory;

import android.content.Context;
import android.widget.LinearLayout;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.Actions.ContDBAction;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.MobAlertDialog;
import com.beldevio.android.appexe.UIParts.MobButton;
import com.beldevio.android.appexe.UIParts.listandtableview.MobListUtils;
import com.beldevio.android.appexe.UIParts.listeners.RemoteDBCallBackListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.CommServerProtocol.CommHandler;
import com.beldevio.android.appexe.core.CommServerProtocol.CommMgr;
import com.beldevio.android.appexe.core.Constants;
import com.beldevio.android.appexe.core.CommServerProtocol.CommMgrUtil;
import com.beldevio.android.appexe.core.DBMgr;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.Config;
import com.beldevio.android.appexe.utils.MLog;
import com.beldevio.mobdatatypes.MobDictionary;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobRemoteDBTableViewV2 extends DBListView
{
    int mQueryNumRec = 0;

    public MobRemoteDBTableViewV2(Context context, NSDictionary dict, PageLayout page)
    {
        super(context, dict, page, 5);
    }

    public void populateDatabase()
    {
        // The where text is built before the table check, and if the check fails it is dropped and
        // a single blank row replaces the list.
        String rWhere = updateWhereCondition();
        if (checkRemoteDB())
        {
            queryRemoteDB(rWhere);
        }
        else
        {
            // The list is cleared first so that old rows do not stay above the blank placeholder.
            getListView().removeAllViews();
            getListView().addView(MobListUtils.createEmptyRows(R.layout.blanklist), new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public void queryRemoteDB(String rWhere)
    {
        ContDBAction.retActionsforSelect = null;
        // A where value that names a system variable is replaced by that variable's current data
        // before it is sent.
        if (Variable.isSystemVariable(rWhere))
        {
            rWhere = Variable.getDataFromSystemVariable(rWhere, null);
        }

        // The listener is registered under the same ticket name that is passed to remoteSelectV2,
        // and before that call, so it is in place when the reply arrives.
        String ticketName = CommMgr.getCommMgr().getMainHandler().getUniqeHandleName(10);

        CommMgr.getCommMgr().getMainHandler().setSelectListeners(commServerRequestListener,
                ticketName);

        // mCurrentPageRecordCounter goes out as the offset, and callbackDBCallBack advances it
        // after each page.
        CommMgr.getCommMgr().remoteSelectV2(mPage.getServiceName(), mPage.getTablename(), rWhere,
                mPage.getOrder(),
                mPage.getFields(), ticketName, 10, 26, mCurrentPageRecordCounter);

    }

    /**
     * Routes server replies for this view: a result array goes to callbackDBCallBack and any error
     * goes to onErrorDBCallBack, while the record-count and action-success callbacks do nothing.
     */
    private RemoteDBCallBackListener commServerRequestListener = new RemoteDBCallBackListener()
    {

        @Override
        public void callbackRemoteSelect(JSONArray retdict)
        {
            callbackDBCallBack(retdict);
        }

        @Override
        public void callbackRemoteSelectNumberOfRecords(int numberofrecords)
        {
        }

        @Override
        public void OnErrorCallback(CommHandler.serverResponse sr)
        {
            if (mPage.getServiceName().equalsIgnoreCase("beldevio"))
            {
            }
            onErrorDBCallBack();
        }

        @Override
        public void onRemoteActionSuccess(CommHandler.serverResponse sr)
        {
        }
    };

    /**
     * Handles both server errors and empty or unconvertible results. The message quotes
     * mPage.getWhere(), not the where text after system variable substitution.
     */
    public void onErrorDBCallBack()
    {
        String message = "Error on " + mPage.getServiceName() + " Select from " + mPage.getTablename() +
                "(table) where " + mPage.getWhere() + " returns invalid results.";
        displayErrorMessage("Query Error", message);
        getListView().removeAllViews();
        getListView().addView(MobListUtils.createEmptyRows(R.layout.blanklist), new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void callbackDBCallBack(JSONArray queryResult)
    {
        // A null or empty array counts as an error. With Config.LOGGING on, a dialog about the
        // zero result appears in addition to the one shown by onErrorDBCallBack.
        if (queryResult == null || queryResult.length() <= 0)
        {
            if (Config.LOGGING)
            {
                String message = "Select from " + mPage.getTablename() +
                        "(table) where " + mPage.getWhere() +
                        " returns zero result. This auto message is for testing instance" +
                        "and is not available on production instance.";
                new MobAlertDialog(AppMgr.getAppMgr().getApplicationContext(),
                        "Query Error on " + mPage.getServiceName(), message).show();
            }
            onErrorDBCallBack();
            return;

        }

        // The counter adds the rows shown, so the next page starts after them. For example, 26
        // rows returned add 25, and the next query starts at offset 25.
        mCurrentPageRecordCounter += Math.min(queryResult.length(), 25);
        mDatabaseQueryNumberOfResult = queryResult.length();
        // one extra record beyond the page size is not displayed
        if (mDatabaseQueryNumberOfResult > 25)
        {
            mDatabaseQueryNumberOfResult--;
        }

        try
        {
            for (int x = 0; x < mDatabaseQueryNumberOfResult; x++)
            {
                // Rows are keyed by their index as a string, "0" to "24". currentRecords is not
                // cleared here, so a later page overwrites the same keys.
                currentRecords.put(Integer.toString(x), CommMgrUtil.convertJSONtoDict((JSONObject)
                        queryResult
                                .get(x)));
            }

        } catch (Exception e)
        {
            // On a conversion failure the list is not rebuilt. Rows already put stay in
            // currentRecords, and the blank-row fallback is shown.
            MLog.printStackTrace(e);
            if (Config.LOGGING)
            {
                String message = "Select from " + mPage.getTablename() + "(table) where " +
                        mPage.getWhere() +
                        " returns invalid results. This auto message is for testing instance" +
                        "and is not available on production instance.";
                new MobAlertDialog(AppMgr.getAppMgr().getApplicationContext(),
                        "Query Error on " + mPage.getServiceName(), message).show();
            }
            onErrorDBCallBack();
            return;
        }

        // This point is reached only when every row converted without an exception.
        createDBTableList();

    }

    @Override
    public boolean queryDatabaseFromOffset()
    {
        // Paging from an offset is allowed only while AppMgr reports an internet connection, and
        // otherwise reloadDatafromDB does nothing.
        return AppMgr.getAppMgr().getInternetConnectionStatus();

    }


    @Override
    public void reloadDatafromDB()
    {
        if (queryDatabaseFromOffset())
        {
            // The show-more button is taken out before the next page is requested.
            MobButton showMoreButton = ((MobButton) getListView().findViewById(Constants.BTNIDSHOWMORE));
            if (showMoreButton != null)
            {
                getListView().removeView(showMoreButton);
            }
            //if current + 25 <num rec, button can continue show.
            if ((mCurrentPageRecordCounter + 25) < mQueryNumRec)
            {
                // For example, a counter of 25 with 60 records gives 50 < 60, so caching stays on.
                mIsPageCacheRequired = true;
            }
            else
            {
                mIsPageCacheRequired = false;
            }
            // The where condition is rebuilt before each page request, and the offset sent is the
            // counter already advanced by the previous callback.
            String rWhere = updateWhereCondition();
            queryRemoteDB(rWhere);
        }
    }

    private void displayErrorMessage(String title, String message)
    {
        new MobAlertDialog(AppMgr.getAppMgr().getApplicationContext(), title, message).show();
    }

    public boolean checkRemoteDB()
    {
        // A missing definition for the page's table stops the query with a dialog. When it exists,
        // the definition is loaded a second time to read its array of field records.
        NSObject tableDef = DBMgr.getDBMgr().loadRemoteTableDefinition(mPage.getTablename());
        if (tableDef == null)
        {
            String title = "Table Name " + mPage.getTablename() + " Error";
            String error = "Re-check the tablename : " + mPage.getTablename() + " and compare it with " +
                    "page editor. ";
            displayErrorMessage(title, error);
            return false;
        }
        NSObject[] records = DBMgr.getDBMgr().loadRemoteTableDefinition
                (mPage.getTablename()).getArray();

        if (records == null || records.length == 0)
        {
            String title = "Internal Error";
            String error = "Re-check the tablename : " + mPage.getTablename() + " table definitions " +
                    "might be " +
                    "empty ";
            displayErrorMessage(title, error);
            return false;
        }

        NSDictionary recDict = null;
        MobDictionary mobRec = null;
        StringBuilder selectedfields = new StringBuilder();
        // Each field record adds its name to tableDefFieldMap and to the select list, and maps the
        // name to dbType in tablemap. A field flagged primary becomes primarykey, the last one if
        // several are flagged, and its type is left out of fieldtype, so fieldtype holds only the
        // other fields' types in definition order.
        for (NSObject rec : records)
        {
            recDict = (NSDictionary) rec;
            mobRec = new MobDictionary(recDict);

            tableDefFieldMap.add(mobRec.getString("fieldname"));

            selectedfields.append(mobRec.getString("fieldname")).append(",");
            tablemap.put(mobRec.getString("fieldname"), mobRec.getString
                    ("dbType"));
            if (((NSNumber) mobRec.objectForKey("primary")).boolValue())
            {
                primarykey = mobRec.getString("fieldname");
            }
            else
            {
                fieldtype.add(mobRec.getString("dbType"));
            }
        }
        // Drops the trailing comma, so "id,name," becomes "id,name". An empty definition array
        // is rejected above, so there is always a comma to delete.
        selectedfields.deleteCharAt(selectedfields.length() - 1);
        // The comma-joined names become the page's select fields, which queryRemoteDB sends
        // through mPage.getFields().
        mPage.setFields(selectedfields.toString());
        return true;
    }

    @Override
    protected boolean queryDatabaseFromRefresh()
    {
        // A refresh reruns the whole check-and-query path and always returns false.
        populateDatabase();
        return false;
    }

    @Override
    public int updateCondition(NSDictionary params)
    {
        // Only remotewhere and order are read, and a missing key leaves that page setting
        // unchanged. The method returns 1 when at least one was present, after rebuilding the
        // where condition, and -1 when neither was, with nothing changed.
        MobDictionary mobParam = new MobDictionary(params);
        String where = mobParam.getString("remotewhere");
        String order = mobParam.getString("order");

        if (where != null || order != null)
        {
            if (where != null)
            {
                mPage.setWhere(where);
            }
            if (order != null)
            {
                mPage.setOrder(order);
            }
            updateWhereCondition();
            return 1;
        }
        else
        {
            return -1;
        }

    }
}
