/*
 * Sends app requests to a remote server as URL-encoded query strings and turns the JSON answers
 * into handler messages, page data and follow-up actions. startComm and startCommWithPlugin build
 * name-value pairs through genNameValuePairs, run an AsyncTask on a fresh thread pool and wait for
 * it. That task calls HttpPostMethod, which fills the shared ans, command and arrayCountOfRows
 * fields; the task copies them for onPostExecute. Plugin requests needing login are pooled by
 * prepareAuthDialog's callback and resent by executeOneRequest or executePoolRequest once
 * setPluginParams can attach a code or token. initialize must supply the Context first.
 */
package com.beldevio.android.appexe.core.CommServerProtocol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.Actions.ActionHandler;
import com.beldevio.android.appexe.Actions.ContDBAction;
import com.beldevio.android.appexe.Actions.ContRemoteServer;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.ListFactory.DBListView;
import com.beldevio.android.appexe.UIParts.MobAlertDialog;
import com.beldevio.android.appexe.UIParts.listeners.RemoteActionsCallback;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.AppSharedPrefs;
import com.beldevio.android.appexe.core.DBMgr;
import com.beldevio.android.appexe.core.DeviceProperty;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.dbsync.DatabaseSynch;
import com.beldevio.android.appexe.utils.MLog;
import com.beldevio.mobdatatypes.MobDictionary;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance keeps per-request state in fields (mURL, mIsHttps, ans, command,
 * arrayCountOfRows) that each new request overwrites, so anything that needs a request's values
 * must read them right after HttpPostMethod returns.
 */
public class CommMgrUtil {
	/**
	 * Created eagerly when the class loads; its context stays null until initialize is called.
	 */
	private static final CommMgrUtil instance = new  CommMgrUtil();
	private Context context;
	/**
	 * Chooses HttpsURLConnection or HttpURLConnection in HttpPostMethod; set by startComm and
	 * startCommWithPlugin just before their task runs.
	 */
	public  boolean mIsHttps;
	private String mURL;
	public final static boolean LOGGING = false;
	/**
	 * Raw text of the last answer read with status 200; HttpPostMethod resets it to null at the
	 * start of every request, so it stays null when nothing was read.
	 */
	private String ans = null;
	/**
	 * Plugin requests waiting for authentication, keyed by handle; pooling a second request under
	 * the same handle replaces the first.
	 */
	private HashMap<String, NSDictionary> requestPool = new HashMap<String, NSDictionary>();
	/**
	 * Value of the last "command" pair sent by HttpPostMethod, or "" when the request had none.
	 */
	String command = "";
	/**
	 * Length of the "rows" array in the last answer whose text contained "rows"; answers without
	 * rows leave the previous value in place.
	 */
	int arrayCountOfRows = 0;

	public static CommMgrUtil getInstance(){
		return instance;
	};
	/**
	 * Must run before updateComSetting, genNameValuePairs or setPluginParams, which all read
	 * preferences through this context.
	 */
	public void initialize(Context ctx){
		context = ctx;
	}

	/**
	 * Update communication settings
	 * @param key
	 * 		key for settings
	 * @param value
	 * 		value for settings
	 * @return
	 * 		True if it saved the settings else false.
	 */
	public boolean updateComSetting(String key, Object value){

		// The put method is picked by the exact runtime class of value, so only String, Boolean,
		// Integer, Float and Long are stored; a Double, for example, writes nothing and the method
		// returns false. A null value throws at getClass. commit() writes synchronously and
		// reports whether the write succeeded.
		boolean ret = false;
		if(value.getClass().equals(String.class))
			ret = context.getSharedPreferences("CommSettings" ,0).edit().putString(key, (String)value).commit();
		else if(value.getClass().equals(Boolean.class))
			ret = context.getSharedPreferences("CommSettings" ,0).edit().putBoolean(key, (Boolean)value).commit();
		else if(value.getClass().equals(Integer.class))
			ret = context.getSharedPreferences("CommSettings" ,0).edit().putInt(key, (Integer)value).commit();
		else if(value.getClass().equals(Float.class))
			ret = context.getSharedPreferences("CommSettings" ,0).edit().putFloat(key, (Float)value).commit();
		else if(value.getClass().equals(Long.class))
			ret = context.getSharedPreferences("CommSettings" ,0).edit().putLong(key, (Long)value).commit();
		return ret;
	}

