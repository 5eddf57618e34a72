/*
 * Builds a label view from a plist dictionary. The constructor reads layout, font, color, border,
 * number and date settings into fields and applies gadget overrides from MobGadget's static lists.
 * It then wraps a single TextView and fills it. Displayed text goes through setText, which
 * resolves page and system variables, applies number or date formatting, runs the @@ token
 * functions, localizes the result and writes it to the page data under the element's name. Later
 * updates reach setText through two paths: the Variable listener built in initVariable and the
 * main-value listener registered on BaseProperties. A LinkLabel view type opens its link in a
 * browser on click and can then run gadget actions.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.supportclass.DateFormatOutput;
import com.beldevio.android.appexe.UIParts.supportclass.NumberFormatOutput;
import com.beldevio.android.appexe.UIParts.variable.UpdateVariableListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * The MobLabelView is an element that displays one or more lines of static text
 */
public class MobLabelView extends LinearLayout {

	/**
	 * Shared element properties. Its main-value listener routes values set from outside into
	 * setText, and setText stores the displayed string back into it.
	 */
	private BaseProperties bp;

	/**
	 * Only filled when a text shadow is requested, to scale the shadow by screen density.
	 */
	DisplayMetrics displayMetrics;

	/** For Date Number Format */
	private String numberFormat = "FormatNotSet", numberDataType = "FormatNotSet", numberDisplayFormat = "FormatNotSet";
	/**
	 * Built once in the constructor from the three strings above, which stay "FormatNotSet" unless
	 * the dictionary or a gadget entry supplied them.
	 */
	private NumberFormatOutput numberFormatOutput;

	/**
	 * Always assigned by setProperties, either parsed from the font entry or filled with defaults.
	 */
	private UIAttributes.Font systemFont;

	/**
	 * Built from customDateFormat when one is set, otherwise from dateFormat.
	 */
	private DateFormatOutput dateFormatOutput;
	private String dateFormat = "FormatNotSet";
	/**
	 * A viewType of "LinkLabel", in any case, enables the click-to-browser behavior, and linkText
	 * holds its resolved target.
	 */
	private String viewType = "Label", linkText = "";
	/**
	 * Stays null unless the text entry is a page or system variable.
	 */
	private Variable variable;
	public TextView mLabel;

	private String UIName;
	/**
	 * Raw alignment name mapped to gravity in setFontProperties.
	 */
	private String textAlignmentEdit;
	public int count = 0;
	public Context context;
	private NSDictionary dict;
	private float rotateDegree;
	private PageLayout mPage;

	/**
	 * Both default to 0, so without dictionary entries the background is transparent.
	 */
	private int bgColor, borderColor;

	private int bgColorAlpha;
	/**
	 * A border layer is drawn only when this and borderWt are both above 0.
	 */
	private double borderAlpha;
	private int borderWt;

	/**
	 * Read from the dictionary or a gadget entry; when set, it takes priority over dateFormat in
	 * setDateFormat.
	 */
	private String customDateFormat = null;
	/**
	 * Raw dateFormat entry, kept apart from dateFormat because it selects the branch taken in
	 * setText.
	 */
	private String custom;

	/**
	 * String flags compared case-insensitively to "true" and "false" when choosing the typeface
	 * style.
	 */
	private String fontWeightBool = "false", fontSyleBool = "false";

