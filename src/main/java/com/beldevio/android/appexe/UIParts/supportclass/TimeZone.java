/*
 * Maps a UTC offset back to an abbreviation such as "IST" using a fixed table built in the
 * constructor. getTimeZoneString(String) cuts the signed "hh:mm" offset from the end of a date
 * string and turns it into signed hours and plain minutes. It passes them to
 * getTimeZoneString(int, int), which scans the table in insertion order and returns the first
 * entry whose sign, hours and minutes all match. Many abbreviations share one offset and some
 * appear with several offsets, so the table order decides which name comes back. Failures come
 * back as the strings "ERR" or "NO Time Zone" rather than exceptions, though a null date string
 * throws.
 */
package com.beldevio.android.appexe.UIParts.supportclass;

import java.util.LinkedList;

/**
 *TimeZone : To get the earlier time Zone String 
 *getTimeZoneString(String Date) to get time zone from a date 
 *getTimeZoneString(int hours,int min) to get time zone from hour and min of time zone  
 *
 */

public class TimeZone {
	/**
	 * An ordered table scanned front to back by the offset lookup. Each TimeZone instance builds
	 * its own copy in the constructor.
	 */
	private LinkedList<Zones> list= new LinkedList<Zones>();
	/**
	 * The order of insertion sets lookup priority: putting an entry ahead of another with the same
	 * sign and offset changes what that offset returns. Each entry is a name, a sign character
	 * ('+' or '-'), whole hours, and minutes past the hour.
	 */
	public TimeZone()
	{
		/** Default zones defined in app.**/
		list.add(new Zones("ACDT",'+',10,30));
		list.add(new Zones("ACST",'+',9,30));
		// "+08:00" returns ACT, the first '+' 8:00 entry, although BDT, CIT, CST, CT, HKT and
		// others further down share that offset.
		list.add(new Zones("ACT",'+',8,0));   
		list.add(new Zones("ADT",'-',3,0)); 
		list.add(new Zones("AEDT",'+',11,0)); 
		list.add(new Zones("AEST",'+',10,0));
		list.add(new Zones("AFT",'+',4,30)); 
		list.add(new Zones("AKDT",'-',8,0));  
		list.add(new Zones("AKST",'-',9,0));  
		list.add(new Zones("AMST",'-',3,0));
		// AMST and AMT each appear once with '-' and once with '+'. The sign is part of the match,
		// so each sign finds its own entry.
		list.add(new Zones("AMST",'+',5,0)); 
		list.add(new Zones("AMT",'-',4,0));
		list.add(new Zones("AMT",'+',4,0)); 
		list.add(new Zones("ART",'-',3,0));
		list.add(new Zones("AST",'+',3,0));
		list.add(new Zones("AST",'-',4,0)); 
		list.add(new Zones("AWDT",'+',9,0)); 
		list.add(new Zones("AZOST",'-',1,0));     
		list.add(new Zones("AZT",'+',4,0));   
		list.add(new Zones("BDT",'+',8,0)); 
		list.add(new Zones("BIOT",'+',6,0));
		list.add(new Zones("BIT",'-',12,0)); 
		list.add(new Zones("BOT",'-',4,0)); 
		list.add(new Zones("BRT",'-',3,0)); 
		list.add(new Zones("BST",'+',6,0)); 
		// "+01:00" returns BST from this entry, ahead of CET, MET, WAT and the other later '+'
		// 1:00 entries.
		list.add(new Zones("BST",'+',1,0)); 
		list.add(new Zones("BTT",'+',6,0));  

		list.add(new Zones("CAT",'+',2,0)); 
		list.add(new Zones("CCT",'+',6,30)); 
		// "-05:00" returns CDT from this entry, ahead of COT, CST, EST, PET and the other later
		// '-' 5:00 entries.
		list.add(new Zones("CDT",'-',5,0)); 
		list.add(new Zones("CDT",'-',4,0)); 
		list.add(new Zones("CEDT",'+',2,0)); 
		list.add(new Zones("CEST",'+',2,0));
		list.add(new Zones("CET",'+',1,0)); 
		// Minutes are not limited to 0 and 30: this entry, CHAST, CWST and NPT use 45, so "+13:45"
		// finds CHADT.
		list.add(new Zones("CHADT",'+',13,45));     
		list.add(new Zones("CHAST",'+',12,45));   
		list.add(new Zones("CHOT",'+',8,0));  
		list.add(new Zones("ChST",'+',10,0));
		list.add(new Zones("CHUT",'+',10,0));  
		list.add(new Zones("CIST",'-',8,0));
		list.add(new Zones("CIT",'+',8,0)); 
		list.add(new Zones("CKT",'-',10,0)); 
		list.add(new Zones("CLST",'-',3,0)); 
		list.add(new Zones("CLT",'-',4,0));
		list.add(new Zones("COST",'-',5,0)); 
		list.add(new Zones("COT",'-',5,0)); 
		list.add(new Zones("CST",'-',6,0));
		list.add(new Zones("CST",'+',8,0)); 
		list.add(new Zones("CST",'+',9,30)); 
		list.add(new Zones("CST",'+',10,30)); 
		list.add(new Zones("CST",'-',5,0)); 
		list.add(new Zones("CT",'+',8,0)); 
		list.add(new Zones("CVT",'-',1,0));  
		list.add(new Zones("CWST",'+',8,45));     
		list.add(new Zones("CXT",'+',7,0));

		list.add(new Zones("DAVT",'+',7,0)); 
		list.add(new Zones("DDUT",'+',10,0)); 
		list.add(new Zones("DFT",'+',1,0));        

		list.add(new Zones("EASST",'-',5,0)); 
		list.add(new Zones("EAST",'-',6,0));
		list.add(new Zones("EAT",'+',3,0)); 
		list.add(new Zones("ECT",'-',4,0));  
		list.add(new Zones("ECT",'-',5,0));  
		list.add(new Zones("EDT",'-',4,0));
		list.add(new Zones("EEDT",'+',3,0)); 
		list.add(new Zones("EEST",'+',3,0));   
		list.add(new Zones("EET",'+',2,0));  
		// Both "+00:00" and "-00:00" return EGST from this entry, ahead of GMT, UCT, UTC, WET and
		// Z, because zero hours never counts as negative and so is matched against the '+'
		// entries.
		list.add(new Zones("EGST",'+',0,0));
		list.add(new Zones("EGT",'-',1,0)); 
		list.add(new Zones("EIT",'+',9,0));   
		list.add(new Zones("EST",'-',5,0));    
		list.add(new Zones("EST",'+',10,0));

		list.add(new Zones("FET",'+',3,0)); 
		list.add(new Zones("FJT",'+',12,0)); 
		list.add(new Zones("FKST",'-',3,0)); 
		list.add(new Zones("FKST",'-',3,0)); 
		list.add(new Zones("FKT",'-',4,0)); 
		list.add(new Zones("FNT",'-',2,0)); 

		list.add(new Zones("GALT",'-',6,0)); 
		list.add(new Zones("GAMT",'-',9,0)); 
		list.add(new Zones("GET",'+',4,0)); 
		list.add(new Zones("GFT",'-',3,0)); 
		list.add(new Zones("GILT",'+',12,0)); 
		list.add(new Zones("GIT",'-',9,0)); 
		list.add(new Zones("GMT",'+',0,0)); 
		list.add(new Zones("GST",'-',2,0)); 
		list.add(new Zones("GST",'+',4,0)); 
		list.add(new Zones("GYT",'-',4,0)); 

		list.add(new Zones("HADT",'-',9,0)); 
		list.add(new Zones("HAEC",'+',2,0)); 
		list.add(new Zones("HAST",'-',10,0)); 
		list.add(new Zones("HKT",'+',8,0)); 
		list.add(new Zones("HMT",'+',5,0)); 
		list.add(new Zones("HOVT",'+',7,0)); 
		list.add(new Zones("HST",'-',10,0)); 

		list.add(new Zones("ICT",'+',7,0)); 
		list.add(new Zones("IDT",'+',3,0)); 
		list.add(new Zones("IOT",'+',3,0)); 
		list.add(new Zones("IRDT",'+',4,30));  
		list.add(new Zones("IRKT",'+',9,0));  
		list.add(new Zones("IRST",'+',3,30));
		list.add(new Zones("IST",'+',5,30));  
		list.add(new Zones("IST",'+',1,0));  
		list.add(new Zones("IST",'+',2,0));  

		list.add(new Zones("JST",'+',9,0));   
		list.add(new Zones("KGT",'+',6,0));    
		list.add(new Zones("KOST",'+',11,0)); 
		list.add(new Zones("KRAT",'+',7,0));  
		list.add(new Zones("KST",'+',9,0));  

		list.add(new Zones("LHST",'+',10,30)); 
		list.add(new Zones("LHST",'+',11,0));  
		list.add(new Zones("LINT",'+',14,0));  

		list.add(new Zones("MAGT",'+',12,0)); 
		// "-09:30" returns MART from this entry; MIT further down has the same offset.
		list.add(new Zones("MART",'-',9,30));  
		list.add(new Zones("MAWT",'+',5,0));   
		list.add(new Zones("MDT",'-',6,0));   
		list.add(new Zones("MET",'+',1,0));   
		list.add(new Zones("MEST",'+',2,0));
		list.add(new Zones("MHT",'+',12,0));  
		list.add(new Zones("MIST",'+',11,0)); 
		list.add(new Zones("MIT",'-',9,30));   
		list.add(new Zones("MMT",'+',6,30));  
		list.add(new Zones("MSK",'+',4,0));  
		list.add(new Zones("MST",'+',8,0));  
		list.add(new Zones("MST",'-',7,0));   
		list.add(new Zones("MST",'+',6,30));  
		list.add(new Zones("MUT",'+',4,0));    
		list.add(new Zones("MVT",'+',5,0));   
		list.add(new Zones("MYT",'+',8,0));   

		list.add(new Zones("NCT",'+',11,0)); 
		list.add(new Zones("NDT",'-',2,30));  
		list.add(new Zones("NFT",'+',11,30)); 
		list.add(new Zones("NPT",'+',5,45));  
		list.add(new Zones("NST",'-',3,30)); 
		list.add(new Zones("NT",'-',3,30));  
		list.add(new Zones("NUT",'-',11,0));  
		list.add(new Zones("NZDT",'+',13,0)); 
		list.add(new Zones("NZST",'+',12,0));  
		list.add(new Zones("OMST",'+',7,0)); 
		list.add(new Zones("ORAT",'+',5,0)); 

		list.add(new Zones("PDT",'-',7,0));    
		list.add(new Zones("PET",'-',5,0));    
		list.add(new Zones("PETT",'+',12,0));   
		list.add(new Zones("PGT",'+',10,0));  
		list.add(new Zones("PHOT",'+',13,0));   
		list.add(new Zones("PHT",'+',8,0));   
		list.add(new Zones("PKT",'+',5,0));   
		list.add(new Zones("PMDT",'-',2,0));   
		list.add(new Zones("PMST",'-',3,0));  
		list.add(new Zones("PONT",'+',11,0));  
		list.add(new Zones("PST",'-',8,0));   
		list.add(new Zones("PYST",'-',3,0));     
		list.add(new Zones("PYT",'-',4,0)); 

		list.add(new Zones("RET",'+',4,0));   
		list.add(new Zones("ROTT",'-',3,0));   

		list.add(new Zones("SAKT",'+',11,0)); 
		list.add(new Zones("SAMT",'+',4,0));   
		list.add(new Zones("SAST",'+',2,0));   
		list.add(new Zones("SBT",'+',11,0));   
		list.add(new Zones("SCT",'+',4,0));   
		list.add(new Zones("SGT",'+',8,0));  
		list.add(new Zones("SLST",'+',5,30));  
		list.add(new Zones("SRT",'-',3,0));   
		list.add(new Zones("SST",'-',11,0));   
		list.add(new Zones("SST",'+',8,0));   
		list.add(new Zones("SYOT",'+',3,0));    

		list.add(new Zones("TAHT",'-',10,0));   
		list.add(new Zones("THA",'+',7,0));   
		list.add(new Zones("TFT",'+',5,0));   
		list.add(new Zones("TJT",'+',5,0)); 
		list.add(new Zones("TKT",'+',13,0));   
		list.add(new Zones("TLT",'+',9,0)); 
		list.add(new Zones("TMT",'+',5,0));     
		list.add(new Zones("TOT",'+',13,0));  
		list.add(new Zones("TVT",'+',12,0)); 

		list.add(new Zones("UCT",'+',0,0));   
		list.add(new Zones("ULAT",'+',8,0)); 
		list.add(new Zones("UTC",'+',0,0));   
		list.add(new Zones("UYST",'-',2,0));   
		list.add(new Zones("UYT",'-',3,0)); 
		list.add(new Zones("UZT",'+',5,0)); 

		list.add(new Zones("VET",'-',4,30));   
		list.add(new Zones("VLAT",'+',10,0));  
		list.add(new Zones("VOLT",'+',4,0));    
		list.add(new Zones("VOST",'+',6,0)); 
		list.add(new Zones("VUT",'+',11,0));    

		list.add(new Zones("WAKT",'+',12,0));  
		list.add(new Zones("WAST",'+',2,0));  
		list.add(new Zones("WAT",'+',1,0));  
		list.add(new Zones("WEDT",'+',1,0));     
		list.add(new Zones("WEST",'+',1,0));   
		list.add(new Zones("WET",'+',0,0));    
		list.add(new Zones("WIT",'+',7,0));    
		list.add(new Zones("WST",'+',8,0));    

		list.add(new Zones("YAKT",'+',10,0)); 
		list.add(new Zones("YEKT",'+',6,0));   

		list.add(new Zones("Z",'+',0,0));   
	}

