/*
 * Static helpers that read UI part settings out of plist NSDictionary nodes and push a main value
 * into a control. The string, int and double readers go through getText, which wraps the
 * dictionary in a MobDictionary and turns a failing lookup into null; getInt and getDouble then
 * parse that text and fall back to -1999. The boolean readers query MobDictionary directly and map
 * failures to false. The image, font, color and action readers fetch a nested entry under a key
 * and hand it to ImageManager, MobUtils or the caller, turning errors into null or a caller
 * default. setMainProperty dispatches on a control's exact runtime class, and
 * getSystemTimeasString_DEP formats the current time through AppExeDateFormat.
 */
package com.beldevio.android.appexe.UIParts.parser;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.beldevio.android.appexe.UIParts.BaseProperties;
import com.beldevio.android.appexe.UIParts.MobAudioBox;
import com.beldevio.android.appexe.UIParts.MobButton;
import com.beldevio.android.appexe.UIParts.MobCamera;
import com.beldevio.android.appexe.UIParts.MobCheckboxButton;
import com.beldevio.android.appexe.UIParts.MobComboBox;
import com.beldevio.android.appexe.UIParts.MobDateTimePicker;
import com.beldevio.android.appexe.UIParts.MobEditText;
import com.beldevio.android.appexe.UIParts.MobEmailView;
import com.beldevio.android.appexe.UIParts.MobImageButton;
import com.beldevio.android.appexe.UIParts.MobImageView;
import com.beldevio.android.appexe.UIParts.MobIndicator;
import com.beldevio.android.appexe.UIParts.MobLabelView;
import com.beldevio.android.appexe.UIParts.MobMap2;
import com.beldevio.android.appexe.UIParts.MobPicker;
import com.beldevio.android.appexe.UIParts.MobProgressBar;
import com.beldevio.android.appexe.UIParts.MobRadioButton;
import com.beldevio.android.appexe.UIParts.MobSearchBar;
import com.beldevio.android.appexe.UIParts.MobSeekBar;
import com.beldevio.android.appexe.UIParts.MobSegment;
import com.beldevio.android.appexe.UIParts.MobSwitchView;
import com.beldevio.android.appexe.UIParts.MobSystemButton;
import com.beldevio.android.appexe.UIParts.MobToggleButton;
import com.beldevio.android.appexe.UIParts.MobVideoBox;
import com.beldevio.android.appexe.UIParts.MobWebView;
import com.beldevio.android.appexe.UIParts.UIAttributes;
import com.beldevio.android.appexe.UIParts.supportclass.AppExeDateFormat;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;
import com.beldevio.mobdatatypes.MobDictionary;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Property{
	/**
	 * getTitle tries the capitalised key first and falls back to this lowercase one only when that
	 * lookup yields null.
	 */
	public static final String L_TITLE = "title";
	public static final String U_TITLE = "Title";
	
	public static final String NORMALFONT = "normalFont";
	public static final String PLACEHOLDER = "placeholder";
	public static final String SELECTEDIMAGE = "selectedImage";
	public static final String NORMALIMAGE = "normalImage";
	public static final String IMAGE = "image";
	public static final String TEXT = "text";
	public static final String TINTCOLOR = "tintColor";
	public static final String BACKGROUNDCOLOR = "backgroundColor";
	public static final String BORDERCOLOR = "borderColor";

	public static final String NORMALBACKGROUNDIMAGE = "normalBackgroundImage";
	public static final String SELECTEDBACKGROUNDIMAGE = "selectedBackgroundImage";
	public static final String VERTICALALIGN = "verticalAlignment";
	public static final String NUMBERFORMAT = "numberFormat";
	public static final String SECURE = "secure";
	/**
	 * DATEFORMAT holds a named format. getSystemTimeasString_DEP consults customDateFormat only
	 * when this key gives null.
	 */
	public static final String DATEFORMAT = "dateFormat";
	public static final String customDateFormat = "customDateFormat";
	
	public static final String BUTTONTYPE = "buttonType";
	
	public static final String DISPLAYORDERONSCREEN = "displayOrderOnScreen";
	public static final String FLICK = "flick";
	public static final String ACTIONS = "actions";
	public static final String NUMBERDATATYPE = "numberDataType";
	public static final String NUMBERDISPLAYFORMAT = "numDisplayFormat";
	public static final String ONTAP_OK = "onTapOk";
	public static final String ONTAP_CANCEL = "onTapCancel";
	public static final String CLICKED = "clicked";
	/**
	 * These event keys equal the AudioBoxListener method names, so getActions can be given them
	 * directly as the actionType to fetch the action list for that event.
	 */
	public static final String ONEND_AUDIO = "didFinishPlaySound";
	public static final String ONPAUSE_AUDIO = "didPausePlaySound";
	public static final String ONSTOP_AUDIO = "didStopPlaySound";
	public static final String ONSTART_AUDIO = "didStartPlaySound";	
	public static final String ONEND_AUDIO_REC = "didFinishRecordSound";
	public static final String ONPAUSE_AUDIO_REC = "didPauseRecordSound";
	public static final String ONSTOP_AUDIO_REC = "didStopRecordSound";
	public static final String ONSTART_AUDIO_REC = "didStartRecordSound";
	public static final String ONVALUECHANGED = "valueChanged";
	public static final String CURRENTVALUE = "currentValue";

	/**
	 * The part identifier lives under the plain key name and is read by getUIID.
	 */
	private static final String UIPARTNAME = "name";

	private static final String MESSAGE = "message";
	private static final String CANCELTITLE = "cancelTitle";
	private static final String WARNINGBUTTONTITLE = "destructiveButtonTitle";
	
	private static final String STYLE = "Style";	
	private static final String HIDDEN = "hidden";
	private static final String ENABLED = "enabled";
	private static final String EDITABLE = "editable";

	private static final String ON = "on";

	private static final String OFF = "off";
	
	public static NSArray getActions(NSDictionary rootObj, String actionType)
	{
		// The actions entry must be an NSDictionary of arrays. If it is missing, the null
		// actionDic throws; a wrong-typed entry throws ClassCastException. Both are swallowed and
		// the result stays null. Example: {actions: {clicked: [a, b]}} with CLICKED yields [a, b],
		// and with ONTAP_OK it yields null because objectForKey finds nothing.
		NSArray actionArr = null;
		try {
			NSDictionary actionDic = (NSDictionary) rootObj.objectForKey(ACTIONS);
			actionArr = (NSArray) actionDic.objectForKey(actionType);
		} catch (Exception e) {
		}
		
		
		return actionArr;
	}
	
	public static String getButtonType(NSDictionary rootObj)
	{
		return getText(rootObj, BUTTONTYPE);
	}
	
	public static Drawable getNormalBackgroundImage(NSDictionary rootObj) {
		return getImage(rootObj, NORMALBACKGROUNDIMAGE);
	}
	
	public static Drawable getSelectedBackgroundImage(NSDictionary rootObj) {
		return getImage(rootObj, SELECTEDBACKGROUNDIMAGE);
	}
	
	public static Drawable getNormalImage(NSDictionary rootObj) {
		return getImage(rootObj, NORMALIMAGE);
	}
	
	public static Drawable getSelectedImage(NSDictionary rootObj) {
		return getImage(rootObj, SELECTEDIMAGE);
	}
	
	public static Drawable getImage(NSDictionary rootObj) {
		return getImage(rootObj, IMAGE);
	}
	
	public static int getCurrentValue(NSDictionary rootObj)
	{
		return getInt(rootObj, CURRENTVALUE);
	}
	
	public static int getInt(NSDictionary rootObj, String tag)
	{
		// -1999 doubles as the failure marker. It is returned when the key is absent (parseInt of
		// null throws NumberFormatException) or when the text is not a plain decimal int. Example:
		// "42" gives 42, while "4.2", "" or a missing key give -1999.
		int result = -1999;
		
		try {
			result = Integer.parseInt(getText(rootObj, tag));
		} catch (Exception e) {
		}
		
		return result;
		
	}
	
	public static double getDouble(NSDictionary rootObj, String tag)
	{
		// Same scheme as getInt, but using Double.parseDouble, which also accepts forms such as
		// "1e3" and surrounding whitespace. Example: "2.5" gives 2.5, and absent or non-numeric
		// text gives -1999.0.
		double result = -1999;
		
		try {
			result = Double.parseDouble(getText(rootObj, tag));
		} catch (Exception e) {
		}
		
		return result;
		
	}
	
	public static Drawable getImage(NSDictionary rootObj, String locationTag) {
		Drawable result = null;
		try {
			// The value under locationTag must itself be an NSDictionary, which
			// ImageManager.GetImage turns into a Drawable. A wrong-typed entry throws
			// ClassCastException, and that or any failure inside GetImage leaves the result null.
			result = ImageManager.getImageMgr().GetImage((NSDictionary) rootObj.objectForKey(locationTag));
		} catch (Exception e) {
		}
		return result;
	}
	
	public static UIAttributes.Font getNormalFont(NSDictionary rootObj) {
		UIAttributes.Font font = null;
		try {
			// The normalFont entry must be a nested NSDictionary parsed by MobUtils.parseFontDict.
			// A wrong type or any exception during parsing gives null.
			font = MobUtils.parseFontDict((NSDictionary)rootObj.objectForKey(NORMALFONT));
		} catch (Exception e) {
		}
		return font;	
	}

	public static String getVerticalAlignment(NSDictionary rootObj)
	{
		// getText catches only failures of getString, not of building its MobDictionary, so this
		// outer catch also turns a construction failure into null.
		try {
			return getText(rootObj, VERTICALALIGN);
		} catch (Exception e) {
			// ignore exception
		}
		
		return null;
	}
	
	public static String getMessage(NSDictionary rootObj)
	{
		return getText(rootObj, MESSAGE);
	}
	
	public static String getTitle(NSDictionary rootObj)
	{
		// Example: a dictionary holding both Title and title yields Title's value, and one holding
		// only title yields that value.
		String title = getText(rootObj, U_TITLE);
		if (title==null) {
			title = getText(rootObj, L_TITLE);
		}
		return title;
	}

	public static String getCancelTitle(NSDictionary rootObj)
	{
		return getText(rootObj, CANCELTITLE);
	}
	
	public static String getDestructiveButtonTitle(NSDictionary rootObj)
	{
		return getText(rootObj, WARNINGBUTTONTITLE);
	}
	
	public static String getStyle(NSDictionary rootObj)
	{
		return getText(rootObj, STYLE);
	}
	
	public static String getPlaceHolderText(NSDictionary rootObj) {
		return getText(rootObj, PLACEHOLDER);
	}
	
	public static String getNumberFormat(NSDictionary rootObj) {
		return getText(rootObj, NUMBERFORMAT);
	}
	
	public static String getNumberDataType(NSDictionary rootObj) {
		return getText(rootObj, NUMBERDATATYPE);
	}
	public static String getNumberDisplayFormat(NSDictionary rootObj) {
		return getText(rootObj, NUMBERDISPLAYFORMAT);
	}
	
	public static String getDateFormat(NSDictionary rootObj)
	{
		return getText(rootObj, DATEFORMAT);
	}
	public static String getcustomDateFormat(NSDictionary rootObj)
	{
		return getText(rootObj, customDateFormat);
	}

	
	public static boolean getEnabled(NSDictionary rootObj)
	{
		return getBooleanValue(rootObj, ENABLED);
	}
	
	public static boolean getEditable(NSDictionary rootObj)
	{
		return getBooleanValue(rootObj, EDITABLE);
	}
	
	public static boolean getSecure(NSDictionary rootObj)
	{
		return getBooleanValue(rootObj, SECURE);
	}
	
	public static boolean getHidden(NSDictionary rootObj)
	{
		return getBooleanValue(rootObj, HIDDEN);
	}	

	public static boolean getON(NSDictionary rootObj)
	{
		return getBooleanValue(rootObj, ON);
	}	

	public static boolean getOFF(MobDictionary rootObj)
	{
		return getBooleanValue(rootObj, OFF);
	}	

	public static boolean getBooleanValue(NSDictionary rootObj, String tag)
	{
		// Only the strings true, yes and 1, compared ignoring case, count as true. Anything else,
		// such as "false", "on" or "2", is false. If getString returns null, the
		// NullPointerException from equalsIgnoreCase is caught and the answer is false. The
		// MobDictionary is built outside the try, so a failure there still reaches the caller.
		boolean result = false;
		
		MobDictionary mobDic = new MobDictionary(rootObj);
		try {
			if (mobDic.getString(tag).equalsIgnoreCase("true") ||  mobDic.getString(tag).equalsIgnoreCase("yes") || mobDic.getString(tag).equalsIgnoreCase("1") ) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {result = false;}

		return result;
	}

	public static boolean getBooleanValueThrowError(NSDictionary rootObj, String tag) throws Exception
	{
		// Applies the same true, yes or 1 test as getBooleanValue, but rethrows any failure
		// instead of mapping it to false. For example, a NullPointerException when getString
		// returns null reaches the caller. This lets a caller tell an unreadable flag apart from
		// an explicit false.
		boolean result = false;
		
		MobDictionary mobDic = new MobDictionary(rootObj);
		try {
			if (mobDic.getString(tag).equalsIgnoreCase("true") ||  mobDic.getString(tag).equalsIgnoreCase("yes") || mobDic.getString(tag).equalsIgnoreCase("1") ) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {throw e;}

		return result;
	}

	public static String getText(NSDictionary rootObj)
	{
		return getText(rootObj, TEXT);
	}

	/**
	 * The flag (e.g. "fontWeight") of the font dictionary under fontKey, read by
	 * MobUtils.getString; current when dict has no such font or the font no such flag.
	 */
	public static String getFontFlag(NSDictionary dict, String fontKey, String flag, String current) {
		// The outer containsKey runs first, so the cast and the inner containsKey never see a
		// missing entry. A fontKey entry that is not an NSDictionary throws ClassCastException,
		// which this method does not catch.
		if (dict.containsKey(fontKey) && ((NSDictionary) dict.objectForKey(fontKey)).containsKey(flag)) {
			return MobUtils.getString((NSDictionary) dict.objectForKey(fontKey), flag);
		}
		return current;
	}

	public static String getText(NSDictionary rootObj, String tag)
	{
		// This is the central string reader behind the text, int and double getters here. Any
		// exception from getString becomes null. The MobDictionary is constructed before the try,
		// so a failure in that constructor propagates to the caller.
		String result = null;
		
		MobDictionary mobDic = new MobDictionary(rootObj);
		try {
			result = mobDic.getString(tag);
		} catch (Exception e) {result = null;}

		return result;
		
	}

	public static String getUIID(NSDictionary rootObj)
	{
		return getText(rootObj, UIPARTNAME);
	}
	
	public static int getTintColor(NSDictionary rootObj, int defValue) {
		return getColor(rootObj, TINTCOLOR, defValue);
	}
	
	public static int getBackgroundColor(NSDictionary rootObj, int defValue) {
		return getColor(rootObj, BACKGROUNDCOLOR, defValue);
	}
	
	public static int getBorderColor(NSDictionary rootObj, int defValue) {
		return getColor(rootObj, BORDERCOLOR, defValue);
	}
		
	public static int getColor(NSDictionary rootObj, String tag, int defValue) {
		// The nested color dictionary under tag and defValue both go to MobUtils.parseColorDict,
		// which decides the final int. A wrong-typed entry throws ClassCastException, which is
		// logged through MLog and leaves defValue. This is the only reader here that logs its
		// failures.
		int color = defValue;
		try	{ 
			NSDictionary attDic = (NSDictionary) rootObj.objectForKey(tag);
		color = MobUtils.parseColorDict(attDic, defValue);
		} catch (Exception e) {
			MLog.printStackTrace(e);
		}
		return color;
	}
	
	public static int getVisibility(NSDictionary rootObj)
	{
		MobDictionary mobDic = new MobDictionary(rootObj);
		// Only a visibility string equal to true, ignoring case, gives View.VISIBLE; every other
		// string gives INVISIBLE, never GONE. There is no try here, so if getString returns null
		// the NullPointerException reaches the caller.
		if(mobDic.getString("visibility").equalsIgnoreCase("true")){
			return View.VISIBLE;
		}else {
			return View.INVISIBLE;
		}
	}
	

	public static int getDisplayOrderOnScreen(NSDictionary rootObj) {
		// Returns getInt's -1999 when the order is missing or not an integer.
		return getInt(rootObj, DISPLAYORDERONSCREEN);
	}
	
	
	// Returns -1 for controls whose main value cannot be set
	public static int setMainProperty(View control, String value, PageLayout pageLayout)
	{
		// result starts at 1 and is returned only by branches that neither return early nor set
		// -1. These are MobRadioButton, MobAudioBox, MobCamera and MobVideoBox, whose setters'
		// outcomes are not passed back. Every other matched branch returns whatever setMainValue
		// or setCheckState reports.
		int result  = 1;
		// control must be non-null, because this log line already dereferences it before any
		// branch runs.
		MLog.d("Property ","setMainProperty : "+control.getClass().getSimpleName()+"value : "+value);
		
		// Dispatch compares getClass() with equals, so only exact classes match, and a subclass of
		// any listed control falls through to the final else and gets -1. Example: a MobEditText
		// gets setMainValue's result, while a MobSeekBar gets -1 and its value is ignored.
		if (control.getClass().equals(MobEditText.class)) {
			BaseProperties bp  = ((MobEditText)control).getBaseProperties();
			return bp.setMainValue(pageLayout, value);
			
		} else if (control.getClass().equals(MobLabelView.class)) {
			BaseProperties bp  = ((MobLabelView)control).getBaseProperties();
			return bp.setMainValue(pageLayout, value);
			
		} else if (control.getClass().equals(MobButton.class)) {
			BaseProperties bp  = ((MobButton)control).getBaseProperties();
			return bp.setMainValue(pageLayout, value);
			
		} else if (control.getClass().equals(MobSearchBar.class)) {
			BaseProperties bp  = ((MobSearchBar)control).getBaseProperties();
			return bp.setMainValue(pageLayout, value);
			
		} else if (control.getClass().equals(MobComboBox.class)) {
			
			BaseProperties bp  = ((MobComboBox)control).getBaseProperties();
			return bp.setMainValue(pageLayout, value);
			
		} else if (control.getClass().equals(MobProgressBar.class)) {
			BaseProperties bp  = ((MobProgressBar)control).getBaseProperties();
			return bp.setMainValue(pageLayout, value);
			
			
		} else if (control.getClass().equals(MobSeekBar.class)) 
		{
			// MobSeekBar, MobIndicator, MobImageButton, MobEmailView and MobSystemButton all take
			// this -1 path without touching the control.
			result = -1;
			
		}
		else if(control.getClass().equals(MobSegment.class))
		{
			BaseProperties bp  = ((MobSegment)control).getBaseProperties();
			return bp.setMainValue(pageLayout, value);
			
		}
		else if (control.getClass().equals(MobIndicator.class))
		{
			result = -1;
		}
		
		else if (control.getClass().equals(MobToggleButton.class))
		{
			// Toggle, checkbox and switch controls bypass BaseProperties and apply value through
			// setCheckState(value, true), returning its result.
			MobToggleButton view = (MobToggleButton) control;
			return view.setCheckState(value, true);
		}
		
		else if (control.getClass().equals(MobCheckboxButton.class))
		{
			MobCheckboxButton view = (MobCheckboxButton) control;
			return view.setCheckState(value, true);
		}
		
		else if (control.getClass().equals(MobSwitchView.class))
		{
			MobSwitchView view = (MobSwitchView) control;
			return view.setCheckState(value, true);
		}
		else if (control.getClass().equals(MobImageView.class))
		{
			BaseProperties bp  = ((MobImageView)control).getBaseProperties();
			return bp.setMainValue(pageLayout, value);
		}
		else if (control.getClass().equals(MobImageButton.class))
		{
			result = -1;
		}
		else if (control.getClass().equals(MobRadioButton.class))
		{
			BaseProperties bp  = ((MobRadioButton)control).getBaseProperties();
			// The radio button's setMainValue result is discarded, so this branch reports 1
			// whatever happened.
			bp.setMainValue(pageLayout, value);
		}
		
		else if (control.getClass().equals(MobAudioBox.class))
		{
			MobAudioBox mobAudioBox = (MobAudioBox)control;
			// Media parts treat value as a file name. The audio and video boxes also receive
			// pageLayout, the camera receives only the name, and all three report 1.
			mobAudioBox.setFileName(pageLayout,value);
		}else if(control.getClass().equals(MobCamera.class)){
			MobCamera mobCam = (MobCamera) control;
			mobCam.setImageFilename(value);
		}
		
		
		else if (control.getClass().equals(MobVideoBox.class))
		{
			MobVideoBox mobVideoBox = (MobVideoBox)control;
			mobVideoBox.setFileName(pageLayout,value);
		}
		
		else if (control.getClass().equals(MobDateTimePicker.class))
		{
			BaseProperties bp  = ((MobDateTimePicker)control).getBaseProperties();
			return bp.setMainValue(pageLayout, value);
		}
		
		else if (control.getClass().equals(MobEmailView.class))
		{
			result = -1;
		}
		
		
		else if (control.getClass().equals(MobMap2.class))
		{
			BaseProperties bp  = ((MobMap2)control).getBaseProperties();
			return bp.setMainValue(pageLayout, value);
		}
		
		else if (control.getClass().equals(MobPicker.class))
		{
			BaseProperties bp  = ((MobPicker)control).getBaseProperties();
			return bp.setMainValue(pageLayout, value);
		}
		

		else if (control.getClass().equals(MobSystemButton.class))
		{
			result = -1;
		}
		
		else if (control.getClass().equals(MobWebView.class))
		{
			BaseProperties bp  = ((MobWebView)control).getBaseProperties();
			return bp.setMainValue(pageLayout, value);
		}
		else
		{
			result = -1;
		}
				
		return result;
	}

	public static String getSystemTimeasString_DEP(NSDictionary rootObj) throws Exception
	{
		String format;
		// The format name comes from dateFormat, then customDateFormat, then FullDayTime when both
		// give null or when rootObj is null. A present dateFormat therefore hides customDateFormat
		// entirely.
		if(rootObj!=null)
		{
			format=MobUtils.getString(rootObj, Property.DATEFORMAT);
					
				if(format==null)
				{
					format = MobUtils.getString(rootObj, Property.customDateFormat);
				}
				if(format==null)
				{
					format="FullDayTime";
				}
		}else
		{
			format="FullDayTime";
		}
		
		AppExeDateFormat dateformat=new AppExeDateFormat();
		// Every branch formats the same current instant with this fixed pattern and hands that
		// intermediate string to AppExeDateFormat. Calendar and SimpleDateFormat use the default
		// time zone, so Z writes the device's offset.
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
						
		Calendar cal = Calendar.getInstance();
		String addingDateString;
		// Names are compared ignoring case against twelve known ones. Any other name goes to
		// customTime together with the name itself. Example: with dateFormat absent and
		// customDateFormat "HH:mm", the final else calls customTime(formatted, "HH:mm").
		if(format.equalsIgnoreCase("FullDayTime"))
    	{
			addingDateString = dateformat.fullDayTime(mFormat.format(cal.getTime()));
    		
    	}
		else if (format.equalsIgnoreCase("longDayTime")) 
		{
			addingDateString = dateformat.longDayTime(mFormat.format(cal.getTime()));
			
		}
		else if(format.equalsIgnoreCase("middleDayTime"))
		{
			addingDateString = dateformat.middleDayTime(mFormat.format(cal.getTime()));
			
		}
		else if(format.equalsIgnoreCase("shortDayTime"))
		{
			addingDateString = dateformat.shortDayTime(mFormat.format(cal.getTime()));
			
		}
		else if(format.equalsIgnoreCase("FullDay"))
		{
			addingDateString = dateformat.fullDay(mFormat.format(cal.getTime()));
			
		
		}else if (format.equalsIgnoreCase("LongDay"))
		{
			addingDateString = dateformat.longDay(mFormat.format(cal.getTime()));
		
		}
		else if(format.equalsIgnoreCase("middleDay"))
		{
			addingDateString = dateformat.middleDay(mFormat.format(cal.getTime()));
			
		
		}
		else if(format.equalsIgnoreCase("ShortDay"))
		{
			addingDateString = dateformat.shortDay(mFormat.format(cal.getTime()));
		
		}
		
		else if(format.equalsIgnoreCase("FullTime"))
		{
			addingDateString = dateformat.fullTime(mFormat.format(cal.getTime()));
		
		}else if(format.equalsIgnoreCase("LongTime"))
		{
			addingDateString = dateformat.longTime(mFormat.format(cal.getTime()));
		
		}else if(format.equalsIgnoreCase("middletime"))
		{
			addingDateString = dateformat.middleTime(mFormat.format(cal.getTime()));
			
			
		}else if(format.equalsIgnoreCase("shortTime"))
		{
			addingDateString = dateformat.shortTime(mFormat.format(cal.getTime()));
		
		}
		else
		{
			// Unrecognised names, including whatever customDateFormat supplied, are passed through
			// as the second argument of customTime.
			addingDateString = dateformat.customTime(mFormat.format(cal.getTime()), format);
	
		}
		
		return addingDateString;
		
		
	}

}
