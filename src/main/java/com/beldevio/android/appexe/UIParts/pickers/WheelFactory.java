/*
 * Builds wheel-style pickers (WheelView) for a day-and-month list, separate day, month and year
 * wheels, hours, minutes, AM/PM and a list of text labels, each with the adapter that draws its
 * rows. Every create method uses the shared context and text size set by the constructor, and the
 * date and time ones read an initial value from a string. Empty or "__NOW__" means the current
 * time, dates are split on "/" or "-", and times are split on ":". The year, month and day methods
 * keep their adapters in public fields, so the matching getters return the adapters of the most
 * recent call.
 */
package com.beldevio.android.appexe.UIParts.pickers;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelFactory  {
	/**
	 * Wheel index of today in the day-and-month picker: DayArrayAdapter has 367 rows, so indices 0
	 * to 182 are past days, 183 is today and 184 to 366 are future days.
	 */
	public static final int TODAY = 183;
	public static final int NUMBEROFDAYS =14;
	public static final float YEAR_WIDTH=0.3f;
	public static final float MONTH_WIDTH=0.5f;
	public static final float DAY_WIDTH=0.18f;
	public static final float DMY_WIDTH =0.57f;
	public static final float HHMM_WIDTH =0.18f;
	public static final int TABLETPICKER_WIDTH = 430;
	public static final int DEFAULT_TEXTSIZE = 13;
	public static final int MEDIUM_TEXTSIZE = 15;
	public static final int SMALL_TEXTSIZE = 12;
	
	/**
	 * Built by the no-argument constructor, so it keeps the default text size and no context.
	 */
	private static final WheelFactory fINSTANCE = new WheelFactory();
	private Context mContext  = null;
	/**
	 * Text size handed to every adapter the create methods build.
	 */
	private int mTextSize = DEFAULT_TEXTSIZE;
	
	
	private WheelFactory()
	{
		
	}
	/**
	 * The second argument becomes the base text size, which is then reduced by 5 on screens under
	 * 6 inches diagonal.
	 */
	public WheelFactory(Context context,int scrwidth) {
		mTextSize = scrwidth;
		
		int width =DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth(); //pixels
	    int height = DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight();//pixels
	    // Dots per inch, so pixels divided by it gives inches.
	    float dens = AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().densityDpi;
	    double wi=(double)width/(double)dens;
	    double hi=(double)height/(double)dens;
	    double x = Math.pow(wi,2);
	    double y = Math.pow(hi,2);
	    // Screen diagonal in inches; smaller screens get a smaller text size
	    double screenInches = Math.sqrt(x+y);
	    Double d = new Double(screenInches);
	    // The diagonal is truncated, so 5.9 inches counts as 5. Example: 1080 by 1920 pixels at
	    // 480 dpi is 2.25 by 4 inches, a diagonal of about 4.59, so val is 4 and a base size of 15
	    // becomes 10.
	    int val = d.intValue();
	    if (val < 6)
	    {
	    	mTextSize -= 5;
	    }
	    
	    
		// The context is needed by every WheelView and adapter the create methods build.
		mContext = context;
	}
	public static WheelFactory getWheelFactory()
	{
		return fINSTANCE;
	}

	/**
	 * Returns a cyclic wheel of dates around today, with the row for mcurrentDate selected, or
	 * today when it is empty or "__NOW__". The date string must start with year, month and day in
	 * that order.
	 */
	public WheelView createDayMonthPicker(String mDateFormat, String mWeekdayFormat,String mTodayText,String mcurrentDate)
	{
		
		WheelView mWheelView = new WheelView(mContext);
		
		Calendar calendar = Calendar.getInstance();
		
		DayArrayAdapter adapter = new DayArrayAdapter(mContext, calendar,mDateFormat,mTextSize,mWeekdayFormat,mTodayText,mcurrentDate);
		
		mWheelView.setViewAdapter(adapter);
		if(mcurrentDate != null && !mcurrentDate.equalsIgnoreCase("") && !mcurrentDate.equalsIgnoreCase("__NOW__"))
		{
			String[] datestr;
			// A "/" anywhere picks that separator; otherwise "-" is used, so "2024-1-5" style
			// values parse too.
			if(mcurrentDate.contains("/"))
			 datestr = mcurrentDate.split("/");
			else
				datestr = mcurrentDate.split("-");
			Calendar mycal = new GregorianCalendar(TimeZone.getDefault());
			// Calendar months are zero-based, hence the minus one. Only the date fields are set,
			// so mycal keeps the current time of day and the difference below is close to a whole
			// number of days.
			mycal.set(Integer.parseInt(datestr[0]), Integer.parseInt(datestr[1])-1, Integer.parseInt(datestr[2]));
			// Wheel index is 183 (today, as getItem's "index - 183" reads it) plus the whole days
			// from today to the date, in whatever year it falls.
			long days = Math.round((mycal.getTimeInMillis() - calendar.getTimeInMillis()) / 86400000.0);
			mWheelView.setCurrentItem(TODAY + (int) days);
		}
		else
		{
			mWheelView.setCurrentItem(TODAY);
		}
		// Cyclic lets scrolling past the last day wrap to the first.
		mWheelView.setCyclic(true);
		return mWheelView;
	}
	
	/**
	 * Day wheel with the values 1 to 31, so day d sits at index d-1 whatever month is chosen on
	 * the other wheels.
	 */
	public WheelView createDayPicker(String initvalue,Calendar calendar)
	{
		WheelView mWheelView = new WheelView(mContext);
		
		NumericWheelAdapter mdayAdapter = new NumericWheelAdapter(mContext, calendar.getMinimum(Calendar.DAY_OF_MONTH),31);
		mdayAdapter.setTextSize(mTextSize);
		mWheelView.setViewAdapter(mdayAdapter );
		// Kept for getDayAdapter.
		dAdapt=mdayAdapter;
		if(initvalue !=null && !initvalue.equalsIgnoreCase("") &&!initvalue.equalsIgnoreCase("__NOW__") )
		{
			final String[] datestr = initvalue.contains("/")?initvalue.split("/"):initvalue.split("-");
			// The day field may carry a time after a space. For example "…-07 10:30" gives "07",
			// so day 7 and index 6.
			String[] day_time = datestr[2].split(" ");
			int print_cur_day =0;
			print_cur_day = Integer.parseInt(day_time[0]);
			mWheelView.setCurrentItem(print_cur_day-1); //current day
		}
		else
		{
			mWheelView.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH)-1); //current day
		}
		mWheelView.setCyclic(true);
		return mWheelView;
	}
	
	/**
	 * Month wheel of localized month names, with index 0 for the first month, so Calendar.MONTH
	 * can be used directly as the index.
	 */
	public WheelView createMonthPicker(String initvalue,Calendar calendar)
	{
		WheelView mWheelView = new WheelView(mContext);
		DateFormatSymbols dfs = new DateFormatSymbols();
			
		// DateFormatSymbols.getMonths returns an array with an empty thirteenth entry for the
		// Gregorian calendar, and the loop below drops empty names so the wheel has only real
		// months.
		ArrayList<String> month = new ArrayList<String>(Arrays.asList(dfs.getMonths()));
		
		for(int ctr = 0; ctr<month.size();ctr++)
		{
			if(month.get(ctr).length()<=0)
				month.remove(ctr);	
		}
		MonthAdapter mMonthAdapter = new MonthAdapter(mContext, month.toArray(new String[month.size()-1]), calendar.get(Calendar.MONTH));
		mMonthAdapter.setTextSize(mTextSize);
		mWheelView.setViewAdapter(mMonthAdapter);
		mAdapt = mMonthAdapter;
		if(initvalue !=null && !initvalue.equalsIgnoreCase("") && !initvalue.equalsIgnoreCase("__NOW__") )
		{
			String[] datestr = initvalue.contains("/")?initvalue.split("/"):initvalue.split("-");
			// The month in the string is 1-based (the second field), so 1 maps to index 0.
			int print_cur_month = Integer.parseInt(datestr[1]);
			mWheelView.setCurrentItem(print_cur_month-1); //current month
		}
		else
		{
			mWheelView.setCurrentItem(calendar.get(Calendar.MONTH)); //current month
		}
		
		
		mWheelView.setCyclic(true);
		return mWheelView;
	}
	
	/**
	 * Year wheel from 1 up to the calendar's maximum year, so year Y is at index Y-1. It is not
	 * cyclic, so it stops at both ends.
	 */
	public WheelView createYearPicker(String initvalue,Calendar calendar)
	{
		WheelView mWheelView = new WheelView(mContext);
		NumericWheelAdapter mWheelAdapter = new NumericWheelAdapter(mContext, 1,calendar.getMaximum(Calendar.YEAR));
		mWheelAdapter.setTextSize(mTextSize);
		mWheelView.setViewAdapter(mWheelAdapter);
		// Kept for getAdapter.
		adapt = mWheelAdapter;
		if(initvalue !=null && !initvalue.equalsIgnoreCase("") && !initvalue.equalsIgnoreCase("__NOW__") )
		{
			String[] datestr = initvalue.contains("/")?initvalue.split("/"):initvalue.split("-");
			int print_cur_year = Integer.parseInt(datestr[0]);
			mWheelView.setCurrentItem(print_cur_year-1); //current year
		}
		else
		{
			mWheelView.setCurrentItem(calendar.get(Calendar.YEAR)-1);
		}
		return mWheelView;
	}
	/**
	 * Set by createYearPicker, createDayPicker and createMonthPicker; each call replaces the
	 * previous adapter.
	 */
	public NumericWheelAdapter adapt;
	public NumericWheelAdapter dAdapt;
	public MonthAdapter mAdapt;
	public NumericWheelAdapter getAdapter()
	{
		return adapt;
	}
	public NumericWheelAdapter getDayAdapter()
	{
		return dAdapt;
	}
	
	public MonthAdapter getMonthAdapter()
	{
		return mAdapt;
	}
	
	/**
	 * Minute wheel of 0 to 59, selected from initvalue or the current minute, and cyclic so 59
	 * wraps to 0.
	 */
	public WheelView createMinutePicker(String initvalue)   
	{
		WheelView mWheelView = new WheelView(mContext);
		Calendar calendar = Calendar.getInstance();
		
		NumericWheelAdapter mMinAdapter = new NumericWheelAdapter(mContext, calendar.getMinimum(Calendar.MINUTE), calendar.getMaximum(Calendar.MINUTE));
		mMinAdapter.setTextSize(mTextSize);
		mWheelView.setViewAdapter(mMinAdapter);
		if(initvalue !=null && !initvalue.equalsIgnoreCase("") && !initvalue.equalsIgnoreCase("__NOW__") )
		{
			String[] datestr = initvalue.split(":");
			// "mm AM" of a 12-hour time: the minutes before the space
			int mins = Integer.parseInt(datestr[1].split(" ")[0]);
			// initvalue is "HH:mm" or "hh:mm AM". The adapter starts at 0, so the minute is the index.
			mWheelView.setCurrentItem(mins);
		}
		else
		{
			mWheelView.setCurrentItem(calendar.get(Calendar.MINUTE));
		}
		mWheelView.setCyclic(true);
		return mWheelView;
	}
	
	
	/**
	 * With "12 Hour" the wheel shows the labels "01" to "12" and hour h sits at index h-1.
	 * Otherwise it shows the numbers 0 to 23 and the index equals the hour.
	 */
	public WheelView createHourPicker(String timeformat,String initvalue)
	{
		WheelView mWheelView = new WheelView(mContext);
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		if(timeformat.equalsIgnoreCase("12 Hour")) {
			ArrayWheelAdapter<String> hrsAdapt = new ArrayWheelAdapter<String>(mContext,new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"});
			hrsAdapt.setTextSize(mTextSize);
			int pos = 0;
			int hrs = calendar.get(Calendar.HOUR_OF_DAY);
			// Converts the 24-hour clock to 1 to 12. For example 15 gives 3 (index 2, "03"), 0
			// gives 12 (index 11) and 12 stays 12.
			if (hrs > 12) pos = hrs-12;
			else if (hrs == 0) pos = 12;
			else pos=hrs;
			mWheelView.setViewAdapter(hrsAdapt);
			if(initvalue !=null && !initvalue.equalsIgnoreCase("") && !initvalue.equalsIgnoreCase("__NOW__") )
			{
				String[] datestr = initvalue.split(":");
				// The same conversion is applied to the saved hour, so both "15:20" and "03:20 PM"
				// select "03".
				if(Integer.parseInt(datestr[0]) > 12)
				pos = Integer.parseInt(datestr[0])-12;
				else
					if (Integer.parseInt(datestr[0]) == 0) pos = 12;
					else pos = Integer.parseInt(datestr[0]);
			}
			mWheelView.setCurrentItem(pos-1);
			
		}
		else
		{
		NumericWheelAdapter hrsAdapt = new NumericWheelAdapter(mContext, calendar.getMinimum(Calendar.HOUR_OF_DAY), calendar.getMaximum(Calendar.HOUR_OF_DAY));
		hrsAdapt.setTextSize(mTextSize);
		mWheelView.setViewAdapter(hrsAdapt);
		if(initvalue !=null && !initvalue.equalsIgnoreCase("") && !initvalue.equalsIgnoreCase("__NOW__") )
		{
			String[] datestr = initvalue.split(":");
			int hrs = Integer.parseInt(datestr[0]);
			// The numeric adapter starts at 0, so the hour is its own index.
			mWheelView.setCurrentItem(hrs);
		}
		else
		{
			mWheelView.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		}
		
		}
		mWheelView.setCyclic(true);
		return mWheelView;
	}
	
	/**
	 * Two-row AM/PM wheel, starting from the current hour (12 and later select PM) and overridden
	 * by a saved value. It is not cyclic.
	 */
	public WheelView createAmPmPicker(String initvalue){
		WheelView mWheelView = new WheelView(mContext);
		Calendar calendar = Calendar.getInstance();
		int hrs = calendar.get(Calendar.HOUR_OF_DAY);
		
		int pos =0;
		if (hrs >= 12) pos =1;	
		ArrayWheelAdapter<String> ampmAdapt =  new ArrayWheelAdapter<String>(mContext,new String[]{"AM","PM"});
		ampmAdapt.setTextSize(mTextSize);
		mWheelView.setViewAdapter(ampmAdapt);
		if(initvalue !=null && !initvalue.equalsIgnoreCase("") && !initvalue.equalsIgnoreCase("__NOW__") )
		{
			// "AM" or "PM", alone or ending a saved "hh:mm AM", changes the position. Any other
			// text keeps the value taken from the current time.
			if(initvalue.toUpperCase(Locale.ROOT).endsWith("PM")) pos =1;
			else if (initvalue.toUpperCase(Locale.ROOT).endsWith("AM")) pos =0;
		}
		mWheelView.setCurrentItem(pos);
		return mWheelView;
	}
	
	/**
	 * Wheel over NSObject items drawn by ItemAdapter. It is not cyclic, so the list stops at the
	 * first and last items.
	 */
	public WheelView createTextPicker(String type,int width,NSObject[] itemsArray)
	{
		WheelView mWheelView = new WheelView(mContext);
		ItemAdapter mItemAdapter = new ItemAdapter(mContext, type, width, itemsArray, mTextSize);
		mWheelView.setViewAdapter(mItemAdapter);
		mWheelView.setCyclic(false);
		return mWheelView;
	}
	
	/**
	 * DayArrayAdapter shows the days around today, today being in the middle
	 */
	private class DayArrayAdapter extends AbstractWheelTextAdapter {
        // Count of days to be shown
        private final int daysCount = 366;
        
        // Calendar
        private Calendar calendar;
        
        private String mDateFormat;
        private String mWeekdayFormat;
        private String mcurrentDate;
        private int mTextSize ;
        private String mTodayText;
        
        /**
         * Constructor
         */
        protected DayArrayAdapter(Context context, Calendar calendar,String dateformat,int textsize,String weekdayformat,String todaytext,String mcurrentDate) {
            super(context);
            
            this.calendar = calendar;
            mDateFormat = dateformat;
            mWeekdayFormat = weekdayformat;
            mTextSize = textsize;
            mTodayText = todaytext;
            this.mcurrentDate = mcurrentDate;
            // The row layout provides the weekday and monthday TextViews filled in getItem.
            setItemResource(R.layout.datetimepicker_optimized);
        }

        /**
         * Builds the row for a wheel index: it clones the shared calendar and moves it by the day
         * offset, so the stored calendar always stays at today.
         */
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Offset in days from today
        	 int day = index - 183;
            // Calendar
            Calendar newCalendar = (Calendar) calendar.clone();
            // Adding to DAY_OF_YEAR carries into month and year, so offsets cross year boundaries
            // correctly.
            newCalendar.add(Calendar.DAY_OF_YEAR, day);
            
            // Inflates the item layout or reuses cachedView; the two TextViews are then filled in
            // below.
            View view = super.getItem(index, cachedView, parent);
           
            TextView weekday = (TextView) view.findViewById(R.id.weekday);
            weekday.setTextSize(mTextSize);
            // Today's row leaves the weekday blank and shows mTodayText in blue instead of a
            // formatted date.
            if (day == 0) {
                weekday.setText("");
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(mWeekdayFormat,Locale.getDefault());
                weekday.setText(sdf.format(newCalendar.getTime()));
            }
            
            TextView dateday = (TextView) view.findViewById(R.id.monthday);
            dateday.setTextSize(mTextSize);
            
            if (day == 0) {
                dateday.setText(mTodayText);
                dateday.setTextColor(0xFF0000F0);
            } else {
                // mDateFormat and mWeekdayFormat are SimpleDateFormat patterns, formatted in the
                // default locale.
                SimpleDateFormat sdf = new SimpleDateFormat(mDateFormat,Locale.getDefault());
                dateday.setText(sdf.format(newCalendar.getTime()));
                dateday.setTextColor(0xFF111111);
            }
             
            return view;
        }

        @Override
        public int getItemsCount() {
            // 183 days before today, today and 183 after.
            return 367;
        }
        
        @Override
        protected CharSequence getItemText(int index) {
             // Row text comes from the layout filled in getItem, so the base class text is empty.
             return "";
        }
	}
	
	/* 
	 *  MonthAdapter extends ArrayWheelAdapter
	 */
	public class MonthAdapter extends ArrayWheelAdapter<String> {
			
		/**
		 * The items are shown as in ArrayWheelAdapter; the selected month is set on the wheel by
		 * createMonthPicker, not from the current argument.
		 */
		public MonthAdapter(Context context, String[] items,int current) {
			super(context, items);
			
		}
		
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			
			return super.getItem(index, cachedView, parent);
		}
	}
	
	/*
	 *   ItemAdapter  extends ArrayWheelAdapter to  support label picker
	 */
	public class ItemAdapter extends ArrayWheelAdapter<NSObject>{
		private String mType;
		private int mTextSize;
		private NSObject[] mItemArray;
		public ArrayList<String> valueArray =  new ArrayList<String>();
		public ArrayList<String> fieldnameArray =  new ArrayList<String>();
		public ArrayList<Integer> mTextColorArray = new ArrayList<Integer>();
		
		private PageLayout pages;

		/**
		 * For the "label" type, each item's text, fieldname and colour are worked out once here
		 * and kept in parallel lists indexed like itemsArray. Other types leave the lists empty.
		 */
		public ItemAdapter(Context context,String type,int width,NSObject[] itemsArray,int textsize) {
			super(context, itemsArray);
			
			mType = type;
			mTextSize = textsize;
			mItemArray = itemsArray;
			
			pages = new PageLayout(context);
			
			if(mType.equalsIgnoreCase("label"))
			{
				for(int i=0;i<mItemArray.length;i++)
				{
					// Each item must be an NSDictionary; one without a "font" dictionary (or its
					// "textColor") takes the fallback colour.
					NSDictionary dict = (NSDictionary) mItemArray[i];  
					String text = MobUtils.getString(dict, "text");
					if(text != null && Variable.isSystemVariable(text))
					{
						text = Variable.getDataFromSystemVariable(text, dict);
					}
					else if(text != null && MobUtils.isVariable(text))
					{
						// A text naming a variable is replaced by its value from the page data; a
						// system variable is resolved from the item's own dictionary instead.
						text = MobUtils.getVariableFromSourceV3(pages.getPageData(), text, null);
					}
					// The resolved text is then passed through the app's localized strings.
					text = AppMgr.getAppMgr().getLocalStringValue(text);
					// A missing text or fieldname is stored as the string "null", so the lists
					// always have one entry per item.
					if(text == null)
						text = "null";
					valueArray.add(text);
					String fieldname = MobUtils.getString(dict,"fieldname");
					if(fieldname == null)
						fieldname = "null";
					fieldnameArray.add(fieldname);
					NSObject obj = dict.objectForKey("font");
					NSDictionary mDict = (NSDictionary)obj;
					NSObject color_obj =  mDict == null ? null : mDict.objectForKey("textColor");
					NSDictionary fontclrdict = (NSDictionary)color_obj;
					int color = MobUtils.parseColorDict(fontclrdict, Color.MAGENTA);
					mTextColorArray.add(color);
				}
			}
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The result of the base call is not used; for labels a new TextView is built on every
			// call instead of reusing cachedView.
			super.getItem(index, cachedView, parent);
			View basicItem = null;
			
			if(mType.equalsIgnoreCase("label"))
			{
				basicItem = new TextView(context);
				
				// Only the entry whose position equals index is applied, giving the row that
				// item's precomputed text and colour on one ellipsized, centred line.
				for(int i = 0; i<mItemArray.length;i++)
				{
					if(index == i)
					{
						((TextView)basicItem).setTextSize(mTextSize);
						((TextView)basicItem).setTextColor(mTextColorArray.get(i));
						((TextView)basicItem).setMaxLines(1);
						((TextView)basicItem).setText(valueArray.get(i));
						((TextView)basicItem).setEllipsize(TextUtils.TruncateAt.END);
						((TextView)basicItem).setGravity(Gravity.CENTER);
					}
				}
			}
			
		// For any type other than "label" this returns null.
		return basicItem;
		}
		
		@Override
		public int getItemsCount() {
			
			// One row per item in the array passed in.
			return mItemArray.length;
		}
	}
	
	public void SetImagePicker()
	{
		
	}

	
}
