/*
 * Builds a horizontal row of wheels seeded from currentDate and keeps one date-time string in step
 * with them. The wheels are a combined day/month wheel, hour and minute, plus AM/PM in "12 Hour"
 * mode. The constructor derives text size, date patterns and widths from the picker width and the
 * system date format, and creates each wheel through WheelFactory. It records each wheel's
 * starting index in PickerData and in the cached parts nDay, nHrs, nMins and nAmPm, then joins
 * them into nTime. Each wheel listener later updates one part, rebuilds nTime, passes it to
 * MobUtils.saveDataToPage under the dictionary's "name" value and calls onPickerChanged.
 */
package com.beldevio.android.appexe.UIParts.pickers;

import android.content.Context;
import android.widget.LinearLayout;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class DateAndTimeWheel extends LinearLayout {
	/**
	 * Static, so one value is shared by every instance of this class; each constructor and
	 * listener overwrites it.
	 */
	private static String nTime;
	private String nDay;
	private String nMins;

	private String nAmPm;
	private PageLayout page;
	private NSDictionary dict;

	private String nHrs;
	private PickerData mPickerdata;

	public DateAndTimeWheel(Context context, PickerData pickerdata,
			PickerInterface mListener, String timeFormat, PageLayout pages,
			NSDictionary dicts, String currentDate) {
		super(context);
		mPickerdata = pickerdata;
		page = pages;
		dict = dicts;
		mPickerdata.setPickerDataType(mPickerdata.PICKER_DATEANDTIME_DATATYPE);
		// getPickerWidth is 90% of the frame width. Example: a picker width of 400 gives 15, 150
		// gives 12, and anything above 550 keeps the default 13.
		int textsize = 13;
		int pickerwidth = pickerdata.getPickerWidth();
		/***
		 * set text size based on picker width
		 */
		if (pickerwidth <= 200) {
			textsize = 12;
		} else if (pickerwidth <= 550) {
			textsize = 15;
		}

		String dateFormat = android.provider.Settings.System.getString(
				context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);

		// With no system setting, the default SimpleDateFormat's localized pattern supplies the
		// day, month and year order instead.
		if (dateFormat == null || dateFormat.length() <= 0) {
			SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat
					.getInstance();

			dateFormat = sdf.toLocalizedPattern();
		}

		String[] sysDateformat;

		if (dateFormat != null && dateFormat.length() > 0) {
			sysDateformat = PickerUtils.getDMYSequence(dateFormat
					.toLowerCase(Locale.getDefault()));
		} else {
			sysDateformat = PickerUtils.getDMYSequence(dateFormat);
		}

		StringBuilder outputformat = new StringBuilder();

		// build the output format (e.g. d/M/yyyy) in the system's day/month/year order
		for (int ctr = 0; ctr < sysDateformat.length; ctr++) {
			if (sysDateformat[ctr] == "d") {
				outputformat.append("d/");
			} else if (sysDateformat[ctr] == "m") {
				outputformat.append("M/");
			} else if (sysDateformat[ctr] == "y") {
				outputformat.append("yyyy/");
			}
		}

		// remove the trailing /
		outputformat.deleteCharAt(outputformat.length() - 1);
		mPickerdata.setDateFormat(outputformat.toString());

		// day-of-month and month pattern for the day/month wheel
		StringBuilder temp = new StringBuilder();
		for (int ctr = 0; ctr < sysDateformat.length; ctr++) {
			if (sysDateformat[ctr] == "d") {
				temp.append("d#");
			} else if (sysDateformat[ctr] == "m") {
				temp.append("MMM$");
			}
		}

		// Both markers must be present, so the sequence needs a "d" and an "m" entry; indexOf
		// returns -1 otherwise and replace throws. Example: the order d, m gives "d#MMM$", which
		// becomes "d MMM " here or "d日MMM " for CJK locales.
		String todayText = null;
		if (MobUtils.isLocaleCJK()) {
			temp.replace(temp.indexOf("#"), temp.indexOf("#") + 1, "日");
			temp.replace(temp.indexOf("$"), temp.indexOf("$") + 1, " ");
			todayText = "今日";
		} else {
			temp.replace(temp.indexOf("#"), temp.indexOf("#") + 1, " ");
			temp.replace(temp.indexOf("$"), temp.indexOf("$") + 1, " ");
			todayText = "Today";
		}
		String dayFormat = "EEE";
		// The weekday is spelled out only when the day/month wheel, 57% of the picker width, is at
		// least 430 wide, that is a picker width of about 755 or more.
		int pickerWidth = (int) (pickerdata.getPickerWidth() * .57f);
		if (pickerWidth >= 430)
			dayFormat = "EEEEEEEEE";

		dateFormat = temp.toString();
		// The array overload goes to a separate field, so the d/M/yyyy string stored above is kept
		// as well.
		mPickerdata.setDateFormat(sysDateformat);

		WheelFactory wheelfactory = new WheelFactory(context, textsize);
		String[] splitdate;
		// currentDate is read as "date time [ampm]" split on spaces (missing parts are null, read
		// as now), and __NOW__ anywhere in it forces the time part to __NOW__. Any exception, such
		// as a null currentDate, sets all three parts to __NOW__.
		try {
			// copyOf pads with nulls or drops extra parts, so splitdate always has exactly three
			// entries.
			splitdate = java.util.Arrays.copyOf(currentDate.split(" "), 3);
			if (currentDate.contains("__NOW__"))
				splitdate[1] = "__NOW__";
		} catch (Exception e) {
			splitdate = new String[3];
			splitdate[0] = "__NOW__";
			splitdate[1] = "__NOW__";
			splitdate[2] = "__NOW__";
		}
		WheelView dmy = wheelfactory.createDayMonthPicker(dateFormat,
				dayFormat, todayText, splitdate[0]);
		dmy.setLayoutParams(new LayoutParams(
				(int) (pickerdata.getPickerWidth() * .57f), pickerdata
						.getPickerHeight()));

		Calendar inputCal = (Calendar) Calendar.getInstance().clone();
		// the day the day/month wheel shows (index 183 is today, as in its listener below)
		inputCal.add(Calendar.DAY_OF_YEAR, dmy.getCurrentItem() - 183);
		SimpleDateFormat sdfFormat = new SimpleDateFormat(
				"yyyy-MM-dd", Locale.getDefault());
		String cTime = null;
		// The stored date starts as that day in yyyy-MM-dd form.
		mPickerdata.setDate(sdfFormat.format(inputCal.getTime()));
		// cTime holds the same yyyy-MM-dd text and is only copied into nDay.
		cTime = String.valueOf(sdfFormat.format(inputCal.getTime()));
		nDay = cTime;
		addView(dmy);

		// The hour and minute wheels are both seeded from splitdate[1], the time part.
		WheelView hour = wheelfactory.createHourPicker(timeFormat, splitdate[1]);
		hour.setLayoutParams(new LayoutParams(
				(int) (pickerdata.getPickerWidth() * .18f), pickerdata
						.getPickerHeight()));
		mPickerdata.setHour(hour.getCurrentItem() + (timeFormat.equalsIgnoreCase("12 Hour") ? 1 : 0));
		// In 12-hour mode item 0 is hour 1, as in TimeWheel.
		nHrs = String.valueOf(hour.getCurrentItem() + (timeFormat.equalsIgnoreCase("12 Hour") ? 1 : 0));
		
		addView(hour);

		WheelView minutes = wheelfactory.createMinutePicker(splitdate[1]);
		minutes.setLayoutParams(new LayoutParams(
				(int) (pickerdata.getPickerWidth() * .18f), pickerdata
						.getPickerHeight()));
		mPickerdata.setMin(minutes.getCurrentItem());
		nMins = String.valueOf(minutes.getCurrentItem());
		addView(minutes);

		// The listeners pad the same way. Example: hour item 6 in 12-hour mode gives "7", stored
		// as "07".
		if (nHrs.length() == 1) {
			nHrs = "0" + nHrs;
		}
		if (nMins.length() == 1) {
			nMins = "0" + nMins;
		}
		 WheelView ampm = null;
		if (timeFormat.equalsIgnoreCase("12 Hour")) {
			String ampmText = "";
			
			// The hour before ":" chooses PM at 12 or above and AM otherwise, and a third
			// currentDate part overrides it. If splitdate[1] is "__NOW__" or null, parsing throws
			// first, so ampmText stays "" and the override is never applied.
			try{
				String[] date=splitdate[1].split(":");
			  if(Integer.parseInt(date[0]) >= 12){
				 ampmText="PM";
			  }else if(Integer.parseInt(date[0]) == 0){
				  ampmText="AM";
			  }else{
				  ampmText="AM";
			  }
				if (splitdate[2] != null)
					ampmText=splitdate[2];
			}catch(Exception e){
			}
			 // If creating the wheel throws, ampm stays null and nAmPm is never set, so the string
			 // below is built without a real AM/PM value.
			 try{
			 ampm=wheelfactory.createAmPmPicker(ampmText);
			 
			 ampm.setLayoutParams(new LayoutParams(
			          (int) (pickerdata.getPickerWidth() * .18f), pickerdata
			                  .getPickerHeight()));
			 mPickerdata.setAmpm(ampm.getCurrentItem());
			 nAmPm = String.valueOf(ampm.getCurrentItem());
			 if (ampm.getCurrentItem() == 0) {
			     nAmPm = "AM";
			 } else {
			     nAmPm = "PM";
			 }
			 addView(ampm);
			 }catch(Exception e){
			 }
			
			// Example: nHrs "09", nMins "05" and AM/PM item 1 give nDay + " 09:05 PM".
			nTime = nDay + " " + nHrs + ":" + nMins + " " + nAmPm;
			
			
		} else {
			nTime = nDay + " " + nHrs + ":" + nMins;
		}

		// The built value is written only when the page has nothing, or an empty string, under
		// this name; an existing value is left as it is.
		if (MobUtils.getString(page.getPageData(),
				MobUtils.getString(dict, "name")) == null) {
			MobUtils.saveDataToPage(page, MobUtils.getString(dict, "name"),
					new NSString(String.valueOf(nTime)));
		} else if (MobUtils.getString(page.getPageData(),
				MobUtils.getString(dict, "name")) != null) {
			if (MobUtils.getString(page.getPageData(),
					MobUtils.getString(dict, "name")).equalsIgnoreCase("")) {
				MobUtils.saveDataToPage(page, MobUtils.getString(dict, "name"),
						new NSString(String.valueOf(nTime)));
			}
		}
		// day/month
		OnWheelChangedListener dayMonth = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Index 183 stands for today, so the wheel index becomes a day offset.
				int day = newValue - 183;
				Calendar inputCal = (Calendar) Calendar.getInstance().clone();
				inputCal.add(Calendar.DAY_OF_YEAR, day);
				SimpleDateFormat sdfFormat = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.getDefault());
				mPickerdata.setDate(sdfFormat.format(inputCal.getTime()));
				nDay = sdfFormat.format(inputCal.getTime());
				if (timeFormat.equalsIgnoreCase("12 Hour")) {
					nTime = nDay + " " + nHrs + ":" + nMins + " " + nAmPm;
				} else {
					nTime = nDay + " " + nHrs + ":" + nMins;
				}

				MobUtils.saveDataToPage(page,
						MobUtils.getString(dict, "name"),
						new NSString(String.valueOf(nTime)));
				mListener.onPickerChanged();
			}
		};
		// hour
		OnWheelChangedListener hourListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// In 12-hour mode item 0 is hour 1, so the index is shifted by one, as in TimeWheel.
				if (timeFormat.equalsIgnoreCase("12 Hour")) {
					newValue++;
				}
				// PickerData receives the shifted hour, matching what the constructor stored.
				mPickerdata.setHour(newValue);
				// The hour is padded to two digits.
				if(newValue < 10){
					nHrs ="0" + String.valueOf(newValue);
				}else{
					nHrs = String.valueOf(newValue);
				}
				if (timeFormat.equalsIgnoreCase("12 Hour")) {
					nTime = nDay + " " + nHrs + ":" + nMins + " " + nAmPm;
				} else {
					nTime = nDay + " " + nHrs + ":" + nMins;
				}

				MobUtils.saveDataToPage(page,
						MobUtils.getString(dict, "name"),
						new NSString(String.valueOf(nTime)));
				mListener.onPickerChanged();
			}
		};
		// minute
		OnWheelChangedListener minuteListener = new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// PickerData gets the raw index. The string is padded, so item 5 becomes "05".
				mPickerdata.setMin((newValue));
				if (newValue < 10) {
					nMins = "0" + String.valueOf(newValue);
				} else {
					nMins = String.valueOf(newValue);
				}
				if (timeFormat.equalsIgnoreCase("12 Hour")) {
					nTime = (nDay + " " + nHrs + ":" + nMins + " " + nAmPm);
				} else {
					nTime = (nDay + " " + nHrs + ":" + nMins);
				}

				MobUtils.saveDataToPage(page,
						MobUtils.getString(dict, "name"),
						new NSString(String.valueOf(nTime)));
				mListener.onPickerChanged();
			}
		};

		// AM/PM
		OnWheelChangedListener amPmListener = new OnWheelChangedListener() {

			// This listener is attached only in "12 Hour" mode, so nTime here always carries an
			// AM/PM part.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				mPickerdata.setAmpm(newValue);
				if (newValue == 0) {
					nAmPm = "AM";
				} else {
					nAmPm = "PM";
				}
				nTime = nDay + " " + nHrs + ":" + nMins + " " + nAmPm;
				MobUtils.saveDataToPage(page,
						MobUtils.getString(dict, "name"),
						new NSString(String.valueOf(nTime)));
				mListener.onPickerChanged();
			}
		};
		// The AM/PM listener is added last, so if ampm is null only that step throws. The
		// exception is swallowed, and the other three listeners stay attached.
		try{
			dmy.addChangingListener(dayMonth);
			hour.addChangingListener(hourListener);
			minutes.addChangingListener(minuteListener);
			

			if (timeFormat.equalsIgnoreCase("12 Hour"))
				ampm.addChangingListener(amPmListener);
		}catch(Exception e){
			
		}
	}

}
