/*
 * Builds a push button from a property-list dictionary that describes one screen element, and
 * keeps its displayed text in step with page data and variables. The main constructor runs in a
 * fixed order. It reads settings into fields, builds the number and date formatters from them, and
 * applies font, background and listeners. Only then does it set the title, so formatting and
 * localization apply to it. Every text change through setText(String, PageLayout) resolves
 * variables, formats, localizes, shows the text and writes it back to the page data under the
 * button's ID. Taps and horizontal flicks run action arrays through ActionMgr, and entries in
 * MobGadget's static lists can override formats, alignment, padding and actions for a button whose
 * name matches.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.supportclass.DateFormatOutput;
import com.beldevio.android.appexe.UIParts.supportclass.NumberFormatOutput;
import com.beldevio.android.appexe.UIParts.variable.UpdateVariableListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.util.Objects;

/**
 * A button whose look, text and actions come from a dictionary; setProperties fills most fields
 * once, and the later setup steps and setText read them.
 */
public class MobButton extends Button {

	private UIAttributes.Font systemFont;
	/**
	 * Actions for the "clicked" event, or null when the dictionary has none; with null, a tap runs
	 * only gadget actions, if any match.
	 */
	private NSArray actArray = null;
	/**
	 * Actions for the "flick" event, run by SwipeGestureListener on a horizontal fling in either
	 * direction.
	 */
	private NSArray actArrayflick = null;

	private NumberFormatOutput numberOutputFormat;
	/**
	 * "FormatNotSet" is the value these format fields keep when neither the dictionary nor a
	 * gadget entry supplies one; they are passed to NumberFormatOutput as they stand.
	 */
	private String numberFormat = "FormatNotSet";
	private String numberDataType = "FormatNotSet";
	private String numberDisplayFormat = "FormatNotSet";

	private DateFormatOutput dateFormatOutput;
	private String dateFormat = "FormatNotSet";

	private String textAlignment;
	/**
	 * The element's dictionary, kept so setText and setBorderColor can read underline, strikeout
	 * and backgroundColor after construction.
	 */
	private NSDictionary baseSetting;
	private int borderColor;
	private double borderAlpha;
	/**
	 * Stroke width and inset for the generated backgrounds; it stays 0 when the dictionary has no
	 * borderWeight, so the fill then covers the whole view.
	 */
	private int borderWt;
	public String type;
	public float rotateDegree;
	SwipeGestureListener gestureListener;
	private BaseProperties bp;
	private String UIName;
	private String dynamicVariables;
	public String mydata;
	private Context con;
	private PageLayout mPage;
	private Drawable normalBackgroundImage;
	private Drawable selectedBackgroundImage;
	private Variable variable;
	private static final float CORNER_RADIUS = 20;
	/**
	 * Time of the last accepted tap, on the elapsedRealtime clock, used to drop taps that come too
	 * soon after it.
	 */
	private long mLastClickTime = 0;

	private String fontWeightBool = "false";
	private String fontSyleBool = "false";


	public MobButton(Context context,
					 NSDictionary dict, PageLayout page) {
		super(context);
		baseSetting = dict;
		con = context;
		mPage = page;
		bp = new BaseProperties(page);
		MobUIProperty.setBaseProperties(bp, dict, 1);
		UIName = Property.getUIID(dict);
		// The view ID comes from the element's UIID, which is also the page-data key that setText
		// writes to.
		setId(MobUtils.createUIid(UIName));

		// setProperties reads mPage when resolving image and gadget names, so mPage is assigned
		// above; it must also run before the formatter, font and background steps below, which
		// read the fields it fills.
		initVariable(dict, page);
		setProperties(dict);

		MobUIProperty.setProperties(this, dict, page);

		// The formatters must exist before any text is set, because setText skips all number and
		// date formatting while either is null.
		setNumberFormat();
		setDateFormat();
		setFontProperties();
		setBGColorAndBorderProperties();
		setupMainValueListener();

		// The title is shown only after formatters and listeners are in place, so it goes through
		// the full setText path.
		setViewTextAndSetting(dict, page);

		// set on click listener
		this.setOnClickListener(mobOnClickListener);
		gestureListener = new SwipeGestureListener(con);
		this.setOnTouchListener(gestureListener);

		bp.setVisibility(this, dict);

		// The raw title goes through setText again; setText does its own variable lookup, and its
		// page-data write replaces the one from setViewTextAndSetting.
		String text=MobUtils.getString(dict, "title");
		if(text!=null){
			this.setText(text,page);
		}
		setpadding(dict);
		setRotation(rotateDegree);
		// This is checked after the title is set because setText switches lineBreakMode to
		// WordWrap when the title contains a literal backslash-n, which turns single-line mode off
		// here.
		if(systemFont.lineBreakMode.equalsIgnoreCase("TailTruncation")){
			setSingleLine(true);
		}
		else if(systemFont.lineBreakMode.equalsIgnoreCase("WordWrap")){
			setSingleLine(false);
		}
	}

