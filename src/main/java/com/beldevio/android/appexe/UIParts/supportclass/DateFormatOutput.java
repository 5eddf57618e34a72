/*
 * Turns date strings into display text with java.text.SimpleDateFormat. The constructor fixes an
 * output formatter in the dateformat field, either from a preset name such as "LongDay" or from a
 * raw pattern. The 12- or 24-hour presets are chosen by the device's Android clock setting.
 * format(String) infers an input pattern from the date text through getFormatFromDate's chain of
 * regex rewrites, parses the text with it and renders it through that formatter. format(String,
 * String) takes yyyy-MM-dd input with a per-call pattern, and parse failures come back as the
 * DATEFORMATERROR string rather than as exceptions.
 */
package com.beldevio.android.appexe.UIParts.supportclass;

import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.utils.MLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatOutput {

    /**
     * Internal patterns leave month and day unpadded, so formatting writes dates such as 2021-5-3.
     * The timestamp variant adds a fractional-second field S before the zone.
     */
    public static final String INTERNAL_DATE_FORMAT = "yyyy-M-d";
    public static final String INTERNAL_TIME_FORMAT = "HH:mm:ss zzz";
    public static final String INTERNAL_DATETIME_FORMAT = INTERNAL_DATE_FORMAT + " " + INTERNAL_TIME_FORMAT;
    public static final String INTERNAL_TIMESTAMP_FORMAT = INTERNAL_DATE_FORMAT + " " + "HH:mm:ss.S zzz";

    /**
     * 24-hour presets, picked by createDateFormatInstance when
     * android.text.format.DateFormat.is24HourFormat reports a 24-hour clock on the device; H runs
     * from 0 to 23.
     */
    public static final String SHORTDAYTIME_24 = "M/d/yy H:mm";
    public static final String LONGDAYTIME_24 = "MMMM dd,yyyy HH:mm:ss ZZZZ";
    public static final String FULLDAYTIME_24 = "EEEE, MMMM dd,yyyy HH:mm:ss zzzz";
    public static final String MIDDLEDAYTIME_24 = "MMM dd,yyyy H:mm:ss";

    /**
     * 12-hour presets pair the hour with the a marker. SHORTDAYTIME and MIDDLEDAYTIME use K
     * (0-11), while LONGDAYTIME and FULLDAYTIME use hh (1-12), so just after midnight shows 0:05
     * AM in the first pair and 12:05:00 AM in the second.
     */
    public static final String SHORTDAYTIME = "M/d/yy K:mm a";
    public static final String MIDDLEDAYTIME = "MMM dd,yyyy K:mm:ss a";
    public static final String LONGDAYTIME = "MMMM dd,yyyy hh:mm:ss a ZZZZ";
    public static final String FULLDAYTIME = "EEEE, MMMM dd,yyyy hh:mm:ss a zzzz";

    public static final String SHORTDAY = "M/d/yy";
    public static final String MIDDLEDAY = "MMM dd,yyyy";
    public static final String LONGDAY = "MMMM dd,yyyy";
    public static final String FULLDAY = "EEEE, MMMM dd,yyyy";
    /**
     * Pattern that format(String, String) falls back to when no pattern is given; it carries
     * milliseconds and a numeric zone offset such as +0100.
     */
    public static final String NOW = "yyyy-MM-dd HH:mm:ss.SSSZ";
    public static final String TEST = "EEEE MMMM yyyy ZZZZ";
    // K 12-hour format 0-11
    public static final String SHORTTIME = "K:mm a";
    public static final String MIDDLETIME = "K:mm:ss a";
    /**
     * kk counts hours 1-24, and this string equals LONGTIME_24, so the LongTime preset shows 24 at
     * midnight on either clock setting.
     */
    public static final String LONGTIME = "kk:mm:ss ZZZZ";
    public static final String FULLTIME = "K:mm:ss a zzzz";

    public static final String SHORTTIME_24 = "H:mm";
    public static final String MIDDLETIME_24 = "H:mm:ss";
    public static final String LONGTIME_24 = "kk:mm:ss ZZZZ";
    public static final String FULLTIME_24 = "H:mm:ss  zzzz";
    /**
     * Returned by both format methods when parsing fails, so callers compare results against this
     * text instead of catching an exception.
     */
    public static final String DATEFORMATERROR = "DATEFORMATERROR";
    /**
     * Passing this as the pattern to the constructor, in any letter case, leaves dateformat null
     * and canUseFormat false.
     */
    public static final String FORMATNOTSET = "FormatNotSet";
    /**
     * format holds the pattern last inferred by format(String) and is overwritten on each call.
     */
    private String format, customDateformat;
    /**
     * Output formatter used by format(String). It stays null when no pattern was set or when
     * SimpleDateFormat rejected the pattern.
     */
    public DateFormat dateformat;
    /**
     * Set true whenever a pattern other than FORMATNOTSET was supplied, even if building the
     * formatter then failed and dateformat is still null.
     */
    private boolean canUseFormat = false;

    /**
     * The output type is compared case-insensitively with "custom", and any other value goes
     * through the preset table in createDateFormatInstance. Both paths skip FORMATNOTSET. Both
     * arguments must be non-null, since equalsIgnoreCase is called on them.
     */
    public DateFormatOutput(String DateFormatString, String DateFormatOutputType) {
        if (DateFormatOutputType.equalsIgnoreCase("custom")) {
            if (!DateFormatString.equalsIgnoreCase(FORMATNOTSET)) {
                canUseFormat = true;
                createCustomDateFormatInstance(DateFormatString);
            }
        } else {
            if (!DateFormatString.equalsIgnoreCase(FORMATNOTSET)) {
                canUseFormat = true;
                createDateFormatInstance(DateFormatString);
            }
        }
    }

    /**
     * Treats the string as a raw pattern written with uppercase Y and D and lowercases them to
     * SimpleDateFormat's year and day letters, so "DD/MM/YYYY" becomes "dd/MM/yyyy". Every h also
     * becomes H, so "hh:mm a" renders hours 0-23. Any failure is printed and leaves dateformat
     * null.
     */
    private void createCustomDateFormatInstance(String dateFormatString) {
        try {
            String result = dateFormatString;
            if (dateFormatString.contains("Y")) {
                result = dateFormatString.replace("Y", "y");
            }

            if (result.contains("D")) {
                result = result.replace("D", "d");
            }

            if (result.contains("h")) {
                result = result.replace("h", "H");

            }
            dateformat = new SimpleDateFormat(result, AppMgr.getAppMgr().getSystemLocale());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean canUseFormat() {
        return canUseFormat;
    }

    /**
     * The parameter dateformat shadows the field, so this overload never uses the constructor's
     * formatter. A null pattern selects NOW. Preset names map as in createDateFormatInstance, with
     * the time presets following the device's 24-hour setting.
     */
    public String format(String date, String dateformat) {

        String formatee = "";
        if (dateformat == null) {
            formatee = NOW;
        } else {
            if (dateformat.equalsIgnoreCase("FullDay")) {
                formatee = FULLDAY;
            } else if (dateformat.equalsIgnoreCase("LongDay")) {
                formatee = LONGDAY;
            } else if (dateformat.equalsIgnoreCase("middleDay")) {
                formatee = MIDDLEDAY;
            } else if (dateformat.equalsIgnoreCase("ShortDay")) {
                formatee = SHORTDAY;
            } else if (dateformat.equalsIgnoreCase("FullTime")) {
                if (android.text.format.DateFormat.is24HourFormat(AppExeMain.getSelf()))
                    formatee = FULLTIME_24;
                else
                    formatee = FULLTIME;
            } else if (dateformat.equalsIgnoreCase("LongTime")) {
                if (android.text.format.DateFormat.is24HourFormat(AppExeMain.getSelf()))
                    formatee = LONGTIME_24;// kk:mm:ss
                else
                    formatee = LONGTIME;
            } else if (dateformat.equalsIgnoreCase("middletime")) {
                if (android.text.format.DateFormat.is24HourFormat(AppExeMain.getSelf()))
                    formatee = MIDDLETIME_24;
                else
                    formatee = MIDDLETIME;
            } else if (dateformat.equalsIgnoreCase("shortTime")) {
                if (android.text.format.DateFormat.is24HourFormat(AppExeMain.getSelf()))
                    formatee = SHORTTIME_24;
                else
                    formatee = SHORTTIME;
            } else {
                // ADF patterns write the year and day as Y and D ("YYYY/MM/DD"), as in
                // createCustomDateFormatInstance.
                formatee = dateformat.replace("Y", "y").replace("D", "d");
            }
        }
        // Only ParseException is caught, so an invalid pattern's IllegalArgumentException from the
        // SimpleDateFormat constructor reaches the caller.
        try {
            DateFormat converter = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.ENGLISH);
            // Output uses the JVM default locale, unlike the constructor's formatters, which use
            // the app's system locale.
            DateFormat currentFormat = new SimpleDateFormat(formatee);
            // The converter is lenient, so an out-of-range field rolls over instead of failing:
            // "2021-13-05" parses as 5 January 2022.
            java.util.Date currentDate = converter.parse(date);
            String tempDate[] = date.split("-");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            // Calendar months are zero-based, hence the +1. Comparing with the month text catches
            // rollover: for "2021-13-05" the result 1 differs from 13, so "Not a valid date" is
            // returned. Day overflow such as "2021-02-30" lands in March and is caught the same
            // way.
            int Month = (calendar.get(Calendar.MONTH)) + 1;

            if (Month != Integer.parseInt(tempDate[1]))
                return "Not a valid date";
            else
                return currentFormat.format(currentDate);
        } catch (ParseException e) {
            MLog.printStackTrace(e);
            return DATEFORMATERROR;
        }
    }

    /**
     * Infers the input pattern from the text itself, so the same call accepts "March 05, 2021" or
     * "07/25/2021". With no formatter set, the date is re-rendered in its own inferred pattern
     * under the system locale.
     */
    public String format(String date) {
        java.util.Date currentDate;
        format = getFormatFromDate(date);
        MLog.d("DateFormatOutput", "dateInString " + date + " result " + format);
        try {
            //Default to the users detected localization
            Locale dateLocale = AppMgr.getAppMgr().getSystemLocale();

            //If the text used in our date is possibly from an asian language we are gonna force the Japanese localization
            if (MobUtils.isTextCJK(date)) {
                dateLocale = Locale.JAPAN;
            }

            // Digits or punctuation left in the inferred pattern must match the text literally.
            // Leftover letters that are not pattern letters make this constructor throw, and the
            // general catch below turns that into DATEFORMATERROR.
            SimpleDateFormat converter = new SimpleDateFormat(format, dateLocale);
            currentDate = converter.parse(date);
            if (dateformat == null)
                return new SimpleDateFormat(format, AppMgr.getAppMgr().getSystemLocale()).format(currentDate);
            return dateformat.format(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return DATEFORMATERROR;
        } catch (Exception e) {
            e.printStackTrace();
            return DATEFORMATERROR;
        }
    }

    /**
     * Current device time as "yyyy-MM-dd HH:mm", independent of any instance state.
     */
    public static String getDateNow() {
        SimpleDateFormat dateformat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm", AppMgr.getAppMgr().getSystemLocale());
        return dateformat.format(new Date());
    }

    /**
     * Preset names are matched case-insensitively. The date-and-time and time presets pick their
     * _24 pattern on a 24-hour device. Anything unmatched is treated as a raw pattern and
     * rewritten as in createCustomDateFormatInstance.
     */
    private void createDateFormatInstance(String DateFormatString) {
        if (DateFormatString.equalsIgnoreCase("FullDayTime")) {
            if (android.text.format.DateFormat.is24HourFormat(AppExeMain.getSelf()))
                dateformat = new SimpleDateFormat(FULLDAYTIME_24, AppMgr.getAppMgr().getSystemLocale());
            else
                dateformat = new SimpleDateFormat(FULLDAYTIME, AppMgr.getAppMgr().getSystemLocale());
        } else if (DateFormatString.equalsIgnoreCase("longDayTime")) {
            if (android.text.format.DateFormat.is24HourFormat(AppExeMain.getSelf()))
                dateformat = new SimpleDateFormat(LONGDAYTIME_24, AppMgr.getAppMgr().getSystemLocale());
            else
                dateformat = new SimpleDateFormat(LONGDAYTIME, AppMgr.getAppMgr().getSystemLocale());
        } else if (DateFormatString.equalsIgnoreCase("middleDayTime")) {
            if (android.text.format.DateFormat.is24HourFormat(AppExeMain.getSelf()))
                dateformat = new SimpleDateFormat(MIDDLEDAYTIME_24, AppMgr.getAppMgr().getSystemLocale());
            else
                dateformat = new SimpleDateFormat(MIDDLEDAYTIME, AppMgr.getAppMgr().getSystemLocale());
        } else if (DateFormatString.equalsIgnoreCase("shortDayTime")) {
            if (android.text.format.DateFormat.is24HourFormat(AppExeMain.getSelf()))
                dateformat = new SimpleDateFormat(SHORTDAYTIME_24, AppMgr.getAppMgr().getSystemLocale());
            else
                dateformat = new SimpleDateFormat(SHORTDAYTIME, AppMgr.getAppMgr().getSystemLocale());
        } else if (DateFormatString.equalsIgnoreCase("FullDay")) {
            dateformat = new SimpleDateFormat(FULLDAY, AppMgr.getAppMgr().getSystemLocale());
        } else if (DateFormatString.equalsIgnoreCase("LongDay")) {
            dateformat = new SimpleDateFormat(LONGDAY, AppMgr.getAppMgr().getSystemLocale());
        } else if (DateFormatString.equalsIgnoreCase("middleDay")) {
            dateformat = new SimpleDateFormat(MIDDLEDAY, AppMgr.getAppMgr().getSystemLocale());
        } else if (DateFormatString.equalsIgnoreCase("ShortDay")) {
            dateformat = new SimpleDateFormat(SHORTDAY, AppMgr.getAppMgr().getSystemLocale());
        } else if (DateFormatString.equalsIgnoreCase("FullTime")) {
            if (android.text.format.DateFormat.is24HourFormat(AppExeMain.getSelf()))
                dateformat = new SimpleDateFormat(FULLTIME_24, AppMgr.getAppMgr().getSystemLocale());
            else
                dateformat = new SimpleDateFormat(FULLTIME, AppMgr.getAppMgr().getSystemLocale());
        } else if (DateFormatString.equalsIgnoreCase("LongTime")) {
            if (android.text.format.DateFormat.is24HourFormat(AppExeMain.getSelf()))
                dateformat = new SimpleDateFormat(LONGTIME_24, AppMgr.getAppMgr().getSystemLocale());// kk:mm:ss
            else
                dateformat = new SimpleDateFormat(LONGTIME_24, AppMgr.getAppMgr().getSystemLocale());
        } else if (DateFormatString.equalsIgnoreCase("middletime")) {
            if (android.text.format.DateFormat.is24HourFormat(AppExeMain.getSelf()))
                dateformat = new SimpleDateFormat(MIDDLETIME_24, AppMgr.getAppMgr().getSystemLocale());
            else
                dateformat = new SimpleDateFormat(MIDDLETIME, AppMgr.getAppMgr().getSystemLocale());
        } else if (DateFormatString.equalsIgnoreCase("shortTime")) {
            if (android.text.format.DateFormat.is24HourFormat(AppExeMain.getSelf()))
                dateformat = new SimpleDateFormat(SHORTTIME_24, AppMgr.getAppMgr().getSystemLocale());
            else
                dateformat = new SimpleDateFormat(SHORTTIME, AppMgr.getAppMgr().getSystemLocale());
        } else {

            String result = DateFormatString;
            if (DateFormatString.contains("Y")) {
                result = DateFormatString.replace("Y", "y");
            }

            if (result.contains("D")) {
                result = result.replace("D", "d");
            }

            if (result.contains("h")) {
                result = result.replace("h", "H");

            }

            // An invalid raw pattern is printed and leaves dateformat null, so format(String) then
            // echoes the input in its own inferred pattern.
            try {
                dateformat = new SimpleDateFormat(result, AppMgr.getAppMgr().getSystemLocale());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Builds a pattern by replacing parts of the sample text with pattern letters in a fixed
     * order. For "March 05, 2021 10:30:00 AM", no numeric block matches. replaceYear then gives
     * "March 05, yyyy …", replaceDay "March dd, yyyy …" and replaceMonth "MMMM dd, yyyy 10:30:00
     * AM". The time step sees AM and writes "hh:mm:ss", and replaceAMPM ends with "MMMM dd, yyyy
     * hh:mm:ss aa".
     */
    public String getFormatFromDate(String dateInString) {
        String opResult = dateInString;
        // All-numeric date blocks are rewritten whole; the separate year, day and month steps run
        // only when no block matched.
        opResult = replaceDayMonthYear(opResult);

        if (opResult.contentEquals(dateInString)) {
            opResult = replaceYear(opResult);
            opResult = replaceDay(opResult);
            opResult = replaceMonth(opResult);
        }
        // Weekday characters are replaced before the month, and replaceWeekDay_JP skips a
        // character that follows a digit, so the marker in "5月" is left for replaceMonth_JP.
        if (MobUtils.isTextCJK(dateInString)) {
            opResult = replaceWeekDay_JP(opResult);
            opResult = replaceMonth_JP(opResult);
        }
        // Time runs before replaceAMPM because replacehoursMinSec chooses between hh and HH by
        // whether AM or PM text is still present.
        opResult = replacehoursMinSec(opResult);
        opResult = replaceWeekDay(opResult);

        opResult = replaceAMPM(opResult);

        return opResult;
    }

    /**
     * Checks full English month names first, then three-letter abbreviations, then a numeric
     * month. Only the first name found is replaced, at every place it occurs. Full names must come
     * first, since "March" contains "Mar" and would otherwise become "MMMch".
     */
    private String replaceMonth(String opResult) {
        String dateInString = opResult;
        boolean proceedAbbreviations = false;

        if (dateInString.contains("January")) {
            opResult = opResult.replace("January", "MMMM");
        } else if (dateInString.contains("February")) {
            opResult = opResult.replace("February", "MMMM");
        } else if (dateInString.contains("March")) {
            opResult = opResult.replace("March", "MMMM");
        } else if (dateInString.contains("April")) {
            opResult = opResult.replace("April", "MMMM");
        } else if (dateInString.contains("May")) {
            opResult = opResult.replace("May", "MMMM");
        } else if (dateInString.contains("June")) {
            opResult = opResult.replace("June", "MMMM");
        } else if (dateInString.contains("July")) {
            opResult = opResult.replace("July", "MMMM");
        } else if (dateInString.contains("August")) {
            opResult = opResult.replace("August", "MMMM");
        } else if (dateInString.contains("September")) {
            opResult = opResult.replace("September", "MMMM");
        } else if (dateInString.contains("October")) {
            opResult = opResult.replace("October", "MMMM");
        } else if (dateInString.contains("November")) {
            opResult = opResult.replace("November", "MMMM");
        } else if (dateInString.contains("December")) {
            opResult = opResult.replace("December", "MMMM");
        } else {
            proceedAbbreviations = true;
        }
        if (proceedAbbreviations) {
            if (dateInString.contains("Jan")) {
                opResult = opResult.replace("Jan", "MMM");
            } else if (dateInString.contains("Feb")) {
                opResult = opResult.replace("Feb", "MMM");
            } else if (dateInString.contains("Mar")) {
                opResult = opResult.replace("Mar", "MMM");
            } else if (dateInString.contains("Apr")) {
                opResult = opResult.replace("Apr", "MMM");
            } else if (dateInString.contains("May")) {
                opResult = opResult.replace("May", "MMM");
            } else if (dateInString.contains("Jun")) {
                opResult = opResult.replace("Jun", "MMM");
            } else if (dateInString.contains("Jul")) {
                opResult = opResult.replace("Jul", "MMM");
            } else if (dateInString.contains("Aug")) {
                opResult = opResult.replace("Aug", "MMM");
            } else if (dateInString.contains("Sep")) {
                opResult = opResult.replace("Sep", "MMM");
            } else if (dateInString.contains("Oct")) {
                opResult = opResult.replace("Oct", "MMM");
            } else if (dateInString.contains("Nov")) {
                opResult = opResult.replace("Nov", "MMM");
            } else if (dateInString.contains("Dec")) {
                opResult = opResult.replace("Dec", "MMM");
            } else {
                proceedAbbreviations = true;
            }
            // With no month name at all, the first two-digit number from 00 to 19 followed by a
            // comma becomes MM; failing that, one followed by a dash does.
            if (proceedAbbreviations) {
                opResult = opResult.replaceFirst("([0-1][\\d],)", "MM,");
                if (opResult.contentEquals(dateInString)) {
                    opResult = opResult.replaceFirst("([0-1][\\d]-)", "MM-");
                }
            }
        }

        return opResult;
    }

    /**
     * Replaces the first one- or two-digit month number, together with its 月 marker, by MMMM ('M'
     * + "MMM"), so "12月" becomes "MMMM".
     */
    private String replaceMonth_JP(String opResult) {

        String regex = "([1][0-2][月])|([0][0-9][月])|([0-9][月])";
        return opResult.replaceFirst(regex, 'M' + "MMM");
    }

    /**
     * Same two-stage lookup as replaceMonth. A full English weekday name becomes EEEE; otherwise
     * the first three-letter abbreviation found becomes EEE.
     */
    private String replaceWeekDay(String opResult) {
        boolean proceedAbbreviations = false;
        String dateInString = opResult;
        if (dateInString.contains("Monday")) {
            opResult = opResult.replace("Monday", "EEEE");
        } else if (dateInString.contains("Tuesday")) {
            opResult = opResult.replace("Tuesday", "EEEE");
        } else if (dateInString.contains("Wednesday")) {
            opResult = opResult.replace("Wednesday", "EEEE");
        } else if (dateInString.contains("Thursday")) {
            opResult = opResult.replace("Thursday", "EEEE");
        } else if (dateInString.contains("Friday")) {
            opResult = opResult.replace("Friday", "EEEE");
        } else if (dateInString.contains("Saturday")) {
            opResult = opResult.replace("Saturday", "EEEE");
        } else if (dateInString.contains("Sunday")) {
            opResult = opResult.replace("Sunday", "EEEE");
        } else {
            proceedAbbreviations = true;
        }
        if (proceedAbbreviations) {
            if (dateInString.contains("Mon")) {
                opResult = opResult.replace("Mon", "EEE");
            } else if (dateInString.contains("Tue")) {
                opResult = opResult.replace("Tue", "EEE");
            } else if (dateInString.contains("Wed")) {
                opResult = opResult.replace("Wed", "EEE");
            } else if (dateInString.contains("Thu")) {
                opResult = opResult.replace("Thu", "EEE");
            } else if (dateInString.contains("Fri")) {
                opResult = opResult.replace("Fri", "EEE");
            } else if (dateInString.contains("Sat")) {
                opResult = opResult.replace("Sat", "EEE");
            } else if (dateInString.contains("Sun")) {
                opResult = opResult.replace("Sun", "EEE");
            }
        }
        return opResult;
    }

    /**
     * A weekday character followed by 曜日 becomes EEEE. Otherwise a lone weekday character becomes
     * EEE, unless a digit precedes it.
     */
    private String replaceWeekDay_JP(String opResult) {
        String regex = "[月|火|水|木|金|土|日]曜日";
        String dateInString = opResult;
        opResult = opResult.replaceFirst(regex, "EEEE");
        if (opResult.contentEquals(dateInString)) {
            regex = "(?<![0-9])[月|火|水|木|金|土|日]";
            opResult = opResult.replaceFirst(regex, "EEE");
        }
        return opResult;
    }

    /**
     * Tries four forms in order: a two-digit number 00-39 before a comma, then one before a dash,
     * then one after whitespace but not before a colon, which skips an hour such as " 10:30", then
     * a single digit before a comma. Each step runs only if nothing earlier changed the text, so
     * only the first hit is rewritten.
     */
    private String replaceDay(String opResult) {

        String dateInString = opResult;

        opResult = opResult.replaceFirst("([0-3][\\d],)", "dd,");
        if (opResult.contentEquals(dateInString)) {
            opResult = opResult.replaceFirst("([0-3][\\d]-)", "dd-");
        }
        if (opResult.contentEquals(dateInString)) {
            opResult = opResult.replaceFirst("\\s([0-3][\\d])(?!:)", " dd");
        }
        if (opResult.contentEquals(dateInString)) {
            opResult = opResult.replaceFirst("\\s[\\d],", " d,");
        }
        return opResult;
    }

    /**
     * Takes the first run of four digits as yyyy. When there is none, two digits followed by
     * whitespace and not by a letter become "yy ", so "3/5/21 9:00" becomes "3/5/yy 9:00".
     */
    private String replaceYear(String opResult) {

        String dateInString = opResult;

        opResult = opResult.replaceFirst("[0-9]{4}", "yyyy");
        if (opResult.contentEquals(dateInString)) {
            opResult = opResult.replaceFirst("-[0-9]{4}", "-yyyy");
        }


        if (opResult.contentEquals(dateInString)) {
            opResult = opResult.replaceFirst("[0-9]{2}\\s(?!\\p{L})", "yy ");
        }


        if (opResult.contentEquals(dateInString)) {
            opResult = opResult.replaceFirst("-[0-9]{2},", "-yy");
        }


        return opResult;
    }

    /**
     * Matches whole numeric dates with / or - separators. Month-first is tried before day-first,
     * so "07/05/2021" is read as July 5, while "25/07/2021" fails the month test and becomes
     * dd/MM/yyyy. Single-digit parts fall to M/d/yyyy or M-d-yyyy, and the dash forms also include
     * year-first yyyy-MM-dd.
     */
    private String replaceDayMonthYear(String opResult) {
        String dateInString = opResult;
        // MM/dd/yyyy
        opResult = opResult.replaceFirst("[0-1][\\d]/[0-3][\\d]/[\\d]{4}", "MM/dd/yyyy");
        if (opResult.contentEquals(dateInString)) {
            opResult = opResult.replaceFirst("[0-3][\\d]/[0-1][\\d]/[\\d]{4}", "dd/MM/yyyy");
        }

        if (opResult.contentEquals(dateInString)) {
            opResult = opResult.replaceFirst("[\\d]/[\\d]/[\\d]{4}", "M/d/yyyy");
        }

        if (opResult.contentEquals(dateInString)) {
            opResult = opResult.replaceFirst("[\\d]{4}-[0-1][\\d]-[0-3][\\d]", "yyyy-MM-dd");
        }

        if (opResult.contentEquals(dateInString)) {
            opResult = opResult.replaceFirst("[0-1][\\d]-[0-3][\\d]-[\\d]{4}", "MM-dd-yyyy");
        }

        if (opResult.contentEquals(dateInString)) {
            opResult = opResult.replaceFirst("[0-3][\\d]-[0-1][\\d]-[\\d]{4}", "dd-MM-yyyy");
        }

        if (opResult.contentEquals(dateInString)) {
            opResult = opResult.replaceFirst("[\\d]-[\\d]-[\\d]{4}", "M-d-yyyy");
        }

        return opResult;
    }

    /**
     * Rewrites the first time of day. Hours 11-12 or 01-09 with seconds become 12-hour KK, and an
     * unpadded hour 1-9 that does not follow a digit becomes K. Failing those, hh is chosen when
     * AM or PM text appears and HH otherwise: "10:30:00 AM" gives "hh:mm:ss" and "18:30:00" gives
     * "HH:mm:ss". The hour-minute pass then handles times without seconds, choosing hh only when
     * no earlier step changed the text.
     */
    private String replacehoursMinSec(String opResult) {
        String dateInString = opResult;

        opResult = opResult.replaceFirst("(([1][1-2])|([0][1-9])):(([0-5][0-9])|([0-9])):([0-5][0-9])", "KK:mm:ss");

        if (opResult.contentEquals(dateInString)) {
            opResult = opResult.replaceFirst("([0][1-9]):(([0-5][0-9])|([0-9])):([0-5][0-9])", "KK:mm:ss");
        }//12 hour

        if (opResult.contentEquals(dateInString)) {
            opResult = opResult.replaceFirst("(?<![0-9])([1-9]):(([0-5][0-9])|([0-9])):([0-5][0-9])", "K:mm:ss");
        }//12 hour

        if (opResult.contentEquals(dateInString)
                && (opResult.contains("AM") || opResult.contains("PM") || opResult.contains("am") || opResult.contains("pm"))) {
            opResult = opResult.replaceFirst("(([0-1][0-9])|([2][0-3])|([0-9])):(([0-5][0-9])|([0-9])):([0-5][0-9])", "hh:mm:ss");
        } else {
            opResult = opResult.replaceFirst("(([0-1][0-9])|([2][0-3])|([0-9])):(([0-5][0-9])|([0-9])):([0-5][0-9])", "HH:mm:ss");
        }

        if (opResult.contentEquals(dateInString)
                && (opResult.contains("AM") || opResult.contains("PM") || opResult.contains("am") || opResult.contains("pm"))) {
            opResult = opResult.replaceFirst("(([0-1][0-9])|([2][0-3])|([0-9])):(([0-5][0-9])|([0-9]))", "hh:mm");
        } else {
            opResult = opResult.replaceFirst("(([0-1][0-9])|([2][0-3])|([0-9])):(([0-5][0-9])|([0-9]))", "HH:mm");
        }
        return opResult;
    }

    /**
     * Replaces only the first AM/PM marker, in English upper or lower case or the Japanese forms,
     * with aa.
     */
    private String replaceAMPM(String opResult) {

        return opResult.replaceFirst("am|AM|pm|PM|午前|午後", "aa");
    }

    private String convertAppExeFormatToISO8601(String dateformat) {

        return "";
    }

    /**
     * Accepts a value only when it parses and then formats back to exactly the same text, so
     * padding must agree: with "yyyy-MM-dd", "2021-05-03" passes but "2021-5-03" does not. Uses
     * the default locale. Parse errors are printed and yield false, but an invalid pattern throws
     * instead.
     */
    public static boolean isValidFormat(String dateformat, String value) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
            date = sdf.parse(value);
            if (!value.equals(sdf.format(date))) {
                date = null;
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return date != null;
    }


}