	/**
	 * Flattens one JSON object into an NSDictionary. For example {"id":5,"ok":true,"name":"null"}
	 * gives id as NSString "5", ok as NSNumber true and name as "". Strings, integers and doubles
	 * all become NSString text, so numeric types are not kept.
	 */
	public static NSDictionary convertJSONtoDict(JSONObject json) throws JSONException {

		NSDictionary dict = new NSDictionary ();
		Iterator<?> keys = json.keys();
		while(keys.hasNext()){
			String key = (String) keys.next();
			// Classes are compared exactly, so a Long value misses every numeric branch and lands
			// in the final branch, which still stores its text.
			if(json.get(key).getClass().equals(String.class)){
				String value = json.getString(key);
				// The literal text "null", in any letter case, is stored as an empty string,
				// matching how JSON null is treated in the final branch.
				if(value.equalsIgnoreCase("null")){
					value = "";
				}
				dict.put(key, new NSString(value));
			}else if(json.get(key).getClass().equals(Integer.class)){
				String value = json.getString(key);
				if(value.equalsIgnoreCase("null")){
					value = "";
				}
				dict.put(key, new NSString(value));
			}else if(json.get(key).getClass().equals(Boolean.class)){
				dict.put(key, new NSNumber(json.getBoolean(key)));	
			}else if (json.get(key).getClass().equals(Double.class)){
				String value = json.getString(key);
				if(value.equalsIgnoreCase("null")){
					value = "";
				}
				dict.put(key, new NSString(value));	
			}else if(json.get(key).getClass().equals(JSONObject.class)){
				NSDictionary nsdictionary = new NSDictionary();
				JSONObject jsonobj = json.getJSONObject(key); 
				Iterator<?> fileDicKeys = jsonobj.keys();
				while (fileDicKeys.hasNext()){
					String fileDicKey = (String) fileDicKeys.next();
					// Nested values are read with getString, so only one level becomes a
					// dictionary; deeper objects or arrays are kept as their JSON text.
					nsdictionary.put(fileDicKey.toString(),new NSString(jsonobj.getString(fileDicKey.toString())) );

				}
				dict.put(key, nsdictionary);
			}else{
				//here obj is jsonArray , JSONNull etc
				String value = json.getString(key);
				if(value.equalsIgnoreCase("null")){
					value = "";
				}
				dict.put(key, new NSString(value));	
			}
		}
		return dict;
	} 
	/**
	 * start server communication
	 * @param url
	 * 		server url
	 * @param record
	 * 		list of values to send to server
	 * @param command
	 * 		the command to send to server
	 * @param isHttps
	 * 		True if connection is https else false
	 */
	public void startComm(String url, NSDictionary record, int command, String handleName, boolean isHttps, File file, String UIOwner){
		// url and isHttps are kept in shared fields because the task's doInBackground reads mURL
		// and mIsHttps rather than taking them as arguments.
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The Handler that will receive HttpPostMethod's success or failure Message for this
		// command, handle name and owner.
		Handler handler = CommMgr.getCommMgr().getServerhandler().getHandler(command,handleName, UIOwner);
		mURL = url;
		mIsHttps = isHttps;
		// A new executor with a work queue bounded at 80 is built for every call and shut down at
		// the end.
		int CORE_POOL_SIZE = 60;
		int MAX_POOL_SIZE = 80;
		int KEEP_ALIVE_TIME = 20;

		final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(MAX_POOL_SIZE);
		Executor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue);
		// Command 8 and every other command take the same path; the only difference is that in
		// this branch an exception from waiting is dropped without a stack trace.
		if(command == 8){
			pairs = genNameValuePairs(command, record);
			CommServerAsync asynch = new CommServerAsync(pairs);
			asynch.setHandler(handler);
			try {
				// executeOnExecutor exists from API level 11; older systems fall back to execute
				// on AsyncTask's own executor.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					// get() makes this method wait until doInBackground has returned, so the
					// request has finished when startComm returns; onPostExecute is posted to the
					// main thread separately.
					asynch.executeOnExecutor(executor).get();
				}else{
					asynch.execute().get();
				}
			} catch (Exception e) { ; }
		}else{
			pairs = genNameValuePairs(command, record);
			CommServerAsync asynch = new CommServerAsync(pairs);
			asynch.setHandler(handler);
			try {
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					asynch.executeOnExecutor(executor).get();
				}else{
					asynch.execute().get();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		((ThreadPoolExecutor) executor).shutdown();
	}

	/**
	 * Same flow as startComm but with CommServerPluginAsync and no UI owner passed to the handler
	 * lookup.
	 */
	public void startCommWithPlugin(String url, NSDictionary record, int command, String handleName, boolean isHttps,
			String servicename){
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		Handler handler = CommMgr.getCommMgr().getServerhandler().getHandler(command,handleName, null);
		mURL = url;
		mIsHttps = isHttps;
		int CORE_POOL_SIZE = 60;
		int MAX_POOL_SIZE = 80;
		int KEEP_ALIVE_TIME = 20;
		final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(MAX_POOL_SIZE);
		Executor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue);
		// For command 8 the record is ignored and only servicename plus auth_type "custom" are
		// sent; other commands build their pairs from the record as usual.
		if(command == 8){				
			pairs.add(new BasicNameValuePair("servicename", servicename));
			pairs.add(new BasicNameValuePair("auth_type", "custom"));
			CommServerPluginAsync asynch = new CommServerPluginAsync(pairs);
			asynch.setHandler(handler);
			try {
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					// The "test" and servicename arguments arrive as doInBackground's params
					// array.
					asynch.executeOnExecutor(executor, "test",servicename).get();
				}else{
					asynch.execute("test",servicename).get();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			pairs = genNameValuePairs(command, record);
			CommServerPluginAsync asynch = new CommServerPluginAsync(pairs);
			asynch.setHandler(handler);
			try {
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					asynch.executeOnExecutor(executor, "test",servicename).get();
				}else{
					asynch.execute("test",servicename).get();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		((ThreadPoolExecutor) executor).shutdown();
	}

	/**
	 * Maps a numeric command to the pairs sent to the server, mostly llcommand, ak and a JSON
	 * dataset. An unknown command returns an empty list. Values read from the "CommSettings"
	 * preferences default to "". A JSONException ends the case early, leaving the pairs added so
	 * far but no dataset.
	 */
	private ArrayList<NameValuePair> genNameValuePairs(int command, NSDictionary record) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		switch (command) {

		// Sends only a dataset pair, with no llcommand or ak.
		case -1: //init command
			JSONObject json = new JSONObject();
			try {
				json.put("did", DeviceProperty.getDeviceProperty().getMacAddress());
				json.put("projectid", context.getSharedPreferences("CommSettings" ,0).getString("projectid",""));
				json.put("ProjectName", AppMgr.getAppMgr().getProjectName());
				json.put("projectstate", AppMgr.getAppMgr().getStringAppState());
				json.put("Title", AppMgr.getAppMgr().getApplicationName());
				json.put("version", AppExeMain.getSelf().getSharedPreferences("CommSettings" ,0).getString("versionApp", ""));
				json.put("os", "android");
				pairs.add(new BasicNameValuePair("dataset", json.toString()));

			} catch (JSONException e) {break;}
			break;
		case 1: // login
			pairs.add(new BasicNameValuePair("llcommand" ,"login"));
			JSONObject json2 = new JSONObject();
			pairs.add(new BasicNameValuePair("ak",context.getSharedPreferences("CommSettings" ,0).getString("ak","")));
			try {
				// The record must hold NSString values under useremail and userpassword; a missing
				// key throws NullPointerException, which the JSONException catch does not handle.
				json2.put("useremail", ((NSString)record.objectForKey("useremail")).toString());
				json2.put("userpassword",((NSString)record.objectForKey("userpassword")).toString());

				pairs.add(new BasicNameValuePair("dataset", json2.toString()));

			} catch (JSONException e) {break;}

			break;
		// Email and password come from stored settings, not from record, and ak is sent both as a
		// pair and inside the dataset.
		case 0: // register
			pairs.add(new BasicNameValuePair("llcommand" ,"register"));
			pairs.add(new BasicNameValuePair("ak",context.getSharedPreferences("CommSettings" ,0).getString("ak","")));
			JSONObject json3 = new JSONObject();
			try {
				json3.put("ak", context.getSharedPreferences("CommSettings" ,0).getString("ak",""));
				json3.put("useremail",context.getSharedPreferences("CommSettings" ,0).getString("useremail", "") );
				json3.put("userpassword", context.getSharedPreferences("CommSettings" ,0).getString("userpassword", ""));
				pairs.add(new BasicNameValuePair("dataset", json3.toString()));
			} catch (JSONException e) {break;}

			break;
		// Only ak and sk are sent, with no llcommand.
		case 5: // verify
			pairs.add(new BasicNameValuePair("ak",context.getSharedPreferences("CommSettings" ,0).getString("ak","")));
			pairs.add(new BasicNameValuePair("sk", context.getSharedPreferences("CommSettings" ,0).getString("sk","")));
			break;
		// Commands 2 and 10 share this case. A null record sends only llcommand and ak. setCommand
		// is called for any non-null record and reads its command key, so such a record needs one.
		case 2:
		case 10:
			pairs.add(new BasicNameValuePair("llcommand" ,"sndmsg"));
			pairs.add(new BasicNameValuePair("ak",context.getSharedPreferences("CommSettings" ,0).getString("ak","")));
			if(record != null){
				if(record.containsKey("command"))
					pairs.add(new BasicNameValuePair("command",((NSString)record.objectForKey("command")).toString()));
				setCommand(pairs,record);
			}
			break;
		// Unlike the cases around it, this one has no null check, so record must be non-null and
		// contain command.
		case 3: // send command
			pairs.add(new BasicNameValuePair("llcommand" ,"sndmsg"));
			pairs.add(new BasicNameValuePair("command",((NSString)record.objectForKey("command")).toString()));
			pairs.add(new BasicNameValuePair("ak",context.getSharedPreferences("CommSettings" ,0).getString("ak","")));
			setCommand(pairs,record);
			break;
		// Builds the same pairs as commands 2 and 10.
		case 4:
			pairs.add(new BasicNameValuePair("llcommand" ,"sndmsg"));
			pairs.add(new BasicNameValuePair("ak",context.getSharedPreferences("CommSettings" ,0).getString("ak","")));
			if(record != null){
				if(record.containsKey("command"))
					pairs.add(new BasicNameValuePair("command",((NSString)record.objectForKey("command")).toString()));
				setCommand(pairs,record);
			}
			break;
		// The command is fixed to "chkver" and the dataset holds only the app version.
		case 6: // check version
			pairs.add(new BasicNameValuePair("llcommand" ,"sndmsg"));
			pairs.add(new BasicNameValuePair("command","chkver"));
			pairs.add(new BasicNameValuePair("ak",context.getSharedPreferences("CommSettings" ,0).getString("ak","")));
			pairs.add(new BasicNameValuePair("sk", context.getSharedPreferences("CommSettings" ,0).getString("sk","")));
			JSONObject temp = new JSONObject();
			try {
				temp.put("version",AppMgr.getAppMgr().getAppVersion());
				pairs.add(new BasicNameValuePair("dataset", temp.toString()));
			} catch (JSONException e) {break;}
			break;
		// Sends a fixed "sndlog" command with ak and sk but no dataset; log text goes through
		// setCommand in the record-based cases instead.
		case 7: // send log
			pairs.add(new BasicNameValuePair("llcommand" ,"sndmsg"));
			pairs.add(new BasicNameValuePair("command","sndlog"));
			pairs.add(new BasicNameValuePair("ak",context.getSharedPreferences("CommSettings" ,0).getString("ak","")));
			pairs.add(new BasicNameValuePair("sk", context.getSharedPreferences("CommSettings" ,0).getString("sk","")));

			break;

		// Adds version and os as plain pairs before any command and dataset taken from the record.
		case 9: // send message
			pairs.add(new BasicNameValuePair("llcommand" ,"sndmsg"));
			pairs.add(new BasicNameValuePair("ak",context.getSharedPreferences("CommSettings" ,0).getString("ak","")));
			pairs.add(new BasicNameValuePair("version", AppExeMain.getSelf().getSharedPreferences("CommSettings" ,0).getString("versionApp", "")));
			pairs.add(new BasicNameValuePair("os", "android"));
			if(record != null){
				if(record.containsKey("command"))
					pairs.add(new BasicNameValuePair("command",((NSString)record.objectForKey("command")).toString()));
				setCommand(pairs,record);
			}
			break;
		// Like the init case but projectstate comes from getAppState instead of getStringAppState,
		// and the stored "pushnoti" value is added as clientid.
		case 11: // check app status
			json = new JSONObject();
			try {
				json.put("did", DeviceProperty.getDeviceProperty().getMacAddress());
				json.put("projectid", context.getSharedPreferences("CommSettings" ,0).getString("projectid",""));
				json.put("ProjectName", AppMgr.getAppMgr().getProjectName());
				json.put("projectstate", AppMgr.getAppMgr().getAppState());
				json.put("Title", AppMgr.getAppMgr().getApplicationName());

				String cId =  context.getApplicationContext().getSharedPreferences("CommSettings",Context.MODE_PRIVATE).getString("pushnoti","");
				json.put("clientid", cId);
				json.put("os", "android");
				pairs.add(new BasicNameValuePair("dataset", json.toString()));

			} catch (JSONException e) {break;}
			break;
		// The record must hold NSString userid and clientid.
		case 12: // register user for push notification
			pairs.add(new BasicNameValuePair("llcommand" ,"sndmsg"));
			pairs.add(new BasicNameValuePair("command","registeruserforpushnotification"));
			pairs.add(new BasicNameValuePair("ak",context.getSharedPreferences("CommSettings" ,0).getString("ak","")));

			JSONObject json4 = new JSONObject();
			try {
				json4.put("userid",((NSString)record.objectForKey("userid")).toString());
				json4.put("clientid", ((NSString)record.objectForKey("clientid")).toString());
				pairs.add(new BasicNameValuePair("dataset", json4.toString()));
			} catch (JSONException e) {break;}

			break;

		// Four fields come from the record; the apikey comes from the stored "pushnotiserverkey"
		// setting.
		case 13: // send push message
			pairs.add(new BasicNameValuePair("llcommand" ,"sndmsg"));
			pairs.add(new BasicNameValuePair("command","sendpushmessage"));
			pairs.add(new BasicNameValuePair("ak",context.getSharedPreferences("CommSettings" ,0).getString("ak","")));

			JSONObject json5 = new JSONObject();
			try {
				json5.put("userid",((NSString)record.objectForKey("userid")).toString());
				json5.put("messagetext",((NSString)record.objectForKey("messagetext")).toString());
				json5.put("messageType",((NSString)record.objectForKey("messageType")).toString());
				json5.put("apns_projectid",((NSString)record.objectForKey("apns_projectid")).toString());

				json5.put("apikey", context.getSharedPreferences("CommSettings" ,0).getString("pushnotiserverkey", ""));
				pairs.add(new BasicNameValuePair("dataset", json5.toString()));
			} catch (JSONException e) {break;}

			break;
		}
		return pairs;
	}

	/**
	 * Adds at most one dataset pair based on the record's command, compared without case. For
	 * "sndlog" with a message it sends {"message":...}. For the six remote database commands it
	 * converts the record's dataset dictionary to JSON. Any other command adds nothing. For
	 * example command "RemoteSelect" with dataset {table: t} adds dataset {"table":"t"}.
	 */
	private void setCommand(ArrayList<NameValuePair> pairs, NSDictionary record){
		String command = ((NSString)record.objectForKey("command")).toString();
		if(command.equalsIgnoreCase("sndlog")){
			if(record.containsKey("message")){
				String message = MobUtils.getString(record, "message");
				if(message != null){
					JSONObject json = new JSONObject();
					try {
						json.put("message", message);
						pairs.add(new BasicNameValuePair("dataset", json.toString()));
					} catch (JSONException e) {}
				}
			}
		}else if(command.equalsIgnoreCase("retrdbtbl") || command.equalsIgnoreCase("remoteselect") ||
				command.equalsIgnoreCase("remoteinsert") || command.equalsIgnoreCase("remoteupdate") ||
				command.equalsIgnoreCase("remotedelete") || command.equalsIgnoreCase("numrec")){
			if(record.containsKey("dataset")){
				try {
					// The record's dataset must be an NSDictionary; only JSONException is caught
					// here, so a wrong type throws out of the method.
					String dataset = convertNSDictionaryToJSON(((NSDictionary)record.objectForKey("dataset"))).toString();
					pairs.add(new BasicNameValuePair("dataset", dataset));
				} catch (JSONException e) {MLog.printStackTrace(e);}
			}
		}
	}
	
	/**
	 * Converts one level of an NSDictionary to JSON by exact value class. NSString values become
	 * strings. NSNumber values keep their integer, real or boolean type. NSDictionary and
	 * MobDictionary values become text through CommRemoteDatabase.recordToString. Values of any
	 * other class are left out, and a null value throws at getClass.
	 */
	public JSONObject convertNSDictionaryToJSON(NSDictionary record) throws JSONException {
		
		JSONObject json = new JSONObject();
		String[] keys =record.allKeys();
		for(String key:keys) {
			if(record.objectForKey(key).getClass().equals(NSString.class)) {
				json.put(key,  ((NSString)record.objectForKey(key)).toString().replaceAll("\"", "\\\""));
			} else  if(record.objectForKey(key).getClass().equals(NSNumber.class)) {
				if(((NSNumber)record.objectForKey(key)).type()== NSNumber.INTEGER)
					json.put(key,((NSNumber)record.objectForKey(key)).intValue());	
				else if(((NSNumber)record.objectForKey(key)).type()== NSNumber.REAL)
					json.put(key,((NSNumber)record.objectForKey(key)).doubleValue());
				else if(((NSNumber)record.objectForKey(key)).type()== NSNumber.BOOLEAN)
					json.put(key,((NSNumber)record.objectForKey(key)).boolValue());
			} else  if(record.objectForKey(key).getClass().equals(NSDictionary.class)) {
				json.put(key,CommRemoteDatabase.recordToString(((NSDictionary)record.objectForKey(key))));
			} else  if(record.objectForKey(key).getClass().equals(MobDictionary.class)) {
				json.put(key,CommRemoteDatabase.recordToString(((NSDictionary)record.objectForKey(key))));
			}
		}
		return json;
	}

	/**
	 * Builds a database name from the stored project id: for projectid "42" and app state 1 it
	 * returns "db_42_release", and with another state "db_42". When projectid is the text "empty"
	 * it returns "empty". A missing id falls back to "", which gives "db_".
	 */
	public String getDatabasefromServiceName() {

		StringBuilder sb= new StringBuilder();
		sb.append("db_");
		String str;
		String projectID = AppMgr.getAppMgr().getApplicationContext().getSharedPreferences("CommSettings" ,0).getString("projectid","");
		if (!projectID.contentEquals("empty"))
		{
			sb.append(projectID);
			if(AppMgr.getAppMgr().getAppState() == 1)
				sb.append("_release");
			str = sb.toString();
		}else
			str = "empty";		
		return str;		
	} 

	private void addRequestToPool(NSDictionary request, String handle){
		requestPool.put(handle, request);
	}
	/**
	 * Sends at most one pooled request whose service name matches, ignoring case. Only a request
	 * that setPluginParams allows is sent, as command 10, and removed from the pool. Matching
	 * requests it refuses stay pooled. HashMap order is unspecified, so which match goes first is
	 * not fixed.
	 */
	private void executeOneRequest(String serviceNameRequest){
		if(!requestPool.isEmpty()){
			// Keys are copied to an array first, so removing an entry inside the loop does not
			// disturb the iteration.
			Object[] handles = requestPool.keySet().toArray();
			for(Object handleobj : handles){
				String handle = (String)handleobj;
				NSDictionary request = requestPool.get(handle);
				// Each pooled entry holds record, dataset and servicename, the three keys
				// prepareAuthDialog's callback puts in.
				NSDictionary record = (NSDictionary) request.objectForKey("record");
				NSDictionary dataset = (NSDictionary) request.objectForKey("dataset");
				String serviceName = ((NSString)request.objectForKey("servicename")).toString();
				{
					if(serviceNameRequest.equalsIgnoreCase(serviceName)){
						if(setPluginParams(dataset, serviceName)){
							// The dataset is attached only after setPluginParams has written its
							// auth fields into it.
							record.put("dataset", dataset);
							CommMgr.getCommMgr().sendMessagePlugin(record,10,handle, serviceName);
							requestPool.remove(handle);
							break;
						};
					}
				}
			}
		}
	}

	/**
	 * Sends every pooled request that setPluginParams allows and then clears the whole pool, so
	 * refused requests are dropped rather than kept.
	 */
	public void executePoolRequest(){
		if(!requestPool.isEmpty()){
			Object[] handles = requestPool.keySet().toArray();
			for(Object handleobj : handles){
				String handle = (String)handleobj;
				NSDictionary request = requestPool.get(handle);
				NSDictionary record = (NSDictionary) request.objectForKey("record");
				NSDictionary dataset = (NSDictionary) request.objectForKey("dataset");
				String serviceName = ((NSString)request.objectForKey("servicename")).toString();
				if(setPluginParams(dataset, serviceName)){
					record.put("dataset", dataset);
					CommMgr.getCommMgr().sendMessagePlugin(record,10,handle, serviceName);
				};
			}
			requestPool.clear();
		}
	}
	/**
	 * Registers a callback under a fresh handle and returns that handle for the caller's request.
	 * When the callback runs, it pools a copy of the request under authRemoteSelectHandle. It
	 * shows a login dialog only if no login is already pending for the service, so repeated
	 * callbacks while the dialog is open only add to the pool.
	 */
	public String prepareAuthDialog(final String serviceName,final NSDictionary record, final NSDictionary dataset , final String authRemoteSelectHandle ){

		final String authHandle = CommMgr.getCommMgr().getMainHandler().getUniqeHandleName(0);
		RemoteActionsCallback remoteListeners = new RemoteActionsCallback(){
			public void commMgrCallback(final CommHandler.serverResponse sr){
				NSDictionary request = new NSDictionary();
				// clone() is used so the pooled request is a separate object from the caller's
				// record and dataset.
				request.put("record", record.clone());
				request.put("dataset", dataset.clone());
				request.put("servicename",new NSString(serviceName));
				addRequestToPool(request,authRemoteSelectHandle);

				// Per-service pending flag: set true before the dialog opens, and set back to
				// false when a code is captured or Back is pressed.
				boolean requeststate = AppSharedPrefs.getBoolean(AppMgr.getAppMgr().getApplicationContext(), "ext_service_request", serviceName, false);
				if(!requeststate){
					AppSharedPrefs.set(AppMgr.getAppMgr().getApplicationContext(), "ext_service_request", serviceName, true);
					final Dialog loginDialog = new Dialog(AppMgr.getAppMgr().getApplicationContext());
					// The application context held by AppMgr must be an Activity for this cast to
					// succeed.
					LayoutInflater ll = ((Activity) AppMgr.getAppMgr().getApplicationContext()).getLayoutInflater();
					LinearLayout layout = (LinearLayout) ll.inflate(R.layout.authdlg, null);
					WebView wb = (WebView) layout.findViewById(R.id.sys_wb);
					wb.setWebViewClient(new WebViewClient() 
					{
						@Override
						public void onLoadResource(WebView view, String url) {

							super.onLoadResource(view, url);
						}
						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							//1st step in the auth code
							super.onReceivedError(view, errorCode, description, failingUrl);

							// Takes everything after "code=" in the failing URL and turns each %3D
							// into "=". For example ".../cb?code=ab%3D%3D" gives "ab==". Setting
							// the access token to "notused" makes setPluginParams send this code.
							// One pooled request for the service is then sent and the dialog is
							// closed.
							int start = failingUrl.indexOf("code=");
							if(start < 0) return;
							String tempCode = failingUrl.substring(start,failingUrl.length()).replace("code=", "");
							tempCode = tempCode.replace("%3D", "=");
							AppSharedPrefs.set(AppMgr.getAppMgr().getApplicationContext(), "ext_service_codes", serviceName, tempCode);
							AppSharedPrefs.set(AppMgr.getAppMgr().getApplicationContext(), "ext_service_accesstoken", serviceName, "notused");
							AppSharedPrefs.set(AppMgr.getAppMgr().getApplicationContext(), "ext_service_request", serviceName, false);
							executeOneRequest(serviceName);
							loginDialog.dismiss();
						}
						@Override
						public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
							AlertDialog.Builder builder = new AlertDialog.Builder(AppMgr.getAppMgr().getApplicationContext()); 
							builder.setMessage("");
							builder.setPositiveButton("continue", new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									handler.cancel(); 
								}
							});
							builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									handler.cancel();
								}
							});
							final AlertDialog dialog = builder.create();

							dialog.show();
						}
						@Override
						public void onPageFinished(WebView view, String url) 
						{
							super.onPageFinished(view, url);
						}});

					// JavaScript and DOM storage are enabled for the login page loaded from the
					// server's mOAuthURL.
					wb.getSettings().setJavaScriptEnabled(true);
					wb.getSettings().setDomStorageEnabled(true);
					wb.getSettings().setBuiltInZoomControls(true);
					wb.setPadding(0, 0, 0, 0);
					wb.getSettings().setUseWideViewPort(true);
					wb.getSettings().setSupportZoom(true);
					wb.requestFocus();
					wb.loadUrl(sr.mOAuthURL);
					Button button = (Button) layout.findViewById(R.id.sys_btn);
					button.setText("Back");
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							// Back clears the pending flag and empties the whole pool, including
							// requests for other services.
							AppSharedPrefs.set(AppMgr.getAppMgr().getApplicationContext(), "ext_service_request", serviceName, false);
							requestPool.clear();
							loginDialog.dismiss();
						}
					});
					loginDialog.setTitle("Login Authentication");
					loginDialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					loginDialog.show();
				}
			}
		};
		// The callback is tied to authHandle in the main handler, and that same handle is returned
		// to the caller.
		CommMgr.getCommMgr().getMainHandler().setActionMgrListeners(remoteListeners, authHandle);
		return authHandle;
	}
	/**
	 * Writes auth fields into dataset and returns whether the request may be sent. auth_type comes
	 * from the plugin's stored type, or "OAuth2" if there is none. A stored access token wins over
	 * a stored code. With neither, auth_type becomes "custom" and the result is true only for
	 * OAuth2. For example type "OAuth1" with no code gives false, so the request stays pooled.
	 */
	public boolean setPluginParams(NSDictionary dataset, String serviceName){
		//return whether to send request or not
		boolean ret = true;
		String AuthType = DBMgr.getDBMgr().getPluginAuthtype(serviceName);
		if(AuthType == null)
			AuthType = "OAuth2";
		dataset.put("auth_type", new NSString(AuthType));


		String code = AppSharedPrefs.getString(context, "ext_service_codes", serviceName, "notused");
		String access_token = AppSharedPrefs.getString(context, "ext_service_accesstoken", serviceName, "notused");
		if(!access_token.equalsIgnoreCase("notused")){
			dataset.put("access_token", new NSString(access_token));
		}else if(!code.equalsIgnoreCase("notused")){
			dataset.put("code", new NSString(code));
		}else{
			dataset.put("auth_type", new NSString("custom"));
			ret = AuthType.equalsIgnoreCase("OAuth2") ? true : false;
		}
		return ret;
	} 
	/**
	 * Runs HttpPostMethod on a worker thread. On the main thread it runs the select "error"
	 * actions for a RemoteSelect answer that is NACK, or ACK with no rows.
	 */
	private class  CommServerPluginAsync extends AsyncTask<String,String,Void>
	{
		Handler handler;
		private ArrayList<NameValuePair> mPairs;
		// This request's own answer, command, row count and select actions, which onPostExecute
		// reads after the next request may have replaced the shared ones.
		private String ans, command;
		private int arrayCountOfRows;
		/**
		 * Read once at construction, so a later reassignment of the static field does not change
		 * which actions this task runs.
		 */
		private NSDictionary retActionsforSelect = ContDBAction.retActionsforSelect;

		public CommServerPluginAsync(ArrayList<NameValuePair> pairs){
			mPairs = pairs;

		}
		public void setHandler(Handler handle){
			handler = handle;
		}
		@Override
		protected void onPreExecute() {}

		@Override
		protected Void doInBackground(String... params)//Background Task
		{
			HttpPostMethod(mURL, mPairs, handler);
			ans = CommMgrUtil.this.ans;
			command = CommMgrUtil.this.command;
			arrayCountOfRows = CommMgrUtil.this.arrayCountOfRows;
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) 
		{
			try {
				// The text check for "ret" comes before parsing, so answers without it trigger no
				// actions; a parse failure is logged and ignored.
				if(ans != null && ans.contains("ret")){
					String status = new JSONObject(ans).getString("ret");
					if(command.equalsIgnoreCase("RemoteSelect")){
						if(status.equalsIgnoreCase("ACK")){
							// A select acknowledged with zero rows runs the same error actions as
							// a NACK.
							if(arrayCountOfRows<=0){
								NSArray actndic1 = (NSArray)retActionsforSelect.objectForKey("error");
								ActionHandler actionhandler = new ActionHandler(actndic1);
								actionhandler.executeAllActions();
							}
						}else if(status.equalsIgnoreCase("NACK")){
							NSArray actndic1 = (NSArray)retActionsforSelect.objectForKey("error");
							ActionHandler actionhandler = new ActionHandler(actndic1);
							actionhandler.executeAllActions();
						}

					}	
				}
			} catch (Exception e) {
				Log.e("CommTrace", "onPostExecute failed", e);
			}

		}
	}

	/**
	 * Runs HttpPostMethod on a worker thread, then picks actions from the copied answer. For
	 * inserts, updates and the two push commands, a non-ACK status runs the update "error"
	 * actions. For RemoteSelect, only an ACK with no rows runs the select "error" actions; a NACK
	 * runs nothing here.
	 */
	private class  CommServerAsync extends AsyncTask<String,String,Void>
	{
		private Handler handler;
		private ArrayList<NameValuePair> mPairs;
		// This request's own answer, command, row count and action branches, which onPostExecute
		// reads after the next request may have replaced the shared ones.
		private String ans, command;
		private int arrayCountOfRows;
		/**
		 * Both action dictionaries are read once when the task is built.
		 */
		private NSDictionary retActionsforSelect = ContDBAction.retActionsforSelect, retActionsforUpdate = ContRemoteServer.retActionsforUpdate;

		public CommServerAsync(ArrayList<NameValuePair> pairs){
			mPairs = pairs;

		}
		public void setHandler(Handler handle){
			handler = handle;
		}
		@Override
		protected void onPreExecute() {}

		@Override
		protected Void doInBackground(String... params)//Background Task
		{
			HttpPostMethod(mURL, mPairs, handler);
			ans = CommMgrUtil.this.ans;
			command = CommMgrUtil.this.command;
			arrayCountOfRows = CommMgrUtil.this.arrayCountOfRows;
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) 
		{
			try {
				if(ans != null && ans.contains("ret")){
					String status = new JSONObject(ans).getString("ret");
					if(command.equalsIgnoreCase("RemoteInsert") || command.equalsIgnoreCase("RemoteUpdate") || command.equalsIgnoreCase("registeruserforpushnotification")
							|| command.equalsIgnoreCase("sendpushmessage")){
						if(status.equalsIgnoreCase("ACK")){
							// An acknowledged RemoteInsert runs no success actions; the other
							// three commands run the update "success" actions.
							if(!command.equalsIgnoreCase("RemoteInsert")){
								NSArray actndic1 = (NSArray)retActionsforUpdate.objectForKey("success");
								ActionHandler actionhandler = new ActionHandler(actndic1);
								actionhandler.executeAllActions();
								
							}
						}else{
							NSArray actndic1 = (NSArray)retActionsforUpdate.objectForKey("error");
							ActionHandler actionhandler = new ActionHandler(actndic1);
							actionhandler.executeAllActions();
							}
					}else if(command.equalsIgnoreCase("RemoteSelect")){
						if(status.equalsIgnoreCase("ACK")){
							if(arrayCountOfRows<=0){
								NSArray actndic1 = (NSArray)retActionsforSelect.objectForKey("error");
								ActionHandler actionhandler = new ActionHandler(actndic1);
								actionhandler.executeAllActions();
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e("CommTrace", "onPostExecute failed", e);
			}
		}
	}
	/**
	 * Sends the pairs in the URL query and reads the answer only on status 200. It then reports to
	 * handler by calling handleMessage directly on this worker thread: what 1 with the answer text
	 * in obj for success, what 0 for failure. Answers with rows also update the current page and
	 * the more button.
	 */
	private void HttpPostMethod(String Url, ArrayList<NameValuePair> pairs, Handler handler){
		try{
			String status = "";
			JSONObject obj = null;
			String answer = "";
			BufferedReader reader = null;
			String data = "";
			JSONArray array = null;
			try{
				command = ""; // a request without a command pair has none, nor an answer yet
				ans = null;
				for(int i = 0; i < pairs.size(); i++){
					// each pair is placed in front of the ones already encoded
					data = URLEncoder.encode(pairs.get(i).getName(),"UTF-8")+"="+URLEncoder.encode(pairs.get(i).getValue(),"UTF-8")+"&"+data;
					// If several pairs are named "command", the last one in the list wins.
					if(pairs.get(i).getName().equalsIgnoreCase("command")){
						command = pairs.get(i).getValue();
					}
				}
				SharedPreferences pref = AppExeMain.getSelf().getSharedPreferences("CommSettings" ,0);
				// Trims the trailing "&". For example pairs [a=1, b=2] build "b=2&a=1&", which
				// becomes "b=2&a=1" before project_id is appended.
				if(data.length() > 0)
					data = data.substring(0,data.length() - 1); 
				// Every URL except the init endpoint, found by substring, gets the stored project
				// id appended; with no pairs the query starts with "&project_id=".
				if(!Url.contains("commapi/comaction/init"))
				{	
					data += "&project_id=" + URLEncoder.encode(pref.getString("projectid", ""),"UTF-8");
				}
				URL url = new URL(Url+"?"+data);
				
				// check the request is https or http
				if(mIsHttps){
					HttpsURLConnection conn=null;
					try{
						conn = (HttpsURLConnection) url.openConnection();
						// The https branch allows 55 seconds to connect, the plain branch 10
						// seconds.
						conn.setConnectTimeout(55000);
						int responseCode = conn.getResponseCode(); 
						// Any status other than 200 leaves answer as "" and ans as null, which the
						// empty-answer path below reports as failure.
						if( responseCode == HttpsURLConnection.HTTP_OK){
							reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
							StringBuilder sb = new StringBuilder();
							String line = null;
							while ((line = reader.readLine()) != null) {
								// Each line gets a newline added, so answer ends with one; JSON
								// parsing accepts the trailing whitespace.
								sb.append(line + "\n");
							}
							answer = sb.toString();
							ans=answer;
						}
					}catch(UnknownHostException e){

					}
					catch(MalformedURLException e){
						e.printStackTrace();
					}catch(IOException e){
						e.printStackTrace();
					}finally{
						if(conn != null) {
							conn.disconnect();
						}
						if(reader != null) {
							try { reader.close(); } catch(Exception e) { e.printStackTrace(); }
						}   
					}
				}
				else{
					HttpURLConnection conn =null;
					try{
						conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(10000); //The Maximum Timeout I have given now is 10 Seconds
						int responseCode = conn.getResponseCode(); 
						// HttpsURLConnection.HTTP_OK is the constant inherited from
						// HttpURLConnection, so this is the same 200 check as the https branch.
						if( responseCode == HttpsURLConnection.HTTP_OK){
							reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
							StringBuilder sb = new StringBuilder();
							String line = null;
							while ((line = reader.readLine()) != null) {
								sb.append(line + "\n");
							}
							answer = sb.toString();
							ans=answer;
						}
					}catch(UnknownHostException e){

					}
					catch(MalformedURLException e){
						e.printStackTrace();
					}catch(IOException e){
						e.printStackTrace();
					}finally{
						if(conn != null) {
							conn.disconnect();
						}
						if(reader != null) {
							try { reader.close(); } catch(Exception e) { e.printStackTrace(); }
						}   
					}
				}
				// An empty answer, whether from a connection error or a non-200 status, sends what
				// 0 at once; the final else below then skips a second message.
				if(answer.equalsIgnoreCase("") == true){
					Message message = new Message();
					message.what = 0;
					MLog.e("CommTrace", " HttpPostThread HttpPostThread.FAILURE");
					if(handler != null)
						handler.handleMessage(message);
				}else{
					MLog.e("Answer of comm", answer);
					// If parsing fails, control jumps to the catch below with status still "", so
					// the final branch also treats the request as failed.
					JSONObject response = new JSONObject(answer);
					status = response.getString("ret");
					obj = response.optJSONObject("retdic");
					// Rows are detected by a text search of the whole answer; without them array
					// is an empty, non-null JSONArray.
					if(!answer.contains("rows")){
						array = new JSONArray();
					}else{
						array = obj.getJSONArray("rows");
						arrayCountOfRows = array.length();
						NSDictionary record = new NSDictionary();
						try{
							if(array.length() > 0){
								record = convertJSONtoDict((JSONObject)array.get(0));
								try{
									// Only the first row is copied into the current page's data,
									// only for these commands, and only while
									// DatabaseSynch.checkSync is false; errors here are ignored.
									if((command.equalsIgnoreCase("remoteselect") || command.equalsIgnoreCase("generalLogin") || command.equalsIgnoreCase("Login") ||
											command.equalsIgnoreCase("RemoteUpdate") || command.equalsIgnoreCase("Register") ) && !DatabaseSynch.checkSync){
										String[] keys = record.allKeys();
										for(String key : keys){
											MobUtils.getCurrentPageLayout().addDBPageData(key, record.objectForKey(key));
											MobUtils.getCurrentPageLayout().addPageData(key, record.objectForKey(key));
										}
									}
								}catch (Exception e) { ;}
							}else{
								try{
									// An answer with an empty rows array updates the list's more
									// button instead of page data.
									DBListView.hideshowmorebtn();
								}catch (Exception e) { ;}
							}
						}catch(Exception e){
							e.printStackTrace();
							Message message = new Message();
							message.what = 0;
							MLog.e("CommTrace", " HttpPostThread HttpPostThread.FAILURE");
							if(handler != null)
								handler.handleMessage(message);
						}
					}					
				}
			}catch(Exception e){
				e.printStackTrace();
				Message message = new Message();
				message.what = 0;
				MLog.e("CommTrace", " HttpPostThread HttpPostThread.FAILURE");
				if(handler != null)
					handler.handleMessage(message);
			}
			// && binds tighter than ||, so success needs ACK together with one of three cases: a
			// remoteselect with a non-null array, any other command, or the init URL. For example,
			// an ACK remoteselect whose rows could not be read leaves array null and falls to the
			// final failure branch.
			if(status.equalsIgnoreCase("ACK") && (command.equalsIgnoreCase("remoteselect") && array != null
					|| !command.equalsIgnoreCase("remoteselect") || Url.contains("commapi/comaction/init"))){
				Message message = new Message();
				message.obj = answer;
				message.what = 1;
				MLog.d("CommTrace", "HttpPostThread HttpPostThread.SUCCESS");
				if(handler != null)
					handler.handleMessage(message);
			}else if(status.equalsIgnoreCase("NACK")){
				if(obj != null && obj.has("code")){
					String code = obj.getString("code");
					if(code.equalsIgnoreCase("DOWNTIME_ERROR")){

						final String msg = obj.getString("msg");
						// The alert is posted to the main looper because this code runs on the
						// task's worker thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								new MobAlertDialog(AppMgr.getAppMgr().getApplicationContext(),"Error!!",msg).show();
							}
						});
					}
				}
				DBListView.hideshowmorebtn();
				Message message = new Message();
				message.what = 0;
				MLog.e("CommTrace", " HttpPostThread HttpPostThread.FAILURE");
				if(handler != null)
					handler.handleMessage(message);
			}else{
				DBListView.hideshowmorebtn();
				Message message = new Message();
				message.what = 0;
				MLog.e("CommTrace", " HttpPostThread HttpPostThread.FAILURE");
				// No message is sent here for an empty answer because the empty-answer check above
				// has already sent one.
				if(handler != null && !answer.equalsIgnoreCase(""))
					handler.handleMessage(message);
			}
		}catch(Exception e){
			e.printStackTrace();
			Message message = new Message();
			message.what = 0;
			MLog.e("CommTrace", " HttpPostThread HttpPostThread.FAILURE");
			if(handler != null)
				handler.handleMessage(message);
		}
	}

	/**
	 * Uploads file as multipart/form-data. The params and an extra boundary value go in the query
	 * string. The body holds a text part "param" with the value "value" and the file as a binary
	 * part. Returns the response text, or null when the file cannot be read or the response cannot
	 * be read.
	 */
	public String multipartRequest(String urlTo, ArrayList<NameValuePair> parmas, File file) {
		URLConnection connection = null;
		String ans = null; // this upload's own answer, none yet, so a failed upload returns none

		StringBuilder postData = new StringBuilder();
		for (NameValuePair data : parmas) {
			// "&" is written only between pairs, so the string never starts with one.
			if (postData.length() != 0) {
				postData.append('&');
			}
			try {
				postData.append(URLEncoder.encode(data.getName(), "UTF-8"));
				postData.append('=');
				postData.append(URLEncoder.encode(String.valueOf(data.getValue()),
						"UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary;
		String param = "value";
		String charset = "UTF-8";

		OutputStream output = null;
		PrintWriter writer = null;
		InputStream input = null;
		try {
			//for multipart
			postData.append("&boundary");
			postData.append('=');
			postData.append(Long.toHexString(System.currentTimeMillis()));
			URL url = new URL(urlTo + "?" + postData);
			boundary = Long.toHexString(System.currentTimeMillis());
			connection = url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type" , "multipart/form-data; boundary=" + boundary);

			output = connection.getOutputStream();
			// PrintWriter auto-flushes only on println and format, not on append, so the explicit
			// flush() calls are what push headers out before raw file bytes go to output.
			writer = new PrintWriter(new OutputStreamWriter(output, charset), true); 
			writer.append(twoHyphens + boundary).append(lineEnd);
			// param
			writer.append("Content-Disposition: form-data; name=\"param\"").append(lineEnd);
			writer.append("Content-Type: text/plain; charset=" + charset).append(lineEnd);
			writer.append(lineEnd);
			writer.append(param).append(lineEnd).flush();

			writer.append(twoHyphens + boundary).append(lineEnd);
			writer.append("Content-Disposition: form-data; name=\"binaryFile\"; filename=\""
					+ file.getName() + "\"").append(lineEnd);
			writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(file.getName())).append(lineEnd);
			writer.append("Content-Transfer-Encoding: binary").append(lineEnd);
			writer.append(lineEnd).flush();

			try {
				input = null;
				input = new FileInputStream(file);
				byte[] buffer = new byte[1024];
				// File bytes are copied 1 KB at a time straight to output, bypassing the writer;
				// read returning 0 or -1 ends the loop.
				for (int length = 0; (length = input.read(buffer)) > 0;) {
					output.write(buffer, 0, length);
				}
				output.flush(); // Important before continuing with writer!
			}catch (FileNotFoundException e) {
				e.printStackTrace();
				// Returning here still runs the outer finally, which closes the writer and so the
				// output stream.
				return null;
			}catch (IOException e) {
				e.printStackTrace();
				return null;
			}finally {
				if (input != null) try { input.close(); } catch (IOException e) {}
			}
			writer.append(lineEnd).flush();
			// The closing boundary is the boundary wrapped in "--" on both sides.
			writer.append(twoHyphens + boundary + twoHyphens).append(lineEnd);
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the writer closes output too, ending the request body before the response is
			// read.
			if (writer != null) writer.close();
		}
		DataInputStream inStream = null;
		try
		{
			inStream = new DataInputStream ( connection.getInputStream() );
			// get the response from the server
			BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			String answer = sb.toString();
			ans = answer;
			Log.e("answer of upload file ", ans);
			inStream.close();
		}
		catch (IOException ioex){
			// A read failure is only logged, so ans stays null and the method returns null.
			Log.i("From (ServerResponse): ", ioex+"");
		}finally{
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ans;
	}
	/**
	 * Builds an Apache HttpClient for HTTP/1.1 with UTF-8 content and expect-continue. Only the
	 * "http" scheme is registered, with 8080 as its default port, and connections are managed by a
	 * thread-safe connection manager.
	 */
	private HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 8080));

		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);

		return new DefaultHttpClient(conMgr, params);
	}

}
