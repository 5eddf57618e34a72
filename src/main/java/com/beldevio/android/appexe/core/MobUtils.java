package com.beldevio.android.appexe.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.UIParts.BaseProperties;
import com.beldevio.android.appexe.UIParts.MobEditText;
import com.beldevio.android.appexe.UIParts.MobGadget;
import com.beldevio.android.appexe.UIParts.MobLabelView;
import com.beldevio.android.appexe.UIParts.MobRadioButton;
import com.beldevio.android.appexe.UIParts.MobSearchBar;
import com.beldevio.android.appexe.UIParts.MobUIProperty;
import com.beldevio.android.appexe.UIParts.UIAttributes;
import com.beldevio.android.appexe.UIParts.supportclass.DateFormatOutput;
import com.beldevio.android.appexe.UIParts.supportclass.NumberFormatOutput;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.pages.MobSplitView;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the pages, UI parts and actions: plist values and [variables], view ids and
 * lookups, colour and font dictionaries, file dictionaries, and the text functions written as
 * "@@NAME(arguments)" in part texts. Everything is static except the text functions, which callers
 * reach through an instance.
 */
public class MobUtils {

	/**
	 * Written by image parts with their frame size; kept for sizing decoded images.
	 */
	public static int distWidth;
	public static int distHieght;

	/**
	 * "[name]" anywhere in a text. A key holds no brackets.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\[([^\\[\\]]+)\\]");

	/**
	 * View ids are kept at or above 0x02000000: clear of the small fixed ids the pages and parts
	 * use, of the framework's android.R ids (0x01......) and of the app's aapt ids (0x7f......).
	 */
	private static final int UIID_BASE = 0x02000000;
	private static final int UIID_RANGE = 0x7D000000;

	private static final String FILE_NOT_FOUND = "file not found!";

	private static String autocapitalizationType = "None";

	/**
	 * The part kinds. The first group is what a plist part's "viewType" names (the constant's
	 * name, case ignored, e.g. "Label", "TextField", "DbTableViewList"); the MOB... group is a part
	 * class's simple name (MOBMAPVIEW also for "MobMap2"). Unknown names give _notsupported, so the
	 * result can always be switched on.
	 */
	public static enum ViewType {
		BUTTON, CAMERA, CHART, COMBOBOX, DATEPICKER, DBTABLEVIEW, DBTABLEVIEWLIST, GOOGLEMAP,
		IMAGE, INDICATOR, LABEL, LINKLABEL, MOBGADGET, NUMERICFIELD, PICKER, PROGRESSBAR,
		RADIOGROUP, REMOTELISTVIEW, REMOTETABLEVIEW, SEARCHBAR, SEGMENT, SLIDER, SOUNDBOX, SWITCH,
		SYSTEM, TABLEVIEW, TABLEVIEWLIST, TEXTFIELD, TEXTVIEW, TOOLBAR, VIDEOBOX, WEBVIEW,

		MOBAUDIOBOX, MOBBUTTON, MOBCAMERA, MOBCHECKBOXBUTTON, MOBDATETIMEPICKER, MOBEDITTEXT,
		MOBIMAGEBUTTON, MOBIMAGEVIEW, MOBINDICATOR, MOBLABELVIEW, MOBMAPVIEW("MobMap2"), MOBPICKER,
		MOBPROGRESSBAR, MOBSEEKBAR, MOBSEGMENT, MOBSWITCHVIEW, MOBSYSTEMBUTTON, MOBTEXTVIEW,
		MOBTOGGLEBUTTON, MOBVIDEOBOX, MOBWEBVIEW,

		_notsupported;

		private final String[] aliases;

		private ViewType(String... aliases) {
			this.aliases = aliases;
		}

		/**
		 * Trims and ignores case. Null or an unknown name gives _notsupported.
		 */
		public static ViewType fromString(String name) {
			if (name != null) {
				String n = name.trim();
				for (ViewType type : ViewType.values()) {
					if (type == _notsupported)
						continue;
					if (type.name().equalsIgnoreCase(n))
						return type;
					for (String alias : type.aliases) {
						if (alias.equalsIgnoreCase(n))
							return type;
					}
				}
			}
			return _notsupported;
		}
	}

	// ------------------------------------------------------------------ plist values, variables

	/**
	 * The same reading as MobDictionary.getString: an NSString gives its text, an NSNumber gives
	 * "true"/"false", "7" or "2.5"; a null dictionary or key, a missing key or any other type
	 * gives null.
	 */
	public static String getString(NSDictionary dict, String key) {
		if (dict == null || key == null)
			return null;
		NSObject obj = dict.objectForKey(key);
		if (obj instanceof NSString) {
			return ((NSString) obj).getContent();
		} else if (obj instanceof NSNumber) {
			NSNumber num = (NSNumber) obj;
			if (num.type() == NSNumber.BOOLEAN)
				return num.boolValue() ? "true" : "false";
			else if (num.type() == NSNumber.INTEGER)
				return Long.toString(num.longValue());
			else if (num.type() == NSNumber.REAL)
				return Double.toString(num.doubleValue());
		}
		return null;
	}

	/**
	 * True when the text holds a "[name]" variable anywhere; false for null.
	 */
	public static boolean isVariable(String text) {
		return text != null && VARIABLE.matcher(text).find();
	}

	/**
	 * Each "[key]" is replaced by its value in data; null when a variable can't be resolved. Text
	 * without variables comes back unchanged.
	 */
	public static String getVariableFromSource(NSDictionary data, String text) {
		return getVariableFromSourceV2(data, text);
	}

	/**
	 * Each "[key]" is replaced by its value in data; null when a variable can't be resolved. Text
	 * without variables comes back unchanged.
	 */
	public static String getVariableFromSourceV2(NSDictionary data, String text) {
		return substituteVariables(data, text, null, false, true);
	}

	/**
	 * Each "[key]" is replaced by its value in data; an unresolved one becomes "" (so
	 * "name = '[x]'" becomes "name = ''"). When the whole text is one unresolved variable, the
	 * part's "DefaultValue" (from uiDict) is used if it has one. Text without variables comes back
	 * unchanged; unresolved system variables ("[__NOW__]" ...) stay as written for Variable.
	 */
	public static String getVariableFromSourceV3(NSDictionary data, String text, NSDictionary uiDict) {
		return substituteVariables(data, text, uiDict, false, false);
	}

	/**
	 * As the three-argument form; keepUnresolved leaves unresolved variables as written instead of
	 * "".
	 */
	public static String getVariableFromSourceV3(NSDictionary data, String text, NSDictionary uiDict,
			boolean keepUnresolved) {
		return substituteVariables(data, text, uiDict, keepUnresolved, false);
	}

