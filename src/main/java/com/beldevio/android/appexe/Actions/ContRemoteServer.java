package com.beldevio.android.appexe.Actions;

import com.dd.plist.NSDictionary;
import com.beldevio.android.appexe.core.ActionMgrUtils;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.Constants;
import com.beldevio.android.appexe.core.CommServerProtocol.CommMgr;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.util.Locale;

/**
 * Remote and account actions sent to the comm server through CommMgr, each checked first with
 * ActionMgrUtils.verifyParam. They return 3 once sent; the reply runs the success or error branch.
 * Params as ContDBAction reads them, plus "useremail", "userpassword", "userid", "clientid",
 * "messagetext" and "messageType".
 */
public class ContRemoteServer {

	/**
	 * The subAction of the last call. CommMgrUtil runs its branches for RemoteUpdate, a failed
	 * RemoteInsert and the push commands, whose replies reach no listener.
	 */
	public static NSDictionary retActionsforUpdate;

	private NSDictionary mParams;
	private NSDictionary mSubAction;
	/**
	 * Reads the params with their [variables] resolved.
	 */
	private ContDBAction mValues;

	public ContRemoteServer(NSDictionary params, NSDictionary subAction, PageLayout page) {
		mParams = params;
		mSubAction = subAction;
		mValues = new ContDBAction(params, subAction, page);
	}

	public int execute(String method) {
		if (ActionMgrUtils.verifyParam(method, mParams) < 1)
			return -1;
		CommMgr comm = CommMgr.getCommMgr();
		retActionsforUpdate = mSubAction;
		switch (method.toLowerCase(Locale.ROOT)) {
		case "remoteinsert":
			comm.remoteInsert(mValues.service(), mValues.get("table"), mValues.record(), ContDBAction.listen(mSubAction, false), 2);
			break;
		case "remoteupdate": // CommMgrUtil runs its branches
			comm.remoteUpdateV2(mValues.service(), mValues.get("table"), mValues.record(),
					comm.getMainHandler().getUniqeHandleName(1), mValues.get("where"), 2);
			break;
		case "remotedelete":
			comm.remoteDelete(mValues.service(), mValues.get("table"), mValues.get("where"), ContDBAction.listen(mSubAction, true), 2);
			break;
		case "register":
			comm.registerUser(mValues.get("useremail"), mValues.get("userpassword"), ContDBAction.listen(mSubAction, true));
			break;
		case "login":
			comm.Login(ContDBAction.listen(mSubAction, true), mValues.service(), mValues.get("useremail"), mValues.get("userpassword"));
			break;
		case "logout":
			comm.Logout(ContDBAction.listen(mSubAction, true));
			break;
		case "generallogin": // its rows or "login error" come to the listener alone
			ContDBAction.retActionsforSelect = null;
			comm.generalLogin(mValues.get("where"), mValues.service(), mValues.get("table"), ContDBAction.listen(mSubAction, true));
			break;
		case "checkversion":
			comm.checkVersion(ContDBAction.listen(mSubAction, true));
			break;
		case "sendtrackinglog":
			comm.sendLog(ContDBAction.listen(mSubAction, true));
			break;
		case "registeruserforpushnotification": // CommMgrUtil runs its branches, as for the next
			String clientid = mValues.get("clientid");
			if (clientid == null)
				clientid = AppMgr.getAppMgr().getApplicationContext().getSharedPreferences("CommSettings", 0).getString("pushnoti", "");
			comm.pNSRegistration(null, mValues.get("userid"), clientid);
			break;
		case "sendpushmessage":
			comm.sendPushNS(null, mValues.get("userid"), mValues.get("messagetext"), mValues.get("messageType"));
			break;
		default:
			return -1;
		}
		return Constants.DELAYED_SYNCH_ACTION;
	}
}