	/**
	 * Builds a plain centered button with no dictionary, so borderWt and borderColor are 0 and
	 * there are no custom images; round chooses between the rounded and square generated
	 * backgrounds.
	 */
	public MobButton(Context context, boolean round) {
		super(context);
		if (round) {
			setRoundButtonBGImage();
		} else {
			setTextButtonBGImage();
		}
		setGravity(Gravity.CENTER);

	}

	private void setBGColorAndBorderProperties() {


		// An empty or missing type gets the rounded background, and any type other than "Round"
		// gets the square text-button look.
		if (type != null && type.length() > 0) {
			if (type.equalsIgnoreCase("Round")) {
				setRoundButtonBGImage();
			} else {
				setTextButtonBGImage();
			}
		} else {
			setRoundButtonBGImage();
		}
	}


	private View.OnClickListener mobOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// mis-clicking prevention, using threshold of 1000 ms
			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
				return;
			}
			mLastClickTime = SystemClock.elapsedRealtime();

			if ((actArray != null)) {
				ActionMgr.getActionMgr().executeActionsThread(actArray, 2);
			}
			// Gadget actions are shared static state; they run for whichever button's name matches
			// MobGadget.actionObjectName, ignoring case, after this button's own actions.
			if((MobGadget.actGadgetArray != null) && (UIName.equalsIgnoreCase(MobGadget.actionObjectName))){
				ActionMgr.getActionMgr().executeActionsThread(MobGadget.actGadgetArray, 2);
			}
		}
	};

	private void setViewTextAndSetting(NSDictionary dict, PageLayout page) {
		String output = new String();
		String text = Property.getTitle(dict);
		// An empty title leaves the text untouched; a non-empty one is resolved against page data,
		// with the dictionary as context, before setText.
		if (text != null && text.length() > 0) {
			output = MobUtils.getVariableFromSourceV3(page.getPageData(), text, dict);
			setText(output, page);
		}

	}

	private void setNumberFormat() {
		numberOutputFormat = new NumberFormatOutput(numberFormat, numberDataType, numberDisplayFormat);
	}

	private void setDateFormat() {
		dateFormatOutput = new DateFormatOutput(dateFormat, "date");

	}

	private void setupMainValueListener() {
		// The listener lets BaseProperties push a new main value into the button; it returns 1
		// after setting the text and -1 for null or non-string values.
		bp.setListener(new BaseProperties.mainValueListener() {
			@Override
			public int setMainValue(PageLayout page, Object sourceObject) {


				if (sourceObject != null) {
					String var = null;
					try {
						var = (String) sourceObject;

					} catch (Exception e) {
						return -1;
					}

					setText(var, page);
					return 1;
				}
				return -1;
			}
		});

	}

	/**
	 * Returns 1 when the text was shown and stored, and -1 when any step failed; a number
	 * FormatError returns -1 before anything is shown, while other failures still show the text.
	 */
	public int setText(String text, PageLayout page) {
		// System variables are tried first; for plain variables, a page with a parent page name
		// reads its data from the current page layout instead of its own.
		if (text != null && Variable.isSystemVariable(text)) {
			text = Variable.getDataFromSystemVariable(text, page.getPageData());
		} else if (text != null && MobUtils.isVariable(text)) {
				if(page.getParentPageName() != null ){
					text = MobUtils.getVariableFromSourceV3(MobUtils.getCurrentPageLayout().getPageData(), text, null);
				} else {
					text = MobUtils.getVariableFromSourceV3(page.getPageData(), text, null);
				}
		}

		String tempText;
		int retval = 1;
		// Formatting runs only when both formatters exist and the text is non-null; a usable
		// number format takes precedence, so date handling is reached only when the number format
		// cannot be used.
		if (numberOutputFormat != null && dateFormatOutput != null && text != null) {
			if (numberOutputFormat.canUseFormat()) {
				try {
					tempText = numberOutputFormat.format(text);
					if (tempText.equalsIgnoreCase("FormatError")) {
						return -1;
					}
					text = tempText;
				}
				catch(Exception e){
					retval = -1;
				}
			} else if (dateFormatOutput.canUseFormat() && text.contains("__NOW__")) {
				text = dateFormatOutput.format(DateFormatOutput.getDateNow());
			} else if (dateFormatOutput.canUseFormat() == false && text.contains("__NOW__")) {
				text = DateFormatOutput.getDateNow();
			} else if (dateFormatOutput.canUseFormat() && !text.contains("__NOW__")) {
					// Here the formatted result only sets the return code to -1 on the error
					// marker; the text itself keeps its unformatted value.
					String tempOutput = dateFormatOutput.format(text);
					if (tempOutput.contentEquals("DATEFORMATERROR")) {
						retval = -1;
					}
			} else if (dateFormatOutput.canUseFormat() == false && ! text.contains("__NOW__")) {
				//Do nothing
			}
		}
		try {
			String underline=MobUtils.getString(baseSetting, "underline");
			// containsKey is tested first, so a missing key stops the check before the null
			// underline value is used. Flags are ORed into the paint flags and never cleared, so
			// once set they stay on for later text.
			if ((baseSetting.containsKey("underline")) && (underline.equalsIgnoreCase("true"))) {
				this.setPaintFlags(this.getPaintFlags()
						| Paint.UNDERLINE_TEXT_FLAG);
			}
		} catch (Exception e) {
			retval = -1;
		}
		try {
			String strikeout=MobUtils.getString(baseSetting, "strikeout");
			if ((baseSetting.containsKey("strikeout")) && (strikeout.equalsIgnoreCase("true"))) {
				this.setPaintFlags(this.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
			}
		} catch (Exception e) {
			retval = -1;
		}

		// The check looks for a backslash followed by n, not a newline; each such pair becomes a
		// real newline, and the font switches to WordWrap, which the constructor reads when it
		// chooses single-line mode.
		if(text != null && text.contains("\\n")){
			text=text.replace("\\n", "\n");
			systemFont.lineBreakMode="WordWrap";
		}
		if (text != null) {
			// Localization runs last, on the already formatted text, and the localized string is
			// what the view, bp and the page data all receive.
			text = AppMgr.getAppMgr().getLocalStringValue(text);
			super.setText(text);
			bp.setValue(text);
		}
		if (page != null && text !=null) {
			// The text is stored under UIName, and any updated-data entry under the same key is
			// then removed.
			page.addPageData(UIName, new NSString(text));
			page.removeUpdatedDataFromKey(UIName);
		}

		return retval;
	}

	/**
	 * Appends to the text now on screen and calls the one-argument TextView setText, so no
	 * variable lookup, formatting, localization or underline handling runs; the combined text is
	 * then saved to the page under UIName.
	 */
	public int appendText(String text, PageLayout page) {
		String textSource = (String) this.getText().toString();

		if (textSource == null) {
			return -1;
		} else {
			textSource = textSource.concat(text);
			setText(textSource);
			MobUtils.saveDataToPage(page, UIName,
					new NSString(this.getText().toString()));
			return 1;
		}

	}

	public void setFontSize(float size) {
		this.setTextSize(size);
	}

	public void setFontColor(int colour) {
		this.setTextColor(colour);

	}

	/**
	 * Replaces the whole state-list background with one square rectangle, filled with
	 * backgroundColor or white and stroked 5 pixels wide, so the pressed look and rounded corners
	 * are lost.
	 */
	public void setBorderColor(int borderColour) {
		GradientDrawable NormalBG;
		int color;
		if ((baseSetting != null) && (baseSetting.containsKey("backgroundColor"))) {

			color = Property.getBackgroundColor(baseSetting, 0);
			NormalBG = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, color});
		} else {

			NormalBG = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE,
					Color.WHITE});
		}
		NormalBG.setShape(GradientDrawable.RECTANGLE);
		NormalBG.setStroke(5, borderColour);
		this.setBackground(NormalBG);
	}

	public void setEllipsizeBtn(TextUtils.TruncateAt test) {
		this.setEllipsize(test);
	}

	public void setTypeFace(int typeFace) {
		this.setTypeface(getTypeface(), typeFace);
	}

	/**
	 * Only a Round button accepts a plain background color, which replaces its generated drawable;
	 * any other type returns -1 and keeps its background.
	 */
	public int setBGColor(int rgb) {
		if ("Round".equalsIgnoreCase(type)) {
			this.setBackgroundColor(rgb);
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Only titles that are variables or system variables are tracked: the title is registered on
	 * the page under the element's "name" key, and a Variable is created whose listener pushes
	 * updated data into the view.
	 */
	private void initVariable(NSDictionary dict, PageLayout page) {
		// Initialize the text Variable
		String var = MobUtils.getString(dict, "title");
		if ((var != null)
				&& (MobUtils.isVariable(var) || Variable.isSystemVariable(var))) {
			page.addVariables(MobUtils.getString(dict, "name"), var);

			UpdateVariableListener listener = new UpdateVariableListener() {

				public void update(String data) {
					setText(data);
				}
			};

			variable = new Variable(var, listener);

		}
	}

	public Variable getVariable() {
		return variable;
	}

	/**
	 * Layers, from bottom to top: a gray shape stroked borderWt wide in borderColor, the fill
	 * inset borderWt on every side, and a transparent layer. Example: with borderWt 3, the fill
	 * starts 3 pixels in, leaving the stroke visible around it.
	 */
	private void setRoundButtonBGImage() {

		StateListDrawable sld = new StateListDrawable();
		// Normal State

		GradientDrawable NormalBG1;
		int color;
		if ((baseSetting != null) && (baseSetting.containsKey("backgroundColor"))) {

			color = Property.getBackgroundColor(baseSetting, 0);
			NormalBG1 = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, color});
		} else {
			NormalBG1 = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE,
					Color.WHITE});
		}

		/*Border*/
		GradientDrawable OutColor = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.GRAY,
				Color.GRAY});

		/*Transparent background*/
		GradientDrawable OutColorbgAQUA = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 0});

		NormalBG1.setCornerRadius(CORNER_RADIUS);
		OutColor.setCornerRadius(CORNER_RADIUS);
		OutColor.setSize(borderWt, borderWt);
		OutColor.setStroke(borderWt, borderColor);

		InsetDrawable insetNormal = new InsetDrawable(NormalBG1, borderWt,
				borderWt, borderWt, borderWt);

		Drawable[] layersNormal = {OutColor, insetNormal, OutColorbgAQUA};
		LayerDrawable RoundNormal = new LayerDrawable(layersNormal);

		// Selected State
		int colours[] = {Color.parseColor("#ff8f9bc4"),
				Color.parseColor("#ff5566a1"), Color.parseColor("#ff8f9bc4")};
		GradientDrawable selectedBG = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colours);
		// The pressed fill uses a larger corner radius than the normal fill's CORNER_RADIUS of 20.
		selectedBG.setCornerRadius(30);
		InsetDrawable insetSelected = new InsetDrawable(selectedBG, borderWt,
				borderWt, borderWt, borderWt);
		Drawable[] layersSelected = {OutColor, insetSelected, OutColorbgAQUA};
		LayerDrawable roundselected = new LayerDrawable(layersSelected);

		// Add 2 States to the StateList
		sld.addState(new int[]{android.R.attr.state_enabled,
						-android.R.attr.state_pressed},
				RoundNormal);
		sld.addState(new int[]{android.R.attr.state_enabled,
						android.R.attr.state_pressed},
				roundselected);

		ImageManager.setBackgroundDrawable(this, sld);
	}

	/**
	 * Uses the same three-layer build as the round background, but with square corners and a fixed
	 * four-stop gradient; images from the dictionary, when present, replace the generated drawable
	 * for their state.
	 */
	private void setTextButtonBGImage() {

		StateListDrawable sld = new StateListDrawable();

		// Normal State
		int colors[] = {Color.parseColor("#EBE7E6"),
				Color.parseColor("#C0C0C0"), Color.parseColor("#C0C0C0"),
				Color.parseColor("#EBE7E6")};

		GradientDrawable NormalBG = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		/*Border*/
		GradientDrawable OutColor = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.GRAY,
				Color.GRAY});
		/*Transparent background*/
		GradientDrawable OutColorbgAQUA = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 0});

		NormalBG.setCornerRadius(0);
		OutColor.setSize(borderWt, borderWt);
		OutColor.setStroke(borderWt, borderColor);

		InsetDrawable insetNormal = new InsetDrawable(NormalBG, borderWt, borderWt, borderWt, borderWt);
		Drawable[] layersNormal = {OutColor, insetNormal, OutColorbgAQUA};
		LayerDrawable TextNormal = new LayerDrawable(layersNormal);

		// Selected State
		int colours[] = {Color.parseColor("#ff8f9bc4"), Color.parseColor("#ff5566a1"), Color.parseColor("#ff8f9bc4")};
		GradientDrawable selectedBG = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colours);
		selectedBG.setCornerRadius(0);
		// Unlike the normal fill, the pressed fill carries its own border stroke as well as the
		// one in the outer layer.
		selectedBG.setStroke(borderWt, borderColor);
		InsetDrawable insetSelected = new InsetDrawable(selectedBG, borderWt, borderWt, borderWt, borderWt);
		Drawable[] layersSelected = {OutColor, insetSelected, OutColorbgAQUA};
		LayerDrawable Textselected = new LayerDrawable(layersSelected);

		// Add 2 States to the StateList
		if (normalBackgroundImage != null) {
			sld.addState(new int[]{android.R.attr.state_enabled,
							-android.R.attr.state_pressed},
					normalBackgroundImage);
		} else {
			sld.addState(new int[]{android.R.attr.state_enabled,
							-android.R.attr.state_pressed},
					TextNormal);
		}
		if (selectedBackgroundImage != null) {
			sld.addState(new int[]{android.R.attr.state_enabled,
							android.R.attr.state_pressed},
					selectedBackgroundImage);
		} else {
			sld.addState(new int[]{android.R.attr.state_enabled,
							android.R.attr.state_pressed},
					Textselected);
		}
		ImageManager.setBackgroundDrawable(this, sld);

	}

	/**
	 * Reads click and flick actions, button type, state images, font, border and number-format
	 * settings from the dictionary, then applies matching gadget overrides and the frame rotation.
	 */
	private void setProperties(NSDictionary dict) {

		// if there is an action associate with the click event set up the a call back

		actArray = Property.getActions(dict, "clicked");
		actArrayflick = Property.getActions(dict, "flick");

		//Tag Button type
		type = Property.getButtonType(dict);
		// get State image
		NSDictionary imgDict = (NSDictionary) dict.objectForKey("normalBackgroundImage");
		if (imgDict != null) {
			if (imgDict.containsKey("filename")) {

				String str = MobUtils.getString(imgDict, "filename");
				// A variable file name is resolved against page data and written back into the
				// image dictionary, so later readers of that dictionary see the resolved name.
				if (MobUtils.isVariable(str)) {
					str = MobUtils.getVariableFromSourceV3(mPage.getPageData(), str, null);
				}
				imgDict.put("filename", new NSString(str));
			}
			normalBackgroundImage = ImageManager.getImageMgr().GetImage(imgDict);
		}
		selectedBackgroundImage = Property.getSelectedBackgroundImage(dict);


		NSDictionary alphaDict = null;
		// Without normalFont, the defaults are a "normal" font of size 12, centered text, black,
		// TailTruncation and left gravity.
		if (dict.containsKey("normalFont")) {
			systemFont = Property.getNormalFont(dict);
			// With normalFont, vertical alignment is derived from the dictionary together with the
			// font's textAlignment, and defaults to left when absent.
			if (dict.containsKey("verticalAlignment")) {
				systemFont.verticalAlignment = MobUtils.getVerticalAlignment(MobUtils.getString(dict, "verticalAlignment"), systemFont.textAlignment);
			} else {
				systemFont.verticalAlignment = Gravity.LEFT;
			}
		} else {
			systemFont = new UIAttributes.Font();
			systemFont.fontName = "normal";
			systemFont.fontSize = 12;
			systemFont.textAlignment = "center";
			systemFont.verticalAlignment = Gravity.LEFT;
			systemFont.textColor = Color.BLACK;
			systemFont.lineBreakMode = "TailTruncation";
		}

		//Tag BorderWeight
		if (dict.containsKey("borderWeight")) {
			borderWt = Property.getInt(dict, "borderWeight");
		}
		//Tag BorderColor
		if (dict.containsKey("borderColor")) {
			alphaDict = (NSDictionary) dict.objectForKey("borderColor");
			// borderAlpha keeps the alpha read from the color dictionary, while the color itself
			// comes from Property.getBorderColor.
			Double alpha = Property.getDouble(alphaDict, "alpha");
			borderAlpha = alpha;
			borderColor = Property.getBorderColor(dict, 0);
		}
		if (dict.containsKey("numberFormat")) {
			numberFormat = Property.getNumberFormat(dict);
		}
		if (dict.containsKey("numberDataType")) {
			numberDataType = Property.getNumberDataType(dict);
		}
		if (dict.containsKey("numDisplayFormat")) {
			numberDisplayFormat = Property.getNumberDisplayFormat(dict);
		}
		/*Gadget Register ObjectName START*/
			/*Which Object have to make changes  */
		if (MobGadget.objectNameList != null) {
			for (int i = 0; i < MobGadget.objectNameList.size(); i++) {

				String connectedVar = MobGadget.objectNameList.get(i);

				if (MobUtils.isVariable(connectedVar)) {
					connectedVar = MobUtils.getVariableFromSourceV3(mPage.getPageData(), connectedVar, null);

				}
				if (UIName.equalsIgnoreCase(connectedVar)) {
					if ("numberFormat".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						numberFormat = MobGadget.valueList.get(i);
					}
					if ("numberDataType".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						numberDataType = MobGadget.valueList.get(i);
					}
					if ("numDisplayFormat".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						numberDisplayFormat = MobGadget.valueList.get(i);
					}
					// Both a verticalAlignment entry and a normalFont.textAlignment entry feed
					// textAlignment, which setVerticalAlignment later turns into gravity.
					if ("verticalAlignment".equalsIgnoreCase(MobGadget.propertyList.get(i)) || "normalFont.textAlignment".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						textAlignment = MobGadget.valueList.get(i);
					}
				}
			}
		}
		/*Gadget Register ObjectName END*/
		if (dict.containsKey("frame")) {
			NSDictionary nsd = (NSDictionary) dict.objectForKey("frame");
			// Rotation is only stored here; the constructor applies it with setRotation after
			// padding.
			if (nsd.containsKey("rotation")) {
				NSNumber rotationOfView = (NSNumber) nsd.objectForKey("rotation");
				rotateDegree = (float) rotationOfView.doubleValue();
			}
		}

	}

	/**
	 * Font attributes are applied using the frame height and the current text, then the fontWeight
	 * and fontStyle flags pick bold, italic or both; with neither set, the typeface stays as
	 * setFontAttrs left it.
	 */
	private void setFontProperties() {
		MobUtils.setFontAttrs(this, systemFont, bp.getFrame().height,getText().toString());

		fontWeightBool = Property.getFontFlag(baseSetting, "normalFont", "fontWeight", fontWeightBool);
		fontSyleBool = Property.getFontFlag(baseSetting, "normalFont", "fontStyle", fontSyleBool);
		if ((fontWeightBool.equalsIgnoreCase("true")) && (fontSyleBool.equalsIgnoreCase("false"))) {
			setTypeFace(Typeface.BOLD);
		} else if ((fontWeightBool.equalsIgnoreCase("false")) && (fontSyleBool.equalsIgnoreCase("true"))) {

			setTypeFace(Typeface.ITALIC);
		} else if ((fontWeightBool.equalsIgnoreCase("true")) && (fontSyleBool.equalsIgnoreCase("true"))) {

			setTypeFace(Typeface.BOLD_ITALIC);
		}

		setVerticalAlignment();
	}

	/**
	 * setGravity replaces rather than combines, so a recognised gadget textAlignment fully
	 * overrides the font's vertical alignment; "middle" counts as CENTER, and any other value
	 * keeps the font gravity.
	 */
	private void setVerticalAlignment() {
		setGravity(systemFont.verticalAlignment);
		if (textAlignment != null && !(textAlignment.equalsIgnoreCase(""))) {
			if (textAlignment.equalsIgnoreCase("RIGHT")) {
				setGravity(Gravity.RIGHT);
			} else if (textAlignment.equalsIgnoreCase("LEFT")) {
				setGravity(Gravity.LEFT);
			} else if (textAlignment.equalsIgnoreCase("CENTER") || textAlignment.equalsIgnoreCase("middle")) {
				setGravity(Gravity.CENTER);
			} else if (textAlignment.equalsIgnoreCase("BOTTOM")) {
				setGravity(Gravity.BOTTOM);
			}
		}
	}

	public BaseProperties getBaseProperties() {
		return this.bp;
	}

	public String getButtonType() {
		return this.type;
	}

	public NSArray getActions() {
		return this.actArray;
	}

	public String getDynamicVariables() {
		return dynamicVariables;
	}

	public void setDynamicVariables(String dvar) {
		dynamicVariables = dvar;
	}


	public void setpadding(NSDictionary dict) {


		// A side the dictionary leaves out gets no padding. Each side given must be an integer
		// string, because parseInt throws NumberFormatException on non-numeric input. Gadget
		// entries for this button replace single sides before parsing.
		if (dict.containsKey("padding")) {
			NSDictionary dict1 = (NSDictionary) dict.objectForKey("padding");
			String rightpadding = Objects.toString(MobUtils.getString(dict1, "right"), "0");
			String leftpadding = Objects.toString(MobUtils.getString(dict1, "left"), "0");
			String toppadding = Objects.toString(MobUtils.getString(dict1, "top"), "0");
			String bottompadding = Objects.toString(MobUtils.getString(dict1, "bottom"), "0");


			/*Gadget Register ID START*/

			if (MobGadget.objectNameList != null) {
				for (int j = 0; j < MobGadget.objectNameList.size(); j++) {

					String connectedVar = MobGadget.objectNameList.get(j);

					if (MobUtils.isVariable(connectedVar)) {
						connectedVar = MobUtils.getVariableFromSourceV3(mPage.getPageData(), connectedVar, null);

					}
					if (UIName.equalsIgnoreCase(connectedVar)) {
						if ("padding.top".equalsIgnoreCase(MobGadget.propertyList.get(j))) {
							toppadding = MobGadget.valueList.get(j);
						}
						if ("padding.left".equalsIgnoreCase(MobGadget.propertyList.get(j))) {
							leftpadding = MobGadget.valueList.get(j);
						}
						if ("padding.right".equalsIgnoreCase(MobGadget.propertyList.get(j))) {
							rightpadding = MobGadget.valueList.get(j);
						}
						if ("padding.bottom".equalsIgnoreCase(MobGadget.propertyList.get(j))) {
							bottompadding = MobGadget.valueList.get(j);
						}

					}
				}
			}


			/*Gadget Register ID END*/

			int rp = Integer.parseInt(rightpadding);
			int lp = Integer.parseInt(leftpadding);
			int tp = Integer.parseInt(toppadding);
			// The local bp shadows the BaseProperties field inside this method.
			int bp = Integer.parseInt(bottompadding);

			// Padding values are in pixels and scale with screen size, and both dimensions must
			// meet a tier. Example: 10 on a 1080 by 1920 screen becomes 30; on 1080 by 1500 the
			// height misses the first tier, so it becomes 20; below 600 by 1000 it stays 10.
			int dw = DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth();
			int dh = DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight();
			if (dw >= 1000 && dh >= 1700) {
				rp = rp * 3;
				lp = lp * 3;
				tp = tp * 3;
				bp = bp * 3;
			} else if (dw >= 600 && dh >= 1000) {
				rp = rp * 2;
				lp = lp * 2;
				tp = tp * 2;
				bp = bp * 2;

			}

			this.setPadding(lp, tp, rp, bp);

		}

	}

	/**
	 * Inner listener that feeds every touch on the button to its own GestureDetector and runs
	 * flick actions on a horizontal fling.
	 */
	class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements OnTouchListener {

		Context context;
		GestureDetector gDetector;
		/**
		 * Pixel thresholds: a fling counts when it travels more than 120 along its axis at more
		 * than 200 per second, and a vertical travel beyond 250 makes it a vertical fling.
		 */
		static final int SWIPE_MIN_DISTANCE = 120;
		static final int SWIPE_MAX_OFF_PATH = 250;
		static final int SWIPE_THRESHOLD_VELOCITY = 200;

		public SwipeGestureListener() {
			super();
		}

		public SwipeGestureListener(Context context) {
			this(context, null);
		}

		public SwipeGestureListener(Context context, GestureDetector gDetector) {

			// With no detector given, one is created that reports gestures back to this listener.
			if (gDetector == null)
				gDetector = new GestureDetector(context, this);

			this.context = context;
			this.gDetector = gDetector;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			float diffY = e1.getY() - e2.getY();
			// A fling that travels more than 250 pixels vertically is handled as vertical and runs
			// no actions; otherwise it is handled as horizontal.
			if (Math.abs(diffY) > SWIPE_MAX_OFF_PATH) {
				float diffX = e1.getX() - e2.getX();
				if (Math.abs(diffX) > SWIPE_MAX_OFF_PATH) {
					return result;
				}
				if (Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY) {
					return result;
				}
				if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
					//bottom to Top
				} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
					//top to Bottom

				}
			} else {
				if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
					return result;
				}

				// Example: down at x 400 and up at x 250, with velocityX 800; the speed passes 200
				// and the 150-pixel travel passes 120, so flick actions run. Leftward and
				// rightward flings run the same actions.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
					if (actArrayflick != null) {
						ActionMgr.getActionMgr().executeActionsThread(actArrayflick, 2);
					}
					if((MobGadget.actGadgetArray != null) && (UIName.equalsIgnoreCase(MobGadget.actionObjectName))){
						ActionMgr.getActionMgr().executeActionsThread(MobGadget.actGadgetArray, 2);
					}
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
					if (actArrayflick != null) {
						ActionMgr.getActionMgr().executeActionsThread(actArrayflick, 2);
					}
					if((MobGadget.actGadgetArray != null) && (UIName.equalsIgnoreCase(MobGadget.actionObjectName))){
						ActionMgr.getActionMgr().executeActionsThread(MobGadget.actGadgetArray, 2);
					}
				}
			}
			// The superclass returns false, so the fling is reported as unhandled whether or not
			// actions ran.
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector's result decides whether the view's own touch handling, including the
			// click listener, still runs; false lets it run.
			return gDetector.onTouchEvent(event);
		}

		public GestureDetector getDetector() {
			return gDetector;
		}

	}

}
