/*
 * Fills a paged table from a remote database service. The table definition is validated and turned
 * into a field list, then a select is sent with the count of records already stored, and the
 * results go into currentRecords and are drawn. A refresh first requests the record count, and its
 * callback records the total and starts the select. Server replies arrive through
 * commServerRequestListener, which is registered under a fresh handle name before each request.
 * Loading more reuses the same select but appends rows instead of rebuilding the list, and a
 * one-second debounce guards every select.
 */
package com.beldevio.android.appexe.UIParts.ListFactory;

import android.content.Context;
import android.os.SystemClock;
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
import com.beldevio.android.appexe.core.CommServerProtocol.CommMgrUtil;
import com.beldevio.android.appexe.core.DBMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;
import com.beldevio.mobdatatypes.MobDictionary;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobRemoteDBTableViewListV2 extends DBListView {

	private static final int __ERR_NORECORD__ = 0;
	private static final int __ERR_MAX_RECORDS__ = 1000;
	private static final int __ERR_SYSTEM_READ__ = -1;

	private boolean appendRecordRequest = false;

	/**
	 * Total record count from the last count reply. It keeps its previous value when the reply is
	 * 0 or less.
	 */
	int mQueryNumRec = 0;
	/**
	 * elapsedRealtime of the last select, used for the 1000 ms debounce in queryRemoteDB.
	 */
	private long mLastClickTime = 0;

	public MobRemoteDBTableViewListV2(Context context,
			NSDictionary tableListDefinition, PageLayout page) {
		super(context, tableListDefinition, page, 4);
		// The first select runs only when the table definition loads. Otherwise a blank
		// placeholder row is shown.
		if (checkRemoteDB()) {
			queryRemoteDB();
		} else {
			getListView().removeAllViews();
			getListView().addView(
					MobListUtils.createEmptyRows(R.layout.blanklist),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	public void callbackDBNumberofRecords(int numberofrecords) {
		// A positive count is stored, and a count above 25 turns on page caching: 60 records sets
		// mQueryNumRec to 60 and sets the flag. The select below runs even when the count is 0.
		if (numberofrecords > 0) {
			mQueryNumRec = numberofrecords;
			// more records than one page of 25
			if (mQueryNumRec > 25) {
				mIsPageCacheRequired = true;
			}
		}
		queryRemoteDB();
	}

	/**
	 * Requests the record count. The reply comes back through callbackRemoteSelectNumberOfRecords.
	 */
	private void getNumberofRecords() {
		String numRecHandle = CommMgr.getCommMgr().getMainHandler()
				.getUniqeHandleName(10);
		CommMgr.getCommMgr()
				.getMainHandler()
				.setSelectListeners(commServerRequestListener, numRecHandle);
		String where;
		// The where clause is resolved in two steps. A page variable becomes its value from the
		// page data, then a system variable becomes its system value.
		if (MobUtils.isVariable(mPage.getWhere())) {
			where = MobUtils.getVariableFromSourceV3(mPage.getPageData(),
					mPage.getWhere(), null);
		} else {
			where = mPage.getWhere();
		}
		if (Variable.isSystemVariable(where)) {
			where = Variable.getDataFromSystemVariable(where, null);
		}
		// A where of null=0 cancels the request, so neither a count callback nor a select follows.
		if (where.equalsIgnoreCase("null=0"))
			return;
		// Only the beldevio service receives the sort order with the count request. Other services
		// go through the plugin variant.
		if (mPage.getServiceName().equalsIgnoreCase("beldevio"))
			CommMgr.getCommMgr().getNumberOfRecords(mPage.getServiceName(),
					mPage.getTablename(), where, numRecHandle,
					mPage.getOrder(), 3);
		else
			CommMgr.getCommMgr().getNumberOfRecordsPlugin(
					mPage.getServiceName(), mPage.getTablename(), where,
					numRecHandle, 3);
	}

	// call server data base
	public void queryRemoteDB() {

		// Calls within 1000 ms of the previous select are dropped, so one made 400 ms later
		// returns here without querying. refreshRemoteDBList resets mLastClickTime to 0 so that
		// the select started by its count reply is not dropped.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
			return;
		}
		// The timestamp is taken before the where check, so a cancelled null=0 request still
		// starts a new debounce window.
		mLastClickTime = SystemClock.elapsedRealtime();
		ContDBAction.retActionsforSelect = null;
		String handleName = CommMgr.getCommMgr().getMainHandler()
				.getUniqeHandleName(10);
		CommMgr.getCommMgr()
				.getMainHandler()
				.setSelectListeners(commServerRequestListener, handleName);
		String where;
		if (MobUtils.isVariable(mPage.getWhere())) {
			where = MobUtils.getVariableFromSourceV3(mPage.getPageData(),
					mPage.getWhere(), null);
		} else {
			where = mPage.getWhere();
		}
		if (Variable.isSystemVariable(where)) {
			where = Variable.getDataFromSystemVariable(where, null);
		}
		if (where.equalsIgnoreCase("null=0"))
			return;
		// The 26 matches the check in callbackDBCallBack, where a 26th result means more records
		// exist. mCurrentPageRecordCounter, the number of records stored so far, is passed with
		// it.
		CommMgr.getCommMgr().remoteSelectV2(mPage.getServiceName(),
				mPage.getTablename(), where, mPage.getOrder(),
				mPage.getFields(), handleName, 10,
				26, mCurrentPageRecordCounter);

	}

	/**
	 * Starts a fresh load by clearing the stored records and counters so that the next results
	 * rebuild the list, then asks for the count.
	 */
	public void refreshRemoteDBList() {
		mCurrentPageRecordCounter = 0;
		currentRecords = new MobDictionary();
		appendRecordRequest = false;
		mLastClickTime = 0;
		getNumberofRecords();
	}

	private RemoteDBCallBackListener commServerRequestListener = new RemoteDBCallBackListener() {

		@Override
		public void onRemoteActionSuccess(CommHandler.serverResponse sr) {

		}

		@Override
		public void OnErrorCallback(CommHandler.serverResponse sr) {
			// Only errors from the "beldevio" service reach onErrorDBCallBack.
			if (mPage.getServiceName().equalsIgnoreCase("beldevio"))
				onErrorDBCallBack(__ERR_SYSTEM_READ__);
		}

		@Override
		public void callbackRemoteSelect(JSONArray retdict) {
			callbackDBCallBack(retdict);
		}

		@Override
		public void callbackRemoteSelectNumberOfRecords(int numberofrecords) {
			callbackDBNumberofRecords(numberofrecords);
		}

	};

	public void onErrorDBCallBack(int errCode) {
	}

	/**
	 * Stores one page of results and redraws. Empty or over-1000 results are passed to
	 * onErrorDBCallBack but still processed. With 26 results, 25 are stored and Show More is set;
	 * with 25 or fewer, all are stored and it is cleared. For example, counter 25 with 26 results
	 * leaves the counter at 50.
	 */
	public void callbackDBCallBack(JSONArray retdict) {
		if (retdict != null) {
			int numberofresults = retdict.length();
			if (numberofresults <= __ERR_NORECORD__) {
				onErrorDBCallBack(__ERR_NORECORD__);
			}

			if (numberofresults > __ERR_MAX_RECORDS__) {
				onErrorDBCallBack(__ERR_MAX_RECORDS__);
			}

			mDatabaseQueryNumberOfResult = retdict.length();
			// an extra record beyond the page of 25 means more are available
			if (retdict.length() > 25) {
				mDatabaseQueryNumberOfResult = mDatabaseQueryNumberOfResult - 1;
				isShowMoreBtn = true;
			} else {
				isShowMoreBtn = false;
			}

			try {
				for (int x = 0; x < mDatabaseQueryNumberOfResult; x++) {
					// Keys are mPosition plus the row index, as strings. A conversion failure ends
					// the loop but keeps the records stored so far, and the list is still drawn.
					currentRecords.put(Integer.toString(mPosition + x),
							CommMgrUtil
									.convertJSONtoDict((JSONObject) retdict
											.get(x)));

					mCurrentPageRecordCounter = mCurrentPageRecordCounter + 1;
				}
			} catch (Exception e) {
				MLog.printStackTrace(e);
				onErrorDBCallBack(__ERR_SYSTEM_READ__);
			}

			// appendRecordRequest is set by reloadDatafromDB and cleared by refreshRemoteDBList. While it is true, results are
			// appended to the list instead of rebuilding it.
			if (appendRecordRequest)
				createRowsForReload(getListView());
			else
				createDBTableList();
		} else {
			onErrorDBCallBack(__ERR_NORECORD__);
		}
	}

	@Override
	public boolean queryDatabaseFromOffset() {
		boolean isAbleToOffSet = true;
		// Load-more is allowed only while the app reports an internet connection.
		if (isAbleToOffSet)
			isAbleToOffSet = AppMgr.getAppMgr().getInternetConnectionStatus();

		return isAbleToOffSet;
	}

	@Override
	public void reloadDatafromDB() {
		if (queryDatabaseFromOffset()) {
			// Removing Show More Button
			MobButton mobTmpBtn = ((MobButton) getListView()
					.findViewById(0xFFFF));
			if (mobTmpBtn != null) {
				getListView().removeView(mobTmpBtn);
			}

			// Page caching stays on while one more full page would still leave records. Counter 25
			// with total 60 gives 50 < 60, so true; total 50 gives false.
			if ((mCurrentPageRecordCounter + 25) < mQueryNumRec) {
				mIsPageCacheRequired = true;
			} else {
				mIsPageCacheRequired = false;
			}
			// If queryRemoteDB drops the call inside the debounce window, this flag stays set and
			// the next results are appended.
			appendRecordRequest = true;

			queryRemoteDB();
		}
	}

	private void displayErrorMessage(String titile, String message) {
		MobAlertDialog mMessage = new MobAlertDialog(AppMgr.getAppMgr()
				.getApplicationContext(), titile, message);
		mMessage.show();
	}

	public boolean checkRemoteDB() {
		boolean isSuccess = false;
		// A missing definition shows a dialog and returns false, so callers fall back to the blank
		// placeholder row.
		if (DBMgr.getDBMgr().loadRemoteTableDefinition(mPage.getTablename()) == null) {
			displayErrorMessage("Table Name " + mPage.getTablename()
					+ " Error", "Re-check the tablename : "
					+ mPage.getTablename()
					+ " and compare it with page editor. ");
			return isSuccess;
		}

		NSObject[] declaration = DBMgr.getDBMgr()
				.loadRemoteTableDefinition(mPage.getTablename()).getArray();
		if (declaration == null) {
			displayErrorMessage("Internal Error",
					"Re-check the tablename : "
							+ mPage.getTablename()
							+ " table definitions might be empty ");
			return isSuccess;
		}
		StringBuilder fields = new StringBuilder();
		// Each entry must be a dictionary with fieldname, dbType and an NSNumber primary flag.
		// Every field goes into tableDefFieldMap, the comma list and tablemap. The primary field
		// becomes primarykey and the others add their dbType to fieldtype. For example, id
		// (primary) and name give the list id,name.
		for (NSObject mTmpObj : declaration) {
			MobDictionary mTableDefinition = new MobDictionary(
					(NSDictionary) mTmpObj);
			tableDefFieldMap.add(mTableDefinition.getString("fieldname"));

			fields.append(mTableDefinition.getString("fieldname") + ",");
			tablemap.put(mTableDefinition.getString("fieldname"),
					mTableDefinition.getString("dbType"));
			Boolean checkPrimaryKey = ((NSNumber) mTableDefinition
					.objectForKey("primary")).boolValue();

			if (checkPrimaryKey == true) {
				primarykey = mTableDefinition.getString("fieldname");
			} else {
				fieldtype.add(mTableDefinition.getString("dbType"));
			}
		}
		// Remove the trailing comma
		try {
			// With no fields the builder is empty, and deleteCharAt(-1) throws. The catch absorbs
			// it, leaving an empty field list.
			fields.deleteCharAt(fields.length() - 1);
		} catch (Exception e) {
			// no fields were added
		}
		// queryRemoteDB sends this list through mPage.getFields().
		mPage.setFields(fields.toString());

		isSuccess = true;
		return isSuccess;
	}

	@Override
	protected boolean queryDatabaseFromRefresh() {

		// A refresh asks for the count first; its callback starts the select.
		if (checkRemoteDB()) {
			refreshRemoteDBList();
		} else {
			getListView().removeAllViews();
			getListView().addView(
					MobListUtils.createEmptyRows(R.layout.blanklist),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		// Always returns false. The list is redrawn later by the asynchronous callbacks.
		return false;
	}

	@Override
	public int updateCondition(NSDictionary params) {
		// Resolves variables in remotewhere and order against the current page layout's data, not
		// mPage. If both are null it returns -1 and changes nothing. Otherwise it sets whichever
		// is present, calls updateWhereCondition and returns 1.
		MobDictionary mobParam = new MobDictionary(params);

		String where = mobParam.getString("remotewhere");
		String order = mobParam.getString("order");
		if (MobUtils.isVariable(order)) {
			order = MobUtils.getVariableFromSourceV3(MobUtils
					.getCurrentPageLayout().getPageData(), order, null);
		}
		if (MobUtils.isVariable(where)) {
			where = MobUtils.getVariableFromSourceV3(MobUtils
					.getCurrentPageLayout().getPageData(), where, null);
		}

		if (where == null && order == null) {
			return -1;
		} else {
			if (where != null) {
				mPage.setWhere(where);
			}

			if (order != null) {
				mPage.setOrder(order);
			}
			updateWhereCondition();
		}

		return 1;

	}
}
