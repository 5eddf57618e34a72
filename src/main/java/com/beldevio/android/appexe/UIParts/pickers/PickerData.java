/*
 * Holds the values chosen on a picker and turns them into one string passed to
 * BaseProperties.setValue. Each setter stores its value and calls onUpdate, which builds the
 * string according to the data type set by the owning wheel. getData rebuilds the string before
 * returning it.
 */
package com.beldevio.android.appexe.UIParts.pickers;

import com.beldevio.android.appexe.UIParts.BaseProperties;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class PickerData {

	public static final int PICKER_DATE_DATATYPE = 1;
	public static final int PICKER_DATEANDTIME_DATATYPE = 2;
    public static final int PICKER_TIME_DATATYPE = 3;
    public static final int CUSTOMPICKER = 4;
	private BaseProperties mBP;
	/**
	 * Until setPickerDataType is called this is 0, which, like CUSTOMPICKER, matches no branch in
	 * onUpdate, so date keeps its last value.
	 */
	int mDataType;
	
	private String          date;
	public ArrayList<String> mDateMonth=new ArrayList<String>();

	private int mDay;
	private int mMonth;
	private int mYear;
	
	private String mTodayText;

	private int mHour;
	private int mMinute;

	private int mAmpm;

	private String[] mDateFormatArr;

	private String mDateFormatString;

	private String nDate;

	public PickerData(BaseProperties bp) {

		mBP = bp;
	}

	public void setPickerDataType(int dataType) {

		mDataType = dataType;
	}
	
	public void setTodayText(String todayText)
	{
		mTodayText =todayText;
	}
	public String getTodayText()
	{
		return mTodayText;
	}

	/**
	 * Day, month and year arrive as zero-based wheel indexes and are stored one higher.
	 */
	public void setday(int day) {

		mDay = day+1;
		onUpdate();
	}

	public void setmonth(int month) {

		mMonth = month+1;
		onUpdate();
	}


	public void setyear(int year) {

		mYear = year+1;
		onUpdate();
	}

	public void setHour(int hour) {

		mHour = hour;
		onUpdate();
	}

	public void setMin(int minute) {

		mMinute = minute;
		onUpdate();

	}

	public void setAmpm(int ampm) {

		mAmpm = ampm;
		onUpdate();

	}
	
	public void setDate(String newdate)
	{
		nDate = newdate;
		onUpdate();
	}
	public int getPickerWidth() {

		// Example: a frame 500 wide gives 450.
		return (int) (mBP.getFrame().width - mBP.getFrame().width * .1);
	}

	public int getPickerHeight() {

		// Example: a frame 500 high gives 400.
		return (int) (mBP.getFrame().height - mBP.getFrame().height * .2);
	}

	public void setDateFormat(String[] format) {

		mDateFormatArr = format;
	}

	public void setDateFormat(String format) {

		mDateFormatString = format;
	}

	public String getDateFormat() {

		return mDateFormatString;
	}

	private void onUpdate() {

		if (mDataType == PICKER_DATE_DATATYPE) {
			date = "";
			// No zero padding: year 9, month 3 and day 5 give "9-3-5".
			date = mYear + "-" + mMonth + "-" + mDay;

		}
		else if (mDataType == PICKER_TIME_DATATYPE) {
			date = mHour + ":" + mMinute;
		}
		else if (mDataType == PICKER_DATEANDTIME_DATATYPE) {
			// If nDate is null or has fewer than three "/" parts, the exception is swallowed and
			// the previous year, month and day are kept.
			try{
				//split the date into year,month,day respectively
				StringTokenizer token=new StringTokenizer(nDate,"/");
				String nYear=token.nextToken();
				String nMonth=token.nextToken();
				String nDay=token.nextToken();
				mYear=Integer.parseInt(nYear);
				mMonth=Integer.parseInt(nMonth);
				mDay=Integer.parseInt(nDay);
			}catch(Exception e){
				
			}
			date = mYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + mMinute;
		}

		mBP.setValue(date);
	}
   
	public String getData()
	{
		// Rebuilding here also passes the value to setValue again.
		onUpdate();
		return date;	
	}
}
