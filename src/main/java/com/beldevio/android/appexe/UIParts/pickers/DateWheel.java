/*
 * Shows separate year, month and day wheels seeded from currentDate and keeps a year-month-day
 * string, vDate, in step with them. The constructor picks text size and the system day/month/year
 * order, then builds the year wheel, then month, then day. It sets cal to the chosen year and
 * month between them. It stores each starting index in PickerData, builds vDate from padded parts,
 * writes it to the page and attaches scroll listeners. When scrolling stops, each listener reads
 * the chosen item's text from the wheel's adapter, replaces its own part, rebuilds vDate, writes
 * it and calls onPickerChanged. The wheels are added to the layout last, in the system's order.
 */
package com.beldevio.android.appexe.UIParts.pickers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DateWheel extends LinearLayout {

	private WheelFactory wheelfactory;

	private PickerData mPickerdata;
	private Calendar cal;

	private WheelView month, year, day;

	private WheelFactory.MonthAdapter mAdapt;

	private NumericWheelAdapter   adapt,dAdapt;
	private String[] sysDateformat;

	private int mMonth;
	private int mDay;
	private int mYear;

	/**
	 * nTime, vDate and mTime are static, so every instance of this class shares them.
	 */
	private static String nTime;

	private static String vDate;

	private String nMonth;

	private int tMonth;

	private String nDay, nYear;

	private static String mTime;

	private PageLayout page;
	private NSDictionary dict;

	public DateWheel(Context context, final PickerData pickerdata,
			PickerInterface mListener, final PageLayout pages,
			final NSDictionary dicts, String currentDate) {
		super(context);

		page = pages;
		dict = dicts;
		mPickerdata = pickerdata;
		mPickerdata.setPickerDataType(mPickerdata.PICKER_DATE_DATATYPE);
		int textsize = 13;
		/***
		 * set text size based on picker width
		 */
		int pickerwidth = pickerdata.getPickerWidth();
		// Same thresholds as DateAndTimeWheel: 200 or less gives 12, up to 550 gives 15, wider
		// keeps 13.
		if (pickerwidth <= 200) {
			textsize = 12;
		} else if (pickerwidth <= 550) {
			textsize = 15;
		}

		String dateFormat = android.provider.Settings.System.getString(
				context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);

		if (dateFormat == null || dateFormat.length() <= 0) {
			SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat
					.getInstance();
			dateFormat = sdf.toLocalizedPattern();
		}

		if (dateFormat != null && dateFormat.length() > 0) {
			sysDateformat = PickerUtils.getDMYSequence(dateFormat
					.toLowerCase(Locale.getDefault()));
		} else {
			sysDateformat = PickerUtils.getDMYSequence(dateFormat);
		}
		mPickerdata.setDateFormat(sysDateformat);

		// Creating instance of wheel
		wheelfactory = new WheelFactory(context, textsize);

		cal = Calendar.getInstance();

		// Each adapter is fetched right after its wheel is created and kept for the scroll
		// listeners, which read item text from it.
		year = wheelfactory.createYearPicker(currentDate, cal);
		adapt=wheelfactory.getAdapter();
		year.setLayoutParams(new LayoutParams((int) (pickerdata.getPickerWidth() * .3f),
				pickerdata.getPickerHeight()));
		// setyear adds one as well, so item i stands for year i + 1 both here and in PickerData.
		mPickerdata.setyear(year.getCurrentItem());
		nYear = String.valueOf(year.getCurrentItem() + 1);

		// cal is set to the chosen year, and below to the chosen month, before the month and day
		// wheels are built from it.
		cal.set(Calendar.YEAR, year.getCurrentItem() + 1);

		month = wheelfactory.createMonthPicker(currentDate, cal);
		mAdapt = wheelfactory.getMonthAdapter();
		month.setLayoutParams(new LayoutParams((int) (pickerdata.getPickerWidth() * .5f),
				pickerdata.getPickerHeight()));
		mPickerdata.setmonth(month.getCurrentItem());
		nMonth = String.valueOf(month.getCurrentItem() + 1);
		// Month item 0 becomes "1" and is padded to "01". The day below is padded the same way.
		if (Integer.parseInt(nMonth) < 10) {
			nMonth = "0" + nMonth;
		}

		cal.set(Calendar.MONTH, month.getCurrentItem());
		day = wheelfactory.createDayPicker(currentDate, cal);
		dAdapt=wheelfactory.getDayAdapter();
		day.setLayoutParams(new LayoutParams((int) (pickerdata.getPickerWidth() * .18f),
				pickerdata.getPickerHeight()));
		mPickerdata.setday(day.getCurrentItem());
		nDay = String.valueOf(day.getCurrentItem() + 1);
		if (Integer.parseInt(nDay) < 10) {
			nDay = "0" + nDay;
		}

		// Example: month item 2 and day item 4 give nYear + "-03-05". The year is not padded.
		vDate = nYear.concat("-").concat(nMonth).concat("-").concat(nDay);

		MobUtils.saveDataToPage(page, MobUtils.getString(dict, "name"),
				new NSString(vDate));

		OnWheelScrollListener mday = new OnWheelScrollListener() {
			
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				// Only a TextView item replaces nDay; otherwise the previous value is kept.
				View mView =  dAdapt.getItem(wheel.getCurrentItem(), null, null);
				if (mView instanceof TextView) {
					TextView textView = (TextView) mView;
					nDay = (String) textView.getText();
				}
				
				// The text is parsed as an integer, so a non-numeric item text throws here.
				if (Integer.parseInt(nDay) < 10) {
					nDay = "0" + nDay;
				}

				vDate = nYear.concat("-").concat(nMonth)
						.concat("-").concat(nDay);

				MobUtils.saveDataToPage(page,
						MobUtils.getString(dict, "name"),
						new NSString(vDate));
				mListener.onPickerChanged();
			}
		};

		OnWheelScrollListener mMonth = new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				View mView = mAdapt.getItem(wheel.getCurrentItem(), null, null);
				
				if (mView instanceof TextView) {
					TextView textView = (TextView) mView;

					nMonth = (String) textView.getText();
					
				}

				try {
					// Parses the month name shown with the default locale's "MMM" pattern. Only
					// the month of the result is used. On a ParseException cal keeps its previous
					// date, so the previous month is used.
					cal.setTime(new SimpleDateFormat("MMM").parse(nMonth));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Calendar months start at 0, so tMonth becomes 1-based. Example: a parsed March
				// gives 2, then 3, padded to "03".
				tMonth = (cal.get(Calendar.MONTH));
				if (tMonth == 0) {
					tMonth = tMonth + 1;
				} else {
					tMonth = tMonth + 1;
				}

				String vMonth = String.valueOf(tMonth);
				if (Integer.parseInt(vMonth) < 10) {
					vMonth = "0" + vMonth;
				}
				nMonth = vMonth;
				vDate = nYear.concat("-").concat(nMonth)
						.concat("-").concat(nDay);

				MobUtils.saveDataToPage(page,
						MobUtils.getString(dict, "name"),
						new NSString(vDate));
				mListener.onPickerChanged();
			}
		};

		OnWheelScrollListener mYear = new OnWheelScrollListener() {
			

			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				View mView = adapt.getItem(wheel.getCurrentItem(), null, null);
				
				if (mView instanceof TextView) {
					TextView textView = (TextView) mView;
					// The year text is used exactly as the adapter shows it, without parsing or
					// padding.
					nYear = (String) textView.getText();
					
				}

				vDate = nYear.concat("-").concat(nMonth).concat("-").concat(nDay);

				MobUtils.saveDataToPage(page,
						MobUtils.getString(dict, "name"),
						new NSString(vDate));
				mListener.onPickerChanged();
			}
		};

		year.addScrollingListener(mYear);
		month.addScrollingListener(mMonth);
		day.addScrollingListener(mday);

		// Entries other than "d", "m" and "y" add no view, so a wheel whose letter is missing from
		// the sequence is never shown.
		for (int ctr = 0; ctr < sysDateformat.length; ctr++) {
			if (sysDateformat[ctr] == "d") {
				addView(day);
			} else if (sysDateformat[ctr] == "m") {
				addView(month);
			} else if (sysDateformat[ctr] == "y") {
				addView(year);
			}
		}

	}

	public void setupMainValueListener(String value) {

	}
}
