/*
 * Loads map spot groups and spot details from a local SQLite database and a remote server, and
 * tracks which map names belong to which groups. initialize builds the lookup dictionaries and
 * reads the local spotdetail table definition to decide whether the local store is usable. If it
 * is, initialize then loads every spotgroup row, putting rows that have a map name into name lists
 * and the rest into a shared list. isMapUsingSpotDatabase and getGroupDefinition answer from this
 * state, while getSpotDetailsLocal and getSpotDetailsRemote turn a map name into a locname filter
 * and report rows through a SpotDatabaseInterface callback. All state sits in one shared instance,
 * and initialize has to run first because the name dictionaries stay null until then.
 */
package com.beldevio.android.appexe.UIParts.MapSpotDatabase;

import android.database.Cursor;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.UIParts.listandtableview.MobListUtils;
import com.beldevio.android.appexe.UIParts.listeners.RemoteDBCallBackListener;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.CommServerProtocol.CommHandler;
import com.beldevio.android.appexe.core.CommServerProtocol.CommMgr;
import com.beldevio.android.appexe.core.CommServerProtocol.CommMgrUtil;
import com.beldevio.android.appexe.core.DBMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.utils.MLog;
import com.beldevio.mobdatatypes.MobDictionary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpotDatabaseManager {
	private static final String LOGTAG = "spotdb"; // MLog stuff
	/**
	 * Location selectors passed as the location argument of isMapUsingSpotDatabase and
	 * getGroupDefinition.
	 */
	public static int SPOTDBLOCAL = 0;
	public static int SPOTDBREMOTE = 1;

	MobDictionary localGroupResult,remoteGroupResult;
	private MobDictionary UiMapNameListLocal, UiMapNameListRemote; 	//holds mapname and locname
	private MobDictionary GroupAndLocNameListLocal, GroupAndLocNameListRemote;//holds locname and groupid
	
	private static final String SPOTGROUP= "spotgroup";
	private static final String SPOTGROUP_PRIMARYKEY= "groupid";
	private static final String SPOTDETAIL= "spotdetail";
	private static final String SPOTDETAIL_PRIMARYKEY= "id";
	/**
	 * Comma-joined field names of the local spotdetail table, set by checkSpotDbSchema and sent as
	 * the field list of remote detail selects.
	 */
	private String spotDetailSchema;
	/**
	 * localDetailMap is filled with fieldname to dbType pairs from the spotdetail definition and
	 * is then used to convert local detail rows; localGroupMap is passed the same way for group
	 * rows.
	 */
	private MobDictionary localGroupMap, localDetailMap;
	boolean isLocalSpotDBReady =true;
	/**
	 * Starts true and is not reassigned anywhere in this class.
	 */
	boolean isRemoteSpotDBReady = true;
	/**
	 * Group records whose map name is empty or absent, kept in load order; getGroupDefinition
	 * returns them keyed by their list index.
	 */
	private ArrayList<MobDictionary> localGroupMapAll = new ArrayList<MobDictionary>();
	private ArrayList<MobDictionary> remoteGroupMapAll = new ArrayList<MobDictionary>();
	private static final boolean _TESTCODE_ = false;
	
	private final static SpotDatabaseManager fINSTANCE=new SpotDatabaseManager();
	
	public static SpotDatabaseManager getInstance(){
		return fINSTANCE;
	}
	
	/**
	 * Replaces localGroupResult and UiMapNameListLocal with fresh dictionaries holding one fixed
	 * test group; GroupAndLocNameListLocal is written to directly, so it must already exist from
	 * initialize.
	 */
	private void createDummyGroup(){
		MobDictionary testRecord = new MobDictionary();
		testRecord.put("groupid", new NSString("0"));
		testRecord.put("locname", new NSString("testgroup"));
		testRecord.put("mapname", new NSString("GoogleMap_0"));
		localGroupResult =new MobDictionary();
		UiMapNameListLocal =new MobDictionary();
		localGroupResult.put("0", testRecord);
		UiMapNameListLocal.put("GoogleMap_0", "testgroup");
		GroupAndLocNameListLocal.put("testgroup", "0");
	}
	/**
	 * Builds two fixed spot records keyed "0" and "1", shaped like rows of the spotdetail table.
	 */
	private MobDictionary createDummyDefinition(){
		MobDictionary testRecord0 = new MobDictionary();
		testRecord0.put("id", new NSString("0"));
		testRecord0.put("markerid", new NSString("marker00"));
		testRecord0.put("locname", new NSString("testgroup"));
		testRecord0.put("title", new NSString("example office"));
		testRecord0.put("subtitle", new NSString("example district"));
		testRecord0.put("lattitude", new NSString("35.634012"));
		testRecord0.put("longitude", new NSString("139.725364"));
		testRecord0.put("callout", new NSNumber(true));
		testRecord0.put("limitzoom", new NSString("5"));
		testRecord0.put("visible", new NSNumber(true));
		testRecord0.put("markertype", new NSString("Custom"));
		testRecord0.put("markerfile", new NSString(""));
		testRecord0.put("anchorx", new NSString(""));
		testRecord0.put("anchory", new NSString(""));
		testRecord0.put("leftviewimage", new NSString(""));
		testRecord0.put("rightviewimage", new NSString(""));
	
		MobDictionary testRecord1 = new MobDictionary();
		testRecord1.put("id", new NSString("1"));
		testRecord1.put("markerid", new NSString("marker01"));
		testRecord1.put("locname", new NSString("testgroup"));
		testRecord1.put("title", new NSString("Meguro station"));
		testRecord1.put("subtitle", new NSString("example district"));
		testRecord1.put("lattitude", new NSString("35.633695"));
		testRecord1.put("longitude", new NSString("139.715755"));
		testRecord1.put("callout", new NSNumber(true));
		testRecord1.put("limitzoom", new NSString("5"));
		testRecord1.put("visible", new NSNumber(true));
		testRecord0.put("markertype", new NSString("Custom"));
		testRecord0.put("markerfile", new NSString(""));
		testRecord0.put("anchorx", new NSString(""));
		testRecord0.put("anchory", new NSString(""));
		testRecord0.put("leftviewimage", new NSString(""));
		testRecord0.put("rightviewimage", new NSString(""));
		
		MobDictionary result =new MobDictionary();
		result.put("0", testRecord0);
		result.put("1", testRecord1);
		
		return result;
		
	}
	/**
	 * Fresh dictionaries are created on every call, but localGroupMapAll is not cleared, so
	 * calling this twice appends the no-map group rows a second time.
	 */
	public void initialize(){
		
		spotDetailSchema = new String();
		
		localGroupMap =  new MobDictionary(); 			
		localDetailMap =  new MobDictionary(); 			
		
		UiMapNameListLocal = new MobDictionary();
		UiMapNameListRemote = new MobDictionary();
		GroupAndLocNameListLocal = new MobDictionary();
		GroupAndLocNameListRemote = new MobDictionary();
		localGroupResult = new MobDictionary();
		// The schema check must come before the group query, because it decides isLocalSpotDBReady
		// and fills spotDetailSchema and localDetailMap.
		checkSpotDbSchema();
		MLog.d(LOGTAG, "isLocalSpotDBReady " + isLocalSpotDBReady);
		MLog.d(LOGTAG, "isRemoteSpotDBReady " + isRemoteSpotDBReady);
		
		if(isLocalSpotDBReady==true){
			queryLocalDBGroup(SPOTGROUP, localGroupMap, null, SPOTGROUP_PRIMARYKEY, localGroupResult);
		}
	}
	/*
	 * Check and return if local spot database is ready
	 */
	public boolean canUseLocalSpotDatabase(){
		return isLocalSpotDBReady;
	}
	/*
	 * Check and return if remote spot database is ready
	 */
	public boolean canUseRemoteSpotDatabase(){
		return isRemoteSpotDBReady;
	}
	/*
	 * checks if spot database can be used for specified map.
	 * @param mapUIName - name of map
	 * @param location - local or remote.
	 */
	public boolean isMapUsingSpotDatabase(String mapUIName, int location){
		boolean isUsing = false;
		// Any group row without a map name makes every map count as using the database, whatever
		// the map name or location.
		if(!localGroupMapAll.isEmpty()){
			isUsing = true;
		}else{
			MLog.d(LOGTAG, "namelist mapUIName : " + mapUIName);
			MLog.d(LOGTAG, "namelist local : " + UiMapNameListLocal.toXMLPropertyList());
			MLog.d(LOGTAG, "namelist remote : " + UiMapNameListRemote.toXMLPropertyList());
			MLog.d(LOGTAG, "isMapUsingSpotDatabase localGroupMapAll.isEmpty() : " + localGroupMapAll.isEmpty());
			// With no such rows, only the local name list is consulted; for SPOTDBREMOTE the
			// result stays false.
			if (location == SPOTDBLOCAL) {
				isUsing = UiMapNameListLocal.containsKey(mapUIName);
			} 
		}
		
		return isUsing;
	}
	/*
	 * Get group definition of a certain map
	 * @param mapUIName - name of map
	 * @param location - local or remote
	 */
	public MobDictionary getGroupDefinition(String mapUIName, int location){
		
		MobDictionary group = new MobDictionary();
		// The local branch ignores mapUIName and returns only the rows without a map name, keyed
		// "0", "1" and so on.
		if (location == SPOTDBLOCAL) {
			group = getGroupFromAll(group, SPOTDBLOCAL);
		} else if (location == SPOTDBREMOTE) {
			// The remote branch first takes the group matched to mapUIName, then adds the unnamed
			// remote rows under index keys beside it.
			group = getGroup(remoteGroupResult, mapUIName);
			group = getGroupFromAll(group, SPOTDBREMOTE);
		}
		return group; 
	}
	
	/*
	 * Query local database to get details 
	 * @param mapname - specified map name
	 */
	public void getSpotDetailsLocal(String mapName, SpotDatabaseInterface callback){	
		
		String whereCondition = null;
		// UiMapNameListLocal maps a map name to its locname, so the filter selects detail rows of
		// that location; an unknown map leaves the filter null and every detail row is read.
		if (UiMapNameListLocal.containsKey(mapName)) {
			String groupid = UiMapNameListLocal.getString(mapName);
			// Single quotes are doubled for SQL, so a locname of O'Hare becomes the literal
			// 'O''Hare'.
			if (groupid != null)
				whereCondition = "locname = '" + groupid.replace("'", "''") + "'";
		}	
		MobDictionary records = new MobDictionary();
		// queryLocalDB reports false both for a failed query and for zero rows, so an empty result
		// also reaches OnError.
		boolean result = queryLocalDB(SPOTDETAIL, localDetailMap, whereCondition, SPOTDETAIL_PRIMARYKEY, records);
		if (result == false) {
			callback.OnError(); 
		} else {
			callback.OnSuccess(records);
		}
	}
	/*
	 * Query remote database to get details 
	 * @param mapname - specified map name
	 */
	public void getSpotDetailsRemote(final String mapName, final SpotDatabaseInterface callback){
		// An unknown map fails at once, without any server request.
		if (!UiMapNameListRemote.containsKey(mapName)) {
			callback.OnError(); 
		} else {
			String groupid = UiMapNameListRemote.getString(mapName);
			final String whereCondition = "locname = '" + groupid.replace("'", "''") + "'";
			RemoteDBCallBackListener commServerRequestListenerDetail = new RemoteDBCallBackListener() {

				@Override
				public void onRemoteActionSuccess(CommHandler.serverResponse sr) {

				}

				@Override
				public void callbackRemoteSelect(JSONArray retdict) {
					MobDictionary mapLeveRecords = new MobDictionary();
					mapLeveRecords = callbackDetailResult(retdict);
					if(mapLeveRecords.count()<=0){
						callback.OnError();
						return;
					}
					callback.OnSuccess(mapLeveRecords);
				}

				@Override
				public void callbackRemoteSelectNumberOfRecords(int numberofrecords) {
					if(numberofrecords<=0){
						callback.OnError();
						return;
					}
					queryRemoteDB(SPOTDETAIL, whereCondition, this, spotDetailSchema, numberofrecords);
				}

				@Override
				public void OnErrorCallback(CommHandler.serverResponse sr) {
					callback.OnError();
				}
			};
			/*
			 * Get the numbr of records to check proper flow of execution. queryRemoteDB is called
			 * after recieving the numbr of records 
			 */
			getNumberofRecords(SPOTDETAIL, commServerRequestListenerDetail);
		}
		
	}
	
	/*
	 * Get the number of records in a table. 
	 * @param tableName - name of table
	 * @param RemoteDBCallBackListener - RemoteDBCallBackListener object. 
	 */
	private void getNumberofRecords(String tablename, RemoteDBCallBackListener listener) {
		// Each request gets a new handle name, and the listener is registered under that handle
		// before the request carrying it is sent.
		String numRecHandle = CommMgr.getCommMgr().getMainHandler()
				.getUniqeHandleName(10);
		CommMgr.getCommMgr().getMainHandler().setSelectListeners(listener, numRecHandle);
		CommMgr.getCommMgr().getNumberOfRecords("beldevio",
				tablename, null, numRecHandle, null, 3);

	}

	/*
	 * Query remote database
	 * @param tablename - name of table to query
	 * @param where - SQL where clause
	 * @param listener - listener to receive callback
	 * @param fields - fields to return
	 * @param numberofrecords - number of records to return 
	 */
	private void queryRemoteDB(String tablename, String where,
			RemoteDBCallBackListener listener, String fields,
			int numberOfRecords) {
		String handleName = CommMgr.getCommMgr().getMainHandler()
				.getUniqeHandleName(10);
		CommMgr.getCommMgr().getMainHandler()
				.setSelectListeners(listener, handleName);
		// spotDetailSchema is passed as the field list, so the remote select asks for the columns
		// of the local spotdetail table.
		CommMgr.getCommMgr().remoteSelectV2("beldevio",
				tablename, where, null, fields, handleName, 10,
				numberOfRecords, 0);

	}
	/*
	 * Recieves the group result from server. 
	 * 
	 */
	private void callbackGroupResult(JSONArray queryResult) {
		// A null array leaves all state untouched.
		if (queryResult != null) {
			// get row count of query
			int remoteDBNumberOfResult = queryResult.length();
			for (int x = 0; x < remoteDBNumberOfResult; x++) {
				try {
					NSDictionary record = CommMgrUtil
							.convertJSONtoDict((JSONObject) queryResult.get(x));
					// row_index is dropped before the record is stored.
					if (record.containsKey("row_index")) {
						record.remove("row_index");
					}
					if(record.containsKey("mapname")){

						String mapname = MobUtils.getString(record, "mapname");
						String locname = MobUtils.getString(record, "locname");
						// A record with a non-empty mapname is recorded as mapname to locname and
						// also keyed by group id below; one with an empty mapname goes only to
						// remoteGroupMapAll.
						if(mapname!=null&&mapname.length()>0){
							
							if(mapname!=null&&locname!=null){
								UiMapNameListRemote.put(mapname, locname);
							}
								
						}else{
							// records without a map name are kept apart and not keyed by group id
							remoteGroupMapAll.add(new MobDictionary(record));
							continue;
						}
							
					}
					
					// Records lacking a groupid are not stored in remoteGroupResult; a duplicate
					// groupid replaces the earlier record.
					String primarykey_value = MobUtils.getString(record,
							SPOTGROUP_PRIMARYKEY);
					if(primarykey_value!=null){
						remoteGroupResult.put(primarykey_value, record);
						
					}
				} catch (Exception e) {
					MLog.printStackTrace(e);
					// A bad row stops processing of the remaining rows, while rows already handled
					// stay stored.
					return;
				}
			}
		}
	}

	/*
	 * Recieves the results of query to detail and converts to Mobdictionary  
	 * 
	 */
	private MobDictionary callbackDetailResult(JSONArray queryResult) {
		MobDictionary records = new MobDictionary();
		if (queryResult != null) {
			// get row count of query
			int remoteDBNumberOfResult = queryResult.length();
			for (int x = 0; x < remoteDBNumberOfResult; x++) {
				try {
					NSDictionary record = CommMgrUtil
							.convertJSONtoDict((JSONObject) queryResult.get(x));
					if(record!=null){
						if (record.containsKey("row_index")) {
							record.remove("row_index");
						}
						String primarykey_value = MobUtils.getString(record,
								SPOTDETAIL_PRIMARYKEY);
						if(primarykey_value!=null){
							records.put(primarykey_value, record);
							
						}
					}
				} catch (Exception e) {
					MLog.printStackTrace(e);
					return records;
				}
			}
			return records;
		}
		return records;
	}
	/*
	 * Queries local sqlite database
	 * @param tablename - table name to query
	 * @param tablemap - schma of table
	 * @param where - sql where clause
	 * @param primaryKey - primary key name to set value in records
	 * @param resultContainer - Mobdictionary to hold the query results
	 * 
	 */
	private boolean queryLocalDB(String tablename, MobDictionary tablemap, String where,
			String primaryKey, MobDictionary resultContainer) {
		Cursor dbCursor;
		MLog.d(LOGTAG, "queryLocalDB : start tablename " + tablename + " where ");
		try{
		// An IllegalStateException from the query makes DBMgr initialize again with the
		// application context and retry once; a second failure propagates to the caller.
		dbCursor = DBMgr.getDBMgr().DBMgrQuery(tablename, null, where, null, null, null, null);
		}catch(IllegalStateException e){
			DBMgr.getDBMgr().initialize(AppMgr.getAppMgr().getApplicationContext());
			dbCursor = DBMgr.getDBMgr().DBMgrQuery(tablename, null, where, null, null, null, null);
		}
		boolean isSuccess = true;
		if (dbCursor == null) {
			isSuccess = false;
		} else {
			int localDBNumberOfResult = dbCursor.getCount();
			 MLog.d(LOGTAG, "localDBNumberOfResult : " + localDBNumberOfResult);
			// Zero rows counts as failure, and the cursor is closed on this path as well.
			if (localDBNumberOfResult <= 0) {
				dbCursor.close();
				isSuccess = false;
			} else {
				for (int x = 0; x < localDBNumberOfResult; x++) {
					dbCursor.moveToPosition(x);
					NSDictionary record = MobListUtils.dbCursortoDictionary(
							dbCursor, tablemap,primaryKey);
					if(record!=null){
						String primarykey_value = MobUtils
								.getString(record, primaryKey);
						// Records are keyed by their primary key value, so a later row with the
						// same key replaces the earlier one.
						resultContainer.put(primarykey_value, record);
					}
				}
				dbCursor.close();
				isSuccess = true;
			}
		}
		
	
		return isSuccess;
	}
	/*
	 * Queries local spotgroup sqlite database and holds result. 
	 */
	private boolean queryLocalDBGroup(String tablename, MobDictionary tablemap, String where,
			String primaryKey,
			MobDictionary resultContainter) {
		MLog.d(LOGTAG, "queryLocalDBGroup start");
		Cursor dbCursor;
		try{
		dbCursor = DBMgr.getDBMgr().DBMgrQuery(tablename, null, where, null, null, null, null);
		}catch(IllegalStateException e){
			DBMgr.getDBMgr().initialize(AppMgr.getAppMgr().getApplicationContext());
			dbCursor = DBMgr.getDBMgr().DBMgrQuery(tablename, null, where, null, null, null, null);
		}
		boolean isSuccess = true;
		if (dbCursor == null) {
			isSuccess = false;
		} else {
			int localDBNumberOfResult = dbCursor.getCount();
			MLog.d(LOGTAG, "queryLocalDBGroup localDBNumberOfResult : " + localDBNumberOfResult);
			if (localDBNumberOfResult <= 0) {
				dbCursor.close();
				isSuccess = false;
			} else {
				
				for (int x = 0; x < localDBNumberOfResult; x++) {
					dbCursor.moveToPosition(x);
					NSDictionary record = MobListUtils.dbCursortoDictionary(
							dbCursor, tablemap,primaryKey);
					String primarykey_value = "";
					if(record !=null){
					// For example, a row with groupid 3, mapname GoogleMap_0 and locname north
					// stores north to 3 and GoogleMap_0 to north; the same row with an empty
					// mapname stores north to 3 and is appended to localGroupMapAll.
					if(record.containsKey("mapname")){
						String mapname = MobUtils.getString(record, "mapname");
						String locname = MobUtils.getString(record, "locname");
							primarykey_value = MobUtils
									.getString(record, primaryKey);
							if(locname!=null){
								GroupAndLocNameListLocal.put(locname, primarykey_value);
							}
							
						if(mapname!=null&&mapname.length()>0){
							UiMapNameListLocal.put(mapname, locname);
						}else{
							localGroupMapAll.add(new MobDictionary(record));
						}
					}else{
						localGroupMapAll.add(new MobDictionary(record));
						String locname = MobUtils.getString(record, "locname");
						String primarykey_value1 = MobUtils
								.getString(record, primaryKey);
						GroupAndLocNameListLocal.put(locname, primarykey_value1);
					}	
					// Every non-null row, named or not, is also keyed by its group id in the
					// result container.
					primarykey_value = MobUtils
							.getString(record, primaryKey);
					resultContainter.put(primarykey_value, record);
				}
					
				}
				dbCursor.close();
				isSuccess = true;
			}
			
		}
		return isSuccess;
	}
	private void checkSpotDbSchema(){
		// Only the spotdetail definition is checked; the spotgroup table definition is not
		// consulted here.
		NSArray DetailLocal = DBMgr.getDBMgr().loadLocalTableDefinition(SPOTDETAIL);
		
		NSObject[] tableDefsSpotDetailLocal = null;
		
		if (DetailLocal != null) {
			tableDefsSpotDetailLocal = DetailLocal.getArray();
		} else {
			MLog.d(LOGTAG, "detail and group local  definition null");
			isLocalSpotDBReady = false;
		}
		
		if(tableDefsSpotDetailLocal == null){
			isLocalSpotDBReady = false;
		}else{
			// Also fills localDetailMap with the field types as a side effect.
			String tempDetailDef = getFieldsFromTableDefs(tableDefsSpotDetailLocal, localDetailMap);
			if(tempDetailDef.length()<=0){
				isLocalSpotDBReady = false;
			}
				// spotDetailSchema was just set to tempDetailDef, so the comparison below always
				// matches and readiness comes out as whether the field list is non-empty.
				spotDetailSchema= tempDetailDef;
				if(isLocalSpotDBReady ==false){

						if(tempDetailDef.length()>0 && tempDetailDef.equalsIgnoreCase(spotDetailSchema)){
							isLocalSpotDBReady = true;
						}else{
							isLocalSpotDBReady = false;
						}

					
				}
				
		}
	}
	
	/**
	 * Adds each fieldname to dbType pair to tablemap when it is not null; on any exception it
	 * returns null, and tablemap may already be partly filled.
	 */
	private String getFieldsFromTableDefs(NSObject[] tableDefs,
			 MobDictionary tablemap) {
		 // Builds a comma-joined list, e.g. fields id, title and lattitude give
		 // "id,title,lattitude". With no definitions, an empty string is returned.
		 StringBuilder fields = new StringBuilder();
		try {
			for (NSObject nsTableDefObj: tableDefs) {
				 // Each definition entry has to be an NSDictionary with fieldname and dbType keys;
				 // any other element type throws and is caught below.
				 MobDictionary tableDefDic = new MobDictionary((NSDictionary)nsTableDefObj);
				if(tablemap!=null){
					tablemap.put(tableDefDic.getString("fieldname"), tableDefDic.getString("dbType"));		
				}
				fields.append(tableDefDic.getString("fieldname")).append(",");
			}

			if (fields.length() > 0) {
				fields.deleteCharAt(fields.length() - 1);
			}
		} catch (Exception e) {
			MLog.printStackTrace(e);
			return null;
		}
		return fields.toString();
	}

	/*
	 * Get the spot group
	 * @param source - source Mobdictionary 
	 * @param mapUIName - name of map
	 */
	private MobDictionary getGroup(MobDictionary source, String mapUIName) {
		MobDictionary group = new MobDictionary();
		if (source != null) {
			MLog.d(LOGTAG, "getGroup GroupAndLocNameListLocal : " + GroupAndLocNameListLocal.toXMLPropertyList());
			MLog.d(LOGTAG, "getGroup UiMapNameListLocal : " + UiMapNameListLocal.toXMLPropertyList());
			
			if (UiMapNameListLocal.count()> 0&&GroupAndLocNameListLocal.count()>0) {
				String locname = MobUtils.getString(UiMapNameListLocal, mapUIName);
				String groupId = MobUtils.getString(GroupAndLocNameListLocal, locname);
				MLog.d(LOGTAG, "getGroup GroupAndLocNameListLocal : " + GroupAndLocNameListLocal.toXMLPropertyList());
				// A map name with no matching group gives an empty result.
				if (source.containsKey(groupId)) {
					group.put(mapUIName, source.objectForKey(groupId));
				}

			
			}else{
				// With an empty name list, the first entry of source is returned under the fixed
				// key GoogleMap_01.
				group.put("GoogleMap_01", source.objectForKey(source.allKeys()[0]));
			}
		}
		return group;

	}
	/**
	 * Entries are added under their list index as a string key, which overwrites any entry of
	 * source with the same key; null entries are skipped, so their index keys do not appear.
	 */
	private MobDictionary getGroupFromAll(MobDictionary source, int location){
		if(location == SPOTDBLOCAL&&localGroupMapAll.size()>0){
			for(int ctr=0;ctr<localGroupMapAll.size();ctr++){
				
				MobDictionary record= localGroupMapAll.get(ctr);
				if(record !=null){
					source.put(ctr+"", localGroupMapAll.get(ctr));
				}
			}
		}else if (location == SPOTDBREMOTE &&remoteGroupMapAll.size()>0){
			for(int ctr=0;ctr<remoteGroupMapAll.size();ctr++){
				MobDictionary record= remoteGroupMapAll.get(ctr);
				if(record !=null){
					source.put(ctr+"", remoteGroupMapAll.get(ctr));
				}
			}
		}
		return source;
	}
}
