/*
 * Turns a string value into display text from a type name (boolean, integer or Double), a
 * one-letter output code and an optional DecimalFormat pattern. The instance form stores the three
 * settings when it is built and rewrites '9' as '#' in the pattern. Its format() then expands
 * @@YEAR-style date placeholders through MobUtils and branches first on type, then on code. The
 * static form does the same branching on arguments passed with each call. Type and code pairs that
 * no branch handles give FORMATERROR, while numbers or booleans that cannot be parsed throw.
 */
package com.beldevio.android.appexe.UIParts.supportclass;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.MobUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class NumberFormatOutput {
	/**
	 * format() reads the output letter from this field (d, t, y for booleans; d, b, o, x for
	 * integers; f, e for doubles) and the type name from numberDataType. Both are compared with
	 * equalsIgnoreCase, so neither may be null.
	 */
	private String numberFormat;
	private String numberDataType;
	private String numberDisplayFormat;
	/**
	 * When held by numberDisplayFormat this means "no pattern", and the default patterns are used
	 * instead; canUseFormat treats it as "not configured".
	 */
	public static final String FORMATNOTSET = "FormatNotSet";
	/**
	 * Returned instead of an exception when data is null or empty, or when no branch matches the
	 * type and code.
	 */
	public static final String FORMATERROR = "FormatError";
	
	public class outputformatListener {
		
	}

	
	public NumberFormatOutput(String numberformat, String datatype, String displayformat )
	{
		numberFormat=numberformat;
		numberDataType=datatype;
		numberDisplayFormat=displayformat;
		// A null pattern becomes this marker, so format() can compare the pattern later without a
		// null check.
		if(numberDisplayFormat==null)
		   numberDisplayFormat= FORMATNOTSET;
		// A pattern such as "999.99" becomes the DecimalFormat pattern "###.##". FORMATNOTSET
		// contains no 9, so the marker is left as it is.
		if(numberDisplayFormat.contains("9"))
		{
			numberDisplayFormat=numberDisplayFormat.replace("9", "#");
		}
			
	}
	/**
	 * False when either the code or the type equals FORMATNOTSET, ignoring case. format() does not
	 * call this, but with that marker in either field it ends on FORMATERROR anyway, because no
	 * branch matches.
	 */
	public boolean canUseFormat()
	{
		if( numberFormat.equalsIgnoreCase(FORMATNOTSET) ||
		 (numberDataType.equalsIgnoreCase(FORMATNOTSET) ))
			return false;
		return true;
	}
	
	public static boolean isNumeric(String s) {
	    boolean result = false;
	    try {
	    	/** Parses with the default locale's number format; numeric only if the whole string was consumed. **/
	    	NumberFormat formatter = NumberFormat.getInstance(); 
	    	ParsePosition pos = new ParsePosition(0);
	    	formatter.parse(s, pos);
	    	// An index above zero rejects an empty string, and an index equal to the length
	    	// rejects trailing text: "12abc" stops at index 2 of 5 and gives false. Any exception,
	    	// such as one from a null s, also leaves false.
	    	if(pos.getIndex() > 0 && s.length() == pos.getIndex()){
	    		result= true;
	    	}
	      
	    } catch( Exception x ) {
	    }
	    
		   return result;
		 
		 
		}
	public String format(String data) throws Exception
	{
		try{
			MobUtils utils=new MobUtils();
			
			// Each placeholder matches only in all upper or all lower case. On a match, the whole
			// string is replaced by the result of MobUtils.dateText. Any exception here, including
			// the one a null data raises, is swallowed and data goes on unchanged.
			if(data.contains("@@YEAR" )|| data.contains("@@year" )|| data.contains("@@MONTH" )|| data.contains("@@month")||
					data.contains("@@DAY" )|| data.contains("@@day" )|| data.contains("@@HOUR")|| data.contains("@@hour")||
					data.contains("@@MINUTE")|| data.contains("@@minute" )|| data.contains("@@SECOND" )|| data.contains("@@second" ))
				
				data=utils.dateText(data).toString();
			
			}catch(Exception e){}
		
		 if(data!= null && !data.equalsIgnoreCase(""))
		{
			if(numberDataType.equalsIgnoreCase("boolean"))
			{
				// The raw text is wrapped in a one-entry dictionary under "temp" so that
				// Property's boolean reader can parse it. Text it cannot read throws, and the
				// exception goes back to the caller.
				NSDictionary temp= new NSDictionary();
				temp.put("temp", new NSString(data));
				boolean bdata;
				try {
					bdata= Property.getBooleanValueThrowError(temp, "temp");
				} catch (Exception e) {
					throw e;
				}
				// Code d gives "1" or "0", t gives "true" or "false", y gives "yes" or "no"; any
				// other code gives FORMATERROR.
				if(numberFormat.equalsIgnoreCase("d"))
				{
					if(bdata)
						return "1";
					else
						return "0";
				}else if(numberFormat.equalsIgnoreCase("t")){
					if(bdata)
						return "true";
					else 
						return "false";
				}else if(numberFormat.equalsIgnoreCase("y")){
					if(bdata)
						return "yes";
					else 
						return "no";
				}else
					return FORMATERROR;
			}else if (numberDataType.equalsIgnoreCase("integer"))
			{
				try{
					if(numberFormat.equalsIgnoreCase("d"))  /** integer decimal display **/
					{
						
						if(!numberDisplayFormat.equalsIgnoreCase( FORMATNOTSET))
						{
							// Integer.parseInt is tried first; text such as "2.5" fails it and is
							// parsed again as a double for the pattern to round. If both parses
							// fail, the second exception leaves through the outer catch.
							try{
								return	new DecimalFormat(numberDisplayFormat).format(Integer.parseInt(data));
							}catch(Exception e){
								return	new DecimalFormat(numberDisplayFormat).format(Double.parseDouble(data));
							}	
						}
						else
						{
							try{
								// The default pattern has no decimals, and DecimalFormat rounds
								// half-even, so "2.5" gives "2" and "3.7" gives "4".
								return	new DecimalFormat("######").format(Integer.parseInt(data));
							}catch(Exception e){
								return	new DecimalFormat("######").format(Double.parseDouble(data));
							}
						}
					}
					else if(numberFormat.equalsIgnoreCase("b"))  /** integer binary display **/
					{		
						// Binary, octal and hex accept whole numbers only. "255" gives "11111111",
						// "377" and "ff"; a negative value shows its 32-bit two's complement, so
						// "-1" in hex is "ffffffff". A code other than d, b, o or x ends on
						// FORMATERROR.
						return Integer.toBinaryString(Integer.parseInt(data));
					}
					else if(numberFormat.equalsIgnoreCase("o"))  /** integer Octal display **/
					{
						return Integer.toOctalString(Integer.parseInt(data));	
					}
					else if(numberFormat.equalsIgnoreCase("x"))  /** integer Hexa Decimal display **/
					{
						return Integer.toHexString(Integer.parseInt(data));
					}
				}catch(Exception e)
				{
					throw e;
					
				}
				
			}else if(numberDataType.equalsIgnoreCase("Double"))   /** Double  **/
			{
				if(numberFormat.equalsIgnoreCase("f"))  /** float/double general format **/
				{
					
					if(!numberDisplayFormat.equalsIgnoreCase(FORMATNOTSET))
					{
						try{
							// This uses the same integer-then-double parsing, so only the pattern
							// decides how many decimals appear.
							return new DecimalFormat(numberDisplayFormat).format(Integer.parseInt(data));
						}catch(Exception e){
							return new DecimalFormat(numberDisplayFormat).format(Double.parseDouble(data));
						}
					}
					else
					{
						try{
							// The default keeps five decimals with no grouping: "3" gives
							// "3.00000" and "1234567.5" gives "1234567.50000" where the default
							// locale uses a dot.
							return new DecimalFormat("######0.00000").format(Integer.parseInt(data));
						}catch(Exception e){
							return new DecimalFormat("######0.00000").format(Double.parseDouble(data));
						}
					}
				}
				else if(numberFormat.equalsIgnoreCase("e"))  /**  float/double scientific format **/
				{
					if(!numberDisplayFormat.equalsIgnoreCase(FORMATNOTSET))
					{
						try{
							return new DecimalFormat(numberDisplayFormat).format(Integer.parseInt(data));
						}catch(Exception e){
							return new DecimalFormat(numberDisplayFormat).format(Double.parseDouble(data));
						}	
					}
					else
					{
						try{
							// Other Double codes, and any type other than boolean, integer or
							// Double, fall through to FORMATERROR.
							return new DecimalFormat("#.##E0").format(Integer.parseInt(data));
						}catch(Exception e){
							return new DecimalFormat("#.##E0").format(Double.parseDouble(data));
						}	
					}
				}
			}
			
		}
		return FORMATERROR;
	}
	
	/**
	 * Works only from its arguments. Here numberFormat carries the type name and numberDataType
	 * the code letter, the reverse of the instance fields. It skips the placeholder step and the
	 * null or empty check, and numberDisplayFormat must not be null. Its default "f" pattern keeps
	 * two decimals, so "3" gives "3.00".
	 */
	public static String format( String numberFormat, String numberDataType,String numberDisplayFormat,String data) throws Exception
	{
		if(numberDisplayFormat.contains("9"))
		{
			numberDisplayFormat=numberDisplayFormat.replace("9", "#");
		}
			
		
			if(numberFormat.equalsIgnoreCase("boolean"))
			{
				NSDictionary temp= new NSDictionary();
				temp.put("temp", new NSString(data));
				boolean bdata;
				try {
					bdata= Property.getBooleanValueThrowError(temp, "temp");
				} catch (Exception e) {
					throw e;
				}
				if(numberDataType.equalsIgnoreCase("d"))
				{
					if(bdata)
						return "1";
					else
						return "0";
				}else if(numberDataType.equalsIgnoreCase("t")){
					if(bdata)
						return "true";
					else 
						return "false";
				}else if(numberDataType.equalsIgnoreCase("y")){
					if(bdata)
						return "yes";
					else 
						return "no";
				}else
					return FORMATERROR;
			}else if (numberFormat.equalsIgnoreCase("integer"))
			{
				try{
					if(numberDataType.equalsIgnoreCase("d"))  /** integer decimal display **/
					{
						
						if(!numberDisplayFormat.equalsIgnoreCase( FORMATNOTSET))
						{
							try{
								return	new DecimalFormat(numberDisplayFormat).format(Integer.parseInt(data));
							}catch(Exception e){
								return	new DecimalFormat(numberDisplayFormat).format(Double.parseDouble(data));
							}	
						}
						else
						{
							try{
								return	new DecimalFormat("######").format(Integer.parseInt(data));
							}catch(Exception e){
								return	new DecimalFormat("######").format(Double.parseDouble(data));
							}	
						}
					}
					else if(numberDataType.equalsIgnoreCase("b"))  /** integer binary display **/
					{		
						return Integer.toBinaryString(Integer.parseInt(data));
					}
					else if(numberDataType.equalsIgnoreCase("o"))  /** integer Octal display **/
					{
						return Integer.toOctalString(Integer.parseInt(data));	
					}
					else if(numberDataType.equalsIgnoreCase("x"))  /** integer Hexa Decimal display **/
					{
						return Integer.toHexString(Integer.parseInt(data));
					}
				}catch(Exception e)
				{
					throw e;
					
				}
				
			}else if(numberFormat.equalsIgnoreCase("Double"))   /** Double  **/
			{
				if(numberDataType.equalsIgnoreCase("f"))  /** float/double general format **/
				{
					
					if(!numberDisplayFormat.equalsIgnoreCase(FORMATNOTSET))
					{
						try{
							return new DecimalFormat(numberDisplayFormat).format(Integer.parseInt(data));
						}catch(Exception e){
							return new DecimalFormat(numberDisplayFormat).format(Double.parseDouble(data));
						}
					}
					else
					{
						try{
							return new DecimalFormat("######0.00").format(Integer.parseInt(data));
						}catch(Exception e){
							return new DecimalFormat("######0.00").format(Double.parseDouble(data));
						}	
					}
				}
				else if(numberDataType.equalsIgnoreCase("e"))  /**  float/double scientific format **/
				{
					if(!numberDisplayFormat.equalsIgnoreCase(FORMATNOTSET))
					{
						try{
							return new DecimalFormat(numberDisplayFormat).format(Integer.parseInt(data));
						}catch(Exception e){
							return new DecimalFormat(numberDisplayFormat).format(Double.parseDouble(data));
						}	
					}
					else
					{
						try{
							return new DecimalFormat("#.##E0").format(Integer.parseInt(data));
						}catch(Exception e){
							return new DecimalFormat("#.##E0").format(Double.parseDouble(data));
						}	
					}
				}
			}
			
		
	
		return FORMATERROR;
	}
	
}
