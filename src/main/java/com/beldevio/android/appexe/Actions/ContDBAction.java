package com.beldevio.android.appexe.Actions;

import android.database.Cursor;
import android.view.View;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.UIParts.ListFactory.DBListView;
import com.beldevio.android.appexe.UIParts.listeners.RemoteActionsCallback;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.Constants;
import com.beldevio.android.appexe.core.DBMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.CommServerProtocol.CommHandler;
import com.beldevio.android.appexe.core.CommServerProtocol.CommMgr;
import com.beldevio.android.appexe.core.pages.PageLayout;

/**
 * Database actions: LocalInsert, LocalUpdate, LocalDelete and LocalSelect on the local database
 * through DBMgr, RemoteSelect through CommMgr, and changeCondition on a DB list page. Params:
 * "table", "where" and "order" (SQL text in which each [variable] is read from the page data),
 * "record" (field to value, values may be [variables]).
 */
public class ContDBAction {

	/**
	 * The subAction of the running RemoteSelect. CommMgrUtil runs its "error" branch when the
	 * server finds no rows; lists set it to null before their own selects.
	 */
	public static NSDictionary retActionsforSelect;

	private NSDictionary mParams;
	private NSDictionary mSubAction;
	private PageLayout mPage;

	public ContDBAction(NSDictionary params, NSDictionary subAction, PageLayout page) {
		mParams = params;
		mSubAction = subAction;
		mPage = page;
	}

	/**
	 * A param with its [variables] read from the page data; null when missing.
	 */
	public String get(String key) {
		String value = MobUtils.getString(mParams, key);
		return value == null ? null : MobUtils.getVariableFromSourceV3(mPage.getPageData(), value, null);
	}

	/**
	 * The "record" param with its values resolved.
	 */
	NSDictionary record() {
		NSDictionary given = (NSDictionary) mParams.objectForKey("record");
		NSDictionary record = new NSDictionary();
		for (String key : given.allKeys())
			record.put(key, new NSString(MobUtils.getVariableFromSourceV3(mPage.getPageData(), MobUtils.getString(given, key), null)));
		return record;
	}

	/**
	 * "servicename" names the comm server's service; the built-in database when missing.
	 */
	String service() {
		String service = MobUtils.getString(mParams, "servicename");
		if (service == null)
			service = MobUtils.getString(mParams, "ServiceName");
		return service == null ? "beldevio" : service;
	}

	/**
	 * A comm handle whose reply runs the subAction's success branch, or its error branch when
	 * errors is set. A select answered without rows runs neither: CommMgrUtil runs the error
	 * branch of retActionsforSelect then (and of retActionsforUpdate for a refused RemoteInsert).
	 */
	static String listen(final NSDictionary subAction, final boolean errors) {
		String handle = CommMgr.getCommMgr().getMainHandler().getUniqeHandleName(1);
		CommMgr.getCommMgr().getMainHandler().setActionMgrListeners(new RemoteActionsCallback() {
			@Override
			public void commMgrCallback(CommHandler.serverResponse sr) {
				if (sr.result && sr.db_retdic != null && sr.db_retdic.length() == 0)
					return;
				if (sr.result || errors)
					ActionMgr.runBranch(subAction, sr.result);
			}
		}, handle);
		return handle;
	}

	public int localInsert() {
		return DBMgr.getDBMgr().insert(get("table"), record()) ? 1 : -1;
	}

	public int localUpdate() {
		return DBMgr.getDBMgr().update(mPage.getPageData(), get("table"), record(), get("where")) ? 1 : -1;
	}

	/**
	 * A "where" is required, so that no action empties a table by mistake.
	 */
	public int localDelete() {
		String where = get("where");
		return where == null ? -1 : DBMgr.getDBMgr().delete(get("table"), where);
	}

	/**
	 * The first record found goes into the page's data, -1 when none is found.
	 */
	public int localSelect() {
		Cursor cursor = DBMgr.getDBMgr().DBMgrQuery(get("table"), null, get("where"), null, null, null, get("order"));
		if (cursor == null)
			return -1;
		try {
			if (!cursor.moveToFirst())
				return -1;
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String value = cursor.getString(i);
				NSString data = new NSString(value == null ? "" : value);
				mPage.addDBPageData(cursor.getColumnName(i), data);
				mPage.addPageData(cursor.getColumnName(i), data);
			}
			return 1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Params "table", "where", "order", "fields", "limit" and "offset". CommMgrUtil puts the first
	 * row into the current page's data; the reply runs success, and an empty result runs error.
	 */
	public int RemoteSelect() {
		retActionsforSelect = mSubAction;
		CommMgr.getCommMgr().remoteSelectV2(service(), get("table"), get("where"), get("order"), get("fields"), listen(mSubAction, true),
				2, number("limit"), number("offset"));
		return Constants.DELAYED_SYNCH_ACTION;
	}

	private int number(String key) {
		String value = get(key);
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	/**
	 * The list of a DB page takes "localwhere" or "remotewhere" and "order", then reloads.
	 */
	public int changeCondition() {
		View list = mPage.findViewById(Constants.ID_MOBDBPAGES);
		if (!(list instanceof DBListView))
			return -1;
		int result = ((DBListView) list).updateCondition(mParams);
		if (result == 1)
			((DBListView) list).updateTable();
		return result;
	}
}
