/*
 * Builds and sends every request to the communication server: it reads the base URL and release
 * version from the "CommSettings" preferences, derives the endpoint URLs, and hands each request
 * to CommMgrUtil as a plist record, an action code and a handle name. Requests for the one fixed
 * service name go straight to the server. Requests for any other service go through the plugin
 * path. That path first registers a RemoteDBCallBackListener on the CommHandler under a fresh
 * handle, then either sends the request or starts authentication. The listener's callbacks map
 * replies back to the caller's handle. initialize must run before any other method, since they all
 * use CommUtil and the URLs it sets.
 */
package com.beldevio.android.appexe.core.CommServerProtocol;

import android.content.Context;
import android.provider.Settings;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.UIParts.listeners.RemoteActionsCallback;
import com.beldevio.android.appexe.UIParts.listeners.RemoteDBCallBackListener;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.DBMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;
import com.beldevio.mobdatatypes.MobDictionary;

import java.io.File;

import org.json.JSONArray;

public class CommMgr {
	/**
	 * Created eagerly when the class loads. Every caller, including the listeners built here,
	 * reaches the same instance through getCommMgr.
	 */
	private static final CommMgr fINSTANCE = new CommMgr();
	/**
	 * Endpoint for ordinary requests. It is null until initialize has run.
	 */
	public String commBaseURL;
	private String commBaseURLINIT;
	private boolean mIsHttps;
	private CommServerHandler serverHandler;
	private CommHandler mainHandler;
	private Context context;
	private String commBaseURLINITPNS;
	/**
	 * Only set to true in initialize, and never reset by this class.
	 */
	public boolean mNeedsAccessKey=false; //set when no access key is stored yet

	private CommMgrUtil CommUtil;

	public static CommMgr getCommMgr()
	{
		return fINSTANCE;
	}
	
	public CommServerHandler getServerhandler() {
		return serverHandler;
	}


	public CommHandler getMainHandler() {
		return mainHandler;
	}

