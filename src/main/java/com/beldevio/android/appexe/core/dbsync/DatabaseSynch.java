package com.beldevio.android.appexe.core.dbsync;

import com.dd.plist.NSDictionary;
import com.beldevio.android.appexe.Actions.ContDBAction;
import com.beldevio.android.appexe.UIParts.listeners.RemoteActionsCallback;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.Constants;
import com.beldevio.android.appexe.core.DBMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.CommServerProtocol.CommHandler;
import com.beldevio.android.appexe.core.CommServerProtocol.CommMgr;
import com.beldevio.android.appexe.core.CommServerProtocol.CommMgrUtil;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;

import org.json.JSONArray;

/**
 * The SyncronizeDB action: the local rows of "table" that match "where" are replaced by the
 * remote rows that match it. Only the fields of the local table definition are stored.
 */
public class DatabaseSynch {

	/**
	 * True while SyncronizeDB's select runs, so that CommMgrUtil keeps its rows out of the page
	 * data.
	 */
	public static boolean checkSync = false;

	public static int syncronizeDB(NSDictionary params, final NSDictionary subAction, PageLayout page) {
		final String table = MobUtils.getString(params, "table");
		final String where = new ContDBAction(params, subAction, page).get("where");
		String service = MobUtils.getString(params, "servicename");

		CommHandler handler = CommMgr.getCommMgr().getMainHandler();
		String handle = handler.getUniqeHandleName(1);
		handler.setActionMgrListeners(new RemoteActionsCallback() {
			@Override
			public void commMgrCallback(CommHandler.serverResponse sr) {
				boolean done = false;
				try {
					done = sr.result && store(table, where, sr.db_retdic);
				} catch (Exception e) {
					MLog.printStackTrace(e);
				}
				ActionMgr.runBranch(subAction, done);
			}
		}, handle);
		// An empty remote table runs the error branch from CommMgrUtil.
		ContDBAction.retActionsforSelect = subAction;
		// The comm call returns once the reply has been read.
		checkSync = true;
		try {
			CommMgr.getCommMgr().remoteSelectV2(service == null ? "beldevio" : service, table, where, null, null, handle, 2, 0, 0);
		} finally {
			checkSync = false;
		}
		return Constants.DELAYED_SYNCH_ACTION;
	}

	private static boolean store(String table, String where, JSONArray rows) throws Exception {
		DBMgr db = DBMgr.getDBMgr();
		NSDictionary schema = db.getLocalTableSchema(table);
		if (schema == null || rows == null)
			return false;
		// The local rows are kept unless the delete and every insert succeed.
		return db.inTransaction(() -> {
			boolean done = db.delete(table, where == null || where.trim().length() == 0 ? "1=1" : where) == Constants.SUCCESS;
			for (int i = 0; i < rows.length(); i++) {
				NSDictionary row = CommMgrUtil.convertJSONtoDict(rows.getJSONObject(i));
				// The schema also holds the keys "primary" and "autoinc"; insert skips non-fields.
				row.remove("primary");
				row.remove("autoinc");
				done &= db.insert(table, row);
			}
			return done;
		});
	}
}
