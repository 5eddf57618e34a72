package com.beldevio.android.appexe.core;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Build;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.UIParts.listandtableview.MobListUtils;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.utils.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * This class act mainly as a database interface class for the local
 * SQLite database of the application.
 */
public final class DBMgr {
	
	private static final DBMgr fINSTANCE = new DBMgr();
	
	public static boolean LOCALDB_LOG = false;
	
	/** SQLite data types used in table definitions. */
	public enum Datatype {
		INT("INT"),
		INTEGER("INTEGER"),
		CHARACTER("CHARACTER(20)"),
		TEXT("TEXT"),
		REAL("REAL"),
		DOUBLE("DOUBLE"),
		DOUBLEPRECISION("DOUBLE PRECISION"),
		FLOAT("FLOAT"),
		DECIMAL("DECIMAL(10,5)"),
		BOOLEAN("BOOLEAN"),
		DATE("DATE"),
		DATETIME("DATETIME");
		
		private String datatype;
		
		Datatype(String datatype) {
			this.datatype = datatype;
		}
	}

	/** Check boolean to see if DBMgr is already initilized */
	public boolean isDBMgrInit = false;

	/** SQLite database version. */
	private static final int DATABASE_VERSION = 1;
	
	private OpenHelper openHelper;
	private SQLiteDatabase db;
	private Context context;

	public Cursor cursor;
	
	private DBMgr() { }

	/** Local db logging */
	private void log(String logtag, String message) {
		if (LOCALDB_LOG) {
			MLog.d(logtag, message);
		}
	}

	/** Local db printStackTrace  */
	private void printStackTrace(Exception exception) {
		if (LOCALDB_LOG) {
			MLog.printStackTrace(exception);
		}
	}

	public static DBMgr getDBMgr() {
		return fINSTANCE;
	}
	
	/**
	 * Initializes the DBMgr with application Context.This function is not thread
	 * safe.
	 * 
	 * @param context application Context
	 */
	public void initialize(Context context) {

		this.context = context;
		
		openHelper = new OpenHelper(this.context);
				
		try {

			db = SQLiteDatabase.openDatabase(context.getApplicationInfo().dataDir + "/databases/genappdb.db", null, SQLiteDatabase.OPEN_READWRITE );
		
		} catch (Exception e)
		{
			printStackTrace(e);
			if (db != null) {
				db.close();
			}
		}

		isDBMgrInit = true;
	}
	