	/**
	 * The MobLabelView constructor used to create the element. It takes the
	 * parameters as the page layout and the Mob APP PageModel it belongs to. *
	 * 
	 * @param page
	 * @param dict
	 */
	public MobLabelView(Context context, NSDictionary dict, PageLayout page) {
		super(context);
		this.dict = dict;
		this.mPage = page;
		this.context = this.getContext();

		// BaseProperties comes first because setBaseProperties, both listeners and setText all
		// read or write through bp.
		this.bp = new BaseProperties(page);

		MobUIProperty.setBaseProperties(this.bp, dict, 1);

		this.UIName = Property.getUIID(dict);
		// The element name is also the key for page data and gadget lookups, and
		// MobUtils.createUIid turns it into the Android view id.
		this.setId(MobUtils.createUIid(this.UIName));

		// viewType must be known before createView, which attaches LinkMovementMethod only for
		// LinkLabel.
		if (dict.containsKey("viewType")) {
			this.viewType = MobUtils.getString(dict, "viewType");
		}

		// custom picks the setText path: null takes the variable and number/date path, "custom"
		// uses customDateFormat, and any other value is later used as the output pattern itself.
		custom = MobUtils.getString(dict, "dateFormat");

		// createView must run first because every later step writes to mLabel.
		this.createView(page);
		this.initVariable(dict, page);

		// setProperties fills systemFont, the format strings and the border fields, and the four
		// setters after it only read them, so they must stay below it.
		this.setProperties(dict);
		this.setNumberFormat();// for number format
		this.setDateFormat();// for date format
		this.setFontProperties();
		this.setBGColorAndBorderProperties();

		// Only the strings "true" and "false", in any case, pick a style. Other values leave the
		// default typeface.
		this.fontWeightBool = Property.getFontFlag(dict, "font", "fontWeight", this.fontWeightBool);
		this.fontSyleBool = Property.getFontFlag(dict, "font", "fontStyle", this.fontSyleBool);

		if (fontWeightBool.equalsIgnoreCase("true")
				&& fontSyleBool.equalsIgnoreCase("false")) {
			setTypeFace(Typeface.BOLD);
		} else if (fontWeightBool.equalsIgnoreCase("false")
				&& fontSyleBool.equalsIgnoreCase("true")) {
			setTypeFace(Typeface.ITALIC);
		} else if (fontWeightBool.equalsIgnoreCase("true")
				&& fontSyleBool.equalsIgnoreCase("true")) {
			setTypeFace(Typeface.BOLD_ITALIC);
		}
		// Registered before any text is set, so values pushed through bp from here on go through
		// setText.
		this.setupMainValueListener();
		this.addView(mLabel);
		// this is used if page jump on saved list page form
		if (!PageMgr.comefromList) {
			// When the page is reached from a saved list, no initial text is applied here.
			this.setViewTextAndSetting(dict, page);
		}

		// visibility and padding
		bp.setVisibility(this, dict);
		// setpadding runs after setBGColorAndBorderProperties, so a padding entry replaces the
		// border-width padding set there.
		setpadding(dict);
		// Scrolling is attached only if the label reports more than one line at this point;
		// setFontProperties has already made it single-line.
		if (mLabel.getLineCount() > 1) {
			mLabel.setMovementMethod(new ScrollingMovementMethod());
		}
		// Both this layout and mLabel become clickable, but the click listener is set only on
		// mLabel.
		if (viewType.equalsIgnoreCase("LinkLabel")) {
			setFocusable(true);
			setClickable(true);
			mLabel.setClickable(true);
			mLabel.setFocusable(true);
			if (dict.containsKey("link")) {
				linkText = MobUtils.getString(dict, "link");
			}

			// The link is resolved once here, so later changes to that variable do not change
			// linkText.
			if (linkText != null && Variable.isSystemVariable(linkText)) {
				linkText = Variable.getDataFromSystemVariable(linkText, dict);
			} else if (linkText != null && MobUtils.isVariable(linkText)) {
				linkText = MobUtils.getVariableFromSourceV3(
						page.getPageData(), linkText, null);
			}

			mLabel.setOnClickListener(mLinkLabelListener);
		}
		String underline = MobUtils.getString(dict, "underline");
		if (dict.containsKey("underline") && underline.equalsIgnoreCase("true")) {
			// The bit is ORed into the existing paint flags so flags already set stay on; setText
			// repeats this step for every new text.
			int bits = 0;
			bits = mLabel.getPaintFlags();
			bits |= 8;
			mLabel.setPaintFlags(bits);
		}
		String strikeout = MobUtils.getString(dict, "strikeout");
		if (dict.containsKey("strikeout") && strikeout.equalsIgnoreCase("true")) {
			int strikeBits = 0;
			strikeBits = mLabel.getPaintFlags();
			strikeBits |= Paint.STRIKE_THRU_TEXT_FLAG;
			mLabel.setPaintFlags(strikeBits);
		}
		// This view rotation comes from frame.rotation, while onDraw separately rotates the canvas
		// by bp's rotation.
		this.setRotation(rotateDegree);
		// adding text shadow properties
		try {
			if (dict.containsKey("textShadow")
					&& MobUtils.getString(dict, "textShadow")
							.equalsIgnoreCase("true")) {

				displayMetrics = AppExeMain.getSelf().getResources()
						.getDisplayMetrics();
				// Offsets scale with density relative to 160 dpi. At 480 dpi the factor is 3,
				// giving a radius of 12 and dx and dy of 9 pixels, drawn in the font's text color.
				int densityDpi = (int) (displayMetrics.densityDpi);
				float shadowRadius = 4F * ((float) densityDpi / 160.0F);
				float shadowdx = 3F * ((float) densityDpi / 160.0F);
				mLabel.setShadowLayer(shadowRadius, shadowdx, shadowdx,
						systemFont.textColor);
			}

		} catch (Exception e) {
			// A failure while setting the shadow is only printed, and construction continues.
			e.printStackTrace();
		}
	}

	/** Return the name of the UI element */
	public String getName() {
		return this.UIName;
	}

