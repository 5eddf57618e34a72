/*
 * Creates, updates, deletes and searches events in the Android calendar provider, driven by a
 * parameter dictionary, and mirrors inserted or found events into a local database table. The
 * constructor resolves the parameters against the current page's data into a CalendarData, which
 * holds the event fields as ContentValues plus parsed Calendardates. It then picks a target
 * calendar through CalendarSettings, which also chooses the provider URIs by API level.
 * insertEvent, updateEvent and removeEvent read the event id from the page data's eventid key,
 * while findEvent clears and refills the local table with the events inside a date range. Each
 * public operation returns 1 on success or -1 otherwise, and insert and update add a 10-minute
 * alert reminder when the hasAlarm flag is true.
 */
package com.beldevio.android.appexe.core;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.UIParts.listandtableview.MobListUtils;
import com.beldevio.android.appexe.utils.MLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class CalendarManager {
	/**
	 * Raw provider URIs, used by CalendarSettings only on API levels 9 to 13; from API 14 the
	 * CalendarContract URIs are used instead.
	 */
	private final String CALENDAR_URI = "content://com.android.calendar/calendars";
	private final String CALENDAR_EVENT_URI = "content://com.android.calendar/events";	
	private final String CALENDAR_REMINDER_URI = "content://com.android.calendar/reminders";
		
	// System Constants for Database
	private static final String SYS_ID = "_id";	
	private static final String SYS_TITLE = "title";	
	private static final String SYS_DTSTART = "dtstart";	
	private static final String SYS_DTEND = "dtend";	
	private static final String SYS_PLACE = "place";
	private static final String SYS_HASALARM = "hasAlarm";
			
	/**
	 * Local table that findEvent empties and refills with the events in a range, and that
	 * insertEvent appends one record to; its column keys are the DB_ constants below.
	 */
	private static final String TBL_EVENTS = "appexe_tmp_events";	
	private static final String DB_ID = "id";
	private static final String DB_FROMDATE = "fromdate";
	private static final String DB_HASALARM = "hasalarm";
	private static final String DB_TODATE = "todate";
	private static final String DB_EVENTID = "eventid";
	
			
	// Calendar Date Variables
	private static final String COL_OWNEREMAIL = "ownerEmail";	
	private static final String COL_FROMDATE = "fromDate";
	private static final String COL_TODATE = "toDate";	
	private static final String CAL_EVENTLOCATION = "eventLocation";	
	private static final String PARAM_DESC = "description";
	private static final String CAL_EVENTTIMEZONE = "eventTimezone";
	
	private static final String PARAM_FROMDATEFILTER = "filterFromDate";
	private static final String PARAM_TODATEFILTER = "filterToDate";
			
	/**
	 * Page data of the layout that is current when the manager is built; updateEvent and
	 * removeEvent read the target event id from it.
	 */
	private NSDictionary mPageData;
	
	/**
	 * Filter bounds in epoch milliseconds, set by findEvent from the readable filter strings just
	 * before the provider query.
	 */
	private long mStartdate;
	private long mStopdate;
	private String filterfromDate;
	private String filtertoDate;
	
	private int cal_id = -1;
	private boolean calset = false;
	
	private CalendarData mCalendarData;
	private CalendarSettings mCalendarSettings;
	
	/**
	 * CalendarData must be built first, because its calendarName (taken from the ownerEmail
	 * parameter) is what CalendarSettings matches against each calendar's owner account.
	 */
	public CalendarManager(NSDictionary methodparams) {
		mPageData = MobUtils.getCurrentPageLayout().getPageData();
		mCalendarData = new CalendarData(methodparams, mPageData);
		mCalendarSettings = new  CalendarSettings(mCalendarData.calendarName);		
	}
	
	/**
	 * Returns 1 when the event named by the page data's eventid exists and the provider updates
	 * it, and -1 for an invalid calendar, missing or unparseable dates, no event id, an unknown
	 * event or a failed update.
	 */
	public int updateEvent() {
		int result = 0;
		if (!mCalendarSettings.isCalendarValid())
			return -1;
		// A null dates object means the CalendarData constructor returned early on an empty
		// parameter, so data is also unset and must not reach the provider.
		if (mCalendarData.dates == null || !mCalendarData.dates.isCalendarDatesValid())
			return -1;
		//db need to fetch the event Id
		String eventID = MobUtils.getString(mPageData, DB_EVENTID);		
		if (eventID==null) {
			return -1;
		}
			
			Uri calendars = Uri.parse(CALENDAR_EVENT_URI);
			boolean eventFound = false;
			// Reads every event row and compares _id as text, so the existence check costs one
			// pass over the whole events table.
			Cursor managedCursor = AppMgr.getAppMgr().getApplicationContext().getContentResolver()
					.query(calendars, null, null, null, null);
			if (managedCursor.moveToFirst()) {
				do {
					String id = managedCursor
							.getString(managedCursor.getColumnIndex(SYS_ID));
					// if found then skip and get out of the loop.								
					if (id.equals(eventID)) {										
						eventFound = true;
						break;
					}
				} while (managedCursor.moveToNext());
				managedCursor.close();
				if (eventFound) {
					try {
						cal_id = mCalendarSettings.getCalendarID();
						// Updates through the id-appended event URI with the same ContentValues
						// built for inserts; a count of zero or less is treated as failure.
						result = AppMgr.getAppMgr().getApplicationContext().getContentResolver()
								.update(mCalendarSettings.getCalendarUriEventWithID(Integer.parseInt(eventID)),mCalendarData.data, null,
									null);
						if (result <= 0)
							return -1;	
					} catch (Exception e) {
						MLog.printStackTrace(e);
						return -1;
					}
				
					// Runs only after the event update succeeded. Reminders are matched by the event
					// id, and the update is tried first.
					if (mCalendarData.dataHasAlarm()) {
						// Create the reminder object
												
							int evId = Integer.parseInt(eventID);
							Uri updatedUri = mCalendarSettings.getReminderUri();
							ContentValues values;
							if (Build.VERSION.SDK_INT >= 14)
								values = getReminderContentValuesforICS(evId);
							else
								values = getReminderContentValues(evId);
								// Updates the reminder rows whose event_id matches; when none are
								// updated, the insert below creates the reminder, so repeated
								// updates do not stack extra reminders.
								int rem_ret = AppMgr.getAppMgr().getApplicationContext().getContentResolver().update(updatedUri,values,CalendarContract.Reminders.EVENT_ID + "=?",new String[] { eventID });	
							MLog.d("LALALA", "Return value 2 is "+rem_ret);
							if (rem_ret<=0)
							{
								AppMgr.getAppMgr().getApplicationContext().getContentResolver().insert(mCalendarSettings.getReminderUri(),values);
							}
							
						
						
					}
					return 1;
				}				
			}			
			// Reached when the event id is not in the provider, or when the cursor had no rows at
			// all; in both cases the method returns -1.
			if (!managedCursor.isClosed())
				managedCursor.close();
			MLog.d("","");
			if (!mCalendarData.isMatchFieldUsingEventId()) {
				
			}
					
			return -1;	
	}

	/**
	 * Deletes the event whose id is stored under eventid in the page data and returns 1 when at
	 * least one row was removed. A non-numeric id makes parseInt throw, and the catch turns that
	 * into -1.
	 */
	public int removeEvent() {		
		if (!mCalendarSettings.isCalendarValid()) {			
			return -1;
		}
		String eventID = MobUtils.getString(mPageData, DB_EVENTID);
		if (eventID==null) {
			return -1;			
		}
		String whereClause = DB_ID + "=" + eventID;
		try {
			int result = AppMgr.getAppMgr().getApplicationContext().getContentResolver()
					.delete( mCalendarSettings.getCalendarUriEventWithID(Integer.parseInt(eventID)),null,null);
			if (result > 0)
				return 1;
		} catch (Exception e) {
			MLog.printStackTrace(e);
		}
		return -1;
	}

	/**
	 * Inserts a new event into the chosen calendar and returns 1 once the provider insert
	 * succeeds, even if the optional reminder step below finds no row; it returns -1 for an
	 * invalid calendar or dates, or when the insert throws.
	 */
	public int insertEvent() {	
		int rslt=-1;	
		if (!mCalendarSettings.isCalendarValid()) {			
			return -1;
		}		
		
		if (mCalendarData.dates == null || !mCalendarData.dates.isCalendarDatesValid()) {			
			return -1;
		}					
		
		// Sets calendar_id only here, so inserted events go to the calendar that CalendarSettings
		// selected.
		mCalendarData.setCalendarId(mCalendarSettings.getCalendarID());
		Uri inserteduri = null;
		try {
			
			inserteduri = AppMgr.getAppMgr().getApplicationContext().getContentResolver()
					.insert(mCalendarSettings.getCalendarUriEvent(), mCalendarData.data);
			
		} catch (Exception e) {
			MLog.printStackTrace(e);
			return rslt;
		}
		
		NSDictionary calenderData = new NSDictionary();
		// The local record's eventid is the new event's id, and its dates are in findEvent's form.
		calenderData.put(DB_EVENTID, new NSString("" + ContentUris.parseId(inserteduri)));
		calenderData.put(SYS_TITLE, new NSString(mCalendarData.data.getAsString("title")));
		calenderData.put(PARAM_DESC, new NSString(
				mCalendarData.data.getAsString("description")));
		calenderData.put(DB_FROMDATE, new NSString(
				convertSystemDateToReadableDate(mCalendarData.data.getAsLong("dtstart"))));
		calenderData.put(DB_TODATE, new NSString(
				convertSystemDateToReadableDate(mCalendarData.data.getAsLong("dtend"))));
		calenderData.put("place", new NSString(""+mCalendarData.data.getAsString("eventLocation")));
		calenderData.put("hasalarm", new NSString(mCalendarData.data.getAsString("hasAlarm")));
		// The local record uses the same keys and date format as the records findEvent writes, so
		// both paths leave rows of one shape in the table.
		DBMgr.getDBMgr().insert(TBL_EVENTS, calenderData);
		

		if (mCalendarData.dataHasAlarm()) {
			// Insert the Remninder into the table						
			
            Cursor cursors = AppMgr.getAppMgr().getApplicationContext().getContentResolver().query(inserteduri, new String[] {"_id"},null, null, null);
            
            if (cursors!=null) {
                // -1227 marks that no row was read; only a real id leads to a reminder insert.
                int rmeventid = -1227;
                if (cursors.moveToFirst()) {
                                     // Get the event id from the first column of the selected row.
                                     rmeventid =  cursors.getInt(0);
                }

               if(!cursors.isClosed())
                {
                      cursors.close();
                }
              if (rmeventid!=-1227)
              {
                     ContentValues values;
                     // Both builders produce identical values, a 10-minute alert for the given
                     // event id; the split only keeps the ICS-annotated helper behind an API 14
                     // check.
                     if (Build.VERSION.SDK_INT >= 14)
                           values = getReminderContentValuesforICS(rmeventid);
                        else
                           values = getReminderContentValues(rmeventid);
                     AppMgr.getAppMgr().getApplicationContext().getContentResolver().insert(mCalendarSettings.getReminderUri(),values);    

              }
            }
			
		}
		rslt=1;
		return rslt;		
	}
				
	/**
	 * Resolves filterFromDate and filterToDate, queries the events lying wholly inside that range,
	 * and replaces the local table's contents with them. Returns -1 when either filter is missing
	 * or empty, the query returns null, no rows match, or a row fails to convert; otherwise 1.
	 */
	public int findEvent(NSDictionary methodParams) {
		// Verifying the calendar constraints for searching the events	
		 int rslt=-1;
		 String data1 = null;
		 if (methodParams.containsKey(PARAM_FROMDATEFILTER)) {
			 data1 = MobUtils.getString(methodParams,
						PARAM_FROMDATEFILTER);
		 }
		 
		 if(data1!=null && data1.length()>0)
		 {
		 
		 // A bracketed variable reference is resolved; a literal filter value is taken as it is.
		 if (MobUtils.isVariable(data1)) {
				// When no page layout is current, filterfromDate is left unchanged, so it keeps
				// any value set by an earlier call on this manager.
				if (MobUtils.getCurrentPageLayout() != null && data1!=null) {
					
						filterfromDate = MobUtils.getVariableFromSourceV2(MobUtils.getCurrentPageLayout().getPageData(),data1);					
				}
				
			} else filterfromDate = data1;
		 if (filterfromDate==null ||  filterfromDate.length()<=0){
			 return rslt;
		 }
		 else{
			 
		   data1 = null;
		   if (methodParams.containsKey(PARAM_TODATEFILTER)) {
			   data1 = MobUtils.getString(methodParams,
						PARAM_TODATEFILTER);
		    }
		 
		  if(data1!=null && data1.length()>0)
		  {
		 if (MobUtils.isVariable(data1)) {
				if (MobUtils.getCurrentPageLayout() != null && data1!=null) {
					
						filtertoDate = MobUtils.getVariableFromSourceV2(MobUtils.getCurrentPageLayout().getPageData(),data1);					
				}
				
			} else filtertoDate = data1;
		 
		 if (filtertoDate==null ||  filtertoDate.length()<=0){
			 return rslt;
		 }
		 else
		 {
		 // A filter string that does not parse becomes 0, which widens the lower bound to the
		 // epoch or narrows the upper bound to it.
		 mStartdate = convertReadableDateToSystemDate(filterfromDate);
		 mStopdate = convertReadableDateToSystemDate(filtertoDate);		
		 
		 // Selects only events that start at or after the lower bound and end at or before the
		 // upper bound. For example, with a range of 1000 to 5000, an event from 2000 to 4000 is
		 // selected, but one from 500 to 3000 is not. The bounds are numeric values, so no
		 // parameter text enters the SQL.
		 String selection = SYS_DTSTART + " >= " + mStartdate + " AND "
					+ SYS_DTEND + " <= " + mStopdate;
		 			
		 Cursor managedCursor = AppMgr.getAppMgr().getApplicationContext().getContentResolver()
				.query(mCalendarSettings.getCalendarUriEvent(), new String[] { SYS_ID,
						SYS_TITLE, PARAM_DESC, SYS_DTSTART, SYS_DTEND,
						CAL_EVENTLOCATION, SYS_HASALARM }, selection,
						null, null);
				
		 if (managedCursor == null)
			return rslt;

		 // The table is emptied before any row is read, so a search with no matches leaves it
		 // empty rather than holding older results.
		 if (!DBMgr.getDBMgr().isDBMgrAvailable())
					DBMgr.getDBMgr().initialize(AppMgr.getAppMgr().getApplicationContext());
			DBMgr.getDBMgr().deleteAllRecords(TBL_EVENTS);
		 
		 
		 // Column types passed to dbCursortoDictionary. dtstart and dtend are typed TEXT, which is
		 // why convertCalendarResultToDBRecord parses them back with Long.parseLong.
		 NSDictionary tableDef = new NSDictionary();
		tableDef.put(SYS_ID, new NSString("TEXT"));
		tableDef.put(SYS_TITLE, new NSString("TEXT"));
		tableDef.put(PARAM_DESC, new NSString("TEXT"));
		tableDef.put(SYS_DTSTART, new NSString("TEXT"));
		tableDef.put(SYS_DTEND, new NSString("TEXT"));
		tableDef.put(CAL_EVENTLOCATION, new NSString("TEXT"));
		tableDef.put(SYS_HASALARM, new NSString("BOOLEAN"));
		
		
		boolean result = false;
		if (managedCursor.moveToFirst()) // data?
		{
			try {				
					do {
						NSDictionary dbres = MobListUtils.dbCursortoDictionary(managedCursor, tableDef, SYS_ID);																										
						// copy the alarm flag under the lowercase database key
						NSNumber tempalarm = (NSNumber) dbres.objectForKey(SYS_HASALARM);						
						dbres.put(DB_HASALARM, tempalarm);
						dbres = convertCalendarResultToDBRecord(dbres);						
						// result keeps only the last insert's outcome, and a false value after the
						// loop clears the whole table and yields -1.
						result = DBMgr.getDBMgr().insert(TBL_EVENTS, dbres);						
						
					} while (managedCursor.moveToNext());						
				
				} catch (Exception e) {
					// Any conversion failure also discards the rows already inserted, so the table
					// is never left half filled.
					DBMgr.getDBMgr().deleteAllRecords(TBL_EVENTS);
					MLog.printStackTrace(e);
					managedCursor.close();
					return -1;
				}
			}			
		managedCursor.close();
		if (!result)		
			DBMgr.getDBMgr().deleteAllRecords(TBL_EVENTS);
		rslt=(result)?1:-1;
		 }
		  }
	  }
		 }
		return rslt;
	}
		
	/**
	 * Turns one provider row into a local record. _id fills both id and eventid, empty or missing
	 * text becomes "", and dtstart and dtend are rendered as yyyy-MM-dd HH:mm. hasalarm is written
	 * only when present, as an NSNumber built from its text.
	 */
	private NSDictionary convertCalendarResultToDBRecord(NSDictionary dbCursor) {
		NSDictionary result = new NSDictionary();
		String dbnull = "";
		String eventID, title, description, location, alarm;
		String fromDate, toDate = "";
		
		eventID = MobUtils.getString(dbCursor, SYS_ID);
		title = MobUtils.getString(dbCursor, SYS_TITLE);
		description = MobUtils.getString(dbCursor, PARAM_DESC);
		// A missing dtstart or dtend gives an empty date string instead of a formatted one.
		if (dbCursor.containsKey(SYS_DTSTART))
			fromDate = convertSystemDateToReadableDate(Long.parseLong(dbCursor
					.objectForKey(SYS_DTSTART).toString()));
		else
			fromDate = dbnull;
		if (dbCursor.containsKey(SYS_DTEND))
			toDate = convertSystemDateToReadableDate(Long.parseLong(dbCursor
					.objectForKey(SYS_DTEND).toString()));
		else
			toDate = dbnull;
		location = MobUtils.getString(dbCursor, CAL_EVENTLOCATION);
		alarm = MobUtils.getString(dbCursor, DB_HASALARM);

		if (eventID != null && eventID.length() > 0) {
			result.put(DB_ID, new NSString(eventID));
		}else{
			result.put(DB_ID, new NSString(dbnull));
		}
		if (eventID != null && eventID.length() > 0) {
			result.put(DB_EVENTID, new NSString(eventID));
		} else
		{
			result.put(DB_EVENTID, new NSString(dbnull));
		}
		
		if (title != null && title.length() > 0) {
			result.put(SYS_TITLE, new NSString(title));
		}else {
			result.put(SYS_TITLE, new NSString(dbnull));
		}

		if (description != null && description.length() > 0) {
			result.put(PARAM_DESC, new NSString(description));
		}	else { 

			result.put(PARAM_DESC,new NSString(dbnull));
					
		}
		
		result.put(DB_FROMDATE, new NSString(fromDate));
		result.put(DB_TODATE, new NSString(toDate));
		if (location != null && location.length() > 0) {
			result.put("place", new NSString(location));
		}	 else
			{
				result.put("place",new NSString(dbnull));		
				
			}
		
		if (location != null && location.length() > 0) {
			result.put("place", new NSString(location));
		}	 else
			{
				result.put("place",new NSString(dbnull));		
				
			}
		if (alarm != null && alarm.length() > 0) {
			result.put(DB_HASALARM, new NSNumber(alarm));
		}
		
		
		return result;
	}
	
	/**
	 * Converts a user readable date into the system time in milliseconds.
	 * 
	 * @param fromDate
	 *            - String date in the format MM-dd-yyyy HH:mm or yyyy-MM-dd HH:mm
	 * @return - long system time, 0 if the date cannot be parsed
	 */
	private long convertReadableDateToSystemDate(String fromDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm",AppMgr.getAppMgr().getSystemLocale());
		formatter.getTimeZone();
		long dates = 0;
		try {
			 dates = formatter.parse(fromDate).getTime();
			 if(dates<0)
			 {
				formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",AppMgr.getAppMgr().getSystemLocale());
				formatter.getTimeZone();
				dates = formatter.parse(fromDate).getTime();
				 
			 }
		} catch (ParseException e) {
			e.printStackTrace();
			// Callers treat 0 as "unparseable": Calendardates marks its dates invalid on a 0
			// result.
			dates = 0;
		}
		
		
		return dates;
	}
	
	/**
	 * Converts the system date into a user readable date format.
	 * 
	 * @param systemDate
	 *            - Long System Date
	 * @return - String date in the format yyyy-MM-dd HH:mm
	 */
	private String convertSystemDateToReadableDate(long systemDate) {
		String result = "null";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",AppMgr.getAppMgr().getSystemLocale());
			formatter.setLenient(true);
			formatter.getTimeZone();

			result = formatter.format(systemDate);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Holds a start/end pair both as the readable text and as epoch milliseconds, plus whether
	 * both parsed.
	 */
	class Calendardates {
		private String mStartDate;
		private String mEndDate;
		private long mStartdateInMillisec;
		private long mEnddateInMillisec;
		private boolean mIsCalendardatesValid;

		/**
		 * The calendar Dates Class to store the calendar dates into the
		 * object<br/>
		 * This will hold the essential data which is as follows<p>
		 * - Start Date<br/>
		 * - Start Date in Millisecond Format<br/>
		 * - End Date<br/>
		 * - End Date in Millisecond Format
		 * </p>
		 */
		public Calendardates(String fromDate,String toDate, NSDictionary methodParams, NSDictionary pageparams) {
			
			mStartDate = fromDate;
			mEndDate = toDate;
			// Valid only when both strings are non-empty and both parse to non-zero milliseconds.
			// A date that lands exactly on the epoch, such as "01-01-1970 00:00" in a UTC default
			// zone, is therefore rejected as well.
			mIsCalendardatesValid = true;

			if (mStartDate != null && mEndDate != null
					&& mStartDate.length() > 0 && mEndDate.length() > 0) {
				mStartdateInMillisec = convertReadableDateToSystemDate(mStartDate);
				mEnddateInMillisec = convertReadableDateToSystemDate(mEndDate);
				if (mStartdateInMillisec == 0 || mEnddateInMillisec == 0)
					mIsCalendardatesValid = false;
			} else {
				mIsCalendardatesValid = false;
			}
		}

		
		/**
		 * Get the readable start date from the object<br/>
		 * returns either a start date otherwise null
		 * @return String - Start date
		 */
		public String getStartDate() {
			return mStartDate;
		}

		/**
		 * Get the readable end date from the object<br/>
		 * returns either a end date otherwise null
		 * @return String - End date
		 */
		public String getEndDate() {
			return mEndDate;
		}

		/**
		 * Get the System Time date in millisec format of start date
		 * @return long - System Time
		 */
		public long getSystemStartTime() {
			return mStartdateInMillisec;
		}

		
		/**
		 * Get the System Time date in millisec format of end date
		 * @return long - System Time
		 */
		public long getSystemEndTime() {
			return mEnddateInMillisec;
		}

		/** 
		 * Indicates a boolean if the calendar dates are valid or not
		 * @return boolean - true otherwise false
		 */
		public boolean isCalendarDatesValid() {
			return mIsCalendardatesValid;
		}
	}

	/**
	 * Resolved event fields for one operation. data is the ContentValues sent to the provider for
	 * insert and update, and dates supplies its dtstart and dtend.
	 */
	class CalendarData {
		public Calendardates filterDates;
		public Calendardates dates;
		public ContentValues data;

		private boolean mIsMatched = false;
		private String calendarName;
		private String title;
		private String description;
		private String place;		
		private String hasAlarm;
		private String matchField;
		private String matchValue;
		private String fromDate;
		private String toDate;
		private String filterfromDate; 
	    private String filtertoDate;
		
		
		
		/**
		 * Each listed key that is present is resolved: a bracketed variable goes through
		 * getVariableFromSourceV3 when a page layout is current, anything else is used as written.
		 * A present but empty value returns at once, leaving dates and data null, and callers
		 * check dates for null to catch this.
		 */
		CalendarData(NSDictionary methodParams, NSDictionary pageParams ) {
			String value;
			if (methodParams.containsKey(COL_FROMDATE)) {
				value = MobUtils.getString(methodParams,
						COL_FROMDATE);
				if (value ==null || value.length()<=0)
					return;
				if (MobUtils.isVariable(value) && MobUtils.getCurrentPageLayout() != null) {
					fromDate = MobUtils.getVariableFromSourceV3(pageParams, value, null);
				} else {
					fromDate = value;
				}
			}
			
			
			if (methodParams.containsKey(COL_TODATE)) {
				value = MobUtils.getString(methodParams,
						COL_TODATE);
				if (value ==null || value.length()<=0)
					return;
				if (MobUtils.isVariable(value) && MobUtils.getCurrentPageLayout() != null) {
					toDate = MobUtils.getVariableFromSourceV3(pageParams, value, null);
				} else {
					toDate = value;
				}
			}
			
			if (methodParams.containsKey(SYS_TITLE)) {
				value = MobUtils.getString(methodParams,
						SYS_TITLE);
				if (value ==null || value.length()<=0)
					return;
				if (MobUtils.isVariable(value) && MobUtils.getCurrentPageLayout() != null) {
					title = MobUtils.getVariableFromSourceV3(pageParams, value, null);
				} else {
					title = value;
				}
			}
			if (methodParams.containsKey(PARAM_DESC)) {
				value = MobUtils.getString(methodParams,
						PARAM_DESC);
				if (value ==null || value.length()<=0)
					return;
				if (MobUtils.isVariable(value) && MobUtils.getCurrentPageLayout() != null) {
					description = MobUtils.getVariableFromSourceV3(pageParams, value, null);
				} else {
					description = value;
				}
			}
			
			if (methodParams.containsKey(SYS_PLACE)) {
				value = MobUtils.getString(methodParams,
						SYS_PLACE);
				if (value ==null || value.length()<=0)
					return;
				if (MobUtils.isVariable(value) && MobUtils.getCurrentPageLayout() != null) {
					place = MobUtils.getVariableFromSourceV3(pageParams, value, null);
				} else {
					place = value;
				}
			}		
						
			if (methodParams.containsKey(COL_OWNEREMAIL)) {
				value = MobUtils.getString(methodParams,
						COL_OWNEREMAIL);
				if (value ==null || value.length()<=0)
					return;
				if (MobUtils.isVariable(value) && MobUtils.getCurrentPageLayout() != null) {
					calendarName = MobUtils.getVariableFromSourceV3(pageParams, value, null);
				} else {
					calendarName = value;
				}
			}
			
			// Dates missing from the parameters fall back to the page data's fromdate and todate,
			// which is the format of records in the local table.
			if ((fromDate==null || fromDate.length()<=0)) {
				fromDate = MobUtils.getString(pageParams,DB_FROMDATE);
			}
			
			if ((toDate==null || toDate.length()<=0)) {
				toDate = MobUtils.getString(pageParams,DB_TODATE);
			}
			
			if (methodParams.containsKey(SYS_HASALARM)) {
				// hasAlarm must be stored as an NSString here, or the cast throws. Boolean.valueOf
				// later treats anything other than "true" in any case, including null, as false.
				hasAlarm = ((NSString) methodParams
						.objectForKey(SYS_HASALARM)).toString();
			}
								
							
			
				 this.filterfromDate = getDataFromVariables(PARAM_FROMDATEFILTER, methodParams,
				                        pageParams);
			
			
				 this.filtertoDate = getDataFromVariables(PARAM_TODATEFILTER,
		                       methodParams, pageParams);
		
			
				this.matchField = getDataFromVariables("matchField", methodParams,
	                        pageParams);
		
						
			
				this.matchValue = getDataFromVariables("matchValue", methodParams, pageParams);
						
			// Verify the match value against the page data.	
			
			if (matchField!=null && matchValue!=null && matchValue.length()>0) {
				String sourceMatchValue = MobUtils.getString(pageParams, matchField);								
				if (sourceMatchValue!=null && sourceMatchValue.length()>0) {
					if (matchValue.equalsIgnoreCase(sourceMatchValue))
						mIsMatched  = true;
				}
			}
			
			dates = new Calendardates(fromDate,toDate, methodParams, pageParams);
			data = new ContentValues();			
			// A field is written only when it has a value or its key was passed explicitly, so an
			// update leaves absent fields unchanged and clears fields passed as empty.
			if (title != null && title.length() > 0)
				data.put(SYS_TITLE, title);
			else if (methodParams.containsKey(SYS_TITLE)) 
				data.put(SYS_TITLE, "");
			
			if (description != null && description.length() > 0) 
				data.put(PARAM_DESC, description);
			else if (methodParams.containsKey(PARAM_DESC)) 
				data.put(PARAM_DESC,"");
			
			if (place != null && place.length() > 0)
				data.put(CAL_EVENTLOCATION, place);	
			else if (methodParams.containsKey(SYS_PLACE))
				data.put(CAL_EVENTLOCATION, "");
			
			// With invalid dates these are 0, but every caller checks isCalendarDatesValid before
			// sending data to the provider.
			data.put(SYS_DTSTART, dates.getSystemStartTime());
			data.put(SYS_DTEND, dates.getSystemEndTime());
			data.put(SYS_HASALARM, Boolean.valueOf(hasAlarm));
			data.put(CAL_EVENTTIMEZONE, TimeZone.getDefault().getID());
			
		}	
		
		public void setCalendarId(int id) {			
			// Inserts need calendar_id in the values; updates address the event by id, so this is
			// set only on the insert path.
			data.put("calendar_id",id);
		}
		
		
		public boolean dataHasAlarm() {
			return Boolean.valueOf(hasAlarm);
		}
		
		public boolean isMatchFieldMatched() {
			return mIsMatched;
		}
		
		
		/**
		 * Checks whether the match field is the event id field.
		 * @return boolean
		 */
		
		public boolean isMatchFieldUsingEventId() {			
			return matchField != null && matchField.equalsIgnoreCase(DB_EVENTID);			
		}
		
		/**
		 * This will check the two dates <u>with the filter dates.</u><br/>
		 * If the Dates are found to be in between the then it will return true otherwise false.
		 */
		
		public boolean verifyFilterDates() {
			boolean startdatecheck = false;
			boolean enddatecheck = false;
			
			
			if(mCalendarData.dates.getSystemStartTime()>=mCalendarData.filterDates.getSystemStartTime() && 
					mCalendarData.dates.getSystemStartTime()<=mCalendarData.filterDates.getSystemEndTime())
			{
				startdatecheck = true;
			}
			
			if(mCalendarData.dates.getSystemEndTime()>=mCalendarData.filterDates.getSystemStartTime() && mCalendarData.dates.getSystemEndTime()<=mCalendarData.filterDates.getSystemEndTime())
			{
				enddatecheck = true;
			}
			
			return (startdatecheck || enddatecheck);
						
		}
		
		
	}
		
	
	

	/**
	 * Picks the calendar for this operation and the calendar, event and reminder URIs for the
	 * running API level. Any failure is recorded in mIsCalendarValid, which every public operation
	 * checks first.
	 */
	class CalendarSettings {
		
		
		private int mCalendarID = -1;
		private String mCalenarName = null;
		private Uri mCalendarUri = null;
		private Uri mCalendarEventUri;
		private Uri mReminderUri;
		
		private boolean mIsCalendarValid = true;
		
		/**
		 * The Calendar Class to store the calendarID<br/> 
		 * This will hold the essential data which is as follows<br/>
		 * - Calendar id and name for the event<br/>
		 * - Calendar, Event and Reminder URIs <br/>
		 */
		
		
		public CalendarSettings(String calendarOwnerName) {
			ContentResolver cr = AppMgr.getAppMgr().getApplicationContext().getContentResolver();
			String[] calendarFieldNames = null;
			
			// Below API 9 neither branch runs, both URIs stay null, and the calendar is marked
			// invalid just below.
			if (android.os.Build.VERSION.SDK_INT >= 9 && android.os.Build.VERSION.SDK_INT < 14)
			{
				 mCalendarUri = Uri.parse(CALENDAR_URI);
				 mCalendarEventUri = Uri.parse(CALENDAR_EVENT_URI);
				 mReminderUri = Uri.parse(CALENDAR_REMINDER_URI);			 
				
				 // Projection order matters: column 0 is the id, column 1 the name and column 2
				 // the owner account, as read by the loop.
				 calendarFieldNames = new String[] { SYS_ID, "name",
							"ownerAccount" };
				
			} else if (android.os.Build.VERSION.SDK_INT >= 14) {
				//default Calendar URL
				
				 mCalendarUri = CalendarManager.this.getICSCalendarURI();
				 mCalendarEventUri = CalendarManager.this.getICSCalendarEventURI();

				 mReminderUri = CalendarManager.this.getICSReminderURI();
				
				 calendarFieldNames = CalendarManager.this.getICSCalendarDefs();
			}
						
			if (mCalendarUri == null || mCalendarEventUri == null){
				mIsCalendarValid = false;	
				return;
			}			
		
			try {								    				
	            Cursor cur = cr.query(mCalendarUri, calendarFieldNames, null, null, null);	 
	            if (cur!=null) {
	            	if (cur.moveToFirst()) {
		            	// Looks for the first calendar whose owner account equals the requested
		            	// owner, ignoring case; a null owner skips the search.
		            	for(int i=0;i<cur.getCount();i++) {
		            		String name = cur.getString(2);		                	
		            			if (calendarOwnerName==null)
		            				break;
		            		
		                		if (calendarOwnerName.equalsIgnoreCase(name)) {
		                		mCalendarID = cur.getInt(0);
		                		mCalenarName = name;                		
		                		break;
		                		}
		                	
		                	cur.moveToNext();
		                }	            	
	            	}	            	
	            	// With no owner match, falls back to the first calendar row, taking its
	            	// display name from column 1.
	            	if (mCalenarName==null) {
	            		if (cur.moveToFirst()) {
	            			mCalendarID = cur.getInt(0);
	            			mCalenarName = cur.getString(1);            			
	            		}	            		
	            	}	            	
	                cur.close();
	            } else  {
	            	mIsCalendarValid = false;
	            }	            
			} catch(Exception e) {
				mIsCalendarValid = false;				
			}
				
			
			// An empty calendar table leaves both unset, so every operation will return -1.
			if (mCalendarID < 0 && mCalenarName==null) {
				mIsCalendarValid = false;
			}			
		}

		/**
		 * Checks whether the calendar is valid or not.
		 * @return boolean
		 */
		public boolean isCalendarValid(){
			return mIsCalendarValid;			
		}
				
		/**
		 * Returns the Uniform Resource Identifier (URI) for the calendar events
		 * @return Uri
		 */
		public Uri getCalendarUriEvent() {
			return mCalendarEventUri;
		}
		
		/**
		 * Gets the calendar id the calendar settings
		 * @return int
		 */
		public int getCalendarID() {
			return mCalendarID;
		}
		
		/**
		 * Gets the name of the selected calendar.
		 * @return String
		 */
		public String getCalendarName() {
			return mCalenarName;
		}		
		
		
		public Uri getCalendarUriEventWithID(int eventID) {
			return ContentUris.withAppendedId(mCalendarEventUri, eventID);
		}
	
		public Uri getReminderUri() {			
			return mReminderUri;
		}
	}

	
	// Helper function to get the variables from the pageparams.
		private String getDataFromVariables(String label,
				NSDictionary methodparams, NSDictionary pageParams) {
			String variable = null;

			String data;
			if (methodparams.containsKey(label)) {
				data = MobUtils.getString(methodparams, label);
			} else
				data = null;
			if (data == null || data.length()<=0)
				return null;

			if (MobUtils.isVariable(data)) {
					data = data.replace("[", "");
					data = data.replace("]", "");					
					variable = MobUtils.getString(pageParams, data);
				
			} else {
				variable = data;
			}
			return variable;
		}
		
		
		/**
		 * CalendarContract exists only from API 14, so these helpers are called only behind
		 * SDK_INT >= 14 checks.
		 */
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		private Uri getICSCalendarURI() {
			return CalendarContract.Calendars.CONTENT_URI;
		}
	
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		private Uri getICSCalendarEventURI() {
			return CalendarContract.Events.CONTENT_URI;
		}
		
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		private Uri getICSReminderURI() {
			return 	CalendarContract.Reminders.CONTENT_URI;
		}
		
	
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		private String[] getICSCalendarDefs() {
			String[] CalVal = new String[] { CalendarContract.Calendars._ID,
					CalendarContract.Calendars.NAME,
					CalendarContract.Calendars.OWNER_ACCOUNT};
			return CalVal; 
		}
		
		
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		private ContentValues getReminderContentValuesforICS(int eventId) {			
			ContentValues values = new ContentValues();
			values.put(CalendarContract.Reminders.MINUTES, 10);
			values.put(CalendarContract.Reminders.EVENT_ID, eventId);
			values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);		
			return values;
		}
		
		private ContentValues getReminderContentValues(int eventId) {			
			ContentValues values = new ContentValues();
			values.put(CalendarContract.Reminders.MINUTES, 10);
			values.put(CalendarContract.Reminders.EVENT_ID, eventId);
			values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);		
			return values;
		}
		
	
}
