package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.UpdateVariableListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;

/**
 * The MobEditText is the element the user types text into. One class serves three plist view
 * types, told apart by "viewType": "TextField" is one line, "TextView" several lines, and
 * "NumericField" one line that takes numbers only.
 * 
 * Keys read besides the shared ones: "text" (the starting text, a variable or system variable
 * too, which then keeps the field bound to it), "placeHolder" (or "placeholder"), "secure"
 * (hidden characters), "editable" (default true), "font" (with "verticalAlignment"),
 * "backgroundColor", "borderWeight", "borderColor" and frame.rotation.
 * 
 * The page data under the part's name always holds what the field shows, so the text the user
 * typed is there for variables and actions.
 */
public class MobEditText extends LinearLayout {

	/** The text box itself; the page sets __NUMREC__ counts on it directly. */
	public EditText enabledEditText;

	private BaseProperties bp;
	private UIAttributes.Font systemFont;
	private NSDictionary dict;
	private PageLayout mPage;
	private Variable variable;
	private String UIName;
	private String viewType = "TextField";
	private String placeHolder;
	private boolean editable = true;
	private boolean secure = false;
	private float rotateDegree;
	private int inputType;

	private int bgColor = Color.WHITE;
	private int borderColor = Color.GRAY;
	private int borderWt = 1;

	// Set while the part itself changes the text, so only the user's typing runs gadget actions.
	private boolean settingText = false;

	/**
	 * @param uiViewType
	 *            handed to MobUIProperty.setBaseProperties; the kind of field comes from the
	 *            dictionary's "viewType".
	 */
	public MobEditText(Context context, NSDictionary dict, PageLayout page, int uiViewType) {
		super(context);
		this.dict = dict;
		this.mPage = page;
		this.bp = new BaseProperties(page);

		MobUIProperty.setBaseProperties(this.bp, dict, uiViewType);

		this.UIName = Property.getUIID(dict);
		this.setId(MobUtils.createUIid(this.UIName));

		if (dict.containsKey("viewType")) {
			this.viewType = MobUtils.getString(dict, "viewType");
		}

		this.setProperties(dict);
		this.createView();
		this.setInputKind();
		this.setFontProperties();
		this.setBGColorAndBorderProperties();
		this.initVariable(dict, page);
		this.setupMainValueListener();
		this.addView(enabledEditText);

		if (placeHolder != null) {
			setPlaceHolderText(placeHolder);
		}
		// this is used if page jump on saved list page form
		if (!PageMgr.comefromList) {
			this.setViewTextAndSetting(dict, page);
		}
		setEditable(editable);
		enabledEditText.addTextChangedListener(createTextChangeListener());

		bp.setVisibility(this, dict);
		this.setRotation(rotateDegree);
	}

	/** Return the name of the UI element */
	public String getName() {
		return this.UIName;
	}

	private boolean isMultiLine() {
		return "TextView".equalsIgnoreCase(viewType);
	}

	private boolean isNumeric() {
		return "NumericField".equalsIgnoreCase(viewType);
	}

	private void setProperties(NSDictionary dict) {
		// Without a "font" key the defaults (normal, 12, left, black)
		this.systemFont = MobUtils.parseFontDict(
				dict.containsKey("font") ? (NSDictionary) dict.objectForKey("font") : null);
		if (dict.containsKey("verticalAlignment")) {
			this.systemFont.verticalAlignment = MobUtils.getVerticalAlignment(
					MobUtils.getString(dict, "verticalAlignment"), this.systemFont.textAlignment);
		} else {
			// One-line fields centre the text vertically; a text view starts at the top.
			int horizontal = Gravity.LEFT;
			if (this.systemFont.textAlignment != null) {
				horizontal = MobUtils.getAlignmentConstantTextView(this.systemFont.textAlignment)
						& Gravity.HORIZONTAL_GRAVITY_MASK;
			}
			this.systemFont.verticalAlignment = horizontal
					| (isMultiLine() ? Gravity.TOP : Gravity.CENTER_VERTICAL);
		}

		if (dict.containsKey("placeHolder")) {
			this.placeHolder = Property.getText(dict, "placeHolder");
		} else if (dict.containsKey(Property.PLACEHOLDER)) {
			this.placeHolder = Property.getPlaceHolderText(dict);
		}
		if (dict.containsKey("secure")) {
			this.secure = Property.getSecure(dict);
		}
		if (dict.containsKey("editable")) {
			this.editable = Property.getEditable(dict);
		}

		if (dict.containsKey("backgroundColor")) {
			this.bgColor = Property.getBackgroundColor(dict, Color.WHITE);
		}
		if (dict.containsKey("borderWeight")) {
			int weight = Property.getInt(dict, "borderWeight");
			if (weight >= 0) {
				this.borderWt = weight;
			}
		}
		if (dict.containsKey("borderColor")) {
			this.borderColor = Property.getBorderColor(dict, Color.GRAY);
		}

		// to get rotation if any
		if (dict.containsKey("frame")) {
			NSDictionary rotationDict = (NSDictionary) dict.objectForKey("frame");
			if (rotationDict.containsKey("rotation")) {
				NSNumber rotationOfView = (NSNumber) rotationDict.objectForKey("rotation");
				rotateDegree = (float) rotationOfView.doubleValue();
			}
		}
	}

