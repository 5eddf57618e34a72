/*
 * Resolves plist dictionary keys to a fixed set of property names and applies their values to this
 * package's views or to their BaseProperties. setBaseProperties copies frame, default value, view
 * type and value entries into a BaseProperties and then hands the whole dictionary to its ordering
 * setter. getBaseProperties finds a view's BaseProperties by its runtime class name.
 * setValueProperties applies a single-entry update to a live view and reports through its return
 * value whether anything changed. Views are picked by exact class equality throughout, so a
 * subclass of a handled view takes none of the view-specific branches.
 */
package com.beldevio.android.appexe.UIParts;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobUIProperty {

	/**
	 * Each constant carries the key spelling used in the plist; matching ignores case and
	 * surrounding spaces, so "Text " and "TEXT" both resolve to TEXT.
	 */
	public static enum UIProperty {

		ACTIONDEFS("actionDefs"), ACTIONS("actions"), ACCESSORY("accessory"), ACCESSORYVIEW(
				"accessoryView"), ACCESSORYTYPE("accessoryType"), ADDRESS(
				"address"), ATTACHMENTDATA("attachmentData"), ATTACHMENTFILE(
				"attachmentFile"), ATTACHMENTMIMETYPE("attachmentMimeType"), BACKGROUNDCOLOR(
				"backgroundColor"), BARSTYLE("barStyle"), BCCRECIPIENTS(
				"bccRecipients"), BORDERWIDTH("borderWidth"), BUTTONTYPE(
				"buttonType"), CANCELTITLE("cancelTitle"), CCRECIPIENTS(
				"ccRecipients"), CELLSTYLE("CellStyle"), CELLTYPE("cellType"), CHILDREN(
				"Children"), CONTINUEAFTERDONE("continueAfterDone"), CURRENTPOSITION(
				"currentPosition"), CURRENTVALUE("currentValue"), DEFAULTVALUE(
				"DefaultValue"), DESTRUCTIVEBTNTITLE("destructiveButtonTitle"), DETAILTEXT(
				"detailText"), EDITABLE("editable"), EDITINGACCESSORYTYPE(
				"editingAccessoryType"), EDITINGACCESSORYVIEW(
				"editingAccessoryView"), EDITINGSTYLE("editingStyle"), EMAIL(
				"email"), EXTERNALEVENT("externalEvent"),

		FIELDS("Fields"), FILENAME("filename"), FIRSTNAME("firstName"), FIRSTNAMEPHONETIC(
				"firstNamePhonetic"), FONT("font"),

		FRAME("frame"), GPS("GPS"), GROUP("Group"), HEIGHT("height"), HIDESWHENSTOPPED(
				"hideWhenStopped"), HIDDEN("hidden"), HIGHLIGHTEDIMAGE(
				"highlightedImage"), HTMLBODY("htmlBody"), IMAGE("image"), IMAGEDIC(
				"ImageDic"), INITIALPOSITION("initialPosition"), INSTANTMESSAGE(
				"instantMessage"), LASTNAME("lastName"), LASTNAMEPHONETIC(
				"lastNamePhonetic"), LIBRARY("library"), LONGPRESSEVENT(
				"longPressEvent"),

		MESSAGE("message"), MAINIMAGE("mainImage"), MAINPARTNAME(
				"mainPartName"), MAINTEXT("mainText"), MARKERDEFS("MarkerDefs"), MAXIMUMVALUE(
				"maximumValue"), MEDIA("media"), MESSAGEBODY("messageBody"), MIDDLENAME(
				"middleName"), MIDDLENAMEPHONETIC("middleNamePhonetic"), MINIMUMVALUE(
				"minimumValue"), NAME("name"), NICKNAME("nickName"), NORMALBACKGROUNDIMAGE(
				"normalBackgroundImage"), NORMALFONT("normalFont"), NUMERIC(
				"numeric"), NORMALIMAGE("normalImage"), NORMALTITLE(
				"normalTitle"),

		ON("on"), ONTEXT("ontext"), OFFTEXT("offtext"), OTHERBTNTITLES(
				"otherBtnTitles"),

		PANEVENT("panEvent"), PHONE("phone"), PINCHEVENT("pinchEvent"), PLACEHOLDER(
				"placeHolder"), PREFIX("prefix"), PROGRESS("progress"),

		ROTATEEVENT("rotateEvent"), ROWHEIGHT("rowHeight"),

		SCALE("Scale"), SCALESPAGETOFIT("scalesPageToFit"), SECURE("secure"), SECTIONFOOTERHEIGHT(
				"sectionFooterHeight"), SECTIONHEADERHEIGHT(
				"sectionHeaderHeight"), SEGMENTITEMS("segmentItems"), SEGMENTEDCONTROLSTYLE(
				"segmentedControlStyle"), SELECTED("selected"), SELECTEDBACKGROUNDIMAGE(
				"selectedBackgroundImage"), SELECTEDIMAGE("selectedImage"), SELECTEDSEGMENTINDEX(
				"selectedSegmentIndex"), SELECTEDTITLE("selectedTitle"), STARTINDICATOR(
				"StartIndicator"),
		STOPINDICATOR("StopIndicator"), SERVICENAME("ServiceName"), STATE(
				"State"), STYLE("Style"), SUBJECT("subject"), SUFFIX("suffix"), SYSTEMITEM(
				"systemItem"),

		TABLEFOOTERVIEW("tableFooterView"), TABLEHEADERVIEW(
				"tableHeaderView"), TABLENAME("tablename"), TABLESTYLE(
				"TableStyle"), TAPEVENT("tapEvent"), TEXT("text"), TINTCOLOR(
				"tintColor"), TITLE("title"), TOOLBARITEMS("toolBarItems"), TORECIPIENTS(
				"toRecipients"), TRANSLUCENT("translucent"), TYPE("type"),

		URL("url"), USERINTERACTIONENABLED("userInteractionEnabled"), VALUE(
				"value"), VIEWTYPE("viewType"), VISIBILITY("visibility"), WEB(
				"web"), WHERE("where"), ZOOM("zoom"), ENABLE("enable"),

		/**
		 * Sentinel returned for null or unknown keys, so callers' switches fall through to their
		 * default branch and ignore the entry.
		 */
		_notsupported("not supported");

		private String prop;

		private UIProperty(String prop) {
			this.prop = prop;
		}

		public String getProperty() {
			return prop;
		}

		/**
		 * Scans all constants in declaration order and returns the first whose key equals the
		 * trimmed input ignoring case, giving _notsupported for null or when nothing matches.
		 */
		public static UIProperty fromString(String prop) {
			if (prop != null) {
				for (UIProperty property : UIProperty.values()) {
					if (prop.trim().equalsIgnoreCase(property.prop)) {
						return property;
					}
				}
			}
			return _notsupported;
		}
	}

	/**
	 * Walks every key of the dictionary and acts on the four it knows; other keys are skipped, and
	 * the uiViewType argument takes no part in the result.
	 */
	public static void setBaseProperties(BaseProperties bp, NSDictionary dict,
			int uiViewType) {
		String[] allkeys = dict.allKeys();

		for (String key : allkeys) {
			UIProperty prop = UIProperty.fromString(key);
			switch (prop) {
			case FRAME: {
				// The whole dictionary is passed, not the frame entry's value, so setFrameV2 reads
				// what it needs from the dictionary itself.
				bp.setFrameV2(dict);
				break;
			}
			case DEFAULTVALUE: {
				// Casts straight to NSString, so a non-string plist value here raises
				// ClassCastException instead of being skipped.
				String defaultValue = ((NSString) dict.objectForKey(key))
						.toString();
				bp.setDefaultValue(defaultValue);
				break;
			}
			case VIEWTYPE: {
				String viewType = ((NSString) dict.objectForKey(key))
						.toString();
				bp.setViewType(viewType);
				break;
			}
			case VALUE: {
				String value_id = dict.objectForKey(key).toString();
				// The pattern is compiled each time a VALUE key is met; find() succeeds on the
				// first character that is not a letter, digit or space.
				Pattern pattern = Pattern.compile("[^a-z0-9 ]",
						Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(value_id);
				// only plain alphanumeric values are taken over
				boolean checkMatch = matcher.find();
				// For example "Total 12" has no such character and is stored, while "a_b" or
				// "$price" contain one and are dropped without notice.
				if (checkMatch == false) {
					String value = ((NSString) dict.objectForKey(key))
							.toString();
					bp.setValue(value);

				}
				break;
			}
			default:
				break;
			}

		}
		// Runs after the loop on the full dictionary whichever keys were present, so ordering is
		// set even when no known key was found.
		bp.setOrder(dict);
	}

	/**
	 * Returns null when the object's type is not one of the listed cases; callers must check for
	 * that.
	 */
	public static BaseProperties getBaseProperties(Object uiObj) {
		// The view type comes from the simple name of the runtime class, so the lookup depends on
		// the exact class and not on any superclass.
		MobUtils.ViewType uiViewType = MobUtils.ViewType.fromString(uiObj.getClass()
				.getSimpleName());
		BaseProperties baseProperties = null;
		switch (uiViewType) {
		case MOBAUDIOBOX:
			baseProperties = ((MobAudioBox) uiObj).getBaseProperties();
			break;
		case MOBBUTTON:
			baseProperties = ((MobButton) uiObj).getBaseProperties();
			break;
		case MOBCAMERA:
			baseProperties = ((MobCamera) uiObj).getBaseProperties();
			break;
		case MOBCHECKBOXBUTTON:
			baseProperties = ((MobCheckboxButton) uiObj).getBaseProperties();
			break;
		case MOBSEGMENT:
			baseProperties = ((MobSegment) uiObj).getBaseProperties();
			break;
		case MOBDATETIMEPICKER:
			baseProperties = ((MobDateTimePicker) uiObj).getBaseProperties();
			break;
		case MOBEDITTEXT:
			baseProperties = ((MobEditText) uiObj).getBaseProperties();
			break;
		case MOBINDICATOR:
			baseProperties = ((MobIndicator) uiObj).getBaseProperties();
			break;
		case MOBIMAGEBUTTON:
			baseProperties = ((MobImageButton) uiObj).getBaseProperties();
			break;
		case MOBIMAGEVIEW:
			baseProperties = ((MobImageView) uiObj).getBaseProperties();
			break;
		case MOBLABELVIEW:
			baseProperties = ((MobLabelView) uiObj).getBaseProperties();
			break;
		case MOBMAPVIEW:
			baseProperties = ((MobMap2) uiObj).getBaseProperties();
			break;
		case MOBPICKER:
			baseProperties = ((MobPicker) uiObj).getBaseProperties();
			break;
		case MOBPROGRESSBAR:
			baseProperties = ((MobProgressBar) uiObj).getBaseProperties();
			break;
		case MOBSEEKBAR:
			baseProperties = ((MobSeekBar) uiObj).getBaseProperties();
			break;
		case MOBSWITCHVIEW:
			baseProperties = ((MobSwitchView) uiObj).getBaseProperties();
			break;
		case MOBSYSTEMBUTTON:
			baseProperties = ((MobSystemButton) uiObj).getBaseProperties();
			break;
		case MOBTEXTVIEW:
			baseProperties = ((MobEditText) uiObj).getBaseProperties();
			break;
		case MOBTOGGLEBUTTON:
			baseProperties = ((MobToggleButton) uiObj).getBaseProperties();
			break;
		case MOBVIDEOBOX:
			baseProperties = ((MobVideoBox) uiObj).getBaseProperties();
			break;
		case MOBWEBVIEW:
			baseProperties = ((MobWebView) uiObj).getBaseProperties();
			break;
		default:
			break;
		}
		return baseProperties;
	}

	/**
	 * Applies every key in the dictionary, unlike setValueProperties, and returns nothing, so
	 * callers cannot tell whether a change took effect.
	 */
	@Deprecated
	public static void setProperties(View uiView, NSDictionary dict,
			PageLayout pageLayout) {
		String[] allkeys = dict.allKeys();
		for (String key : allkeys) {
			UIProperty prop = UIProperty.fromString(key);
			switch (prop) {
			case NAME: {
				String _fix_id = MobUtils.getString(dict, key);
				// The name string is turned into a numeric view id by MobUtils.createUIid so the
				// view can later be found by that name.
				uiView.setId(MobUtils.createUIid(_fix_id));
				break;
			}
			case INITIALPOSITION: {
				if (uiView.getClass().equals(MobMap2.class)) {
					String initialPosition = MobUtils.getString(dict, key);
					// A variable reference is resolved against the page's data before the map is
					// moved; a plain location string is passed on as given.
					if (MobUtils.isVariable(initialPosition)) {
						initialPosition = MobUtils.getVariableFromSourceV3(
								pageLayout.getPageData(), initialPosition, null);
					}
					((MobMap2) uiView).OpenNewLocation(initialPosition);
				}
				break;
			}
			case SCALE: {
				if (uiView.getClass().equals(MobMap2.class)) {
					String mZoom = MobUtils.getString(dict, key);
					if (mZoom != null) {
						try {
							// A non-numeric scale such as "12x" makes parseInt throw, and the
							// catch leaves the map's zoom unchanged.
							int z_value = Integer.parseInt(mZoom);
							((MobMap2) uiView).setScale(z_value);
						} catch (NumberFormatException nfe) {
						}
					}
				}
				break;
			}
			case STARTINDICATOR: {
				if (uiView.getClass().equals(MobIndicator.class)) {
					// the flag may come as a plist number or as a string
					if (dict.objectForKey(key).getClass().equals(
							NSNumber.class)) {
						if (((NSNumber) dict.objectForKey(key)).boolValue()) {
							((MobIndicator) uiView).startAnimation();
						} else {
							((MobIndicator) uiView).stopAnimation();
						}
					} else if (dict.objectForKey(key).getClass()
							.equals(NSString.class)) {
						// Any string other than "true" in any case, for example "yes" or "1",
						// stops the animation; values that are neither number nor string are
						// ignored.
						if (MobUtils.getString(dict, key).equalsIgnoreCase(
								"true")) {
							((MobIndicator) uiView).startAnimation();
						} else {
							((MobIndicator) uiView).stopAnimation();
						}
					}
				}
				break;
			}
			default:
				break;

			}
		}
	}

	/**
	 * Only the first key returned by allKeys is applied; with several keys which one wins depends
	 * on that order. Returns 1 when the view was changed, -1 when the dictionary is empty, the key
	 * or view type is not handled, or nothing changed, and otherwise whatever the view's own
	 * setter returns.
	 */
	public static int setValueProperties(View uiView, NSDictionary dict,
			PageLayout pageLayout) {
		int updateFlag = -1;
		String[] allkeys = dict.allKeys();
		UIProperty prop;
		String key;
		if (0 < allkeys.length) {
			key = allkeys[0];
			prop = UIProperty.fromString(key);
		} else {
			return updateFlag;
		}
		switch (prop) {
		// TITLE and TEXT are treated alike and set the text through the view's page-aware setText.
		case TITLE:
		case TEXT: {
			String newtitle = MobUtils.getString(dict, key);
			if (uiView.getClass().equals(MobEditText.class)) {
				((MobEditText) uiView).setText(newtitle, pageLayout);
			
			} else if (uiView.getClass().equals(MobLabelView.class)) {
				((MobLabelView) uiView).setText(newtitle, pageLayout);
			
			} else if (uiView.getClass().equals(MobSearchBar.class)) {
				((MobSearchBar) uiView).setText(newtitle, pageLayout);
			
			}else if (uiView.getClass().equals(MobButton.class)) {
				((MobButton) uiView).setText(newtitle, pageLayout);
			
			} else {
				// Views without a text setter leave early with -1 so the flag below is only set
				// after a real update.
				return updateFlag;
			}
			updateFlag = 1;
			break;
		}
		case DEFAULTVALUE: {
			// DEFAULTVALUE is honoured only for progress bars, where it sets the progress just
			// like PROGRESS does.
			if (uiView.getClass().equals(MobProgressBar.class)) {
				String progress = MobUtils.getString(dict, key);
				updateFlag = ((MobProgressBar) uiView).setProgressValue(
						progress, pageLayout);
			}
			break;
		}
		case SCALE: {
			if (uiView.getClass().equals(MobMap2.class)) {
				String mZoom = MobUtils.getString(dict, key);
				if (mZoom != null) {
					// Any exception, not only a parse failure, leaves the flag at -1 and the scale
					// unchanged.
					try {
						int z_value = Integer.parseInt(mZoom);
						((MobMap2) uiView).setScale(z_value);
						updateFlag = 1;
					} catch (Exception nfe) {

					}
				}
			}
			break;
		}
		case PLACEHOLDER:
			// for placeHolder in MobEditText
			if (uiView.getClass().equals(MobEditText.class)) {
				String ph = MobUtils.getString(dict, key);
				// The edit text reports its own result, while the search bar path always reports
				// 1.
				updateFlag = ((MobEditText) uiView).setPlaceHolderText(ph);
			} else if (uiView.getClass().equals(MobSearchBar.class)) {
				String ph = MobUtils.getString(dict, key);
				((MobSearchBar) uiView).setPlaceHolderText(ph);
				updateFlag = 1;
			}
			break;

		case PROGRESS: {
			if (uiView.getClass().equals(MobProgressBar.class)) {
				String progress = MobUtils.getString(dict, key);
				updateFlag = ((MobProgressBar) uiView).setProgressValue(
						progress, pageLayout);
			}
			break;
		}
		// The meaning of VALUE depends on the view: progress, indicator on or off, map location,
		// or a media item to play.
		case VALUE: {
			if (uiView.getClass().equals(MobProgressBar.class)) {
				String progress = MobUtils.getString(dict, key);
				updateFlag = ((MobProgressBar) uiView).setProgressValue(
						progress, pageLayout);
			} else if (uiView.getClass().equals(MobIndicator.class)) {
				boolean startind = Property.getBooleanValue(dict, key);
				updateFlag = ((MobIndicator) uiView).startOrStopIndicator(startind);
			} else if (uiView.getClass().equals(MobMap2.class)) {
				String initialPosition = MobUtils.getString(dict, key);
				updateFlag = ((MobMap2) uiView).OpenNewLocation(initialPosition);
			} else if (uiView.getClass().equals(MobPicker.class)) {
				// Pickers are recognised but never updated through this key.
				updateFlag = -1;
			} else if (uiView.getClass().equals(MobAudioBox.class)) {
				String m_value = MobUtils.getString(dict, key);
				// A missing media value returns -1 before any playback is attempted, and the same
				// holds for video below.
				if (m_value == null) {
					return updateFlag;
				}
				updateFlag = ((MobAudioBox) uiView).startPlay(m_value);
			}
			else if (uiView.getClass().equals(MobVideoBox.class)) {
				String m_value = MobUtils.getString(dict, key);
				if (m_value == null) {
					return updateFlag;
				}
				updateFlag = ((MobVideoBox) uiView).startPlay(m_value);
			}
			break;
		}
		case CURRENTPOSITION:// MobMap2 get the values from format like
								// 36.123,32.231
		{
			if (uiView.getClass().equals(MobMap2.class)) {
				String currentposition = MobUtils.getString(dict, key);
				// Only a comma selects coordinate parsing; any other text is treated as a location
				// to look up.
				if (currentposition.contains(",")) {
					try {
						StringTokenizer tokenizer = new StringTokenizer(
								currentposition, ",");
						// A trailing comma as in "36.1," yields one token, so the second nextToken
						// throws, the error is logged and the flag stays -1.
						String lattitude = tokenizer.nextToken();
						String longitude = tokenizer.nextToken();
						double dLat = Double.parseDouble(lattitude);
						double dLon = Double.parseDouble(longitude);
						updateFlag = ((MobMap2) uiView).OpenCurrentPosition(dLat,
								dLon);
					} catch (Exception e) {
						MLog.printStackTrace(e);
					}
				} else {
					// A value without a comma, such as a place name or a variable, is opened
					// through OpenNewLocation.
					updateFlag = ((MobMap2) uiView).OpenNewLocation(currentposition);

				}
			}
			break;
		}
		case HIDDEN:
		case VISIBILITY: {
			// true means hide for both HIDDEN and VISIBILITY, so a VISIBILITY of true also makes
			// the view invisible.
			boolean editable = Property.getBooleanValue(dict, key);
			// Already invisible and asked to hide gives -1; visible and asked to show re-sets
			// VISIBLE and gives -1; otherwise the visibility is switched and 1 returned, so a GONE
			// view is made visible by false and invisible by true.
			if (uiView.getVisibility() == View.INVISIBLE && editable) {
				updateFlag = -1;
			} else if (uiView.getVisibility() == View.VISIBLE && !editable) {
				uiView.setVisibility(View.VISIBLE);
				updateFlag = -1;
			} else if (editable) {
				uiView.setVisibility(View.INVISIBLE);
				updateFlag = 1;
			} else {
				uiView.setVisibility(View.VISIBLE);
				updateFlag = 1;
			}
			break;
		}
		case EDITABLE: {
			if (uiView.getClass().equals(MobEditText.class)) {
				boolean editable = Property.getBooleanValue(dict, key);
				// Only edit texts take this key; the view is passed both as receiver and as
				// argument to its own setter.
				updateFlag = ((MobEditText) uiView).setEnable(
						((MobEditText) uiView), editable);
			}
			break;
		}
		case ENABLE: {
			boolean enable = Property.getBooleanValue(dict, key);
			// Checkboxes and segments use their own enable setters; every other view maps enable
			// onto clickability.
			if (uiView.getClass().equals(MobCheckboxButton.class)) {
				updateFlag = ((MobCheckboxButton) uiView).setmEnable(
						((MobCheckboxButton) uiView), enable);
			} else if (uiView.getClass().equals(MobSegment.class)) {
				updateFlag = ((MobSegment) uiView).setmEnable(((MobSegment) uiView), enable);
			} else if (uiView.isClickable() && enable) {
				updateFlag = -1;
			} else if (!uiView.isClickable() && !enable) {
				updateFlag = -1;
			} else if (uiView.isClickable() && !enable) {
				uiView.setClickable(enable);
				updateFlag = 1;
			} else if (!uiView.isClickable() && enable) {
				uiView.setClickable(enable);
				updateFlag = 1;
			} else {
				updateFlag = -1;
			}
			break;
		}
		case SELECTED:
		case ON: {
			// The raw string is passed on with true, leaving the switch, toggle or checkbox to
			// interpret it.
			String m_on_value = MobUtils.getString(dict, key);
			if (uiView.getClass().equals(MobSwitchView.class)) {
				updateFlag = ((MobSwitchView) uiView).setCheckState(
						m_on_value, true);
			} else if (uiView.getClass().equals(MobToggleButton.class)) {
				updateFlag = ((MobToggleButton) uiView).setCheckState(
						m_on_value, true);
			} else if (uiView.getClass().equals(MobCheckboxButton.class)) {
				updateFlag = ((MobCheckboxButton) uiView).setCheckState(m_on_value, true);
			} 
			break;
		}
		case STATE: {
			if (uiView.getClass().equals(MobIndicator.class)) {
				// parseBoolean gives true only for "true" in any case, so "1", "yes" or a missing
				// value stop the indicator.
				boolean flag = Boolean.parseBoolean(MobUtils.getString(dict, key));
				updateFlag = ((MobIndicator) uiView).startOrStopIndicator(flag);
			}
			break;
		}
		case STARTINDICATOR: {
			if (uiView.getClass().equals(MobIndicator.class)) {
				boolean startind = Property.getBooleanValue(dict, key);
				updateFlag = ((MobIndicator) uiView).startOrStopIndicator(startind);
			}

			break;
		}
		case STOPINDICATOR: {
			if (uiView.getClass().equals(MobIndicator.class)) {
				boolean startind = Property.getBooleanValue(dict, key);
				// STOPINDICATOR inverts its value, so true here stops the indicator and false
				// starts it.
				updateFlag = ((MobIndicator) uiView).startOrStopIndicator(!startind);
			}

			break;
		}
		case HIDESWHENSTOPPED: {
			if (uiView.getClass().equals(MobIndicator.class)) {
				boolean editable = Property.getBooleanValue(dict, key);
				((MobIndicator) uiView).hideIndicator(editable);
				// Hiding is always reported as a change for indicators, whatever the view's prior
				// state.
				updateFlag = 1;
			}
			break;
		}
		case STYLE: {
			if (uiView.getClass().equals(MobSystemButton.class)) {
				// getStyle reads the dictionary itself rather than the key's value; every path
				// through this case returns -1, including after the style is set.
				String style = Property.getStyle(dict);
				if (style != null) {
					((MobSystemButton) uiView).setBtnStyle(style);
					break;
				}
				return updateFlag;

			} else {
				return updateFlag;
			}
		}
		case IMAGE: {
			String imgName = MobUtils.getString(dict, key);
			// The image is looked up by name first, so an unknown name returns -1 for any view
			// type.
			Drawable drawable = ImageManager.getImageMgr().GetImage(imgName);
			if (drawable == null) {
				return updateFlag;
			} else if (uiView.getClass().equals(MobImageView.class)) {
				((MobImageView) uiView).setImage(imgName, drawable, pageLayout);
				updateFlag = 1;
			} else if (uiView.getClass().equals(MobImageButton.class)) {
				((MobImageButton) uiView).setImage(imgName, drawable, pageLayout);
				updateFlag = 1;
			} 
			break;
		}
		case ONTEXT: {
			if (uiView.getClass().equals(MobToggleButton.class)) {
				String ontext = MobUtils.getString(dict, key);
				((MobToggleButton) uiView).setText(ontext, true);
				updateFlag = 1;
			} 
			break;
		}
		case OFFTEXT: {
			if (uiView.getClass().equals(MobToggleButton.class)) {
				String offtext = MobUtils.getString(dict, key);
				((MobToggleButton) uiView).setText(offtext, false);
				updateFlag = 1;
			} 
			break;
		}
		case BORDERWIDTH: {
			GradientDrawable gd = new GradientDrawable();
			// A non-numeric width makes parseInt throw NumberFormatException, which is not caught
			// here and leaves the method.
			gd.setStroke(Integer.parseInt(MobUtils.getString(dict, key)),
					Color.BLACK);
			// The new drawable replaces the view's whole background with a black border of the
			// given width on every view type.
			uiView.setBackgroundDrawable(gd);
			updateFlag = 1;
			break;
		}
		case WEB:{
			//Handle Webview
			if(uiView.getClass().equals(MobWebView.class)){
				MobWebView mobWebView =((MobWebView) uiView);
				updateFlag = mobWebView.setAndReloadUrl(MobUtils.getString(dict, key),pageLayout);
			}
		}

		default:
			break;

		}

		// Cases that break without setting the flag, such as a key meant for another view type,
		// return -1.
		return updateFlag;
	}
}
