/*
 * Static helpers that read the device's date-format setting and derive picker patterns from it.
 * The three format getters share one lookup. They first read the system DATE_FORMAT setting. If
 * that is null or empty, they fall back to the localized pattern of the default SimpleDateFormat
 * instance, and if both are empty they use the literal _NCK_. getDateFormat cuts the pattern down
 * to its date part, getFullDateFormatMilitaryTime drops the AM/PM marker onward, and
 * getFullDateFormatAMPM returns it unchanged. convertDateToSystemDateFormat parses and reformats a
 * string with the date-only pattern, and getDMYSequence reports the order of day, month and year
 * in a pattern.
 */
package com.beldevio.android.appexe.UIParts.pickers;

import android.provider.Settings;

import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.utils.MLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class PickerUtils {
    /**
     * Some common Pixel values, If variation in resolution expecting this to be break. So Please look into it.
     */
    public static final int FOR_SMALL_SCREEN = 200;
    /**
     * Upper bound of the middle band; TimeWheel uses the same values, 200 and 550, as literals
     * when it picks a text size from the picker width.
     */
    public static final int FOR_STANDARD_SCREEN = 550;
       /*
    * Get Date,Month and Year Order.
    * */

    public static String[] getDMYSequence(String dateFormat) {
        // Orders d, m and y by where each first appears in the pattern, ignoring case.
        // For "mm/dd/yyyy": m=0, d=3, y=6, giving {"m", "d", "y"}.
        dateFormat = dateFormat.toLowerCase(Locale.ROOT);
        int[] sequence = new int[]{dateFormat.indexOf("d"), dateFormat.indexOf("m"), dateFormat.indexOf("y")};
        // Sorting the three positions puts them in pattern order; each sorted position is then
        // mapped back to its letter by comparing it with the positions again.
        Arrays.sort(sequence);
        ArrayList<String> seq = new ArrayList<String>();
        // For each position the d check runs first, then m, then y, so a position equal to more
        // than one of them takes the earlier letter.
        for (int i : sequence) {
            if (i == dateFormat.indexOf("d")) {
                seq.add("d");
            } else if (i == dateFormat.indexOf("m")) {
                seq.add("m");
            } else if (i == dateFormat.indexOf("y")) {
                seq.add("y");
            }
        }
        String arSequence[] = new String[seq.size()];
        arSequence = seq.toArray(arSequence);
        return arSequence;
    }


    //Get system date format.
    public static String getDateFormat() {
        // Reads the DATE_FORMAT system setting through the application context held by AppMgr; a
        // null or empty result is treated as unset.
        String dateFormat = Settings.System.getString(AppMgr.getAppMgr().getApplicationContext().
                getContentResolver(), Settings.System.DATE_FORMAT);
        if (dateFormat == null || dateFormat.length() <= 0) {
            // The default instance is a short date-and-time format, so this fallback pattern
            // carries a time part that the later steps may strip.
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
            dateFormat = simpleDateFormat.toLocalizedPattern();
        }

        // Checked again because the fallback pattern could itself be empty.
        if (dateFormat != null && dateFormat.length() > 0) {
            StringBuilder sbDate = new StringBuilder(dateFormat);
            // Strip the time part, if any
            int timeStart = dateFormat.indexOf("h");
            int hourStart = dateFormat.indexOf("H");
            // Uses whichever of h or H appears first, so a pattern with both is cut at the earlier
            // one; a missing letter gives -1 and is ignored.
            if (hourStart >= 0 && (timeStart < 0 || hourStart < timeStart)) {
                timeStart = hourStart;
            }
            // Everything from the first h or H onward is dropped, so "M/d/yy h:mm a" becomes
            // "M/d/yy".
            if (timeStart >= 0) {
                sbDate.delete(timeStart, dateFormat.length());
            }
            // trim removes whitespace left over where the time part was cut off.
            dateFormat = sbDate.toString().trim();
        } else {
            dateFormat = "_NCK_";
        }
        return dateFormat;
    }

    /**
     * Returns the full pattern, with its time and AM/PM marker, from the same two-step lookup as
     * getDateFormat but without cutting anything.
     */
    public static String getFullDateFormatAMPM() {
        String dateFormat = Settings.System.getString(AppMgr.getAppMgr().getApplicationContext().
                getContentResolver(), Settings.System.DATE_FORMAT);
        if (dateFormat == null || dateFormat.length() <= 0) {
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
            dateFormat = simpleDateFormat.toLocalizedPattern();
        }
        if (dateFormat == null || dateFormat.length() <= 0) {
            dateFormat = "_NCK_";
        }
        return dateFormat;
    }

    /**
     * Same lookup, then the pattern is cut at the first a, so "M/d/yy h:mm a" becomes "M/d/yy
     * h:mm".
     */
    public static String getFullDateFormatMilitaryTime() {
        String dateFormat = Settings.System.getString(AppMgr.getAppMgr().getApplicationContext().
                getContentResolver(), Settings.System.DATE_FORMAT);
        if (dateFormat == null || dateFormat.length() <= 0) {
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
            dateFormat = simpleDateFormat.toLocalizedPattern();
        }

        if (dateFormat != null && dateFormat.length() > 0) {
            StringBuilder sbDate = new StringBuilder(dateFormat);
            // Strip the AM/PM marker, if any
            int markerStart = dateFormat.indexOf("a");
            if (markerStart >= 0) {
                sbDate.delete(markerStart, dateFormat.length());
            }
            dateFormat = sbDate.toString().trim();
        } else {
            dateFormat = "_NCK_";
        }
        return dateFormat;
    }


    /**
     * Normalizes a date string to the date-only system pattern. It parses paramDate with that
     * pattern under AppMgr's system locale, formats the result back, and returns _NCK_ if parsing
     * throws.
     */
    public static String convertDateToSystemDateFormat(String paramDate) {
        MLog.d("joven", "convertDateToSystemDateFormat.paramDate : " + paramDate);
        SimpleDateFormat sdfsys = new SimpleDateFormat(PickerUtils.getDateFormat(), AppMgr.getAppMgr().getSystemLocale());
        // When the input uses dashes but the pattern does not, the dashes become slashes, so
        // dash-separated input can still parse against a slash-separated pattern.
        if (paramDate.contains("-") && !sdfsys.toPattern().contains("-")) {
            paramDate = paramDate.replace("-", "/");
        }
        String res = "_NCK_";
        try {
            Date date = sdfsys.parse(paramDate);
            MLog.d("joven", "convertDateToSystemDateFormat :  " + date.toString());
            // Formatting the parsed Date with the same formatter rewrites the input in the
            // pattern's own form, for example padding or unpadding fields as the pattern
            // specifies.
            res = sdfsys.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return res;
    }

}