	/**
	 * Sets this layout and mLabel to fill the parent and turns off focus and clicks on both; the
	 * LinkLabel setup in the constructor turns them back on.
	 */
	private void createView(PageLayout page) {
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		this.setLayoutParams(viewParams);
		this.setFocusable(false);
		this.setClickable(false);

		// The TextView is built from the application context held by AppMgr, not from this view's
		// context.
		this.mLabel = new TextView(AppMgr.getAppMgr().getApplicationContext());
		this.mLabel.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		this.mLabel.setClickable(false);
		this.mLabel.setFocusable(false);
		this.mLabel.setEnabled(true);
		this.mLabel.setBackgroundColor(0);// transparent
		if (viewType.equalsIgnoreCase("LinkLabel")) {
			this.mLabel.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private void setFontProperties() {
		// Forces single-line display, then hands the font, frame height and current text to
		// MobUtils.setFontAttrs before alignment is applied.
		this.mLabel.setSingleLine(true);
		MobUtils.setFontAttrs(this, this.systemFont, this.bp.getFrame().height,
				this.mLabel.getText().toString());
		// textAlignmentEdit is only filled from a font textAlignment entry or a gadget override.
		if (MobGadget.objectNameList != null && this.textAlignmentEdit != null) {
			if (this.textAlignmentEdit.equalsIgnoreCase("RIGHT")) {
				this.mLabel.setGravity(Gravity.RIGHT);
			} else if (this.textAlignmentEdit.equalsIgnoreCase("LEFT")) {
				this.mLabel.setGravity(Gravity.LEFT);
			} else if (this.textAlignmentEdit.equalsIgnoreCase("CENTER")
					|| this.textAlignmentEdit.equalsIgnoreCase("middle")) {
				this.mLabel.setGravity(Gravity.CENTER);
			} else if (this.textAlignmentEdit.equalsIgnoreCase("BOTTOM")) {
				this.mLabel.setGravity(Gravity.BOTTOM);
			}
		}
		// Called last. setGravity replaces the whole gravity value, so what remains on mLabel is
		// systemFont.verticalAlignment.
		this.setVerticalAlignment();
	}

	private void setNumberFormat() {
		// Changing the three strings afterwards has no effect unless this object is rebuilt.
		this.numberFormatOutput = new NumberFormatOutput(numberFormat,
				numberDataType, numberDisplayFormat);
	}

	private void setDateFormat() {

		// A customDateFormat is tagged "custom"; otherwise dateFormat is tagged "date".
		if(customDateFormat !=null) {

			this.dateFormatOutput = new DateFormatOutput(customDateFormat, "custom");

		}else {

			this.dateFormatOutput = new DateFormatOutput(dateFormat,"date");
		}

	}

	private void setBGColorAndBorderProperties() {

		// A positive border weight and positive border alpha build a layered drawable. Any other
		// case uses the plain background color, which is transparent when no backgroundColor entry
		// was given.
		if (borderWt > 0 && (borderAlpha > 0)) {
			GradientDrawable backgroundcolor = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { bgColor,
							bgColor, bgColor });
			GradientDrawable border = new GradientDrawable();
			GradientDrawable bgtransparent = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0, 0, 0 });
			backgroundcolor.setCornerRadius(0f);
			border.setCornerRadius(0f);
			// The stroke sits on the bottom layer, and the background is inset by the same weight
			// so the stroke shows around it; a weight of 2 leaves a 2-pixel frame.
			border.setSize(borderWt, borderWt);
			border.setStroke(borderWt, borderColor);

			Drawable[] layers = new Drawable[3];
			layers[0] = border;
			layers[1] = new InsetDrawable(backgroundcolor, borderWt, borderWt,
					borderWt, borderWt);
			layers[2] = bgtransparent;
			// Padding by the border weight keeps the text inside the border.
			setPadding(borderWt, borderWt, borderWt, borderWt);
			ImageManager.setBackgroundDrawable(this, new LayerDrawable(layers));
			
		} else if (bgColorAlpha > 0 && (borderWt == 0)) {
			this.setBackgroundColor(bgColor);
		} else {
			this.setBackgroundColor(bgColor);

		}

	}

	private void setViewTextAndSetting(NSDictionary dict, PageLayout page) {
		String text = new String();
		// Only a non-empty text reaches setText, so an empty or missing text leaves the label and
		// page data untouched.
		text = Property.getText(dict);

		if (text != null && text.length() > 0) {
			this.setText(text,page);
		}
	}

	/**
	 * This method allows the developer to set the type face of the text
	 * 
	 * @param typeFace
	 *            This integer value states the Type Face.
	 */

	public void setTypeFace(int typeFace) {
		// Keeps the current typeface family and changes only its style.
		mLabel.setTypeface(mLabel.getTypeface(), typeFace);
		mLabel.invalidate();

	}

	/**
	 * MobLabelViews can set the text string value into the UI Element. This
	 * method takes string as its parameter and sets the text into it. *
	 * 
	 * @param text
	 * @param page
	 * @return result Returns integer value for success or failure of the
	 *         operation.
	 */

	public int setText(String text,PageLayout page) {
		// Starts at 1. Failing steps set it to -1 while processing continues, and only a number
		// FormatError returns early.
		int retval = 1;
		String tempText = null;
		// Supplies the @@ token functions used below.
		MobUtils utils = new MobUtils();
		try {

			// This try handles the null and "custom" paths; any other custom value is handled
			// after it.
			if (custom == null) {

				// System variables resolve first. A page variable is looked up unless the text
				// holds @@REGEXP_LIKE, which is evaluated later as a whole, and a failed lookup
				// keeps the text unchanged.
				if (text != null && Variable.isSystemVariable(text)) {
					text = Variable.getDataFromSystemVariable(text, dict);
				} else if (text != null && MobUtils.isVariable(text) && 
						!text.contains("@@REGEXP_LIKE")) {
					try {
						text = MobUtils.getVariableFromSourceV3(
								page.getPageData(), text, null);
					} catch (Exception e) {

					}
				}

				// bp gets the resolved, unformatted value here; it is overwritten with the
				// displayed string at the end.
				bp.setValue(text);
				if (numberFormatOutput.canUseFormat()) {
					try {
						tempText = numberFormatOutput
								.format(text);
						if (tempText.equalsIgnoreCase("FormatError")) {
							// Returning here skips the label update and the page data writes, so
							// the label keeps its previous text.
							return -1;
						}
					} catch (Exception e) {
						MLog.printStackTrace(e);
						retval = -1;
					}
				} else if (text.contains("-") || text.contains("/") || text.contains(":") || text.contains("__NOW__")) {
					if (dateFormatOutput.canUseFormat() && text.contains("__NOW__")) {
						if (dict.containsKey("dateFormat")){
							String mFormat = MobUtils.getString(dict, "dateFormat");
							if(mFormat != null && (mFormat.contains("-") || mFormat.contains("/"))){
								// SimpleDateFormat reads uppercase Y as week year and D as day of
								// year, so both are lowered: "DD/MM/YYYY" becomes "dd/MM/yyyy". A
								// pattern without '-' or '/' falls back to dateFormatOutput.
								if(mFormat.contains("Y") || mFormat.contains("D")){
									mFormat = mFormat.replace("Y", "y");
									mFormat = mFormat.replace("D", "d");
								}
								SimpleDateFormat dateformat = new SimpleDateFormat(mFormat,AppMgr.getAppMgr().getSystemLocale());
								text = text.replace("__NOW__", dateformat.format(new Date()));
							}else{
								text = text.replace("__NOW__", dateFormatOutput.format(DateFormatOutput.getDateNow()));
							}
						}else{
							text = text.replace("__NOW__", dateFormatOutput.format(DateFormatOutput.getDateNow()));
						}
						
					} else {
						// Without a usable format, __NOW__ becomes the plain current date. With
						// one, a stored date is reformatted into tempText and DATEFORMATERROR
						// marks the call failed. Texts holding @@ are left for the token steps.
						if (!dateFormatOutput.canUseFormat()
								&& text.contains("__NOW__")
								&& !text.contains("@@")) {
							text = text.replace("__NOW__",
									DateFormatOutput.getDateNow());

						} else if (dateFormatOutput.canUseFormat()
								&& !text.contains("__NOW__")
								&& !text.contains("@@")) {
							tempText = dateFormatOutput
									.format(text, customDateFormat);
							if ("DATEFORMATERROR".equals(tempText)) {
								retval = -1;
							}

						}
					}
				}

			} else if (custom.equalsIgnoreCase("custom")){
				// Only a text equal to __NOW__, in any case, is formatted directly with the custom
				// formatter on the current time.
				if (text.equalsIgnoreCase("__NOW__")) {
					
					tempText = dateFormatOutput.dateformat.format(new Date());
				} else{
					try {
						// Previous and next date tokens are evaluated before the separator check,
						// so their results are what gets reformatted.
						if (text.contains("@@PREV_DATE")) {
							text = utils.datePreviousMethods(text);
						}
					} catch (Exception e) {
						retval = -1;
					}
					try {
						if (text.contains("@@NEXT_DATE")) {
							text = utils.dateNextMethods(text);
						}
					} catch (Exception e) {
						retval = -1;
					}
					if (text.contains("-") || text.contains("/") || text.contains(":")) {
						if (Variable.isSystemVariable(text)) {
							text = Variable.getDataFromSystemVariable(
									text, null);
						}
						if (text != null && MobUtils.isVariable(text)) {
							text = MobUtils.getVariableFromSourceV3(
									page.getPageData(), text, null);
						}
						tempText = dateFormatOutput.format(text,
								customDateFormat);					
					
					} else if (text.contains("__NOW__")) {
						text = text.replace("__NOW__",
								DateFormatOutput.getDateNow());
					} else {
						// A text with no separators and no __NOW__ is replaced by "Error".
						text = "Error";
					}
				}	
			}
		} catch (Exception e) {
			// Any exception above, such as a null text reaching contains, repeats the variable
			// resolution and stores the unformatted value; retval is not changed here.
			if (text != null && Variable.isSystemVariable(text)) {
				text = Variable.getDataFromSystemVariable(text, dict);
			} else if (text != null && MobUtils.isVariable(text) && 
					!text.contains("@@REGEXP_LIKE")) {
				try {
					text = MobUtils.getVariableFromSourceV3(page.getPageData(),
							text, null);
				} catch (Exception e1) {

				}
			}
			bp.setValue(text);
		}
		// any other date format name is used as the output pattern itself
		try {
			// custom acts as the output pattern: a dateFormat of "dd-MM-yyyy" formats the resolved
			// text with that pattern into tempText. Failures are ignored and leave tempText as it
			// was.
			if (custom != null && !custom.equalsIgnoreCase("custom")) {
				if (Variable.isSystemVariable(text)) {
					text = Variable.getDataFromSystemVariable(text, null);
				}
				if (text != null && MobUtils.isVariable(text)) {
					text = MobUtils.getVariableFromSourceV3(page.getPageData(),
							text, null);
				}
				tempText = dateFormatOutput.format(text, custom);
			}
		} catch (Exception e) {

		}

		try {
			// Trimming and capitalization act on text only, never on a formatted tempText.
			if (dict.containsKey("trim")
					&& MobUtils.getString(dict, "trim").equalsIgnoreCase("true")) {
				text = text.trim();
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			if (dict.containsKey("autocapitalizationType")) {
				String autoCapitalizationType = MobUtils.getString(dict,
						"autocapitalizationType");
				// The capitalization type is stored in MobUtils before autoCapitalization uses it,
				// so these two calls must stay in this order.
				MobUtils.setAutocapitalizationTypeVariable(
						autoCapitalizationType);
				text = MobUtils.autoCapitalization(MobLabelView.class, text,page);
			}
		} catch (Exception e) {

		}

		try {
			// The token functions run in this fixed order, each on the output of the one before. A
			// null text or a failing function sets retval to -1, and the next step still runs.
			if (text.contains("@@REGEXP_LIKE")) {
				text = "" + utils.regexeText(text);
			}
		} catch (Exception e) {
			retval = -1;
		}

		try {
			if (text.contains("@@LOWER")) {
				text = utils.lowerText(text);
			}
		} catch (Exception e) {
			retval = -1;
		}

		try {
			if (text.contains("@@UPPER")) {
				text = utils.upperText(text);
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			if (text.contains("@@STRINGLENGTH")) {
				text = utils.getStringLength(text);
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			if (text.contains("@@CHARINDEX")) {
				text = "" + utils.getCharIndex(text);
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			if (text.contains("@@CHR")) {
				text = utils.charText(text);
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			if (text.contains("@@ASCII")) {
				text = utils.asciiText(text);
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			if (text.contains("@@REPLACE")) {
				text = utils.replaceText(text);
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			if (text.contains("@@SUBSTR")) {
				text = utils.subStringText(text);
			}
		} catch (Exception e) {
			retval = -1;
		}

		try {
			if (text.contains("@@RPAD")) {
				text = utils.rpadText(text);
			}
		} catch (Exception e) {
			retval = -1;
		}

		try {
			if (text.contains("@@CONCAT")) {
				text = utils.concatText(text);
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			if (text.contains("@@YEAR") || text.contains("@@year")
					|| text.contains("@@MONTH") || text.contains("@@month")
					|| text.contains("@@DAY") || text.contains("@@day")
					|| text.contains("@@HOUR") || text.contains("@@hour")
					|| text.contains("@@MINUTE") || text.contains("@@minute")
					|| text.contains("@@SECOND") || text.contains("@@second")) {
				text = utils.dateText(text).toString();
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			// Previous and next date tokens are checked again after the other date tokens, for
			// texts that still hold them at this point.
			if (text.contains("@@PREV_DATE")) {
				text = utils.datePreviousMethods(text);
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			if (text.contains("@@NEXT_DATE")) {
				text = utils.dateNextMethods(text);
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			if (text.contains("@@DATEDIFF")) {
				text = "" + utils.dateDiffMethods(text);
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			if (text.contains("@@WEEK")) {
				text = "" + utils.getWeek(text);
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			if (text.contains("@@DOW")) {
				text = utils.dayOfWeek(text) ;
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			if (text.contains("@@WOM")) {
				text = utils.weekOfMonth(text);
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			if (text.contains("@@DOM")) {
				text = utils.dayOfMonth(text);
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			if (text.contains("@@MOD")) {
				text = utils.calculateMod(text);
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			if (text.contains("@@FLOOR")) {
				text = utils.calculateFloor(text);
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
		// Underline and strike-through are reapplied on each call. They are only ever added here,
		// never cleared.
		String underline = MobUtils.getString(dict, "underline");
		if (dict.containsKey("underline") && underline.equalsIgnoreCase("true")) {
			int bits = 0;
			bits = mLabel.getPaintFlags();
			bits |= 8;
			mLabel.setPaintFlags(bits);
		}
		} catch (Exception e) {
			retval = -1;
		}
		try {
		String strikeout = MobUtils.getString(dict, "strikeout");
		if (dict.containsKey("strikeout") && strikeout.equalsIgnoreCase("true")) {
			int strikeBits = 0;
			strikeBits = mLabel.getPaintFlags();
			strikeBits |= Paint.STRIKE_THRU_TEXT_FLAG;
			mLabel.setPaintFlags(strikeBits);
		}
		} catch (Exception e) {
			retval = -1;
		}

				// A final resolution catches variables produced by the token steps, using the
				// four-argument lookup with the dictionary.
				if (Variable.isSystemVariable(text)) {
					text = Variable.getDataFromSystemVariable(text, dict);
				}
		
				if (MobUtils.isVariable(text)) {
				try {
					text = MobUtils.getVariableFromSourceV3(page.getPageData(), text, dict, false);
				} catch (Exception e) {
				}
				} 
		
		// The formatted tempText is shown when it differs from text. Whichever string is shown is
		// first localized through AppMgr and then stored in bp.
		if (tempText != null) {
			if (tempText.equals(text)) {
				text = AppMgr.getAppMgr().getLocalStringValue(text);
				mLabel.setText(text);
				bp.setValue(text);
			} else {
				tempText = AppMgr.getAppMgr().getLocalStringValue(tempText);
				mLabel.setText(tempText);
				bp.setValue(tempText);
			}
		} else {
			text = AppMgr.getAppMgr().getLocalStringValue(text);
			mLabel.setText(text);
			bp.setValue(text);
		}
		// Page data gets text, not the formatted tempText, under the element name; without a page,
		// the current page layout receives it.
		if (page != null) {
			page.addUpdatedPageData(this.UIName, new NSString(text));
			page.addPageData(this.UIName, new NSString(text));
		} else {
			MobUtils.getCurrentPageLayout().addUpdatedPageData(this.UIName,
					new NSString(text));
			MobUtils.getCurrentPageLayout().addPageData(this.UIName,
					new NSString(text));
		}

		return retval;
	}

	/**
	 * MobLabelViews can append the text string value into the UI Element. This
	 * method takes string as its parameter and appends the text into it. *
	 * 
	 * @param text
	 * @param page
	 * @return result Returns integer value for success or failure of the
	 *         operation.
	 */

	public int appendText(String text,PageLayout page) {
		// The new text is appended to what is shown, which may already be formatted or localized,
		// and the whole setText pipeline runs again on the combined string.
		String currentText = mLabel.getText().toString();
		if (currentText == null) {
			return -1;
		}
		currentText = currentText.concat(text);
		this.setText(currentText,page);
		// Returns 1 whatever setText returned.
		return 1;
	}

	/**
	 * MobLabelViews can set the BG Color of the UI Element. This method takes
	 * integer as its parameter and sets the Color into it. *
	 * 
	 * @param color
	 * @return result Returns integer value for success or failure of the
	 *         operation.
	 */

	public int setBGColor(int color) {
		// Replaces the whole background, including any border layers, with a flat color, and keeps
		// bgColor so later border calls reuse it.
		bgColor = color;
		this.setBackgroundColor(bgColor);

		return 1;
	}

	/** This method initializes the variable. */

	private void initVariable(NSDictionary dict, final PageLayout page) {
		// Only a text entry that is a page or system variable is tracked. The page is told the
		// element name and the variable, and the listener updates the label when the variable
		// changes.
		String uiVariable = MobUtils.getString(dict, "text");
		if (uiVariable != null
				&& (MobUtils.isVariable(uiVariable) || Variable
						.isSystemVariable(uiVariable))) {
			page.addVariables(this.UIName, uiVariable);
			UpdateVariableListener listener = new UpdateVariableListener() {
				@Override
				public void update(String data) {
					if (data != null) {
						setText(data,mPage);
						// These writes come after setText, so bp and the page data, including the
						// DB page data, end up holding the raw data rather than the formatted
						// string setText stored.
						bp.setValue(data);
						page.addPageData(MobLabelView.this.UIName, new NSString(
								data));
						page.addDBPageData(MobLabelView.this.UIName,
								new NSString(data));
						page.addUpdatedPageData(MobLabelView.this.UIName,
								new NSString(data));
					}
				}
			};
			variable = new Variable(uiVariable, listener);
		}
	}

	public Variable getVariable() {
		return variable;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The canvas is rotated about bp's rotation point before the superclass draws.
		canvas.rotate(bp.getRotation().degree, bp.getRotation().x,
				bp.getRotation().y);
		super.onDraw(canvas);
	}

	private void setProperties(NSDictionary dict) {

		// bgColor , borderWt, borderColor...
		if (dict.containsKey("backgroundColor")) {
			// Alpha comes from the nested backgroundColor dictionary, and bgColor stays 0 when the
			// entry is missing.
			this.bgColorAlpha = Property.getInt((NSDictionary) dict
					.objectForKey("backgroundColor"), "alpha");
			this.bgColor = Property.getBackgroundColor(dict, 0);

		}

		// font properties
		if (dict.containsKey("font")) {
			// This if/else always assigns systemFont, so later steps read it without a null check.
			this.systemFont = MobUtils.parseFontDict((NSDictionary) dict
					.objectForKey("font"));
			if (dict.containsKey("verticalAlignment")) {
				int verticalAlignment = MobUtils.getVerticalAlignment(
						MobUtils.getString(dict, "verticalAlignment"),
						this.systemFont.textAlignment);
				this.systemFont.verticalAlignment = verticalAlignment;
			} else {
				this.systemFont.verticalAlignment = 3;
			}
			
		} else {
			this.systemFont = new UIAttributes.Font();
			this.systemFont.fontName = "normal";
			this.systemFont.fontSize = 12;
			this.systemFont.textAlignment = "center";
			this.systemFont.verticalAlignment = 3;
			this.systemFont.textColor = Color.BLACK;
		}

		// border related properties
		if (dict.containsKey("borderWeight")) {
			// Without these entries, borderWt and borderAlpha stay 0, which keeps
			// setBGColorAndBorderProperties on the plain-color path.
			this.borderWt = Property.getInt(dict, "borderWeight");
		}
		if (dict.containsKey("borderColor")) {
			this.borderAlpha = Property
					.getDouble(
							(NSDictionary) (dict.objectForKey("borderColor")),
							"alpha");
			this.borderColor = Property.getBorderColor(dict, 0);
		}

		NSDictionary fontDict = null;
		if (dict.containsKey("font")) {
			fontDict = ((NSDictionary) (dict.objectForKey("font")));
		}

		if (fontDict != null && fontDict.containsKey("textAlignment")) {
			this.textAlignmentEdit = MobUtils.getString(fontDict, "textAlignment");
		}
		// number format...
		if (dict.containsKey("numberFormat")) {
			this.numberFormat = Property.getNumberFormat(dict);
		}
		if (dict.containsKey("numberDataType")) {
			this.numberDataType = Property.getNumberDataType(dict);
		}
		if (dict.containsKey("numDisplayFormat")) {
			this.numberDisplayFormat = Property.getNumberDisplayFormat(dict);
		}
		if (dict.containsKey("dateFormat")) {
			this.dateFormat = Property.getDateFormat(dict);
		}
		if (dict.containsKey("customDateFormat")) {
			this.customDateFormat = Property.getcustomDateFormat(dict);
		}

		// string gadget numberFormat.
		if (MobGadget.objectNameList != null) {
			// objectNameList, propertyList and valueList are read at the same index. Names may be
			// variables resolved against page data and match UIName case-insensitively. A later
			// matching entry overwrites an earlier one, and these overrides win over the
			// dictionary values read above.
			for (int i = 0; i < MobGadget.objectNameList.size(); i++) {

				String obj = MobGadget.objectNameList.get(i);
				if (MobUtils.isVariable(obj)) {
					obj = MobUtils.getVariableFromSourceV3(mPage.getPageData(),
							obj, null);
				}
				if (this.UIName.equalsIgnoreCase(obj)) {
					if ("numberFormat".equalsIgnoreCase(MobGadget.propertyList
							.get(i))) {
						numberFormat = MobGadget.valueList.get(i);

					}
					if ("numberDataType".equalsIgnoreCase(MobGadget.propertyList
							.get(i))) {
						numberDataType = MobGadget.valueList.get(i);

					}
					if ("numDisplayFormat".equalsIgnoreCase(MobGadget.propertyList
							.get(i))) {
						numberDisplayFormat = MobGadget.valueList.get(i);

					}
					if ("dateFormat".equalsIgnoreCase(MobGadget.propertyList
							.get(i))) {
						dateFormat = MobGadget.valueList.get(i);

					}
					if ("customDateFormat".equalsIgnoreCase(MobGadget.propertyList
							.get(i))) {
						customDateFormat = MobGadget.valueList.get(i);

					}
					if ("verticalAlignment"
							.equalsIgnoreCase(MobGadget.propertyList.get(i))
							|| "font.textAlignment"
									.equalsIgnoreCase(MobGadget.propertyList
											.get(i))) {
						// Both verticalAlignment and font.textAlignment overrides land in
						// textAlignmentEdit, which setFontProperties maps to gravity.
						textAlignmentEdit = MobGadget.valueList.get(i);
					}

				}
			}
		}

		// to get rotation if any
		if (dict.containsKey("frame")) {
			NSDictionary rotationDict = (NSDictionary) dict.objectForKey("frame");
			if (rotationDict.containsKey("rotation")) {
				// frame.rotation is cast to NSNumber and becomes the view rotation set at the end
				// of the constructor.
				NSNumber rotationOfView = (NSNumber) rotationDict.objectForKey("rotation");
				rotateDegree = (float) rotationOfView.doubleValue();
			}
		}
	}

	/**
	 * MobLabelViews can set the font size of the text on the UI Element. This
	 * method takes float as its parameter. *
	 * 
	 * @param size
	 */
	public void setFontSize(float size) {
		// This overload takes the size in scaled pixels.
		mLabel.setTextSize(size);
	}

	/**
	 * MobLabelViews can set the font color of the text on the UI Element. This
	 * method takes int as its parameter. *
	 * 
	 * @param color
	 */
	public void setFontColor(int color) {
		mLabel.setTextColor(color);
	}

	/**
	 * Sets how the label's text is ellipsized.
	 * 
	 * @param where
	 */
	public void setEllipsize(TextUtils.TruncateAt where) {
		mLabel.setEllipsize(where);
	}

	/**
	 * This method sets the vertical allignment of the UI Element's text. *
	 */

	private void setVerticalAlignment() {
		mLabel.setGravity(systemFont.verticalAlignment);
	}

	public void setBorderWidth(int borderWidth) {
		// Rebuilds the background with the new width. No border appears unless borderAlpha is
		// above 0.
		this.borderWt = borderWidth;
		this.setBGColorAndBorderProperties();
	}

	private void setupMainValueListener() {
		this.bp.setListener(new BaseProperties.mainValueListener() {
			// Values set through bp arrive here. Anything other than a non-null String returns -1
			// and leaves the label unchanged.
			public int setMainValue(PageLayout page, Object value) {

				String text;
				if (value != null) {
					try {
						text = (String) value;
					} catch (Exception e) {
						return -1;
					}
				} else {
					return -1;
				}

				if (Variable.isSystemVariable(text)) {
					text = Variable.getDataFromSystemVariable(text, dict);
				}

				if (text != null) {
					// The text between the first '{' and the next '}' is kept and rewrapped in
					// braces. For example, "JSON{a:1}" becomes "{a:1}". A text without a '{' is
					// shown as it is.
					if (text.contains("JSON") && text.contains("{")) {
						// Splitting with limit -1 keeps trailing empty strings, so s[1] exists
						// whenever the text contains '{'. Without a closing '}' the rest of the
						// text is taken, so "JSON{a:1" becomes "{a:1}".
						String s[] = text.split("\\{", -1);
						text = s[1].split("\\}", -1)[0];
						text = "{" + text + "}";
						setText(text,page);
					}
					setText(text,page);
				} else {
					return -1;
				}

				return 1;
			}
		});
	}

	public BaseProperties getBaseProperties() {
		return this.bp;
	}

	public int setBorderColor(int color) {
		borderColor = color;
		// This always builds the layers: the bottom layer is filled with borderColor, and the
		// background, inset by borderWt, covers it except for a frame of that width. With borderWt
		// 0 the background covers it fully, and padding is not changed.
		GradientDrawable backgroundcolor = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { bgColor,
						bgColor });
		GradientDrawable border = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						borderColor, borderColor });
		GradientDrawable bgtransparent = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0, 0 });
		backgroundcolor.setCornerRadius(0f);
		border.setCornerRadius(0f);
		border.setSize(borderWt, borderWt);
		Drawable[] layers = new Drawable[3];
		layers[0] = border;
		layers[1] = new InsetDrawable(backgroundcolor, borderWt, borderWt,
				borderWt, borderWt);
		layers[2] = bgtransparent;

		ImageManager.setBackgroundDrawable(this, new LayerDrawable(layers));

		return 1;
	}

	OnClickListener mLinkLabelListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!linkText.startsWith("http://")
					&& !linkText.startsWith("https://")) {
				linkText = "http://" + linkText;
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(linkText));
			AppExeMain.getSelf().startActivity(browserIntent);
			// Gadget actions run after the browser starts, and only when this element is
			// MobGadget.actionObjectName.
			if (MobGadget.actGadgetArray != null) {
				if (UIName.equalsIgnoreCase(MobGadget.actionObjectName)) {
					ActionMgr.getActionMgr().executeActionsThread(
							MobGadget.actGadgetArray, 2);
				}
			}
		}
	};

	public void setpadding(NSDictionary dict) {
		// Reads the four sides as strings, lets gadget entries override them, scales them for
		// larger screens, then sets this layout's padding.
		if (dict.containsKey("padding")) {
			NSDictionary paddingdict = (NSDictionary) dict.objectForKey("padding");
			// A side the dictionary leaves out gets no padding.
			String right = Objects.toString(MobUtils.getString(paddingdict, "right"), "0");
			String left = Objects.toString(MobUtils.getString(paddingdict, "left"), "0");
			String top = Objects.toString(MobUtils.getString(paddingdict, "top"), "0");
			String bottom = Objects.toString(MobUtils.getString(paddingdict, "bottom"), "0");
			int devicetype = DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth();
			int deviceheight = DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight();
			if (MobGadget.objectNameList != null) {
				for (int i = 0; i < MobGadget.objectNameList.size(); i++) {

					String obj = MobGadget.objectNameList.get(i);
					if (MobUtils.isVariable(obj)) {
						obj = MobUtils.getVariableFromSourceV3(
								mPage.getPageData(), obj, null);
					}
					if (this.UIName.equalsIgnoreCase(obj)) {
						if ("padding.top".equalsIgnoreCase(MobGadget.propertyList
								.get(i))) {

							top = MobGadget.valueList.get(i);

						}
						if ("padding.left".equalsIgnoreCase(MobGadget.propertyList
								.get(i))) {

							left = MobGadget.valueList.get(i);

						}
						if ("padding.right".equalsIgnoreCase(MobGadget.propertyList
								.get(i))) {

							right = MobGadget.valueList.get(i);

						}
						if ("padding.bottom"
								.equalsIgnoreCase(MobGadget.propertyList.get(i))) {

							bottom = MobGadget.valueList.get(i);

						}
					}
				}
			}

			// A width of at least 1000 with a height of at least 1700 triples each side; at least
			// 600 by 1000 doubles it. A left of "5" becomes 15 on a 1080 by 1920 screen and 10 on
			// 800 by 1280.
			if (devicetype >= 1000 && deviceheight >= 1700) {

				right = "" + (3 * Integer.parseInt(right));
				left = "" + (3 * Integer.parseInt(left));
				top = "" + (3 * Integer.parseInt(top));
				bottom = "" + (3 * Integer.parseInt(bottom));
			} else if (devicetype >= 600 && deviceheight >= 1000) {
				right = "" + (2 * Integer.parseInt(right));
				left = "" + (2 * Integer.parseInt(left));
				top = "" + (2 * Integer.parseInt(top));
				bottom = "" + (2 * Integer.parseInt(bottom));
			}

			// Each value given must parse as an int. Nothing in this method catches
			// NumberFormatException.
			this.setPadding(Integer.parseInt(left), Integer.parseInt(top),
					Integer.parseInt(right), Integer.parseInt(bottom));

		}
	}
}
