/*
 * Turns date-time strings written as "yyyy-MM-dd HH:mm:ss" into display text, in several lengths
 * of date, time or both. Each public method parses the string through parse() and returns "ERR"
 * when that gives null, then builds its text from the deprecated java.util.Date getters together
 * with lookup tables for day and month names. Several time methods call the same-package TimeZone
 * class and append its text unless it returns "NO Time Zone". customTime alone takes a
 * caller-given pattern and does not use parse().
 */
package com.beldevio.android.appexe.UIParts.supportclass;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppExeDateFormat {

	/**
	 * The hour is read on the 24-hour clock with "HH", so 12 stays noon and
	 * "2024-01-05 15:30:00" gives getHours() 15.
	 */
	private Date parse(String dataStr){
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// calls.
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date parsedData=null;
		try {
			parsedData= formatter1.parse(dataStr);
		}
		catch (ParseException e) {
			
		}
		// Gives null when the text does not match the pattern, and every public caller tests for
		// that null before using the Date.
		return parsedData;		
	}
	
	/**
	 * The index follows Date.getDay(), where 0 is Sunday and 6 is Saturday; any other value falls
	 * to default and returns null.
	 */
	private String toDayOfWeekFull(int day, String lang){
		String dayOfWeekFull=null;
		switch (day) {
		case 0:
			dayOfWeekFull= "Sunday";
			break;
		case 1:
			dayOfWeekFull= "Monday";
			break;
		case 2:
			dayOfWeekFull= "Tuesday";
			break;
		case 3:
			dayOfWeekFull= "Wednesday";
			break;
		case 4:
			dayOfWeekFull= "Thursday";
			break;
		case 5:
			dayOfWeekFull= "Friday";
			break;
		case 6:
			dayOfWeekFull= "Saturday";
			break;
		default:
			break;
		}
		return dayOfWeekFull;
	}
	/**
	 * The index follows Date.getMonth(), which counts from 0, so 0 is January and 11 is December;
	 * values outside 0–11 return null.
	 */
	private String toMonthFull(int month, String lang){
			String monthFull=null;
			switch (month) {
			case 0:
				monthFull="January";
				break;
			case 1:
				monthFull="February";
				break;
			case 2:
				monthFull="March";
				break;
			case 3:
				monthFull="April";
				break;
			case 4:
				monthFull="May";
				break;
			case 5:
				monthFull="June";
				break;
			case 6:
				monthFull="July";
				break;
			case 7:
				monthFull="August";
				break;
			case 8:
				monthFull="September";
				break;
			case 9:
				monthFull="October";
				break;
			case 10:
				monthFull="November";
				break;
			case 11:
				monthFull="December";
				break;
			default:
				break;
			}
			return monthFull;
	}
	/**
	 * Uses the same 0-based month index as toMonthFull and gives three-letter names, except that
	 * index 8 gives "Sept".
	 */
	private String toMonth(int month, String lang){
		String monthAbr=null;
		switch (month) {
		case 0:
			monthAbr="Jan";
			break;
		case 1:
			monthAbr="Feb";
			break;
		case 2:
			monthAbr="Mar";
			break;
		case 3:
			monthAbr="Apr";
			break;
		case 4:
			monthAbr="May";
			break;
		case 5:
			monthAbr="Jun";
			break;
		case 6:
			monthAbr="Jul";
			break;
		case 7:
			monthAbr="Aug";
			break;
		case 8:
			monthAbr="Sept";
			break;
		case 9:
			monthAbr="Oct";
			break;
		case 10:
			monthAbr="Nov";
			break;
		case 11:
			monthAbr="Dec";
			break;
		default:
			break;
		}
		return monthAbr;
	}

	/**
	 * Date.getYear() counts from 1900, so 124 becomes "2024". The string is parsed again here
	 * rather than reusing the caller's Date.
	 */
	private String getYear(String dateString){
		Date parsedData= this.parse(dateString);
		int year=parsedData.getYear()+1900;
		String yearStr=""+year;
		return yearStr;
	}

	/**
	 * Minutes and seconds are not zero-padded, so "2024-01-05 15:05:00" gives "3:5:0 PM", with the
	 * zone text added when TimeZone supplies one.
	 */
	private String twelveHourTime(String time){
		Date parsedData= this.parse(time);
		if (parsedData==null) {
			return "ERR";
		}
		int hou=parsedData.getHours();
		int min=parsedData.getMinutes();
		int sec=parsedData.getSeconds();
		String AMPM1="AM";
		String AMPM2="AM";
		// Hours 0–11 keep AM and 12–23 become PM; 13–23 drop 12 and 0 or 12 print as 12, e.g. 15 gives "3 PM".
		if (hou>=12) {
			hou=hou-12;
			AMPM1="PM";
			AMPM2="PM";
		}
		if (hou==0) hou=12;

		TimeZone mytime= new TimeZone();

		String timeZone=mytime.getTimeZoneString(time);

		if (timeZone.equals("NO Time Zone"))
			return hou+":"+min+":"+sec+" "+AMPM2;
		else
			return (hou+":"+min+":"+sec+" "+AMPM1+" "+timeZone);
	}


	/**
	 * Returns only the AM/PM marker and any zone, without the hour, because callers print their
	 * own hour first. With no zone the result is " PM", with a leading space.
	 */
	private String twelveHourTime1(String time){
		Date parsedData= this.parse(time);
		if (parsedData==null) {
			return "ERR";
		}
		int hou=parsedData.getHours();
		int min=parsedData.getMinutes();
		int sec=parsedData.getSeconds();
		String AMPM1="AM";
		String AMPM2="AM";
		if (hou>=12) {
			hou=hou-12;
			AMPM1="PM";
			AMPM2="PM";
		}

		TimeZone mytime= new TimeZone();

		String timeZone=mytime.getTimeZoneString(time);

		if (timeZone.equals("NO Time Zone"))
			return " "+AMPM2;
		else
			return (AMPM1+" "+timeZone);
	}
	/**
	 * Works like twelveHourTime but never adds zone text, so "2024-01-05 15:30:00" gives "3:30:0
	 * PM".
	 */
	private String twelveHourTimeMiddle(String time){
		Date parsedData= this.parse(time);
		if (parsedData==null) {
			return "ERR";
		}
		int hou=parsedData.getHours();
		int min=parsedData.getMinutes();
		int sec=parsedData.getSeconds();
		String AMPM1="AM";
		String AMPM2="AM";
		if (hou>=12) {
			hou=hou-12;
			AMPM1="PM";
			AMPM2="PM";
		}
		if (hou==0) hou=12;

		return hou+":"+min+":"+sec+" "+AMPM2;
	}
	/**
	 * Drops the seconds, so "2024-01-05 15:30:00" gives "3:30 PM".
	 */
	private String twelveHourTimeShort(String time){
		Date parsedData= this.parse(time);
		if (parsedData==null) {
			return "ERR";
		}
		int hou=parsedData.getHours();
		int min=parsedData.getMinutes();
		int sec=parsedData.getSeconds();
		String AMPM1="AM";
		String AMPM2="AM";
		if (hou>=12) {
			hou=hou-12;
			AMPM1="PM";
			AMPM2="PM";
		}
		if (hou==0) hou=12;

		return hou+":"+min+" "+AMPM2;
	}


	//END OF USING SUPPORT FORMATING FUNCTIONS

	public String fullDayTime(String dateString){
		Date parsedData= this.parse(dateString);
		if (parsedData==null){
			return "ERR";
		}
		else{
			int hou2=parsedData.getHours();				
			// Only hours above 12 are reduced, so noon stays 12 and midnight becomes 12. AM or PM
			// then comes from twelveHourTime1.
			if (hou2>12) hou2=hou2-12; else if (hou2==0) hou2=12;
			// For "2024-01-05 15:30:00" this builds "Friday,January 5,2024 3:30:0", followed by
			// the suffix from twelveHourTime1.
			return this.toDayOfWeekFull(parsedData.getDay(), null)+","+this.toMonthFull(parsedData.getMonth(), null)+" "+parsedData.getDate()+","+this.getYear(dateString)+" "+hou2 +":"+parsedData.getMinutes()+":"+parsedData.getSeconds()+" "+this.twelveHourTime1(dateString);
		}
	}

	public String longDayTime(String dateString){
		Date parsedData= this.parse(dateString);
		if (parsedData==null){
			return "ERR";
		}
		else{
			int hou2=parsedData.getHours();			
			if (hou2>12) hou2=hou2-12; else if (hou2==0) hou2=12;
			// trim() removes the leading space that twelveHourTime1 returns when there is no zone.
			return this.toMonthFull(parsedData.getMonth(), null)+" "+parsedData.getDate()+","+this.getYear(dateString)+" "+hou2 +":"+parsedData.getMinutes()+":"+parsedData.getSeconds()+" "+this.twelveHourTime1(dateString).trim();
		}
	}

	public String middleDayTime(String dateString){
		Date parsedData= this.parse(dateString);
		if (parsedData==null){
			return "ERR";
		}
		else{
			return this.toMonth(parsedData.getMonth(), null)+" "+parsedData.getDate()+","+this.getYear(dateString)+" "+this.twelveHourTimeMiddle(dateString);

		}
	}

	public String shortDayTime(String dateString){
		Date parsedData= this.parse(dateString);
		if (parsedData==null){
			return "ERR";
		}
		else{
			// The month is shifted up from its 0-based index, and getYear()-100 leaves two digits
			// for years 2000–2099 (124 gives 24). For "2024-01-05 15:30:00" the result is "1/5/24
			// 3:30 PM", with the month first.
			return (parsedData.getMonth()+1)+"/"+parsedData.getDate()+"/"+(parsedData.getYear()-100)+" "+this.twelveHourTimeShort(dateString);
		}
	}

	public String fullDay(String dateString){
		Date parsedData= parse(dateString);
		if (parsedData==null){
			return "ERR";
		}
		else{
			return this.toDayOfWeekFull(parsedData.getDay(), null)+","+this.toMonthFull(parsedData.getMonth(), null)+" "+parsedData.getDate()+","+(parsedData.getYear()+1900);
		}
	}

	public String longDay(String dateString){
		Date parsedData= parse(dateString);
		if (parsedData==null){
			return "ERR";
		}
		else{
			return this.toMonthFull(parsedData.getMonth(), null)+" "+parsedData.getDate()+","+(parsedData.getYear()+1900);
		}
	}
	
	public String middleDay(String dateString){
		Date parsedData= parse(dateString);
		if (parsedData==null){
			return "ERR";
		}
		else{
			return this.toMonth(parsedData.getMonth(), null)+" "+parsedData.getDate()+","+(parsedData.getYear()+1900);
		}
	}
	
	public String shortDay(String dateString){//DD/mm/YY
		Date parsedData= parse(dateString);
		if (parsedData==null){
			return "ERR";
		}
		else{
			// The day comes first here, unlike shortDayTime, so 5 January 2024 gives "5/1/24".
			return parsedData.getDate()+"/"+(parsedData.getMonth()+1)+"/"+(parsedData.getYear()-100);
		}
	}
	
	public String fullTime(String dateString){
		// This is the only public time method that can append zone text after a full h:m:s AM/PM
		// time.
		return twelveHourTime(dateString);
	}
	
	public String longTime(String dateString){
		Date parsedData= parse(dateString);
		if (parsedData==null){
			return "ERR";
		}
		else{
			int hou2=parsedData.getHours();
			if (hou2>12) hou2=hou2-12; else if (hou2==0) hou2=12;
			return hou2 +":"+parsedData.getMinutes()+":"+parsedData.getSeconds()+" "+this.twelveHourTime1(dateString);
		}
	}
	
	public String middleTime(String dateString){
		return twelveHourTimeMiddle(dateString);
	}
	
	public String shortTime(String dateString){
		Date parsedData= parse(dateString);
		if (parsedData==null){
			return "ERR";
		}
		else{
			int hou2=parsedData.getHours();
			int min=parsedData.getMinutes();
			int sec=parsedData.getSeconds();
			String AMPM="AM";
			// Uses the same 12-hour rule as twelveHourTimeShort but works it out from the Date it
			// already parsed.
			if (hou2>=12) {
				hou2=hou2-12;
				AMPM="PM";
			}
			if (hou2==0) hou2=12;
			return hou2 +":"+min+" "+AMPM;
		}
	}
	
	public String customTime(String dateString, String format){
		// The format is used as a SimpleDateFormat pattern both to parse the input and to format the result.
		SimpleDateFormat timeFormatter=(SimpleDateFormat)DateFormat.getInstance();

		timeFormatter.applyPattern(format);

		// This text is returned unchanged when the input does not match the pattern.
		String formattedTimeStr="Invalid Date";
		try {
			Date parsedLoginTime=timeFormatter.parse(dateString);
			// Formatting with the same pattern normalizes the input, so the pattern "HH:mm" turns
			// "9:5" into "09:05".
			formattedTimeStr=timeFormatter.format(parsedLoginTime);
		}
		catch (ParseException e) {
		}
		return formattedTimeStr;

	}
	
}
