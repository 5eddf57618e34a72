/*
 * A horizontal row of wheel widgets for picking a time of day, built once in the constructor from
 * a PickerData, a time-format string and a binding value. Hour and minute wheels are always added,
 * and an AM/PM wheel is added only when the format equals "12 Hour", ignoring case. The
 * constructor and each wheel's change listener keep the padded parts nHrs, nMins and nAmPm,
 * rebuild the time string from them, mirror the numbers into PickerData and save the string to the
 * page under the dict's "name" entry. Only the listeners then notify the PickerInterface.
 */
package com.beldevio.android.appexe.UIParts.pickers;

import android.content.Context;
import android.widget.LinearLayout;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class TimeWheel extends LinearLayout {

    private NSDictionary dict;
    /**
     * Static, so the most recent time built by any TimeWheel overwrites it for every instance.
     */
    private static String mTime;
    private PageLayout page;
    private PickerData mPickerdata;
    /**
     * Cached display parts: two-digit hour and minute strings, and AM or PM. Each listener
     * replaces one part and reuses the others to rebuild mTime.
     */
    private String nHrs, nMins, nAmPm;


    /**
     * Method to create hour, minutes, AM-PM
     * <p/>
     * This method is used to create hour, minutes, AM-PM.
     *
     * @param timeFormat - 12 Hour or 24 Hour
     */
    public TimeWheel(Context context, PickerData pickerData, final PickerInterface listener, final String timeFormat,
                     PageLayout pageLayout, NSDictionary dict, String bindingdata) {
        super(context);
        this.dict = dict;
        page = pageLayout;
        mPickerdata = pickerData;
        mPickerdata.setPickerDataType(3);
        int textSize = 13;
        int width = pickerData.getPickerWidth();
        // Text size by picker width: up to 200 gives 12, 201 to 550 gives 15, and anything wider
        // keeps 13.
        if (width <= 200) {
            textSize = 12;
        } else if (width > 200 && width <= 550) {
            textSize = 15;
        }
        final WheelFactory wheelfactory = new WheelFactory(context, textSize);
        final WheelView hour = wheelfactory.createHourPicker(timeFormat, bindingdata);
        // Each wheel gets 18% of the picker width at full picker height; a width of 500 gives
        // (int) 90.0 = 90.
        hour.setLayoutParams(new LinearLayout.LayoutParams((int) (pickerData.getPickerWidth() * 0.18f),
                pickerData.getPickerHeight()));
        // In 12 Hour mode the stored hour is the wheel index plus one, so index 0 gives 1;
        // otherwise the index is stored as is.
        mPickerdata.setHour(hour.getCurrentItem() + (timeFormat.equalsIgnoreCase("12 Hour") ? 1 : 0));
        if (timeFormat.equalsIgnoreCase("12 Hour")) {
            nHrs = String.valueOf((hour.getCurrentItem()) + 1);
        } else {
            nHrs = String.valueOf((hour.getCurrentItem()));
        }
        this.addView(hour);

        final WheelView minutes = wheelfactory.createMinutePicker(bindingdata);
        minutes.setLayoutParams(new LinearLayout.LayoutParams((int) (pickerData.getPickerWidth() * 0.18f),
                pickerData.getPickerHeight()));
        mPickerdata.setMin(minutes.getCurrentItem());
        nMins = String.valueOf(minutes.getCurrentItem());
        this.addView(minutes);
        // Padding happens after both values are read, turning hour 7 and minute 5 into "07" and
        // "05".
        if (nHrs.length() == 1) {
            nHrs = "0" + nHrs;
        }
        if (nMins.length() == 1) {
            nMins = "0" + nMins;
        }
        // Stays null in 24-hour mode; it is only dereferenced under the same 12 Hour check.
        WheelView ampm = null;
        if (timeFormat.equalsIgnoreCase("12 Hour")) {
            ampm = wheelfactory.createAmPmPicker(bindingdata);
            ampm.setLayoutParams(new LinearLayout.LayoutParams((int) (pickerData.getPickerWidth() * 0.18f),
                    pickerData.getPickerHeight()));

            mPickerdata.setAmpm(ampm.getCurrentItem());
            nAmPm = String.valueOf(ampm.getCurrentItem());
            // Index 0 maps to AM and any other index maps to PM.
            if (nAmPm.equalsIgnoreCase("0")) {
                nAmPm = "AM";
            } else {
                nAmPm = "PM";
            }
            this.addView(ampm);
            // Builds the initial string, such as "07:05 PM", or "19:05" without the AM/PM wheel.
            // It is saved to the page at once, so the page holds a value before any wheel moves.
            mTime = nHrs + ":" + nMins + " " + nAmPm;
        } else {
            mTime = nHrs + ":" + nMins;
        }
        MobUtils.saveDataToPage(page, MobUtils.getString(dict, "name"), new NSString(String.valueOf(mTime)));
        // Logging only; none of these widths, including the 0.57 share, is applied here.
        MLog.d("joven", "dmy width : " + (int) (pickerData.getPickerWidth() * 0.57f));
        MLog.d("joven", "hour width : " + (int) (pickerData.getPickerWidth() * 0.18f));
        MLog.d("joven", "minutes width : " + (int) (pickerData.getPickerWidth() * 0.18f));
        MLog.d("joven", "picker width : " + pickerData.getPickerWidth());
        final OnWheelChangedListener listenerh = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Shifts the index by one in 12 Hour mode to match the initial conversion, then
                // pads values below 10, so index 8 gives "09".
                if (timeFormat.equalsIgnoreCase("12 Hour")) {
                    newValue++;
                }
                mPickerdata.setHour(newValue);
                if (newValue < 10) {
                    nHrs = "0" + String.valueOf(newValue);
                } else {
                    nHrs = String.valueOf(newValue);
                }
                if (timeFormat.equalsIgnoreCase("12 Hour")) {
                    mTime = nHrs + ":" + nMins + " " + nAmPm;
                } else {
                    mTime = nHrs + ":" + nMins;
                }
                MobUtils.saveDataToPage(page, MobUtils.getString(dict, "name"), new NSString(String.valueOf(mTime)));
                listener.onPickerChanged();
            }
        };

        // Stores the raw minute index, pads values below 10, and rebuilds mTime with the cached
        // hour and, in 12 Hour mode, the cached marker.
        final OnWheelChangedListener listenerm = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mPickerdata.setMin(newValue);
                if (newValue < 10) {
                    nMins = "0" + String.valueOf(newValue);
                } else {
                    nMins = String.valueOf(newValue);
                }
                if (timeFormat.equalsIgnoreCase("12 Hour")) {
                    mTime = nHrs + ":" + nMins + " " + nAmPm;
                } else {
                    mTime = nHrs + ":" + nMins;
                }
                MobUtils.saveDataToPage(page, MobUtils.getString(dict, "name"), new NSString(String.valueOf(mTime)));
                listener.onPickerChanged();
            }
        };

        // Always builds the 12-hour form, because it is attached only when the AM/PM wheel exists.
        final OnWheelChangedListener listenerap = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mPickerdata.setAmpm(newValue);
                if (newValue == 0) {
                    nAmPm = "AM";
                } else {
                    nAmPm = "PM";
                }
                mTime = nHrs + ":" + nMins + " " + nAmPm;
                MobUtils.saveDataToPage(page, MobUtils.getString(dict, "name"), new NSString(String.valueOf(mTime)));
                listener.onPickerChanged();
            }
        };

        // adding listener
        hour.addChangingListener(listenerh);
        // Listeners are attached only after the initial state is saved, so the factory's wheel
        // setup cannot trigger them.
        minutes.addChangingListener(listenerm);
        if (timeFormat.equalsIgnoreCase("12 Hour")) {
            ampm.addChangingListener(listenerap);
        }
    }
}