	private static String substituteVariables(NSDictionary data, String text, NSDictionary uiDict,
			boolean keepUnresolved, boolean nullIfUnresolved) {
		if (text == null)
			return null;
		Matcher m = VARIABLE.matcher(text);
		if (!m.find())
			return text;
		m.reset();
		boolean single = m.matches();
		m.reset();
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = lookupVariable(data, m.group(1));
			if (value == null) {
				if (Variable.isSystemVariable(m.group()) || keepUnresolved)
					value = m.group();
				else if (single && uiDict != null && getString(uiDict, "DefaultValue") != null)
					value = getString(uiDict, "DefaultValue");
				else if (nullIfUnresolved)
					return null;
				else
					value = "";
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * The lookup of MobDictionary.getStringFromVariable for one key: the key itself, and when that
	 * is missing or empty, a "Sheet-Col" key is read from the dictionary stored under "Sheet"
	 * (still as "Sheet-Col"). Null when neither gives a non-empty value.
	 */
	private static String lookupVariable(NSDictionary data, String key) {
		if (data == null || key == null)
			return null;
		String output = getString(data, key);
		if (output != null && output.length() > 0)
			return output;
		int dash = key.indexOf('-');
		if (dash < 0)
			return null;
		NSObject sheet = data.objectForKey(key.substring(0, dash));
		if (!(sheet instanceof NSDictionary) || ((NSDictionary) sheet).count() <= 0)
			return null;
		output = getString((NSDictionary) sheet, key);
		return (output == null || output.length() <= 0) ? null : output;
	}

	// ------------------------------------------------------------------ pages and views

	/**
	 * A stable positive view id for a part name (null counts as ""), at or above 0x02000000.
	 */
	public static int createUIid(String name) {
		int hash = (name == null ? "" : name).hashCode();
		return UIID_BASE + (int) ((hash & 0xFFFFFFFFL) % UIID_RANGE);
	}

	/**
	 * The page on screen: the current node's page, or the shown tab's page for the tab host.
	 * Null when there is none yet.
	 */
	public static PageLayout getCurrentPageLayout() {
		PageMgr mgr = PageMgr.getPageMgr();
		if (mgr == null || mgr.getCurrentNode() == null)
			return null;
		return toPageLayout(mgr.getPages().get(mgr.getCurrentNode().getReferenceID()));
	}

	/**
	 * The page registered under a page name (file name, "TopPage" for the tab host's shown tab, or
	 * a split-view id); the name's case is ignored when no exact entry exists. Null if absent.
	 */
	public static PageLayout getPageLayoutFromPageName(String pageName) {
		if (pageName == null)
			return null;
		HashMap<String, ViewGroup> pages = PageMgr.getPageMgr().getPages();
		PageLayout page = toPageLayout(pages.get(pageName));
		if (page == null)
			page = MobSplitView.splitpages.get(pageName);
		if (page == null) {
			for (Map.Entry<String, ViewGroup> entry : pages.entrySet()) {
				if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(pageName)) {
					page = toPageLayout(entry.getValue());
					if (page != null)
						break;
				}
			}
		}
		return page;
	}

	private static PageLayout toPageLayout(ViewGroup group) {
		if (group instanceof TabHost) {
			View view = ((TabHost) group).getCurrentView();
			return view instanceof PageLayout ? (PageLayout) view : null;
		}
		return group instanceof PageLayout ? (PageLayout) group : null;
	}

	/**
	 * The part named name ("[name]" also accepted) on page, or with a null page on the current
	 * page, then in gadget pages and the activity's views. Null if not found.
	 */
	public static View findView(String name, PageLayout page) {
		if (name == null)
			return null;
		int id = createUIid(name.replace("[", "").replace("]", "").trim());
		PageLayout target = page != null ? page : getCurrentPageLayout();
		View view = target != null ? target.findViewById(id) : null;
		if (view == null && page == null) {
			for (ViewGroup gadgetPage : MobGadget.getPages().values()) {
				if (gadgetPage != null && (view = gadgetPage.findViewById(id)) != null)
					break;
			}
			if (view == null && AppExeMain.getSelf() != null)
				view = AppExeMain.getSelf().findViewById(id);
		}
		return view;
	}

	/**
	 * Stores value under name in the page's data. Does nothing for a null page, name or value.
	 */
	public static void saveDataToPage(PageLayout page, String name, NSObject value) {
		if (page == null || name == null || value == null)
			return;
		page.addPageData(name, value);
	}

	/**
	 * Stores a part's value under its name in the page's data and in the page's updated data.
	 * Does nothing for a null page or name.
	 */
	public static void saveUpdatedDataToPage(PageLayout page, String name, String value) {
		if (page == null || name == null)
			return;
		page.addPageData(name, new NSString(value));
		page.addUpdatedPageData(name, new NSString(value));
	}

	/**
	 * Runs the gadget's actions when the gadget watches the part of that name.
	 */
	public static void runGadgetActions(String name) {
		if (MobGadget.actGadgetArray != null && name != null && name.equalsIgnoreCase(MobGadget.actionObjectName))
			ActionMgr.getActionMgr().executeActionsThread(MobGadget.actGadgetArray, Constants.EVENT_USER);
	}

	/**
	 * A one-entry dictionary for MobUIProperty.setValueProperties: the view's main property
	 * ("text", "on", "image", "web" or "value") with value, or with a null value the view's own
	 * current value (its text, else what the page data holds under its name, else its base value).
	 */
	public static NSDictionary getMainKey(View view, NSString value) {
		NSDictionary dict = new NSDictionary();
		if (view == null)
			return dict;
		String cls = view.getClass().getSimpleName();
		String key;
		if (cls.equals("MobSwitchView") || cls.equals("MobToggleButton") || cls.equals("MobCheckboxButton"))
			key = "on";
		else if (cls.equals("MobImageView") || cls.equals("MobImageButton"))
			key = "image";
		else if (cls.equals("MobWebView"))
			key = "web";
		else if (cls.equals("MobProgressBar") || cls.equals("MobIndicator") || cls.equals("MobMap2")
				|| cls.equals("MobPicker") || cls.equals("MobAudioBox") || cls.equals("MobVideoBox"))
			key = "value";
		else
			key = "text";

		String text = value != null ? value.getContent() : currentValueOf(view, key);
		if (text != null)
			dict.put(key, new NSString(text));
		return dict;
	}

	private static String currentValueOf(View view, String key) {
		if (key.equals("text")) {
			if (view instanceof MobLabelView)
				return ((MobLabelView) view).mLabel.getText().toString();
			if (view instanceof MobEditText)
				return String.valueOf(((MobEditText) view).getText());
			if (view instanceof TextView && !(view instanceof CompoundButton))
				return ((TextView) view).getText().toString();
		}
		PageLayout page = getCurrentPageLayout();
		if (page != null && page.getPageData() != null) {
			for (String name : page.getPageData().allKeys()) {
				if (createUIid(name) == view.getId())
					return getString(page.getPageData(), name);
			}
		}
		BaseProperties bp = basePropertiesOf(view);
		return bp != null ? bp.getValue() : null;
	}

	/**
	 * MobUIProperty.getBaseProperties, or for the parts it leaves out (search bar, radio buttons,
	 * gadget, chart, toolbar ...) their own public getBaseProperties().
	 */
	private static BaseProperties basePropertiesOf(Object part) {
		BaseProperties bp = null;
		try {
			bp = MobUIProperty.getBaseProperties(part);
		} catch (Exception e) {
		}
		if (bp == null) {
			try {
				Method getter = part.getClass().getMethod("getBaseProperties");
				Object result = getter.invoke(part);
				if (result instanceof BaseProperties)
					bp = (BaseProperties) result;
			} catch (Exception e) {
			}
		}
		return bp;
	}

	/**
	 * Adds the parts, in list order, to layout, each at its frame (left/top margins x/y, size
	 * width/height). A part without base properties keeps its own size and margins. Nulls and
	 * non-views are skipped.
	 */
	public static void addUIparts(ArrayList<Object> uiParts, RelativeLayout layout) {
		if (uiParts == null || layout == null)
			return;
		for (Object part : uiParts) {
			if (!(part instanceof View))
				continue;
			View view = (View) part;
			if (view.getParent() instanceof ViewGroup && view.getParent() != layout)
				((ViewGroup) view.getParent()).removeView(view);
			else if (view.getParent() == layout)
				continue;
			layout.addView(view, layoutParamsFor(view));
		}
	}

	private static RelativeLayout.LayoutParams layoutParamsFor(View view) {
		BaseProperties bp = basePropertiesOf(view);
		RelativeLayout.LayoutParams params;
		if (bp != null && bp.getFrame() != null) {
			UIAttributes.Frame frame = bp.getFrame();
			params = new RelativeLayout.LayoutParams(layoutSize(frame.width), layoutSize(frame.height));
			params.leftMargin = frame.x;
			params.topMargin = frame.y;
		} else if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			params = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) view.getLayoutParams());
		} else if (view.getLayoutParams() != null) {
			params = new RelativeLayout.LayoutParams(view.getLayoutParams());
		} else {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		return params;
	}

	/**
	 * A scaled WRAP_CONTENT (a negative size other than MATCH_PARENT) is kept WRAP_CONTENT.
	 */
	private static int layoutSize(int size) {
		if (size >= 0 || size == ViewGroup.LayoutParams.MATCH_PARENT)
			return size;
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Puts each rebuilt part in place of the page's view with the same id (same parent, position
	 * and layout); parts with no such view are added to the page at their frames.
	 */
	public static void refreshAllViews(ArrayList<Object> uiParts, PageLayout page) {
		if (uiParts == null || page == null)
			return;
		ArrayList<Object> newParts = new ArrayList<Object>();
		for (Object part : uiParts) {
			if (!(part instanceof View))
				continue;
			View view = (View) part;
			View old = view.getId() != View.NO_ID ? page.findViewById(view.getId()) : null;
			if (old != null && old != view && old.getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) old.getParent();
				int index = parent.indexOfChild(old);
				ViewGroup.LayoutParams params = old.getLayoutParams();
				parent.removeView(old);
				if (view.getParent() instanceof ViewGroup)
					((ViewGroup) view.getParent()).removeView(view);
				parent.addView(view, index, params);
			} else if (old == null) {
				newParts.add(view);
			}
		}
		if (newParts.size() > 0 && page.getPageView() != null)
			addUIparts(newParts, page.getPageView());
		page.invalidate();
	}

	// ------------------------------------------------------------------ sizes, colours, fonts

	/**
	 * dp to whole pixels with the screen density (a float covers int callers too).
	 */
	public static int dp(float dp) {
		return Math.round(dp * density());
	}

	private static float density() {
		Context ctx = context();
		return ctx != null ? ctx.getResources().getDisplayMetrics().density
				: Resources.getSystem().getDisplayMetrics().density;
	}

	/**
	 * A colour dictionary ("red", "green", "blue", "alpha": integers 0-255; a missing component
	 * is 0, a missing alpha 255) as an ARGB int. def for a null dictionary, one with none of the
	 * keys, or an unreadable value.
	 */
	public static int parseColorDict(NSDictionary colorDict, int def) {
		if (colorDict == null)
			return def;
		if (!colorDict.containsKey("red") && !colorDict.containsKey("green")
				&& !colorDict.containsKey("blue") && !colorDict.containsKey("alpha"))
			return def;
		try {
			int red = colorComponent(colorDict, "red", 0);
			int green = colorComponent(colorDict, "green", 0);
			int blue = colorComponent(colorDict, "blue", 0);
			int alpha = colorComponent(colorDict, "alpha", 255);
			return Color.argb(alpha, red, green, blue);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static int colorComponent(NSDictionary dict, String key, int def) {
		String text = getString(dict, key);
		if (text == null)
			return def;
		long value = Math.round(Double.parseDouble(text.trim()));
		return (int) Math.max(0, Math.min(255, value));
	}

	/**
	 * A font dictionary read into UIAttributes.Font: fontName ("normal"), fontSize (12),
	 * textAlignment ("left"), fontAlignment (= textAlignment), verticalAlignment (a Gravity from
	 * the dictionary's "verticalAlignment" and textAlignment), lineBreakMode ("TailTruncation"),
	 * textColor (colour dictionary, black; textColorDouble = its alpha 0-1), shadowColor (colour
	 * dictionary, none) and shadowOffset ({x, y}). Missing keys, or a null dictionary, take the
	 * defaults in brackets.
	 */
	public static UIAttributes.Font parseFontDict(NSDictionary fontDict) {
		UIAttributes.Font font = new UIAttributes.Font();
		font.fontName = "normal";
		font.fontSize = 12;
		font.textAlignment = "left";
		font.lineBreakMode = "TailTruncation";
		font.textColor = Color.BLACK;
		font.shadowColor = Color.TRANSPARENT;
		font.shadowOffset = new UIAttributes.Point();
		if (fontDict != null) {
			String fontName = getString(fontDict, "fontName");
			if (fontName != null)
				font.fontName = fontName;
			String fontSize = getString(fontDict, "fontSize");
			try {
				if (fontSize != null)
					font.fontSize = Float.parseFloat(fontSize.trim());
			} catch (NumberFormatException e) {
			}
			String textAlignment = getString(fontDict, "textAlignment");
			if (textAlignment != null)
				font.textAlignment = textAlignment;
			String lineBreakMode = getString(fontDict, "lineBreakMode");
			if (lineBreakMode != null)
				font.lineBreakMode = lineBreakMode;
			NSObject textColor = fontDict.objectForKey("textColor");
			if (textColor instanceof NSDictionary)
				font.textColor = parseColorDict((NSDictionary) textColor, Color.BLACK);
			NSObject shadowColor = fontDict.objectForKey("shadowColor");
			if (shadowColor instanceof NSDictionary)
				font.shadowColor = parseColorDict((NSDictionary) shadowColor, Color.TRANSPARENT);
			NSObject shadowOffset = fontDict.objectForKey("shadowOffset");
			if (shadowOffset instanceof NSDictionary) {
				try {
					font.shadowOffset.setPoint((NSDictionary) shadowOffset);
				} catch (ClassCastException e) {
				}
			}
		}
		String fontAlignment = getString(fontDict, "fontAlignment");
		font.fontAlignment = fontAlignment != null ? fontAlignment : font.textAlignment;
		font.textColorDouble = Color.alpha(font.textColor) / 255.0;
		font.verticalAlignment = getVerticalAlignment(getString(fontDict, "verticalAlignment"), font.textAlignment);
		return font;
	}

	/**
	 * A Gravity from a vertical alignment ("top", "middle"/"center", "bottom", "fill"; others and
	 * null: top) and a text alignment ("left", "center"/"middle", "right"; others: left).
	 */
	public static int getVerticalAlignment(String verticalAlignment, String textAlignment) {
		int vertical = Gravity.TOP;
		if (verticalAlignment != null) {
			String v = verticalAlignment.trim();
			if (v.equalsIgnoreCase("middle") || v.equalsIgnoreCase("center") || v.equalsIgnoreCase("centre"))
				vertical = Gravity.CENTER_VERTICAL;
			else if (v.equalsIgnoreCase("bottom"))
				vertical = Gravity.BOTTOM;
			else if (v.equalsIgnoreCase("fill"))
				vertical = Gravity.FILL_VERTICAL;
		}
		return vertical | horizontalGravity(textAlignment);
	}

	/**
	 * The Gravity for a text alignment, vertically centred (as text in a button is).
	 */
	public static int getAlignmentConstantTextView(String textAlignment) {
		return horizontalGravity(textAlignment) | Gravity.CENTER_VERTICAL;
	}

	private static int horizontalGravity(String textAlignment) {
		if (textAlignment != null) {
			String a = textAlignment.trim();
			if (a.equalsIgnoreCase("center") || a.equalsIgnoreCase("middle") || a.equalsIgnoreCase("centre"))
				return Gravity.CENTER_HORIZONTAL;
			if (a.equalsIgnoreCase("right"))
				return Gravity.RIGHT;
		}
		return Gravity.LEFT;
	}

	/**
	 * Applies a font to a text view: size (design units scaled to the device, no taller than the
	 * frame height holds for the text's lines), colour, typeface from fontName, horizontal
	 * alignment (the vertical one is kept), line breaking and shadow. A null font changes nothing.
	 */
	public static void setFontAttrs(TextView view, UIAttributes.Font font, int frameHeight, String text) {
		if (view == null || font == null)
			return;
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontPixels(font.fontSize, frameHeight, text));
		view.setTextColor(font.textColor);
		view.setTypeface(typefaceFamily(font.fontName), typefaceStyle(font.fontName));
		setAlignmentBreakShadow(view, font, text);
	}

	/** The font's horizontal alignment (the vertical one kept), line breaking and shadow. */
	private static void setAlignmentBreakShadow(TextView view, UIAttributes.Font font, String text) {
		view.setGravity((view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | horizontalGravity(font.textAlignment));
		applyLineBreak(view, font.lineBreakMode, text);
		if (font.shadowColor != Color.TRANSPARENT && font.shadowOffset != null)
			view.setShadowLayer(1f, (float) font.shadowOffset.x, (float) font.shadowOffset.y, font.shadowColor);
	}

	/**
	 * The label's font, through its own setters and its text view.
	 */
	public static void setFontAttrs(MobLabelView view, UIAttributes.Font font, int frameHeight, String text) {
		if (view == null || font == null)
			return;
		view.setFontSize(toSp(fontPixels(font.fontSize, frameHeight, text)));
		view.setFontColor(font.textColor);
		view.setTypeFace(typefaceStyle(font.fontName));
		setAlignmentBreakShadow(view.mLabel, font, text);
	}

	/**
	 * The radio button's font, through its own setters.
	 */
	public static void setFontAttrs(MobRadioButton view, UIAttributes.Font font, int frameHeight, String text) {
		if (view == null || font == null)
			return;
		view.setFontSize(toSp(fontPixels(font.fontSize, frameHeight, text)));
		view.setFontColor(font.textColor);
		view.setTypeFace(typefaceStyle(font.fontName));
	}

	/**
	 * The search bar's font, through its own setters.
	 */
	public static void setFontAttrs(MobSearchBar view, UIAttributes.Font font, int frameHeight, String text) {
		if (view == null || font == null)
			return;
		view.setFontSize(toSp(fontPixels(font.fontSize, frameHeight, text)));
		view.setFontColor(font.textColor);
		view.setTypeFace(typefaceStyle(font.fontName));
	}

	private static float fontPixels(float fontSize, int frameHeight, String text) {
		float px = (fontSize > 0 ? fontSize : 12) * designScale();
		if (frameHeight > 0) {
			int lines = 1;
			if (text != null) {
				for (int i = 0; i < text.length(); i++) {
					if (text.charAt(i) == '\n')
						lines++;
				}
			}
			px = Math.min(px, frameHeight / (1.25f * lines));
		}
		return Math.max(px, 1f);
	}

	/**
	 * Device pixels per design unit (the frames' width scale), or the density when the app's
	 * screen is not set up yet.
	 */
	private static float designScale() {
		try {
			if (AppExeMain.OrientationString != null) {
				float scale = DeviceScreenProperty.getDeviceScreenProperty()
						.convertWidthtoDeviceWidth(1000, AppExeMain.OrientationString) / 1000f;
				if (scale > 0)
					return scale;
			}
		} catch (Exception e) {
		}
		return density();
	}

	private static float toSp(float px) {
		Context ctx = context();
		float scaled = ctx != null ? ctx.getResources().getDisplayMetrics().scaledDensity
				: Resources.getSystem().getDisplayMetrics().scaledDensity;
		return scaled > 0 ? px / scaled : px;
	}

	private static Typeface typefaceFamily(String fontName) {
		if (fontName == null)
			return Typeface.DEFAULT;
		String n = fontName.toLowerCase(Locale.ROOT);
		if (n.contains("courier") || n.contains("mono"))
			return Typeface.MONOSPACE;
		if ((n.contains("times") || n.contains("georgia") || n.contains("serif")) && !n.contains("sans"))
			return Typeface.SERIF;
		if (n.equals("normal") || n.equals("system"))
			return Typeface.DEFAULT;
		return Typeface.SANS_SERIF;
	}

	private static int typefaceStyle(String fontName) {
		if (fontName == null)
			return Typeface.NORMAL;
		String n = fontName.toLowerCase(Locale.ROOT);
		boolean bold = n.contains("bold");
		boolean italic = n.contains("italic") || n.contains("oblique");
		if (bold && italic)
			return Typeface.BOLD_ITALIC;
		if (bold)
			return Typeface.BOLD;
		if (italic)
			return Typeface.ITALIC;
		return Typeface.NORMAL;
	}

	/**
	 * WordWrap/CharacterWrap or a text with line breaks: several lines; Head/Middle/Tail
	 * truncation: an ellipsis there; Clip: none.
	 */
	private static void applyLineBreak(TextView view, String lineBreakMode, String text) {
		String mode = lineBreakMode != null ? lineBreakMode : "";
		if (mode.equalsIgnoreCase("WordWrap") || mode.equalsIgnoreCase("CharacterWrap")
				|| (text != null && text.contains("\n"))) {
			view.setSingleLine(false);
			view.setEllipsize(null);
		} else if (mode.equalsIgnoreCase("HeadTruncation")) {
			view.setEllipsize(TextUtils.TruncateAt.START);
		} else if (mode.equalsIgnoreCase("MiddleTruncation")) {
			view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		} else if (mode.equalsIgnoreCase("Clip")) {
			view.setEllipsize(null);
		} else {
			view.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	/**
	 * Keeps the capitalization type ("None", "Words", "Sentences", "AllCharacters") that
	 * autoCapitalization applies next.
	 */
	public static void setAutocapitalizationTypeVariable(String type) {
		autocapitalizationType = type != null ? type.trim() : "None";
	}

	/**
	 * The text capitalized by the stored type: Words capitalizes each word's first letter,
	 * Sentences the first letter of the text and after ". ", "! " or "? ", AllCharacters every
	 * letter; None (or another type) leaves it. The part class and page don't change the result.
	 */
	public static String autoCapitalization(Class<?> partClass, String text, PageLayout page) {
		if (text == null || text.length() == 0)
			return text;
		String type = autocapitalizationType;
		if (type.equalsIgnoreCase("AllCharacters") || type.equalsIgnoreCase("All"))
			return text.toUpperCase(locale());
		boolean words = type.equalsIgnoreCase("Words");
		boolean sentences = type.equalsIgnoreCase("Sentences");
		if (!words && !sentences)
			return text;
		StringBuilder sb = new StringBuilder(text.length());
		boolean capNext = true;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (capNext && Character.isLetter(c)) {
				sb.append(Character.toUpperCase(c));
				capNext = false;
			} else {
				sb.append(c);
				if (words && Character.isWhitespace(c))
					capNext = true;
				else if (sentences && Character.isWhitespace(c) && i > 0
						&& ".!?".indexOf(text.charAt(i - 1)) >= 0)
					capNext = true;
				else if (Character.isLetterOrDigit(c))
					capNext = false;
			}
		}
		return sb.toString();
	}

	/**
	 * The drawable drawn at width x height pixels (null stays null).
	 */
	public static Drawable resizeDrawable(Drawable drawable, int width, int height) {
		if (drawable == null || width <= 0 || height <= 0)
			return drawable;
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), width, height, true);
		} else {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
		}
		Context ctx = context();
		BitmapDrawable result = new BitmapDrawable(ctx != null ? ctx.getResources() : Resources.getSystem(), bitmap);
		result.setBounds(0, 0, width, height);
		return result;
	}

	/**
	 * True when the text holds Chinese, Japanese or Korean characters.
	 */
	public static boolean isTextCJK(String text) {
		if (text == null)
			return false;
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			Character.UnicodeBlock block = Character.UnicodeBlock.of(cp);
			if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
					|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					|| block == Character.UnicodeBlock.HIRAGANA
					|| block == Character.UnicodeBlock.KATAKANA
					|| block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS
					|| block == Character.UnicodeBlock.HANGUL_SYLLABLES
					|| block == Character.UnicodeBlock.HANGUL_JAMO
					|| block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
					|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
				return true;
			i += Character.charCount(cp);
		}
		return false;
	}

	/**
	 * True when the default language is Chinese, Japanese or Korean.
	 */
	public static boolean isLocaleCJK() {
		String language = Locale.getDefault().getLanguage();
		return "zh".equals(language) || "ja".equals(language) || "ko".equals(language);
	}

	/**
	 * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits (null for null).
	 */
	public static String md5(String text) {
		if (text == null)
			return null;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest)
				sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ files

	/**
	 * Copies the bytes of src to dst (folders made as needed). When src is missing or empty, the
	 * bundled asset of the same name is copied instead.
	 */
	public static void copy(File src, File dst, Context context) throws IOException {
		InputStream in;
		if (src != null && src.isFile() && src.length() > 0) {
			in = new FileInputStream(src);
		} else if (context != null && src != null) {
			in = context.getAssets().open(src.getName());
		} else {
			throw new FileNotFoundException(String.valueOf(src));
		}
		save(in, dst);
	}

	/**
	 * Writes the stream into dst (folders made as needed) and closes both.
	 */
	public static void save(InputStream in, File dst) throws IOException {
		try {
			if (dst.getParentFile() != null)
				dst.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(dst);
			try {
				copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
	}

	/**
	 * "filename" with "fileext" ("plist" when fileext is missing and the name has no dot).
	 */
	private static String fileNameOf(NSDictionary fileDict, String defaultExt) {
		String filename = getString(fileDict, "filename");
		if (filename == null)
			return null;
		String fileext = getString(fileDict, "fileext");
		if (fileext != null && fileext.length() > 0 && !filename.endsWith("." + fileext))
			return filename + "." + fileext;
		if ((fileext == null || fileext.length() == 0) && !filename.contains(".") && defaultExt != null)
			return filename + "." + defaultExt;
		return filename;
	}

	/**
	 * The bundled file of a file dictionary ({filename, fileext}) copied into the app's files
	 * folder, copied again when update is set or no copy exists yet.
	 */
	public static File parseLocalFileDict(Context context, NSDictionary fileDict, boolean update)
			throws FileNotFoundException {
		String name = fileNameOf(fileDict, "plist");
		if (name == null || context == null)
			throw new FileNotFoundException("no file in " + fileDict);
		File local = new File(context.getFilesDir(), name);
		if (update || !local.isFile()) {
			String asset = findAssetName(context, name);
			if (asset == null)
				throw new FileNotFoundException(name);
			try {
				save(context.getAssets().open(asset), local);
			} catch (IOException e) {
				throw new FileNotFoundException(name + ": " + e.getMessage());
			}
		}
		return local;
	}

	/**
	 * A page file that is not bundled: the copy kept in <dataDir>/pages/ (or the app's files
	 * folder), fetched from the dictionary's "url" when there is none or update is set. Null when
	 * it can't be had.
	 */
	public static File parseLocalFileDictV3(Context context, NSDictionary fileDict, boolean update) {
		String name = fileNameOf(fileDict, "plist");
		if (name == null || context == null)
			return null;
		File pagesCopy = new File(context.getApplicationInfo().dataDir + "/pages/" + name);
		File filesCopy = new File(context.getFilesDir(), name);
		if (!update) {
			if (pagesCopy.isFile())
				return pagesCopy;
			if (filesCopy.isFile())
				return filesCopy;
		}
		try {
			File fetched = parseFileDict_V2(context, fileDict);
			copy(fetched, pagesCopy, context);
			return pagesCopy;
		} catch (Exception e) {
			MLog.printStackTrace(e);
			return (pagesCopy.isFile()) ? pagesCopy : null;
		}
	}

	/**
	 * Downloads a remote file dictionary ({filename, fileext, url}) into the app's files folder:
	 * from url + filename.fileext (url alone when it already ends with the file name; a url
	 * without a scheme is taken on the comm server). Throws when there is no url or the
	 * download fails.
	 */
	public static File parseFileDict_V2(Context context, NSDictionary fileDict) throws FileNotFoundException {
		String name = fileNameOf(fileDict, "plist");
		String url = remoteUrlOf(fileDict, name);
		if (name == null || url == null || context == null)
			throw new FileNotFoundException("no remote file in " + fileDict);
		File local = new File(context.getFilesDir(), name);
		download(url, local);
		return local;
	}

	/** Saves the url's content into local; a failure is thrown as FileNotFoundException. */
	private static void download(String url, File local) throws FileNotFoundException {
		try {
			save(openUrl(url), local);
		} catch (IOException e) {
			throw new FileNotFoundException(url + ": " + e.getMessage());
		}
	}

	/** A "[variable]" text read from the current page's data; null for other text or no page. */
	private static String resolvedOnPage(String text) {
		if (!isVariable(text))
			return null;
		PageLayout page = getCurrentPageLayout();
		return page != null ? getVariableFromSourceV3(page.getPageData(), text, null) : null;
	}

	private static String remoteUrlOf(NSDictionary fileDict, String name) {
		if (name != null && (name.startsWith("http://") || name.startsWith("https://")))
			return name;
		String url = getString(fileDict, "url");
		String resolved = resolvedOnPage(url);
		if (resolved != null)
			url = resolved;
		if (url == null || url.trim().length() == 0 || url.equalsIgnoreCase("notused") || name == null)
			return null;
		url = url.trim();
		if (!url.contains("://")) {
			String base = commFileBase();
			if (base == null)
				return null;
			url = base + (url.startsWith("/") ? "" : "/") + url;
		}
		if (url.endsWith("/" + name))
			return url;
		return url + (url.endsWith("/") ? "" : "/") + name.replace(" ", "%20");
	}

	/**
	 * The comm server's scheme, host and port, as CommMgr addresses it; else the stored BaseURL.
	 */
	private static String commFileBase() {
		try {
			String base = com.beldevio.android.appexe.core.CommServerProtocol.CommMgr.getCommMgr().getBaseUrl();
			if (base != null && base.contains("/commapi/"))
				return base.substring(0, base.indexOf("/commapi/"));
		} catch (Exception e) {
		}
		Context ctx = context();
		if (ctx == null)
			return null;
		String base = ctx.getSharedPreferences("CommSettings", 0).getString("BaseURL", "");
		return base.length() > 0 ? base : null;
	}

	private static InputStream openUrl(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		connection.setRequestMethod("GET");
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new FileNotFoundException(url + " answered " + code);
		}
		return connection.getInputStream();
	}

	/**
	 * A stream on a file dictionary's file: "bundle" (or none) from the assets, "local"/"gallery"
	 * from the device path, "url"/"remoteFile" downloaded (again when update is set). Throws for a
	 * null dictionary or a file that can't be found.
	 */
	public static InputStream getFileInputStream(Context context, NSDictionary fileDict, boolean update)
			throws FileNotFoundException {
		if (fileDict == null || context == null)
			throw new FileNotFoundException("no file dictionary");
		String srcLocation = getString(fileDict, "srcLocation");
		NSDictionary dict = fileDict;
		String resolved = resolvedOnPage(getString(fileDict, "filename"));
		if (resolved != null) {
			dict = fileDict.clone();
			dict.put("filename", new NSString(resolved));
		}
		String name = fileNameOf(dict, null);
		if (name == null)
			throw new FileNotFoundException("no filename in " + fileDict);
		if (srcLocation == null || srcLocation.equalsIgnoreCase("bundle"))
			return openAsset(context, name);
		if (srcLocation.equalsIgnoreCase("local") || srcLocation.equalsIgnoreCase("gallery"))
			return openLocal(context, name);
		File local = new File(context.getFilesDir(), name);
		if (!update && local.isFile())
			return new FileInputStream(local);
		return new FileInputStream(parseFileDict_V2(context, dict));
	}

	/**
	 * A stream on a named file: a bundled asset, else a device path, else the app's files folder.
	 */
	public static InputStream getFileInputStream(Context context, String name, boolean update)
			throws FileNotFoundException {
		if (name == null || context == null)
			throw new FileNotFoundException("no file name");
		return openAssetOrLocal(context, name);
	}

	/**
	 * An image part's file (already resolved filename; the part's image "fileext", default png,
	 * is added to a name without one): from the assets, else a device path. Null if not found.
	 */
	public static InputStream getImageFileInputStream(Context context, NSDictionary uiDict, boolean update,
			String filename) {
		if (filename == null || filename.length() == 0 || context == null)
			return null;
		String name = filename;
		if (!name.contains(".")) {
			NSObject image = uiDict != null ? uiDict.objectForKey("image") : null;
			String ext = image instanceof NSDictionary ? getString((NSDictionary) image, "fileext") : null;
			name = name + "." + (ext != null && ext.length() > 0 ? ext : "png");
		}
		try {
			return openAssetOrLocal(context, name);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * A remote image ({filename, fileext, url}) read from url + filename.fileext.
	 */
	public static InputStream getRemoteFileInputStream(Context context, NSDictionary fileDict) throws IOException {
		String name = fileNameOf(fileDict, null);
		String url = remoteUrlOf(fileDict, name);
		if (url == null)
			throw new FileNotFoundException("no remote file in " + fileDict);
		InputStream in = openUrl(url);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copyStream(in, bytes);
			return new ByteArrayInputStream(bytes.toByteArray());
		} finally {
			in.close();
		}
	}

	/**
	 * An image kept on the comm server's file store ("imageid", else filename.fileext): fetched
	 * from <server>/image/<name> (a name with an extension) or /images/<name>, cached in the app's
	 * files folder and reused unless update is set.
	 */
	public static Drawable getFileInputStreamFromMongodb(Context context, NSDictionary fileDict, boolean update)
			throws FileNotFoundException {
		if (fileDict == null || context == null)
			throw new FileNotFoundException("no file dictionary");
		String name = getString(fileDict, "imageid");
		if (name == null || name.length() == 0 || name.equalsIgnoreCase("empty"))
			name = fileNameOf(fileDict, null);
		String resolved = resolvedOnPage(name);
		if (resolved != null)
			name = resolved;
		if (name == null || name.length() == 0)
			throw new FileNotFoundException("no image in " + fileDict);
		String url;
		if (name.startsWith("http://") || name.startsWith("https://")) {
			url = name;
			name = name.substring(name.lastIndexOf('/') + 1);
		} else {
			String base = commFileBase();
			if (base == null)
				throw new FileNotFoundException("no comm server for " + name);
			url = base + (name.contains(".") ? "/image/" : "/images/") + name.replace(" ", "%20");
		}
		File local = new File(context.getFilesDir(), "remote_" + name.replace('/', '_'));
		if (update || !local.isFile())
			download(url, local);
		Bitmap bitmap = BitmapFactory.decodeFile(local.getAbsolutePath());
		if (bitmap == null)
			throw new FileNotFoundException("not an image: " + url);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Where a media file dictionary's file is: the asset name for "bundle", the path under external
	 * storage for "local", url + file (or the file when it is an address) for remote sources, or
	 * the device path. "file not found!" when there is none.
	 */
	public static String getPathFromFileDict(Context context, NSDictionary fileDict) {
		String name = fileNameOf(fileDict, null);
		if (name == null || context == null)
			return FILE_NOT_FOUND;
		String srcLocation = getString(fileDict, "srcLocation");
		if (srcLocation == null || srcLocation.equalsIgnoreCase("bundle")) {
			String asset = findAssetName(context, name);
			return asset != null ? asset : FILE_NOT_FOUND;
		}
		if (srcLocation.equalsIgnoreCase("local")) {
			File file = new File(Environment.getExternalStorageDirectory(), name);
			return file.exists() ? file.getAbsolutePath() : FILE_NOT_FOUND;
		}
		String url = remoteUrlOf(fileDict, name);
		if (url != null)
			return url;
		File file = new File(name);
		return file.exists() ? file.getAbsolutePath() : FILE_NOT_FOUND;
	}

	/**
	 * A sound effect's bundled asset name (case ignored; ".mp3" tried for a bare name), the name
	 * as written when it is a variable, or "file not found!".
	 */
	public static String getPlaySEPathFromFileDict(Context context, NSDictionary fileDict) {
		String name = fileNameOf(fileDict, null);
		if (name == null || context == null)
			return FILE_NOT_FOUND;
		if (isVariable(name))
			return name;
		String asset = findAssetName(context, name);
		if (asset == null && !name.contains("."))
			asset = findAssetName(context, name + ".mp3");
		return asset != null ? asset : FILE_NOT_FOUND;
	}

	/**
	 * The bundled image of that name, or null.
	 */
	public static Bitmap getBitmapFromAsset(String filename) {
		Context ctx = context();
		if (filename == null || ctx == null)
			return null;
		try {
			InputStream in = openAsset(ctx, filename);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The asset's name as bundled: the name itself when it opens, else a root asset whose name
	 * matches ignoring case; null when none.
	 */
	private static String findAssetName(Context context, String name) {
		try {
			context.getAssets().open(name).close();
			return name;
		} catch (IOException e) {
		}
		try {
			String[] assets = context.getAssets().list("");
			if (assets != null) {
				for (String asset : assets) {
					if (asset.equalsIgnoreCase(name))
						return asset;
				}
			}
		} catch (IOException e) {
		}
		return null;
	}

	private static InputStream openAsset(Context context, String name) throws FileNotFoundException {
		String asset = findAssetName(context, name);
		if (asset == null)
			throw new FileNotFoundException(name);
		return openFoundAsset(context, asset, name);
	}

	/** The bundled asset of that name, else the local file (openLocal). */
	private static InputStream openAssetOrLocal(Context context, String name) throws FileNotFoundException {
		String asset = findAssetName(context, name);
		return asset != null ? openFoundAsset(context, asset, name) : openLocal(context, name);
	}

	private static InputStream openFoundAsset(Context context, String asset, String name)
			throws FileNotFoundException {
		try {
			return context.getAssets().open(asset);
		} catch (IOException e) {
			throw new FileNotFoundException(name + ": " + e.getMessage());
		}
	}

	private static InputStream openLocal(Context context, String name) throws FileNotFoundException {
		File file = new File(name);
		if (!file.isFile())
			file = new File(context.getFilesDir(), name);
		return new FileInputStream(file);
	}

	private static Context context() {
		Context ctx = AppMgr.getAppMgr().getApplicationContext();
		return ctx != null ? ctx : AppExeMain.getSelf();
	}

	private static Locale locale() {
		Locale locale = AppMgr.getAppMgr().getSystemLocale();
		return locale != null ? locale : Locale.getDefault();
	}

	// ------------------------------------------------------------------ number and date formats

	/**
	 * The number text in a display pattern ("9" or "#" an optional digit, e.g. "9,999.99") by
	 * NumberFormatOutput; null when it is no number.
	 */
	public static String setNumberFormatting(String text, String format) {
		if (text == null || format == null)
			return null;
		String data = text.trim().replace(",", "");
		boolean decimal = data.contains(".") || format.contains(".");
		try {
			String result = NumberFormatOutput.format(decimal ? "Double" : "integer", decimal ? "f" : "d", format, data);
			return NumberFormatOutput.FORMATERROR.equals(result) ? null : result;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The date text in a named style (FullDay, ShortDayTime, ...) or a pattern ("YYYY/MM/DD") by
	 * DateFormatOutput; null when the text is no date.
	 */
	public static String setDateFormatting(String text, String format) {
		if (text == null || format == null)
			return null;
		try {
			DateFormatOutput output = new DateFormatOutput(format, "named");
			if (output.dateformat == null)
				output = new DateFormatOutput(format, "custom");
			String result = output.format(text);
			return DateFormatOutput.DATEFORMATERROR.equals(result) ? null : result;
		} catch (Exception e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ text functions

	/*
	 * Text functions are written "@@NAME(arg1, arg2, ...)" anywhere in a text; each method below
	 * replaces every call of its function(s) in the whole text with the result. Arguments are
	 * trimmed; one in double quotes is taken as written (commas, brackets and spaces included).
	 * An argument may hold further calls, which are worked out first. Dates are read in the
	 * layouts DateFormatOutput recognises ("2024-03-05", "2024-03-05 14:07", "March 5, 2024" ...);
	 * an empty date or __NOW__ is now. A call with wrong arguments throws, leaving the text to the
	 * caller.
	 */

	private static final String[] FUNCTIONS = { "REGEXP_LIKE", "LOWER", "UPPER", "STRINGLENGTH", "CHARINDEX",
			"CHR", "ASCII", "REPLACE", "SUBSTR", "RPAD", "CONCAT", "YEAR", "MONTH", "DAY", "HOUR", "MINUTE",
			"SECOND", "PREV_DATE", "NEXT_DATE", "DATEDIFF", "WEEK", "DOW", "WOM", "DOM", "MOD", "FLOOR" };

	private static final String[] DATE_LAYOUTS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "HH:mm:ss", "HH:mm" };

	/** The date-part functions (names as written, case kept) and the Calendar field each reads. */
	private static final Map<String, Integer> DATE_PARTS = new HashMap<String, Integer>();
	static {
		DATE_PARTS.put("YEAR", Calendar.YEAR);
		DATE_PARTS.put("MONTH", Calendar.MONTH);
		DATE_PARTS.put("DAY", Calendar.DAY_OF_MONTH);
		DATE_PARTS.put("DOM", Calendar.DAY_OF_MONTH);
		DATE_PARTS.put("HOUR", Calendar.HOUR_OF_DAY);
		DATE_PARTS.put("MINUTE", Calendar.MINUTE);
		DATE_PARTS.put("SECOND", Calendar.SECOND);
		DATE_PARTS.put("WEEK", Calendar.WEEK_OF_YEAR);
		DATE_PARTS.put("DOW", Calendar.DAY_OF_WEEK);
		DATE_PARTS.put("WOM", Calendar.WEEK_OF_MONTH);
	}

	/**
	 * @@REGEXP_LIKE(text, pattern[, i]): "true" when the pattern is found in the text ("i": case
	 * ignored). A "[variable]" text is read from the current page's data.
	 */
	public String regexeText(String text) {
		return applyCalls(text, "REGEXP_LIKE");
	}

	public String lowerText(String text) {
		return applyCalls(text, "LOWER");
	}

	public String upperText(String text) {
		return applyCalls(text, "UPPER");
	}

	public String getStringLength(String text) {
		return applyCalls(text, "STRINGLENGTH");
	}

	public String getCharIndex(String text) {
		return applyCalls(text, "CHARINDEX");
	}

	public String charText(String text) {
		return applyCalls(text, "CHR");
	}

	public String asciiText(String text) {
		return applyCalls(text, "ASCII");
	}

	public String replaceText(String text) {
		return applyCalls(text, "REPLACE");
	}

	public String subStringText(String text) {
		return applyCalls(text, "SUBSTR");
	}

	public String rpadText(String text) {
		return applyCalls(text, "RPAD");
	}

	public String concatText(String text) {
		return applyCalls(text, "CONCAT");
	}

	/**
	 * @@YEAR, @@MONTH, @@DAY, @@HOUR, @@MINUTE and @@SECOND (either case).
	 */
	public String dateText(String text) {
		return applyCalls(text, "YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND");
	}

	public String datePreviousMethods(String text) {
		return applyCalls(text, "PREV_DATE");
	}

	public String dateNextMethods(String text) {
		return applyCalls(text, "NEXT_DATE");
	}

	public String dateDiffMethods(String text) {
		return applyCalls(text, "DATEDIFF");
	}

	public String getWeek(String text) {
		return applyCalls(text, "WEEK");
	}

	public String dayOfWeek(String text) {
		return applyCalls(text, "DOW");
	}

	public String weekOfMonth(String text) {
		return applyCalls(text, "WOM");
	}

	public String dayOfMonth(String text) {
		return applyCalls(text, "DOM");
	}

	public String calculateMod(String text) {
		return applyCalls(text, "MOD");
	}

	public String calculateFloor(String text) {
		return applyCalls(text, "FLOOR");
	}

	private String applyCalls(String text, String... names) {
		if (text == null)
			return null;
		for (String name : names)
			text = replaceCalls(text, name);
		return text;
	}

	private String replaceCalls(String text, String name) {
		String marker = "@@" + name + "(";
		StringBuilder out = new StringBuilder();
		int from = 0;
		while (true) {
			int start = indexOfIgnoreCase(text, marker, from);
			if (start < 0)
				break;
			int open = start + marker.length() - 1;
			int close = closingParenthesis(text, open);
			if (close < 0)
				break;
			out.append(text, from, start).append(call(name, arguments(text.substring(open + 1, close))));
			from = close + 1;
		}
		out.append(text.substring(from));
		return out.toString();
	}

	private static int indexOfIgnoreCase(String text, String marker, int from) {
		for (int i = from; i + marker.length() <= text.length(); i++) {
			if (text.regionMatches(true, i, marker, 0, marker.length()))
				return i;
		}
		return -1;
	}

	private static int closingParenthesis(String text, int open) {
		int depth = 0;
		boolean quoted = false;
		for (int i = open; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"')
				quoted = !quoted;
			else if (!quoted && c == '(')
				depth++;
			else if (!quoted && c == ')' && --depth == 0)
				return i;
		}
		return -1;
	}

	/**
	 * Splits at top-level commas; quoted arguments are literal, others have their own calls
	 * worked out.
	 */
	private List<String> arguments(String raw) {
		List<String> args = new ArrayList<String>();
		if (raw.trim().length() == 0)
			return args;
		int depth = 0;
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i <= raw.length(); i++) {
			char c = i < raw.length() ? raw.charAt(i) : ',';
			if (c == '"')
				quoted = !quoted;
			else if (!quoted && c == '(')
				depth++;
			else if (!quoted && c == ')')
				depth--;
			else if (!quoted && depth == 0 && c == ',') {
				String arg = raw.substring(start, i).trim();
				if (arg.length() >= 2 && arg.startsWith("\"") && arg.endsWith("\""))
					arg = arg.substring(1, arg.length() - 1);
				else if (arg.contains("@@"))
					arg = applyCalls(arg, FUNCTIONS);
				args.add(arg);
				start = i + 1;
			}
		}
		return args;
	}

	private String call(String name, List<String> args) {
		if (name.equals("REGEXP_LIKE")) {
			String source = arg(name, args, 0);
			if (isVariable(source)) {
				PageLayout page = getCurrentPageLayout();
				source = getVariableFromSourceV3(page != null ? page.getPageData() : null, source, null);
			}
			int flags = optArg(args, 2, "").toLowerCase(Locale.ROOT).contains("i") ? Pattern.CASE_INSENSITIVE : 0;
			return Pattern.compile(arg(name, args, 1), flags).matcher(source).find() ? "true" : "false";
		} else if (name.equals("LOWER")) {
			return arg(name, args, 0).toLowerCase(locale());
		} else if (name.equals("UPPER")) {
			return arg(name, args, 0).toUpperCase(locale());
		} else if (name.equals("STRINGLENGTH")) {
			return Integer.toString(optArg(args, 0, "").length());
		} else if (name.equals("CHARINDEX")) {
			String text = arg(name, args, 1);
			int from = Math.max(1, intArg(name, optArg(args, 2, "1")));
			return Integer.toString(text.indexOf(arg(name, args, 0), Math.min(from - 1, text.length())) + 1);
		} else if (name.equals("CHR")) {
			return new String(Character.toChars(intArg(name, arg(name, args, 0))));
		} else if (name.equals("ASCII")) {
			String text = arg(name, args, 0);
			if (text.length() == 0)
				throw new IllegalArgumentException("@@ASCII of an empty text");
			return Integer.toString(text.codePointAt(0));
		} else if (name.equals("REPLACE")) {
			String find = arg(name, args, 1);
			return find.length() == 0 ? arg(name, args, 0) : arg(name, args, 0).replace(find, optArg(args, 2, ""));
		} else if (name.equals("SUBSTR")) {
			String text = arg(name, args, 0);
			int start = intArg(name, arg(name, args, 1));
			int begin = start > 0 ? start - 1 : (start < 0 ? Math.max(0, text.length() + start) : 0);
			begin = Math.min(begin, text.length());
			int end = text.length();
			if (args.size() > 2)
				end = Math.min(text.length(), begin + Math.max(0, intArg(name, args.get(2))));
			return text.substring(begin, end);
		} else if (name.equals("RPAD")) {
			String text = arg(name, args, 0);
			int length = Math.max(0, intArg(name, arg(name, args, 1)));
			String pad = optArg(args, 2, " ");
			if (text.length() >= length || pad.length() == 0)
				return text.substring(0, Math.min(length, text.length()));
			StringBuilder sb = new StringBuilder(text);
			while (sb.length() < length)
				sb.append(pad);
			return sb.substring(0, length);
		} else if (name.equals("CONCAT")) {
			StringBuilder sb = new StringBuilder();
			for (String a : args)
				sb.append(a);
			return sb.toString();
		} else if (DATE_PARTS.containsKey(name)) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(parseDate(name, optArg(args, 0, "")).date);
			return Integer.toString(cal.get(DATE_PARTS.get(name)) + (name.equals("MONTH") ? 1 : 0));
		} else if (name.equals("PREV_DATE") || name.equals("NEXT_DATE")) {
			ParsedDate parsed = parseDate(name, optArg(args, 0, ""));
			int days = intArg(name, optArg(args, 1, "1"));
			Calendar cal = Calendar.getInstance();
			cal.setTime(parsed.date);
			cal.add(Calendar.DAY_OF_MONTH, name.equals("PREV_DATE") ? -days : days);
			return new SimpleDateFormat(parsed.layout, parsed.locale).format(cal.getTime());
		} else if (name.equals("DATEDIFF")) {
			long from = dayNumber(parseDate(name, arg(name, args, 0)).date);
			long to = dayNumber(parseDate(name, arg(name, args, 1)).date);
			return Long.toString(to - from);
		} else if (name.equals("MOD")) {
			BigDecimal a = numberArg(name, arg(name, args, 0));
			BigDecimal b = numberArg(name, arg(name, args, 1));
			return plain(b.signum() == 0 ? a : a.remainder(b));
		} else if (name.equals("FLOOR")) {
			return plain(numberArg(name, arg(name, args, 0)).setScale(0, RoundingMode.FLOOR));
		}
		throw new IllegalArgumentException("@@" + name);
	}

	private static String arg(String name, List<String> args, int index) {
		if (index >= args.size())
			throw new IllegalArgumentException("@@" + name + " needs " + (index + 1) + " arguments");
		return args.get(index);
	}

	private static String optArg(List<String> args, int index, String def) {
		return index < args.size() && args.get(index).length() > 0 ? args.get(index) : def;
	}

	private static int intArg(String name, String value) {
		return numberArg(name, value).intValue();
	}

	private static BigDecimal numberArg(String name, String value) {
		try {
			return new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("@@" + name + ": not a number: " + value);
		}
	}

	private static String plain(BigDecimal value) {
		String text = value.stripTrailingZeros().toPlainString();
		return text.equals("-0") ? "0" : text;
	}

	/**
	 * Days since the epoch of the date's calendar day (so DATEDIFF counts calendar days).
	 */
	private static long dayNumber(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		return utc.getTimeInMillis() / 86400000L;
	}

	private static class ParsedDate {
		Date date;
		String layout;
		Locale locale;
	}

	private static ParsedDate parseDate(String name, String text) {
		ParsedDate parsed = new ParsedDate();
		String s = text.trim();
		if (s.length() == 0 || s.equalsIgnoreCase("__NOW__") || s.equalsIgnoreCase("[__NOW__]")) {
			parsed.date = new Date();
			parsed.layout = "yyyy-MM-dd HH:mm";
			parsed.locale = Locale.ROOT;
			return parsed;
		}
		for (String layout : DATE_LAYOUTS) {
			if (parseWith(parsed, s, layout, Locale.ROOT))
				return parsed;
		}
		try {
			String layout = new DateFormatOutput(DateFormatOutput.FORMATNOTSET, "").getFormatFromDate(s);
			if (parseWith(parsed, s, layout, isTextCJK(s) ? Locale.JAPAN : locale())
					|| parseWith(parsed, s, layout, Locale.ENGLISH))
				return parsed;
		} catch (Exception e) {
		}
		throw new IllegalArgumentException("@@" + name + ": not a date: " + text);
	}

	private static boolean parseWith(ParsedDate parsed, String text, String layout, Locale locale) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(layout, locale);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			if (date == null || position.getIndex() != text.length())
				return false;
			parsed.date = date;
			parsed.layout = layout;
			parsed.locale = locale;
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