	private void createView() {
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(viewParams);
		// The container itself takes no focus: focus requests go to the text box.
		this.setFocusable(false);
		this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

		this.enabledEditText = new EditText(getContext());
		this.enabledEditText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		this.enabledEditText.setPadding(5, 2, 5, 2);
	}

	/**
	 * One line or several, plain text or numbers, shown or hidden characters. The input type also
	 * sets whether the box holds one line.
	 */
	private void setInputKind() {
		if (isNumeric()) {
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
					| InputType.TYPE_NUMBER_FLAG_SIGNED;
			if (secure) {
				inputType |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
			}
		} else {
			inputType = InputType.TYPE_CLASS_TEXT;
			if (isMultiLine()) {
				inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			} else if (secure) {
				inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}
		}
		enabledEditText.setInputType(inputType);
		if (isMultiLine()) {
			enabledEditText.setVerticalScrollBarEnabled(true);
		} else {
			enabledEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			// Done closes the keyboard and leaves the field.
			enabledEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						setFocusOff(MobEditText.this);
						return true;
					}
					return false;
				}
			});
		}
	}

	private void setFontProperties() {
		MobUtils.setFontAttrs(this.enabledEditText, this.systemFont, this.bp.getFrame().height,
				this.enabledEditText.getText().toString());
		// The font's line breaking does not change the kind of field: the input type is applied
		// again, keeping the font's typeface (a password type would switch to monospace). Typed
		// text is not shortened with an ellipsis.
		Typeface typeface = enabledEditText.getTypeface();
		enabledEditText.setInputType(inputType);
		enabledEditText.setTypeface(typeface);
		enabledEditText.setEllipsize(null);
		NSDictionary fontDict = null;
		if (dict.containsKey("font")) {
			fontDict = (NSDictionary) dict.objectForKey("font");
		}
		String fontWeightBool = "false";
		String fontStyleBool = "false";
		if (fontDict != null && fontDict.containsKey("fontWeight")) {
			fontWeightBool = MobUtils.getString(fontDict, "fontWeight");
		}
		if (fontDict != null && fontDict.containsKey("fontStyle")) {
			fontStyleBool = MobUtils.getString(fontDict, "fontStyle");
		}
		if ("true".equalsIgnoreCase(fontWeightBool) && "true".equalsIgnoreCase(fontStyleBool)) {
			enabledEditText.setTypeface(typeface, Typeface.BOLD_ITALIC);
		} else if ("true".equalsIgnoreCase(fontWeightBool)) {
			enabledEditText.setTypeface(typeface, Typeface.BOLD);
		} else if ("true".equalsIgnoreCase(fontStyleBool)) {
			enabledEditText.setTypeface(typeface, Typeface.ITALIC);
		}
		enabledEditText.setGravity(systemFont.verticalAlignment);
	}

	/**
	 * The text box is drawn as a filled rectangle with slightly rounded corners and a border of
	 * borderWt pixels; a weight of 0 draws no border.
	 */
	private void setBGColorAndBorderProperties() {
		GradientDrawable background = new GradientDrawable();
		background.setColor(bgColor);
		background.setCornerRadius(5f);
		if (borderWt > 0) {
			background.setStroke(borderWt, borderColor);
		}
		enabledEditText.setBackground(background);
	}

	private void setViewTextAndSetting(NSDictionary dict, PageLayout page) {
		String text = Property.getText(dict);
		if (text != null && text.length() > 0) {
			if (!Variable.isSystemVariable(text) && !MobUtils.isVariable(text)) {
				text = AppMgr.getAppMgr().getLocalStringValue(text);
			}
			this.setText(text, page);
		} else {
			// An empty field still has its entry in the page data.
			saveText("", page);
		}
	}

	/**
	 * Sets the text, resolving a variable or system variable first, and stores it in the page
	 * data under the part's name. A numeric field refuses text that is not a number.
	 * 
	 * @return 1 when set, -1 when refused.
	 */
	public int setText(String text, PageLayout page) {
		if (page == null) {
			page = mPage;
		}
		if (text != null && Variable.isSystemVariable(text)) {
			text = Variable.getDataFromSystemVariable(text, dict);
		} else if (text != null && MobUtils.isVariable(text)) {
			try {
				text = MobUtils.getVariableFromSourceV3(page.getPageData(), text, null);
			} catch (Exception e) {
				MLog.printStackTrace(e);
			}
		}
		if (text == null) {
			text = "";
		}
		return applyText(text, page);
	}

	private int applyText(String text, PageLayout page) {
		if (isNumeric() && !isNumber(text)) {
			return -1;
		}
		settingText = true;
		try {
			enabledEditText.setText(text);
			enabledEditText.setSelection(enabledEditText.getText().length());
		} finally {
			settingText = false;
		}
		saveText(text, page);
		return 1;
	}

	private static boolean isNumber(String text) {
		String trimmed = text.trim();
		if (trimmed.length() == 0) {
			return true;
		}
		try {
			Double.parseDouble(trimmed);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void saveText(String text, PageLayout page) {
		bp.setValue(text);
		MobUtils.saveUpdatedDataToPage(page != null ? page : mPage, UIName, text);
	}

	/**
	 * Appends the text as given (the caller has resolved its variables) to what the field holds.
	 */
	public int appendText(String text, PageLayout page) {
		if (text == null) {
			return -1;
		}
		if (page == null) {
			page = mPage;
		}
		String current = enabledEditText.getText().toString();
		return applyText(current.concat(text), page);
	}

	public Editable getText() {
		return enabledEditText.getText();
	}

	/**
	 * @return 1 when the hint is set, -1 for a null text.
	 */
	public int setPlaceHolderText(String text) {
		if (text == null) {
			return -1;
		}
		if (Variable.isSystemVariable(text)) {
			text = Variable.getDataFromSystemVariable(text, dict);
		} else if (MobUtils.isVariable(text) && mPage != null) {
			text = MobUtils.getVariableFromSourceV3(mPage.getPageData(), text, null);
		} else {
			text = AppMgr.getAppMgr().getLocalStringValue(text);
		}
		this.placeHolder = text;
		enabledEditText.setHint(text);
		return 1;
	}

	/**
	 * Makes the field editable or read-only. A read-only field still shows its text but takes no
	 * focus, so the keyboard cannot reach it.
	 * 
	 * @return 1 when the state changes, -1 when it already was as asked.
	 */
	public int setEnable(MobEditText view, boolean enable) {
		if (view == null) {
			return -1;
		}
		if (view.editable == enable) {
			return -1;
		}
		view.setEditable(enable);
		return 1;
	}

	private void setEditable(boolean enable) {
		this.editable = enable;
		if (!enable && enabledEditText.hasFocus()) {
			setFocusOff(this);
		}
		enabledEditText.setFocusable(enable);
		enabledEditText.setFocusableInTouchMode(enable);
		enabledEditText.setCursorVisible(enable);
		enabledEditText.setLongClickable(enable);
	}

	/**
	 * Takes the focus away from the field and closes the keyboard.
	 * 
	 * @return 1 when the field had the focus, -1 otherwise.
	 */
	public int setFocusOff(MobEditText view) {
		if (view == null || !view.enabledEditText.hasFocus()) {
			return -1;
		}
		InputMethodManager manager = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.hideSoftInputFromWindow(view.enabledEditText.getWindowToken(), 0);
		}
		view.enabledEditText.clearFocus();
		return 1;
	}

	/** Focus requests on the part go to the text box. */
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		return enabledEditText.requestFocus(direction, previouslyFocusedRect);
	}

	public void setFontColor(int color) {
		enabledEditText.setTextColor(color);
	}

	public int setBGColor(int color) {
		bgColor = color;
		setBGColorAndBorderProperties();
		return 1;
	}

	public int setBorderColor(int color) {
		borderColor = color;
		if (borderWt <= 0) {
			borderWt = 1;
		}
		setBGColorAndBorderProperties();
		return 1;
	}

	/** This method initializes the variable. */
	private void initVariable(NSDictionary dict, final PageLayout page) {
		String uiVariable = MobUtils.getString(dict, "text");
		// A listener is registered only when the text is a variable or system variable.
		if (uiVariable != null
				&& (MobUtils.isVariable(uiVariable) || Variable.isSystemVariable(uiVariable))) {
			page.addVariables(this.UIName, uiVariable);
			UpdateVariableListener listener = new UpdateVariableListener() {
				@Override
				public void update(String data) {
					// Null updates are ignored and leave the field unchanged.
					if (data != null) {
						applyText(data, mPage);
					}
				}
			};
			variable = new Variable(uiVariable, listener);
		}
	}

	public Variable getVariable() {
		return variable;
	}

	private void setupMainValueListener() {
		this.bp.setListener(new BaseProperties.mainValueListener() {
			public int setMainValue(PageLayout page, Object value) {
				if (value == null || !(value instanceof String)) {
					return -1;
				}
				return setText((String) value, page);
			}
		});
	}

	public BaseProperties getBaseProperties() {
		return this.bp;
	}

	/**
	 * Keeps the page data equal to the field on every change; a change the user made also runs
	 * the gadget actions aimed at this part.
	 */
	private TextWatcher createTextChangeListener() {
		return new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String text = s.toString();
				bp.setValue(text);
				if (UIName != null && UIName.length() > 0) {
					MobUtils.saveUpdatedDataToPage(mPage, UIName, text);
				}
				if (!settingText) {
					MobUtils.runGadgetActions(UIName);
				}
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(bp.getRotation().degree, bp.getRotation().x, bp.getRotation().y);
		super.onDraw(canvas);
	}
}