	public boolean isDBMgrAvailable() {
		return db==null?false:db.isOpen();
	}
	
	
	/**
	 * Executes a single sql statement without bindings in the background.
	 * Errors during execution are ignored.
	 * 
	 * @param sql A single sql statement without bindings;
	 * @throws SQLException
	 */
	public void execSQL(String sql) throws SQLException {
		
		if (Build.VERSION.SDK_INT >= 11) {
			new SQLDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sql);
		} else {
			new SQLDataTask().execute(sql);
		}

	}
	   
    public boolean checkDataBase(){
          SQLiteDatabase checkDB = null;
          try{

            String myPath = context.getApplicationInfo().dataDir + "/databases/genappdb.db";
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                            SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
          }catch(SQLiteException e){
          //database does't exist yet.
          }
          return checkDB != null ? true : false;
    }

	public boolean insert(String tablename, NSDictionary record)
	{
		boolean ret = true;
		StringBuilder fields = new StringBuilder();
		StringBuilder values = new StringBuilder();
		List<Object> bindArgs = new ArrayList<Object>();
		String[] keys = record.allKeys();
		NSDictionary _tableSchema = DBMgr.getDBMgr().getLocalTableSchema(tablename);
		String _recorddata;
		for (String key : keys) {
			_recorddata = MobUtils.getString(record, key);
			if( _recorddata == null || _recorddata.length() <=0 ) {
				_recorddata = Constants.EMPTY_STRING;
			}
			if( MobUtils.getString(_tableSchema, key) != null ) {
				// only the table's fields are named, each with its value
				fields.append(key+", ");
				if( MobUtils.getString(_tableSchema, key).equalsIgnoreCase("INTEGER") || MobUtils.getString(_tableSchema, key).equalsIgnoreCase("INT")) {
					if( _recorddata.length() <=0 ) {
						_recorddata = "0";
					}
					values.append("?, ");
					bindArgs.add(_recorddata);
				} else if (MobUtils.getString(_tableSchema, key).equalsIgnoreCase("DOUBLE")) {
					if( _recorddata.length() <=0 ) {
						_recorddata = "0";
					}
					values.append("?, ");
					bindArgs.add(_recorddata);
				}else
				{
					if( _recorddata.length() <=0 ) {
						_recorddata = Constants.EMPTY_STRING;
					}
					values.append("?, ");
					bindArgs.add(_recorddata);
				}
			}

		}
		if (fields.length() == 0) {
			return false;
		}
		String sql = "INSERT INTO "+tablename+"("+fields.substring(0, fields.length()-2)
				+") VALUES("+values.substring(0, values.length()-2)+");";

		if (LOCALDB_LOG) {
			log("localdb","dbmgr.java insert record sql : "+ sql);
		}

		try {
			db.execSQL(sql, bindArgs.toArray());
			
		} catch (SQLException e) {
			ret = false;
			if (LOCALDB_LOG) {
				printStackTrace(e);
			}
		}
		return ret;
	}

	/**
	 * This function is used to update a row in local database
	 * 
	 * @param pageData page data 
	 * @param tablename Name of the table
	 * @param record Dictionary containing field name, replacement value
	 * @param where Criteria to update
	 * @return boolean if successful return true otherwise return false.
	 */
	public boolean update(NSDictionary pageData, String tablename, NSDictionary record,String where) {

		boolean ret = true;
		StringBuilder fieldsToUpdate = new StringBuilder();
		List<Object> bindArgs = new ArrayList<Object>();
		NSDictionary _tableSchema = DBMgr.getDBMgr().getLocalTableSchema(tablename);
		String _recorddata;
		String[] keys = record.allKeys();
		for (String key : keys) {
			// a key that is not a field of the table is left out
			if (MobUtils.getString(_tableSchema, key) == null)
				continue;
			fieldsToUpdate.append(key+ "=");
			_recorddata = MobUtils.getString(record, key);
			if (_recorddata != null && MobUtils.isVariable(_recorddata)) {
				_recorddata = MobUtils.getVariableFromSourceV3(pageData, _recorddata, null);
			}
			if (_recorddata != null && Variable.isSystemVariable(_recorddata)) {
				_recorddata = Variable.getDataFromSystemVariable(_recorddata, pageData);
			}
			if( _recorddata == null || _recorddata.length() <=0 ) {
				_recorddata = Constants.EMPTY_STRING;
			}
			try {
				if( MobUtils.getString(_tableSchema, key).equalsIgnoreCase("INTEGER") || MobUtils.getString(_tableSchema, key).equalsIgnoreCase("INT")) {
					if( _recorddata.length() <=0 ) {
						_recorddata = null;
					}
					fieldsToUpdate.append("?, ");
					bindArgs.add(_recorddata);
				} else if(MobUtils.getString(_tableSchema, key).equalsIgnoreCase("DOUBLE")) {
					if( _recorddata.length() <=0 ) {
						_recorddata = null;
					}
					fieldsToUpdate.append("?, ");
					bindArgs.add(_recorddata);
				} else
				{

					if( _recorddata.length() <=0 ) {
						_recorddata = null;
					}
					fieldsToUpdate.append("?, ");
					bindArgs.add(_recorddata);
				}
			} catch (Exception e ) {
			}
		}

		if (fieldsToUpdate.length() == 0) {
			return false;
		}
		String fields = fieldsToUpdate.substring(0, fieldsToUpdate.length()-2);

		
		String sql;	
		if (where == null || where.equalsIgnoreCase("")) {
			sql = "UPDATE "+tablename+" SET "+ fields+";";
		} else {
			sql = "UPDATE "+tablename+" SET "+ fields +" WHERE "+ where+";";
		}

		log("localdb", "sql command : " + sql);
		

		try {

			db.execSQL(sql, bindArgs.toArray());
			
			if (LOCALDB_LOG) {
				if (tablename.equalsIgnoreCase("progress_local")) {
					Cursor tempcursor = db.query(tablename, null, where, null, null, null, null);
					if (tempcursor.moveToFirst()) {
						do {
							NSDictionary temp = MobListUtils.dbCursortoDictionary(tempcursor,	DBMgr.getDBMgr().getLocalTableSchema(tablename), "userid");
							log("localdb"," temp "+temp.toXMLPropertyList());
						} while (tempcursor.moveToNext());
					}
					tempcursor.close();
				}
			}
			
		} catch (SQLException e) {
			ret = false;
			printStackTrace(e);
		}
		return ret;
	}
	
	/**
	 * This function is used to delete record from local database
	 * 
	 * @param tablename Name of the table
	 * @param where Criteria to delete
	 * @return integer return -1 for error, 1 for Success.
	 */
	public int delete(String tablename, String where) {
		
		String sql;
		sql = "DELETE FROM "+tablename+" WHERE "+ where;

		int ret;
		try {
			db.execSQL(sql);
			ret = Constants.SUCCESS;
		} catch (SQLException e) {
			ret = Constants.ERROR;
			printStackTrace(e);
		}

		return ret;
	}
	
	/**
	 * This function is used to delete all the records from local database
	 * 
	 * @param tablename Name of the table
	 */
	public void deleteAllRecords(String tablename) {
		
		String sql = "DELETE FROM " + tablename;

		if (isDBMgrInit) {
			// the database stays open for the inserts that follow
			try {
				db.execSQL(sql);
			} catch (Exception e) {
				closeDB();
				initialize(AppMgr.getAppMgr().getApplicationContext());
				db.execSQL(sql);
			}
		} else {
			try {
				initialize(AppMgr.getAppMgr().getApplicationContext());
				db.execSQL(sql);
			} catch (Exception e) {

			}
		}
	}
	
	public Cursor DBMgrQuery(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		Cursor cursor 	= 	null;	
		try {			
			PageMgr.getPageMgr().selectType = "local";
			cursor	=db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
			this.cursor = cursor;
		} catch (SQLiteException e) {
			printStackTrace(e);
		}
		return cursor;
	}

	private NSDictionary mLocalTableDefinition;
	
	private NSDictionary mRemoteTableDefinition;

	private NSDictionary pluginServiceNameAuthtype;
	
	/**
	 * Returns the local table definition of the given table
	 * 
	 * @param tablename Name of the table
	 * @return NSArray Array of fields
	 */
	public NSArray loadLocalTableDefinition(String tablename) {
		return mLocalTableDefinition != null && mLocalTableDefinition.containsKey(tablename) ? (NSArray) mLocalTableDefinition.objectForKey(tablename) : null;
	}
	
	/**
	 * Returns the remote table definition of the given table
	 * 
	 * @param tablename Name of the table
	 * @return NSArray  Array of fields
	 */
	public NSArray loadRemoteTableDefinition(String tablename) {
		return mRemoteTableDefinition != null && mRemoteTableDefinition.containsKey(tablename) ? (NSArray) mRemoteTableDefinition.objectForKey(tablename) : null;
	}


	/**
	 * Runs work in one transaction, which is kept when work returns true and rolled back when it
	 * returns false or throws.
	 */
	public boolean inTransaction(Callable<Boolean> work) throws Exception {
		db.beginTransaction();
		try {
			if (!work.call())
				return false;
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * DBMgr should be closed if it is no longer used.
	 */
	public synchronized void closeDB() {
		
		if (db != null) {
			db.close();
		}
	}

	/**
	 * SQLite database creation and updates are handled by this class
	 */
	private class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context) {

			super(context, "genappdb.db", null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	private class SQLDataTask extends AsyncTask<String, Void, Void> {

		protected void onPreExecute() {

		}

		protected Void doInBackground(String... param) {
			
			checkDB();
			
			try {

				db.execSQL(param[0]);
				
			} catch (SQLException e) {

			}
		
			return null;
			
		}

		protected void onPostExecute(Void results) {

		}
	}

	
	/**
	 * Opens a writable database if none is open.
	 */
	private void checkDB() {
		
		if (db == null || !db.isOpen()) {
			db = openHelper.getWritableDatabase();
		}
	}
	
	public NSDictionary getLocalTableDefinition() {
		return mLocalTableDefinition;
	}
	
	public NSDictionary getRemoteTableDefinition() {
		return mRemoteTableDefinition;
	}
	
	public void setLocalTableDefinition(NSDictionary tabledefs) {
		mLocalTableDefinition = tabledefs;
	}
	
	public void setRemoteTableDefinition(NSDictionary tabledefs) {
		mRemoteTableDefinition = tabledefs;
	}

	public void setPluginServiceAuth(NSDictionary authtypes) {
		pluginServiceNameAuthtype = authtypes;
	}

	public String getPluginAuthtype(String serviceName) {

		String result = MobUtils.getString(pluginServiceNameAuthtype,serviceName);
		if(result ==null) {
			result = "OAuth2";
		}

		return result;
	}

	/**
	 * Get the remote table schema
	 * 
	 * @param tablename Table name
	 * @return NSDictionary matching table schema
	 */
	public NSDictionary getRemoteTableSchema(String tablename) {

		NSDictionary tablefields = null;
		NSDictionary schema = new NSDictionary();
		NSArray mField = null;
		NSObject[] fields = null;
		NSObject field = null;

		mField = DBMgr.getDBMgr().loadRemoteTableDefinition(tablename);

		if(mField == null ) {
			schema = null;
		}
		else {
			if(mField.getArray() != null) {
				fields = mField.getArray();
			}
			if(fields == null ) {
				schema = null;
			} else {

				for (NSObject field2 : fields) {
					field = field2;
					tablefields = (NSDictionary) field;
					schema.put(((NSString) tablefields.objectForKey("fieldname")).toString(), (NSString) tablefields.objectForKey("dbType"));
					if( ((NSNumber) tablefields.objectForKey("primary")).boolValue() == true) {
						schema.put("primary",  (NSString) tablefields.objectForKey("fieldname"));
					}
					if( ((NSNumber) tablefields.objectForKey("autoinc")).boolValue() == true) {
						schema.put("autoinc", (NSString) tablefields.objectForKey("fieldname"));
					}

				}

				if( schema.count() <= 0 ) {
					schema = null;
				}
			}
		}
		return schema;
	}	

	/**
	 * Get the remote table primary key
	 * 
	 * @param tablename Name of the table
	 * @return String Primary key
	 */
	public String getRemotePrimaryKey(String tablename) {
		NSDictionary tableDefDic = null;
		NSArray tableDefs = DBMgr.getDBMgr().loadRemoteTableDefinition(tablename);
		NSObject fields[] = tableDefs != null ? tableDefs.getArray() : null;

		if(fields !=null) {
			for(NSObject field : fields) {
				tableDefDic = (NSDictionary) field;
				if (((NSNumber) tableDefDic.objectForKey("primary")).boolValue() == true	) {
					return ((NSString) tableDefDic.objectForKey("fieldname")).toString();
				}
			}
		}
		else {
			return null;
		}
		return null;
	}	


	/**
	 * Get the local table schema
	 * 
	 * @param tablename Name of the table
	 * @return NSDictionary Define fields
	 */
	public NSDictionary getLocalTableSchema(String tablename) {

		NSDictionary tablefields;
		NSDictionary schema = new NSDictionary();
		NSArray mField = new NSArray();

		NSObject[] fields = null;
		NSObject field;
		NSString primarykeyfieldname;
		String pKey="";

		mField = DBMgr.getDBMgr().loadLocalTableDefinition(tablename);
		fields = mField != null ? mField.getArray() : null;

		if(fields == null) {
			schema = null;
		} else {

			for (NSObject field2 : fields) {
				field = field2;
				tablefields = (NSDictionary) field;
				schema.put(((NSString) tablefields.objectForKey("fieldname")).toString(), (NSString) tablefields.objectForKey("dbType"));
				if( ((NSNumber) tablefields.objectForKey("primary")).boolValue() == true) {
					// composite primary keys are joined with commas
					if( pKey.equalsIgnoreCase("")) {
						pKey = ((NSString) tablefields.objectForKey("fieldname")).toString();
					} else {
						pKey= pKey +"," +((NSString) tablefields.objectForKey("fieldname")).toString();
					}
				}
				if( ((NSNumber) tablefields.objectForKey("autoinc")).boolValue() == true) {
					schema.put("autoinc", (NSString) tablefields.objectForKey("fieldname"));
				}				
			}
			primarykeyfieldname = new NSString(pKey);
			schema.put("primary", primarykeyfieldname);
			if( schema.count() <= 0 ) {
				schema = null;
			}
		}

		return schema;
	}

	public void initializeContactTable(){
	}

	public void initializeCalendarTable() {

	}

	public Cursor DBMgrSelectQuery(String table) {
		Cursor c;
		try {
			c =	db.rawQuery(table, null);
		} catch (Exception e) {
			closeDB();
			initialize(AppExeMain.getSelf());
			c =	db.rawQuery(table, null);

		}
		return c;

	}
}
