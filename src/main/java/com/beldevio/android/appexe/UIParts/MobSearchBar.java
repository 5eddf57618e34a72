/*
 * Builds a single-line search field inside a horizontal LinearLayout from a plist dictionary and
 * ties it into the page's data and action system. The constructor reads settings from the
 * dictionary and then from MobGadget's parallel override lists, creates the EditText, links a text
 * variable if one is given, applies font and background, and then fills in the placeholder and the
 * first text. Each later text change is written to the page data under the control's UI name and
 * may run the textDidChanged actions. Touches on the icons, the IME search action, the search key
 * and focus changes run the matching arrays in the actions map.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.UpdateVariableListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.util.HashMap;

public class MobSearchBar extends LinearLayout {

    private EditText searchfield;
    private int bgColor;
    private BaseProperties bp;
    private UIAttributes.Font systemFont;
    private int mTintColor;
    private String mPlaceHolder;
    private String mBarstyle;
    private String mSearchText;
    private int borderWt;
    private String UIName;
    /**
     * Holds only the five event keys accepted by setActionProperties, each mapped to its action
     * array; the event handlers look keys up here by exact name.
     */
    private HashMap<String, NSArray> actions = new HashMap<String, NSArray>();
    /**
     * Icons are created in setBGColorAndBorderProperties, so setCompoundImages must not run before
     * it; the touch handler compares cancel by identity with the field's right compound drawable.
     */
    private Drawable search;
    private Drawable cancel;
    private int borderColor;
    /**
     * A border is drawn only when this and borderWt are both above zero.
     */
    private float borderAlpha;
    private int grdColor;
    /**
     * afterTextChanged uses this to look the page up again by name before saving the text.
     */
    private String mPageID;
    private NSDictionary dict;
    private Variable variable;
    private PageLayout mPage;

    public MobSearchBar(Context context, NSDictionary dictForSearchBar, PageLayout page) {
        super(context);

        // BaseProperties is created first because setBaseProperties, the frame height used for
        // icons and fonts, and the value listener all go through it.
        bp = new BaseProperties(page);
        dict = dictForSearchBar;
        mPage = page;
        setOrientation(HORIZONTAL);
        // UIName is the key under which the text is stored in page data, and the name that
        // MobGadget overrides are matched against.
        UIName = Property.getUIID(dict);
        setId(MobUtils.createUIid(UIName));
        mPageID = page.getPageID();

        search = null;
        mTintColor = Color.BLACK;
        bgColor = Color.WHITE;
        mPlaceHolder = new String("");
        mSearchText = new String("");

        // Base properties are filled before setProperties and setBGColorAndBorderProperties read
        // bp.getFrame().
        MobUIProperty.setBaseProperties(bp, dict, 1);

        // This first pass sets the fields that createView and initVariable leave alone. It only
        // assigns fields and the actions map, so the second pass overwrites them with values from
        // the same sources.
        setProperties(dict);
        createView(page);
        // The variable link is set up before the text is applied, so the page already knows the
        // name-to-variable pair when setText runs.
        initVariable(dict, page);
        setProperties(dict);
        MobUIProperty.setProperties(this, dict, page);
        setFontProperties();
        // Must follow setProperties because the bar style, colours and border weight are read
        // there, and it creates the icons that setViewTextAndSetting attaches.
        setBGColorAndBorderProperties();

        setupMainValueListener();

        addView(searchfield);

        // The initial text is applied before setListeners adds the TextWatcher, so it runs no
        // textDidChanged action; setText writes the page data itself instead.
        setViewTextAndSetting(dict, page);

        setListeners();
        setEvents();
        // Visibility is applied last, after the field and its background are fully built.
        bp.setVisibility(this, dict);

    }

    private void setViewTextAndSetting(NSDictionary dict, PageLayout page) {

        // Setting the hint also records it in mPlaceHolder.
        setPlaceHolderText(mPlaceHolder);

        // The check is on the raw string, which may still be a variable reference that setText
        // resolves; any non-empty entry shows the clear icon.
        if (mSearchText.length() > 0) {
            setText(mSearchText, page);
            setCompoundImages(true, bp.getFrame().height);
        } else {
            setCompoundImages(false, bp.getFrame().height);
        }

    }

    private void setListeners() {

        searchfield.addTextChangedListener(createTextChangeListener());

    }

    private void createView(PageLayout page) {
        setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        setFocusable(true);
        setClickable(true);
        setPadding(5, 5, 5, 5);
        // The field is built with the application context rather than this view's context.
        searchfield = new EditText(AppMgr.getAppMgr().getApplicationContext());
        LayoutParams params1 = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        searchfield.setLayoutParams(params1);
        // The cursor stays hidden until the first touch, when onTouch makes it visible.
        searchfield.setCursorVisible(false);
        searchfield.setPadding(5, 5, 5, 5);

        // With IME_ACTION_SEARCH the keyboard's action key reports that id to onEditorAction,
        // which runs SearchClicked.
        searchfield.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchfield.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    }

    private void setFontProperties() {
        // Single-line is set before the font attributes are applied, so they are measured against
        // one line of text.
        searchfield.setSingleLine(true);
        MobUtils.setFontAttrs(this, systemFont, bp.getFrame().height, searchfield.getText().toString());

        setVerticalAlignment();
    }

    private void setVerticalAlignment() {
        // The value comes from setProperties; it is Gravity.LEFT unless a font dictionary with
        // verticalAlignment was given.
        searchfield.setGravity(systemFont.verticalAlignment);
    }

    private void setBGColorAndBorderProperties() {

        // The field gets a rounded (radius 30) solid fill of bgColor, separate from the bar's own
        // background set below.
        GradientDrawable searchfield_bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                bgColor, bgColor});

        searchfield_bg.setAlpha(255);
        searchfield_bg.setCornerRadius(30);
        ImageManager.setBackgroundDrawable(searchfield, searchfield_bg);
        int alpha = 255;

        // The bar style replaces any tintColor read from the dictionary, since every branch
        // assigns mTintColor. Matching ignores case, so "blue" gives the blue gradient; a missing
        // or unknown style gives gray to light gray at alpha 125, about half opacity.
        if ("Black".equalsIgnoreCase(mBarstyle)) {
            mTintColor = Color.BLACK;
            grdColor = Color.BLACK;
        } else if ("Blue".equalsIgnoreCase(mBarstyle)) {
            mTintColor = 0xff8f9bc4;
            grdColor = 0xff5566a1;
        } else if ("White".equalsIgnoreCase(mBarstyle)) {
            mTintColor = Color.WHITE;
            grdColor = Color.LTGRAY;
            alpha = 125;
        } else {
            mTintColor = Color.GRAY;
            grdColor = Color.LTGRAY;
            alpha = 125;
        }

        GradientDrawable style = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{mTintColor, grdColor});
        style.setAlpha(alpha);
        style.setCornerRadius(30);
        // Icons are square and 10 pixels shorter than the frame; a 40-pixel-high frame gives 30 by
        // 30 icons.
        int imageSize = bp.getFrame().height - 10;

        search = AppMgr.getAppMgr().getApplicationContext().getResources().getDrawable(R.drawable.ico_search00);
        search = MobUtils.resizeDrawable(search, imageSize, imageSize);

        search.setBounds(0, 0, search.getIntrinsicWidth(), search.getIntrinsicWidth());

        cancel = AppMgr.getAppMgr().getApplicationContext().getResources()
                .getDrawable(android.R.drawable.ic_notification_clear_all);
        cancel = MobUtils.resizeDrawable(cancel, imageSize, imageSize);
        cancel.setBounds(0, 0, cancel.getIntrinsicWidth(), cancel.getIntrinsicWidth());

        // With a border, three layers are stacked: the full border shape, then the background
        // inset by borderWt on every side so a ring of borderColor shows around it, then a
        // transparent layer.
        if ((borderAlpha > 0) && (borderWt > 0)) {
            GradientDrawable backgroundcolor = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{bgColor, bgColor, bgColor});
            GradientDrawable border = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{borderColor, borderColor, borderColor});
            // For transparent
            GradientDrawable bgtransparent = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0, 0, 0});

            backgroundcolor.setCornerRadius(30);

            border.setCornerRadius(30);

            border.setSize(borderWt, borderWt);

            // With borderWt 2 the background starts 2 pixels in from each edge, leaving a 2-pixel
            // ring.
            InsetDrawable background = new InsetDrawable(backgroundcolor, borderWt, borderWt, borderWt, borderWt);

            LayerDrawable layers = new LayerDrawable(new Drawable[]{border, background, bgtransparent});

            // Padding equal to the border width keeps the child field inside the ring.
            setPadding(borderWt, borderWt, borderWt, borderWt);
            ImageManager.setBackgroundDrawable(this, layers);

        } else if ((borderAlpha > 0) && (borderWt == 0)) {

            ImageManager.setBackgroundDrawable(this, style);

        } else {

            ImageManager.setBackgroundDrawable(this, style);
        }

    }

    private void setProperties(NSDictionary dict) {

        // ACTIONS
        if (dict.containsKey("actions")) {
            // The cast requires actions to be a dictionary whose values are arrays.
            setActionProperties((NSDictionary) dict.objectForKey("actions"));
        }
        // Font

        if (dict.containsKey("font")) {

            systemFont = MobUtils.parseFontDict((NSDictionary) dict.objectForKey("font"));
            if (dict.containsKey("verticalAlignment")) {
                systemFont.verticalAlignment = MobUtils.getVerticalAlignment(MobUtils.getString(dict, "verticalAlignment"),
                        systemFont.textAlignment);
            } else {
                systemFont.verticalAlignment = Gravity.LEFT;
            }
        } else {
            // Without a font dictionary, a 12-point normal, centred, black font is used.
            systemFont = new UIAttributes.Font();
            systemFont.fontName = "normal";
            systemFont.fontSize = 12.0f;
            systemFont.textAlignment = "center";
            systemFont.verticalAlignment = Gravity.LEFT;
            systemFont.textColor = Color.BLACK;
        }
        if (dict.containsKey("barStyle")) {
            mBarstyle = MobUtils.getString(dict, "barStyle");

        }
        if (dict.containsKey("placeHolder")) {
            mPlaceHolder = Property.getText(dict, "placeHolder");
        }
        if (dict.containsKey("Title") || dict.containsKey("title")) {
            // Title is read first, so when both keys are present the value under text wins.
            mSearchText = Property.getTitle(dict);
        }
        if (dict.containsKey("text")) {
            mSearchText = Property.getText(dict);
        }

        if (dict.containsKey("tintColor")) {
            mTintColor = Property.getTintColor(dict, Color.BLACK);
        }

        if (dict.containsKey("backgroundColor")) {
            bgColor = Property.getBackgroundColor(dict, Color.WHITE);
        }
        if (dict.containsKey("borderWeight")) {
            borderWt = Property.getInt(dict, "borderWeight");
        }
        if (dict.containsKey("borderColor")) {

            NSDictionary bordrcolor = (NSDictionary) dict.objectForKey("borderColor");
            // The alpha is read from the "alpha" entry of the borderColor dictionary. A missing or
            // non-numeric value gives -1999, so no border is drawn.
            borderAlpha = (float) Property.getDouble(bordrcolor, "alpha");
            borderColor = Property.getBorderColor(dict, 0);
        }

        // The three MobGadget lists run in parallel: entry i gives an object name, a property name
        // and a value. Entries run after the dictionary, so a match overrides it, and a later
        // entry overrides an earlier one.
        if (MobGadget.objectNameList != null) {
            for (int i = 0; i < MobGadget.objectNameList.size(); i++) {
                String objectName = MobGadget.objectNameList.get(i);
                if (MobUtils.isVariable(objectName)) {
                    // An object name that is a variable is resolved from page data before being
                    // compared with UIName.
                    objectName = MobUtils.getVariableFromSourceV3(mPage.getPageData(), objectName, null);
                }
                if (UIName.equalsIgnoreCase(objectName)) {

                    if ("barStyle".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
                        mBarstyle = MobGadget.valueList.get(i);

                    }
                    if ("placeHolder".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
                        mPlaceHolder = MobGadget.valueList.get(i);
                    }
                    if ("Title".equalsIgnoreCase(MobGadget.propertyList.get(i))
                            || "title".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
                        mSearchText = MobGadget.valueList.get(i);
                    }
                    if ("text".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
                        mSearchText = MobGadget.valueList.get(i);
                    }

                    if ("borderWeight".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
                        try {
                            // A value that does not parse leaves the border weight as it was, with
                            // no error.
                            borderWt = Integer.parseInt(MobGadget.valueList.get(i));

                        } catch (Exception e) {
                        }
                    }
                    if ("borderColor.alpha".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
                        try {
                            // As with borderWeight, an unparsable alpha keeps the earlier value.
                            borderAlpha = Float.parseFloat(MobGadget.valueList.get(i));

                        } catch (Exception e) {
                        }
                    }

                }
            }
        }
    }

    private void setActionProperties(NSDictionary dict) {

        String[] keys = dict.allKeys();

        for (String key : keys) {

            // Keys are matched case-sensitively and exactly, so texEndEditing must be spelled this
            // way in the dictionary; any other key is ignored.
            if (key.contentEquals("textBeginEditing")) {
                actions.put(key, (NSArray) dict.objectForKey(key));
            } else if (key.contentEquals("texEndEditing")) {
                actions.put(key, (NSArray) dict.objectForKey(key));
            } else if (key.contentEquals("textDidChanged")) {
                actions.put(key, (NSArray) dict.objectForKey(key));
            } else if (key.contentEquals("SearchClicked")) {
                actions.put(key, (NSArray) dict.objectForKey(key));
            } else if (key.contentEquals("CancelClicked")) {
                actions.put(key, (NSArray) dict.objectForKey(key));
            }
        }

    }

    public void setPlaceHolderText(String text) {
        mPlaceHolder = text;
        searchfield.setHint(text);
    }

    public void setText(String text, PageLayout page) {
        // A system variable is checked before a page variable, so text matching both is resolved
        // the system way.
        if (text != null && Variable.isSystemVariable(text)) {
            text = Variable.getDataFromSystemVariable(text, dict);
        } else if (text != null && MobUtils.isVariable(text)) {
            text = MobUtils.getVariableFromSourceV3(page.getPageData(), text, null);
        }
        searchfield.setText(text);
        // The resolved text, not the reference, is what reaches bp and page data.
        bp.setValue(text);
        try {
            // A null or empty result is stored as an empty NSString, so the page entry always
            // exists after this call; any exception while storing is swallowed.
            if (text != null && !text.equalsIgnoreCase("")) {
                page.addPageData(UIName, new NSString(text));
            } else {
                page.addPageData(UIName, new NSString(""));
            }
        } catch (Exception e) {

        }
    }

    public void setTypeFace(int typeFace) {
        searchfield.setTypeface(Typeface.DEFAULT, typeFace);
    }

    public void setFontSize(float fontSide) {
        // A size of 20 or more is applied directly. Below 20, only frames up to 20 high change: a
        // height of 18 gives text size 10, and a height of 12 is raised to 15 and also gets size
        // 10. Heights above 20 keep the current text size.
        if (fontSide < 20) {
            if (bp.getFrame().height <= 25) {
                if (bp.getFrame().height <= 20 && bp.getFrame().height > 15) {
                    searchfield.setTextSize(10);
                } else if (bp.getFrame().height <= 15) {
                    bp.getFrame().height = 15;
                    searchfield.setTextSize(10);
                }
            }
        } else {
            searchfield.setTextSize(fontSide);
        }
    }

    public void setFontColor(int color) {
        searchfield.setTextColor(color);
    }

    private void setCompoundImages(boolean onOff, int imageSize) {

        // The search icon is always on the left; the clear icon sits on the right only while onOff
        // is true.
        if (onOff) {
            searchfield.setCompoundDrawables(search, null, cancel, null);
        } else {
            searchfield.setCompoundDrawables(search, null, null, null);
        }
    }

    private void setupMainValueListener() {
        bp.setListener(new BaseProperties.mainValueListener() {

            public int setMainValue(PageLayout page, Object value) {
                // Returns -1 for a null or non-String value (the failed cast is caught) and 1 once
                // setText has applied the value.
                int ret = -1;
                String textMainValue = null;

                if (value == null) {
                    return ret;
                }

                try {
                    textMainValue = (String) (value);
                } catch (Exception ex) {
                    return ret;
                }
                setText(textMainValue, page);
                ret = 1;

                return ret;
            }
        });
    }

    private void initVariable(NSDictionary dict, final PageLayout page) {
        String textVariableName = MobUtils.getString(dict, "text");
        // Only a text entry that is a variable reference is linked; the page records the control's
        // name against that variable.
        if (textVariableName != null && MobUtils.isVariable(textVariableName)) {
            page.addVariables(MobUtils.getString(dict, "name"), textVariableName);

            UpdateVariableListener listener = new UpdateVariableListener() {

                public void update(String value) {
                    // Null or empty updates are ignored, so the field keeps its previous text.
                    // Setting text here fires the TextWatcher, which also runs textDidChanged.
                    if (value != null && value.length() > 0) {
                        searchfield.setText(value);
                        bp.setValue(value);
                        page.addPageData(UIName, new NSString(value));
                    }
                }
            };
            variable = new Variable(textVariableName, listener);
        }
    }

    public Variable getVariable() {
        return variable;
    }

    private void setEvents() {
        searchfield.setOnTouchListener(new View.OnTouchListener() {
            int actionX;
            int actionY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the field makes the cursor visible for the rest of its life.
                searchfield.setCursorVisible(true);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    actionX = (int) event.getX();
                    actionY = (int) event.getY();

                    // The search icon's hit test uses the drawable's bounds as set in
                    // setBGColorAndBorderProperties.
                    if (search != null && search.getBounds().contains(actionX, actionY)) {

                        if (actions != null && actions.containsKey("SearchClicked")) {
                            ActionMgr.getActionMgr().executeActionsThread(actions.get("SearchClicked"), 2);
                        }
                    }

                    // Only a shown clear icon takes the touch; it is shown while there is text.
                    if (cancel != null && searchfield.getCompoundDrawables()[2] == cancel) {
                        Rect bounds = cancel.getBounds();
                        // The clear area spans horizontally from the right edge minus the icon
                        // width to the right padding, and vertically across the padded height,
                        // in the field's own coordinates, as the touch is.
                        if (actionX >= (v.getWidth() - bounds.width()) && actionX <= (v.getWidth() - v.getPaddingRight())
                                && actionY >= v.getPaddingTop() && actionY <= (v.getHeight() - v.getPaddingBottom())) {
                            // the clear icon clears the field
                            searchfield.setText("");
                            if (actions != null && actions.containsKey("CancelClicked")) {
                                ActionMgr.getActionMgr().executeActionsThread(actions.get("CancelClicked"), 2);

                            }
                        }
                    }
                }
                // Returning false lets the EditText handle the touch as well, so focus and cursor
                // placement still work.
                return false;
            }
        });

        searchfield.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Editing begins when the field takes focus and ends when it loses it.
                if (hasFocus && actions != null && actions.containsKey("textBeginEditing")) {
                    ActionMgr.getActionMgr().executeActionsThread(actions.get("textBeginEditing"), 1);
                }
                // The end-editing action is looked up under the key texEndEditing, as stored by
                // setActionProperties.
                if (!hasFocus && actions != null && actions.containsKey("texEndEditing")) {
                    ActionMgr.getActionMgr().executeActionsThread(actions.get("texEndEditing"), 1);
                }
            }
        });

        searchfield.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The hardware search key runs the same SearchClicked actions as the icon and the
                // IME action.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    if (actions != null && actions.containsKey("SearchClicked")) {
                        ActionMgr.getActionMgr().executeActionsThread(actions.get("SearchClicked"), 2);
                    }
                }
                // Returning false lets the key event continue to the field.
                return false;
            }
        });
        searchfield.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (actions != null && actions.containsKey("SearchClicked")) {
                        ActionMgr.getActionMgr().executeActionsThread(actions.get("SearchClicked"), 2);
                    }
                }
                // Returning false keeps the platform's default handling of the action after the
                // search actions start.
                return false;
            }
        });
    }

    private TextWatcher createTextChangeListener() {

        return new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // The clear icon follows the text: shown when non-empty, hidden when the field is
                // cleared, including by the clear icon itself.
                if (s.length() > 0) {
                    setCompoundImages(true, bp.getFrame().height);
                } else {
                    setCompoundImages(false, bp.getFrame().height);
                }

                // Save value in page data
                if (UIName != null && UIName.length() > 0) {
                    // The text is saved only when the control has a name, since the name is the
                    // page data key.
                    MobUtils.saveDataToPage(MobUtils.getPageLayoutFromPageName(mPageID), UIName, new NSString(s.toString()));

                }

                // textDidChanged fires on every text change; the begin and end editing actions
                // fire on focus, in setEvents.
                if (actions != null && actions.containsKey("textDidChanged")) {
                    ActionMgr.getActionMgr().executeActionsThread(actions.get("textDidChanged"), 1);
                }

                // A gadget action array also runs when this control is the one MobGadget names as
                // its action object.
                if (MobGadget.actGadgetArray != null && UIName.equalsIgnoreCase(MobGadget.actionObjectName)) {

                    ActionMgr.getActionMgr().executeActionsThread(MobGadget.actGadgetArray, 2);

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

        };
    }

    public BaseProperties getBaseProperties() {
        return bp;
    }

}