	/** To get the time zone name from the offset ("hh:mm") at the end of the date string. **/
	public String getTimeZoneString(String Date)
	{
		// "ERR" is kept only when the string has neither '+' nor '-'; once a sign is found, the
		// default becomes "NO Time Zone".
		String tzUserString="ERR";
		// A '+' anywhere takes precedence. The last '-' is used only when there is no '+'.
		int tStart= Date.indexOf("+");
		if( tStart== -1) 	tStart=Date.lastIndexOf("-");
		if(tStart!=-1)
		{
			int tEnd= Date.length();

			// Everything after the sign, up to the end, is taken as the offset. If the last '-'
			// belongs to the date part rather than an offset, this text either lacks ':' or fails
			// to parse, and the result stays "NO Time Zone".
			String timezone=Date.substring(tStart+1, tEnd);
			tzUserString="NO Time Zone";
			try{
				int index=timezone.indexOf(":");
				if(index!=-1)
				{
					// The split is at the first ':', so "05:30" gives hour "05" and minute "30".
					// With a second colon, as in "05:30:00", the minutes become "30:00", which
					// fails to parse and is caught.
					String hour= timezone.substring(0,timezone.indexOf(":"));
					String minute= timezone.substring(timezone.indexOf(":")+1, timezone.length());
					// The sign character is applied to the hours before they are passed on.
					int hours=Integer.parseInt(hour);
					if(Date.charAt(tStart)=='-') hours=-hours;
					// Minutes keep their unsigned value: "-09:30" becomes hours -9 and minutes 30,
					// which matches MART's '-' 9:30 entry.
					int minutes=Integer.parseInt(minute);
					// For "+05:30" this passes 5 and 30 and returns IST, the first '+' 5:30 entry.
					tzUserString=getTimeZoneString(hours,minutes);	

				}

			}catch(NumberFormatException e){}
		}

		return tzUserString;
	}

	/** To get the time zone name from the Hour and Minute provided**/
	public String getTimeZoneString(int hours,int minutes)
	{
		// Returned when nothing matches, including for any negative minutes, since every entry's
		// minutes are 0, 30 or 45.
		String tzUserString="NO Time Zone";
		// This is a linear scan in table order that stops at the first match. Zero hours counts as
		// non-negative, so "-00:30" arrives as hours 0 and searches the '+' entries for 0:30,
		// finding none.
		for(Zones zone:list)
		{
			// A negative hours value selects a '-' entry; otherwise a '+' entry is matched.
			if(zone.sign==(hours<0?'-':'+') && zone.hours==Math.abs(hours) && zone.min==minutes)
			{
				tzUserString=zone.name;
				break;
			}
		}
		return tzUserString;
	}

	/**
	 * A table row holding an abbreviation, a sign character and unsigned hours and minutes. The
	 * sign is stored separately so that lookups can compare it with the sign of the requested
	 * hours.
	 */
	private class Zones
	{
		private String name;
		private char sign;
		private int hours,min;

		public Zones(String name,char sign,int hours,int min)
		{
			this.name=name;
			this.sign=sign;
			this.hours=hours;
			this.min=min;
		}

	}
}