	/**
	 * Reads each setting from the "CommSettings" preferences and falls back to an empty string
	 * when it is missing. The handlers are rebuilt on every call, so handles registered before a
	 * repeat call stay with the old CommHandler.
	 */
	public void initialize(Context ctx)
	{
		this.context=ctx;
		CommUtil = CommMgrUtil.getInstance();
		CommUtil.initialize(ctx);
		String burl=context.getSharedPreferences("CommSettings", 0).getString("BaseURL", "");


		// For example, a stored "3.0.9" gives -1, which selects plain http. A missing version
		// becomes "", counts as 0 and also gives -1. "3.1.0" and "3.2" give 0 and 1, which select
		// https.
		int inum = compareVersions(context.getSharedPreferences("CommSettings", 0).getString("releaseversion", ""),"3.1.0");
		//Releases from 3.1.0 on use https
		if (inum < 0) {
			mIsHttps = false;
		} else {
			mIsHttps = true;
		}
		if (mIsHttps) {
			// Only a leading "http:" is rewritten. A base URL that already starts with "https:" is
			// kept unchanged.
			burl = burl.replaceFirst("^http:", "https:");
			commBaseURL = burl+"/commapi/comaction/llcomm";
			commBaseURLINIT =burl+"/commapi/comaction/init";
			commBaseURLINITPNS = burl+"/commapi/comaction/initPNS";
		} else {
			// The http branch appends port 8080 to the stored base URL and leaves its scheme as it
			// is.
			commBaseURL =context.getSharedPreferences("CommSettings", 0).getString("BaseURL", "")+":8080/commapi/comaction/llcomm";
			commBaseURLINIT =context.getSharedPreferences("CommSettings", 0).getString("BaseURL", "")+":8080/commapi/comaction/init";
			commBaseURLINITPNS = context.getSharedPreferences("CommSettings", 0).getString("BaseURL", "")+":8080/commapi/comaction/initPNS";
		}

		
		// serverHandler wraps mainHandler, so mainHandler must exist first.
		mainHandler=  new CommHandler();
		serverHandler = new CommServerHandler(mainHandler);
		// The Android ID is stored only when no device id is saved yet, so an existing value is
		// never overwritten.
		if(context.getSharedPreferences("CommSettings", 0).getString("did","").length()<=0)
			CommUtil.updateComSetting("did", Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID));
		if(context.getSharedPreferences("CommSettings", 0).getString("ak","").length()<=0)
			mNeedsAccessKey=true;
	}
	
	public String getBaseUrl() {
		return commBaseURL;
	}
	public boolean  isCommServerNeedsAccessKey()
	{
		return mNeedsAccessKey;
	}
	public void registerUser(String username , String password, String handleID) {
		CommUtil.updateComSetting("useremail", username);
		CommUtil.updateComSetting("userpassword", password);
		// Credentials go into the settings rather than the record, so CommUtil must read them from
		// there when it builds the request.
		CommUtil.startComm(commBaseURL ,null, 0, handleID,mIsHttps,null,null);
	}
	
	
	public void Login(String handlename, String servicename, String email, String password) {
		NSDictionary record = new NSDictionary();
		record.put("servicename", new NSString(servicename));
		record.put("useremail", new NSString(email));
		record.put("userpassword", new NSString(password));
		CommUtil.startComm(commBaseURL, record, 1, handlename,mIsHttps,null,null);
	}
	
	public void Logout(String handlename) {
		CommUtil.startComm(commBaseURL, null, 5, handlename,mIsHttps,null,null);
	}
	
	
	private void sendMessage(NSDictionary record, int remoteAction, String handlename) {	
		CommUtil.startComm(commBaseURL,record, remoteAction, handlename,mIsHttps,null,null);
	}

	/**
	 * Uses the fixed action code 4 and passes the file and its UI owner on to CommUtil.
	 */
	private void sendMessageWithFile(NSDictionary record , String handlename,File commFile,String UIOwner) {
		CommUtil.startComm(commBaseURL,record, 4, handlename,mIsHttps,commFile,UIOwner);
	}


	/**
	 * Unlike startComm, the plugin call carries the target service name instead of a file and an
	 * owner.
	 */
	public void sendMessagePlugin(NSDictionary record, int remoteAction, String handleName,String servicename) {

		CommUtil.startCommWithPlugin(commBaseURL, record, remoteAction, handleName,mIsHttps,servicename);
	}
	
	
	
	public void checkVersion(String handleName) {
		CommUtil.startComm(commBaseURL, null, 6, handleName,mIsHttps,null,null);
	}
	
	public void sendLog(String handleName) {
		CommUtil.startComm(commBaseURL, null, 7, handleName,mIsHttps,null,null);
		
	}
	
	
	/**
	 * Builds a "remoteselect" request. The limit is sent only when it is non-zero and the order
	 * clause does not already carry one. For example, order "name LIMIT 5" with limit 10 sends no
	 * limit key. A null order with limit 10 sends "10". Any limit of 0 sends no key. The offset is
	 * always sent.
	 */
	public void remoteSelectV2(final String serviceName
			, final String tableName, final String where, final String order, 
			String fields, final String handleName, int action, int limit, int offset){
		
		NSDictionary record = new NSDictionary();
		record.put("command", new NSString("remoteselect"));
		NSDictionary dataset=new NSDictionary();
		dataset.put("servicename", new NSString(serviceName));
		dataset.put("database", new NSString(CommUtil.getDatabasefromServiceName()));

		//Put limit in the dataset only when the order clause does not already contain one
		if(order!=null && !order.contains("LIMIT") && limit!=0)
			dataset.put("limit", new NSString(Integer.toString(limit)));
		if(order==null && limit!=0)
			dataset.put("limit", new NSString(Integer.toString(limit)));
		dataset.put("offset", new NSString(Integer.toString(offset)));
		dataset.put("table", new NSString(tableName));
		
		if(order!=null)
		dataset.put("order", new NSString(order));
		
		if(fields!=null)
		dataset.put("fields", new NSString(fields));
		
		// A null where, "NOT_USED" in any case, or a blank string leaves the where key out, so the
		// request has no filter.
		if(where!=null)
		if(!(where.equalsIgnoreCase("NOT_USED")||where.trim().equalsIgnoreCase("")))
		dataset.put("where", new NSString(where));
		
		// The fixed service name is compared without regard to case. For it, the caller's handle
		// and action are used directly. Any other service gets a new handle through the plugin
		// path.
		if(serviceName.equalsIgnoreCase("beldevio")){
			record.put("dataset", dataset);
			sendMessage(record, action, handleName);
		}
		else{
            remoteSelectwithAuth(serviceName, handleName, record, dataset, action);
		}
		
	}

    /**
     * Replies arrive under the new handle from getUniqeHandleName(1001). The callbacks copy them
     * to the caller's handle, which is parsed with Integer.parseInt, so handleName must be a
     * numeric string or a NumberFormatException is thrown.
     */
    private void remoteSelectwithAuth(final String serviceName, final String handleName, NSDictionary record, NSDictionary dataset, int action) {
        String authRemoteSelectHandle=CommMgr.getCommMgr().getMainHandler().getUniqeHandleName(1001);  //generate unique handle

        RemoteDBCallBackListener authSelectCallback=new RemoteDBCallBackListener(){

            @Override
            public void callbackRemoteSelect(JSONArray retdict) {
                CommHandler.serverResponse sr=mainHandler.createserverResponse();
                sr.result=true;
                sr.db_retdic=retdict;
				sr.handleName=Integer.parseInt(handleName);
                mainHandler.databaseResult(sr);
                MLog.d("joven", "remoteSelectwithAuth callbackRemoteSelect");
            }

            @Override
            public void callbackRemoteSelectNumberOfRecords(
                    int numberofrecords) {

            }

            @Override
            public void OnErrorCallback(CommHandler.serverResponse sr) {
                // pass the error on to the original request's listener

				sr.handleName=Integer.parseInt(handleName);
                // Copies the error message and code into the current page's data under the
                // __ERR_MSG__ and __ERR_CODE__ keys so the page can show them. Nothing is copied
                // when no page is current.
                PageLayout page=MobUtils.getCurrentPageLayout();
				if(page!=null){
				if(sr.errormsg!=null)
				page.addPageData("__ERR_MSG__", new NSString(sr.errormsg));
				if(sr.errorcode!=null)
				page.addPageData("__ERR_CODE__", new NSString(sr.errorcode));
				}

                mainHandler.databaseResult(sr);
                MLog.d("joven", "remoteSelectwithAuth callbackRemoteSelect");
            }

            @Override
            public void onRemoteActionSuccess(CommHandler.serverResponse sr) {

            }



        };

        // The listener is registered before sending so that a reply arriving for this handle finds
        // it.
        CommMgr.getCommMgr().getMainHandler().setSelectListeners(authSelectCallback,authRemoteSelectHandle);
        record.put("dataset", dataset);
        sendMessagePlugin(record, action, authRemoteSelectHandle, serviceName);
    }


    /**
     * Builds the authenticate URL by the same https or port-8080 rule as initialize, from the
     * stored base URL, and sends it with action code 8.
     */
    public void commAuth(String handlename, NSDictionary params, String servicename) { //handle name is used to identify the original request for which authentication is received
		String burl = context.getSharedPreferences("CommSettings", 0).getString("BaseURL", "");
		String url = mIsHttps ? burl.replaceFirst("^http:", "https:")+"/commapi/extsvc/authenticate"
                : burl+":8080/commapi/extsvc/authenticate";
  		CommUtil.startCommWithPlugin(url, params, 8, handlename,mIsHttps,servicename);
	}

	
	/**
	 * The record is complete before the service check, so the direct path and the plugin path send
	 * the same dataset.
	 */
	public void remoteInsert(String servicename, String tablename,
			NSDictionary data, String handleName, int action) {
		NSDictionary record = new NSDictionary();
		record.put("command", new NSString("remoteinsert"));
		NSDictionary dataset=new NSDictionary();
		dataset.put("table", new NSString(tablename));
		dataset.put("rec", data);
		dataset.put("database", new NSString(CommUtil.getDatabasefromServiceName()));
        dataset.put("servicename", new NSString(servicename));
		record.put("dataset", dataset);
        if(servicename.equalsIgnoreCase("beldevio"))
		sendMessage(record, action, handleName);
        else
        {
            remoteActionPlugin(servicename, record, dataset, handleName, action);
        }
	}

	public void remoteUpdateV2(String servicename,  String tablename 
			,NSDictionary updaterecord , String handleName, String where,int action) {
		NSDictionary record = new NSDictionary();
		record.put("command", new NSString("remoteupdate"));
		NSDictionary dataset=new NSDictionary();
		dataset.put("table", new NSString(tablename));
        dataset.put("servicename", new NSString(servicename));
		dataset.put("database", new NSString(CommUtil.getDatabasefromServiceName()));
		MLog.d("joven", "where : "+where);
		// The primary key is removed from the caller's updaterecord itself, so that field is never
		// sent in "rec". The row is chosen by the where string alone.
		String pkey = DBMgr.getDBMgr(). getRemotePrimaryKey(tablename);
		if (pkey!=null){
			updaterecord.remove(pkey);
		}
		dataset.put("where", new NSString(where));
		dataset.put("rec", updaterecord);
		record.put("dataset", dataset);
        if(servicename.equalsIgnoreCase("beldevio"))
		sendMessage(record, action, handleName);
        else
        {
            remoteActionPlugin(servicename, record, dataset, handleName, action);
        }



	}

	public void remoteDelete(String servicename, String tablename,
			String whereString, String handleName, int action) {
		NSDictionary record = new NSDictionary();
		record.put("command", new NSString("remotedelete"));
		NSDictionary dataset=new NSDictionary();
        dataset.put("servicename", new NSString(servicename));
		dataset.put("database", new NSString(CommUtil.getDatabasefromServiceName()));
		dataset.put("table", new NSString(tablename));
		dataset.put("where", new NSString(whereString));
		record.put("dataset", dataset);
        if(servicename.equalsIgnoreCase("beldevio"))
		sendMessage(record, action, handleName);
        else
        {
            remoteActionPlugin(servicename, record, dataset, handleName, action);
        }
		
	}
	
	
	/**
	 * Counts records for a plugin service by sending a "remoteselect" with a fixed limit of 100.
	 * The count arrives through callbackRemoteSelectNumberOfRecords and is reported to the
	 * caller's handle through databaseNumRecResult.
	 */
	public void getNumberOfRecordsPlugin(final String serviceName
			, final String tableName, final String where
			, final String handleName, int action){
		
		NSDictionary record = new NSDictionary();
		record.put("command", new NSString("remoteselect"));
		NSDictionary dataset=new NSDictionary();
		dataset.put("servicename", new NSString(serviceName));
		dataset.put("database", new NSString(CommUtil.getDatabasefromServiceName()));
        dataset.put("limit", new NSString(Integer.toString(100)));
		dataset.put("table", new NSString(tableName));
		// A null where or "NOT_USED" is sent as an empty string rather than being left out.
		if(where!=null && !(where.equalsIgnoreCase("NOT_USED")))
		dataset.put("where", new NSString(where));
		else
			dataset.put("where", new NSString(""));

		String authRemoteSelectHandle=CommMgr.getCommMgr().getMainHandler().getUniqeHandleName(1);  //generate unique handle
		String authHandle=CommUtil.prepareAuthDialog(serviceName,record,dataset,handleName);

		RemoteDBCallBackListener authSelectCallback=new RemoteDBCallBackListener(){

			@Override
			public void callbackRemoteSelect(JSONArray retdict) {

			}

			@Override
			public void callbackRemoteSelectNumberOfRecords(
					int numberofrecords) {
				CommHandler.serverResponse sr=mainHandler.createserverResponse();
				sr.result=true;
				sr.numberOfRecords=numberofrecords;
				sr.handleName=Integer.parseInt(handleName);
				mainHandler.databaseNumRecResult(sr);
			}

			@Override
			public void OnErrorCallback(CommHandler.serverResponse sr) {
				MLog.d("joven", "getNumberOfRecordsPlugin : OnErrorCallback");
				// A failure reports zero records with result false, so the caller still receives a
				// count reply.
				sr.result=false;
				sr.numberOfRecords=0;
				sr.handleName=Integer.parseInt(handleName);
				PageLayout page=MobUtils.getCurrentPageLayout();
				if(page!=null){
					if(sr.errormsg!=null)
					page.addPageData("__ERR_MSG__", new NSString(sr.errormsg));
					if(sr.errorcode!=null)
					page.addPageData("__ERR_CODE__", new NSString(sr.errorcode));
				}
				mainHandler.databaseNumRecResult(sr);
			}

			@Override
			public void onRemoteActionSuccess(CommHandler.serverResponse sr) {
				
			}



		};
		CommMgr.getCommMgr().getMainHandler().setSelectListeners(authSelectCallback, authRemoteSelectHandle);

		// When setPluginParams returns false, only authentication is sent, using the handle from
		// prepareAuthDialog. The select listener stays registered under authRemoteSelectHandle in
		// either case.
		boolean searchResult= CommUtil.setPluginParams(dataset, serviceName);

		if(!searchResult) {  //no plugin params available, authenticate first
			NSDictionary params = new NSDictionary();
			params.put("servicename", new NSString(serviceName));
			commAuth(authHandle, params, serviceName);
		}
		else{
			dataset.put("fields", new NSString(""));
			record.put("dataset", dataset);
			sendMessagePlugin(record, action, authRemoteSelectHandle, serviceName);
		}



	}
	
	/**
	 * Always goes straight to the server with the "numrec" command, whatever the service name is.
	 */
	public void getNumberOfRecords(String servicename, String tableName
			, String where, String handleName,String order, int action){

		NSDictionary record = new NSDictionary();
		record.put("command", new NSString("numrec"));
		NSDictionary dataset=new NSDictionary();
		dataset.put("servicename", new NSString(servicename));
		dataset.put("database", new NSString(CommUtil.getDatabasefromServiceName()));
		if (order!=null)
			dataset.put("order", new NSString(order));
		dataset.put("table", new NSString(tableName));
		if(where!=null)
			dataset.put("where", new NSString(where));
		record.put("dataset", dataset);
		sendMessage(record, action, handleName);
	}
	
	/**
	 * Registers the callback under a new handle before sending action -1 to the init endpoint. It
	 * returns true as soon as the request is started, not when it succeeds.
	 */
	public boolean terminalRegistration(RemoteActionsCallback actioncallback)
	{
		 
		 String handlename=CommMgr.getCommMgr().getMainHandler().getUniqeHandleName(1);
		 
		 mainHandler.setActionMgrListeners(actioncallback, handlename);
		 CommUtil.startComm(commBaseURLINIT ,null, -1, handlename,mIsHttps,null,null);
		return true;
	}
	
	public boolean pushNotificationRegistration(RemoteActionsCallback actioncallback)
	{

		 String handlename=CommMgr.getCommMgr().getMainHandler().getUniqeHandleName(1);
		 mainHandler.setActionMgrListeners(actioncallback, handlename);
		 // Uses the initPNS endpoint from initialize instead of the ordinary endpoint.
		 CommUtil.startComm(commBaseURLINITPNS ,null, 11, handlename,mIsHttps,null,null);
		return true;
	}

	public boolean pNSRegistration(RemoteActionsCallback actioncallback, String userid, String clientid)
	{
		String handlename=CommMgr.getCommMgr().getMainHandler().getUniqeHandleName(1);
		mainHandler.setActionMgrListeners(actioncallback, handlename);
		
		MobDictionary record= new MobDictionary();
		record.put("userid", userid);
		record.put("clientid", clientid);
		
		CommUtil.startComm(commBaseURL ,record, 12, handlename,mIsHttps,null,null);
		return true;
	}
	
	public boolean sendPushNS(RemoteActionsCallback actioncallback, String userId, String msgText,String msgType) {
		String handlename=CommMgr.getCommMgr().getMainHandler().getUniqeHandleName(1);
		mainHandler.setActionMgrListeners(actioncallback, handlename);
		
		MobDictionary record= new MobDictionary();
		record.put("userid", userId);
		record.put("messagetext", msgText);
		record.put("messageType", msgType);
		// The project id is read from the application context's preferences. It is an empty string
		// when none is stored.
		record.put("apns_projectid", AppMgr.getAppMgr()
				.getApplicationContext()
				.getSharedPreferences("CommSettings", 0)
				.getString("projectid", ""));

		
		CommUtil.startComm(commBaseURL ,record, 13, handlename,mIsHttps,null,null);
		return true;
	}

	/**
	 * Does something only for the fixed service name and sends action code 9 with the given where
	 * string. Any other service name is ignored and nothing is sent.
	 */
	public void generalLogin(String where ,String sericename,String table,String  handlename) {
		MLog.d("joven", "called called from action");
		if(sericename.equalsIgnoreCase("beldevio"))
		{
			NSDictionary record=new NSDictionary();
			record.put("command", new NSString("remoteselect"));
			NSDictionary dataset=new NSDictionary();
			dataset.put("servicename", new NSString(sericename));
			dataset.put("database", new NSString(CommUtil.getDatabasefromServiceName()));
			dataset.put("table", new NSString(table));
			dataset.put("where", new NSString(where));
			record.put("dataset", dataset);
			sendMessage(record, 9, handlename);
		}


		
	}



	/**
	 * Shared plugin path for insert, update and delete. On an error, the failure is first passed
	 * to the caller's handle, and then authentication is started again with authHandle. On
	 * success, the reply is passed to the caller's handle. handleName must parse as an int.
	 */
	public void remoteActionPlugin(String serviceName, NSDictionary record,NSDictionary dataset, String handleName, int action) {
		String actionHandle=CommMgr.getCommMgr().getMainHandler().getUniqeHandleName(1);  //generate unique handle
		String authHandle=CommUtil.prepareAuthDialog(serviceName,record,dataset,actionHandle);

		RemoteDBCallBackListener authInsertCallback=new RemoteDBCallBackListener(){

			@Override
			public void callbackRemoteSelect(JSONArray retdict) {
			}

			@Override
			public void callbackRemoteSelectNumberOfRecords(int numberofrecords) {

			}

			@Override
			public void OnErrorCallback(CommHandler.serverResponse sr) {
				sr.handleName=Integer.parseInt(handleName);
				mainHandler.databaseResult(sr);
				NSDictionary params = new NSDictionary();
				params.put("servicename", new NSString(serviceName));
				commAuth(authHandle, params, serviceName);
			}

			@Override
			public void onRemoteActionSuccess(CommHandler.serverResponse sr) {
				sr.handleName=Integer.parseInt(handleName);
				mainHandler.databaseResult(sr);
			}

		};
		CommMgr.getCommMgr().getMainHandler().setSelectListeners(authInsertCallback, actionHandle);

		// Without plugin parameters, only authentication is sent, and the prepared record waits
		// with prepareAuthDialog.
		boolean searchResult= CommUtil.setPluginParams(dataset, serviceName);

		if(!searchResult) {  //no plugin params available, authenticate first
			NSDictionary params = new NSDictionary();
			params.put("servicename", new NSString(serviceName));
			commAuth(authHandle, params, serviceName);
		}
		else{
			sendMessagePlugin(record, action, actionHandle, serviceName);
		}

	}

	/**
	 * Compares dotted versions numerically, level by level, and treats missing or empty levels as
	 * 0. For example, "3.1" against "3.1.0" gives 0, and "3.10" against "3.9" gives 1. A level
	 * that is not a number, such as "1b", throws NumberFormatException.
	 */
	public static int compareVersions(String version1, String version2){
		String[] levels1 = version1.split("\\.");
		String[] levels2 = version2.split("\\.");

		int length = Math.max(levels1.length, levels2.length);
		for (int i = 0; i < length; i++) {
			if (i < levels1.length && levels1[i].equalsIgnoreCase("")) {
				levels1[i] = "0";
			}
			if (i < levels2.length && levels2[i].equalsIgnoreCase("")) {
				levels2[i] = "0";
			}
			Integer v1 = i < levels1.length ? Integer.parseInt(levels1[i]) : 0;
			Integer v2 = i < levels2.length ? Integer.parseInt(levels2[i]) : 0;
			int compare = v1.compareTo(v2);
			if (compare != 0) {
				return compare;
			}
		}
		return 0;
	}
	
}
