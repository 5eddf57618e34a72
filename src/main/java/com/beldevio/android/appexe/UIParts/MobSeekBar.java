/*
 * Builds a horizontal slider from a page's property dictionary and keeps the page's stored value
 * in step with it. The constructor first reads frame, colors, range and starting value through
 * setProperties, then draws the track and thumb from those values, and only then attaches the
 * change listener. Because of that order, the starting position set during setup saves nothing and
 * runs no actions; the constructor stores the first value itself. Later changes, whether from a
 * drag, setProgress or a bound variable, run the listener. The listener writes minValue plus the
 * raw position to the base properties and the current page, and runs the "valueChanged" actions.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.UpdateVariableListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.pages.PageLayout;

/**
 * Wraps a SeekBar whose raw position runs from 0 to maxValue - minValue. The value reported to
 * the page is that position plus minValue, capped at maxValue.
 */
public class MobSeekBar extends LinearLayout {

    private BaseProperties bp;
    private NSArray mActions;
    private Variable variable;
    public SeekBar thebar;
    /**
     * progress keeps the starting value as read from the dictionary, scaled like the limits; it is
     * not updated as the bar moves.
     */
    private int maxValue, minValue, progress;
    private int mBGColor, mThumbColor, mTrackColor, mTrackColor2;
    private String mName;
    private PageLayout mPage;

    public MobSeekBar(Context context, NSDictionary trackDetails, final PageLayout page) {
        super(context);
        bp = new BaseProperties(page);
        mPage = page;
        // The base properties must be filled before the drawables are built, because the thumb and
        // bar sizes below come from bp's frame.
        MobUIProperty.setBaseProperties(bp, trackDetails, 1);
        thebar = new SeekBar(context);
        MobUIProperty.setProperties(thebar, trackDetails, page);
        // This must run before the drawables are built, since it sets the colors they use, and
        // before the listener is attached, so the initial setProgress inside it triggers no save
        // or action.
        setProperties(trackDetails, thebar);
        // The inner bar always gets the same fixed id, while the outer layout's id is derived from
        // the "name" entry.
        thebar.setId(65535);
        this.setId(MobUtils.createUIid(MobUtils.getString(trackDetails, "name")));

        GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mBGColor, mBGColor,
                mBGColor});

        bgDrawable.setCornerRadius(0);

        GradientDrawable progressDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mTrackColor, mTrackColor,
                mTrackColor});

        GradientDrawable secPregressDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mTrackColor2,
                mTrackColor2, mTrackColor2});

        progressDrawable.setCornerRadius(0);
        progressDrawable.setBounds(5, 5, 5, 5);
        secPregressDrawable.setCornerRadius(0);
        secPregressDrawable.setBounds(5, 5, 5, 5);

        // A transparent oval sits under the track color in the progress layer, so that layer shows
        // only mTrackColor.
        Shape background = new OvalShape();
        ShapeDrawable shape = new ShapeDrawable(background);
        shape.getPaint().setColor(Color.TRANSPARENT);
        shape.setAlpha(255);

        Drawable[] layersProgress = new Drawable[2];
        layersProgress[0] = shape;
        layersProgress[1] = progressDrawable;

        // progress layer, clipped horizontally by the current value
        LayerDrawable layerDrawableProgress = new LayerDrawable(layersProgress);
        // A ClipDrawable shows a share of its width set by its level, from 0 to 10000. The SeekBar
        // sets that level from the position, and of the layers only this one changes with level,
        // so the secondary color fills the whole track and the track color covers the part left of
        // the thumb.
        ClipDrawable clippingPreThumb = new ClipDrawable(layerDrawableProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        Drawable[] drawArray = new Drawable[3];
        drawArray[0] = bgDrawable;
        drawArray[1] = secPregressDrawable;
        drawArray[2] = clippingPreThumb;

        // Layers draw in array order: background, then the secondary color, then the clipped track
        // on top.
        LayerDrawable layerDrawablePrimary = new LayerDrawable(drawArray);

        thebar.setProgressDrawable(layerDrawablePrimary);

        ShapeDrawable thumb1 = new ShapeDrawable(new OvalShape());
        // The thumb is a square oval sized from the frame height less 30% and 5 pixels more. For
        // example, height 100 gives 100 - 30 - 5 = 65.
        thumb1.setIntrinsicHeight(bp.getFrame().height - (int) (bp.getFrame().height * .30) - 5);
        thumb1.setIntrinsicWidth(bp.getFrame().height - (int) (bp.getFrame().height * .30) - 5);

        // Both gradient colors are mThumbColor, so the thumb is filled with one solid color.
        RadialGradient gradient = new RadialGradient(37.5f, 12.5f, 50, mThumbColor, mThumbColor, Shader.TileMode.CLAMP);
        thumb1.getPaint().setShader(gradient);
        mName = MobUtils.getString(trackDetails, "name");
        // This saves the first value to the page that builds the slider. Later changes go to
        // whatever page is current, through updateProgress.
        MobUtils.saveDataToPage(page, mName, new NSNumber(thebar.getProgress() + minValue));

        UIAttributes.Frame frame = bp.getFrame();
        int barHeight = frame.height;

        // Bar height is the frame height less 31%, truncated. For example, height 100 gives 69.
        // The frame's x and y place the slider itself, so the bar inside it takes no margins.
        RelativeLayout.LayoutParams barParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, barHeight
                - (int) (barHeight * .31));

        thebar.setPadding(5, 5, 5, 5);
        thebar.setLayoutParams(barParam);
        setGravity(Gravity.CENTER);
        setBackgroundColor(mBGColor);
        thebar.setThumb(thumb1);
        thebar.setThumbOffset(0);
        thebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Converts the raw position to the reported value. With minimum 10 and maximum
                // 100, raw 85 becomes 95.
                int mobProgress = progressValue + minValue;
                // Values above maxValue are stored as maxValue.
                if (mobProgress >= maxValue)
                    mobProgress = maxValue;

                bp.setValue("" + mobProgress);
                updateProgress(mobProgress);
                // Application type 0 checks the tab page list, and any other type checks the plain
                // page list. Actions run only when that list has pages and "valueChanged" actions
                // exist, and they run through executeActionsThread with mode 2.
                if (AppMgr.getAppMgr().getApplicationType() == 0) {
                    if (!PageMgr.getPageMgr().getTabPages().isEmpty() && mActions != null)
                        ActionMgr.getActionMgr().executeActionsThread(mActions, 2);
                } else {
                    if (!PageMgr.getPageMgr().getPages().isEmpty() && mActions != null)
                        ActionMgr.getActionMgr().executeActionsThread(mActions, 2);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        addView(thebar);
        bp.setVisibility(this, trackDetails);
        initVariable(trackDetails, page);
    }

    /**
     * Always returns 1 as its status code.
     */
    public int setBGColor(int BGcolor) {
        mBGColor = BGcolor;
        setBackgroundColor(mBGColor);
        return 1;
    }

    private void initVariable(NSDictionary oj, final PageLayout page) {
        UpdateVariableListener updateVarListner;
        // Only the "text" entry can bind a variable. A plain value there is not treated as one.
        String uiVariable = MobUtils.getString(oj, "text");

        // For User Defined variable
        if (uiVariable != null && MobUtils.isVariable(uiVariable)) {

            page.addVariables(MobUtils.getString(oj, "name"), uiVariable);
            updateVarListner = new UpdateVariableListener() {

                @Override
                public void update(String data) {
                    // The variable's text is passed to the bar as a raw position, without adding
                    // or removing minValue. Text that is not an integer is ignored and the bar
                    // keeps its position.
                    int progressValue = 0;
                    try {
                        progressValue = Integer.parseInt(data);
                        setProgress(progressValue);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            };

            variable = new Variable(uiVariable, updateVarListner);
        }
    }

    public Variable getVariable() {
        return variable;
    }

    /**
     * Returns true as soon as any character is a digit. A null or empty string gives false.
     */
    public boolean containsDigit(String s) {
        boolean containsDigit = false;

        if (s != null) {
            for (char c : s.toCharArray()) {
                if (Character.isDigit(c)) {
                    containsDigit = true;
                    break;
                }
            }
        }

        return containsDigit;
    }

    /**
     * Sets the raw position, from 0 to maxValue - minValue. Once the constructor has finished,
     * this runs the change listener, so the page value is saved and the actions run.
     */
    public void setProgress(int progressValue) {
        thebar.setProgress(progressValue);
    }

    private void setProperties(NSDictionary trackDetail, SeekBar sb) {
        mActions = Property.getActions(trackDetail, "valueChanged");
        // The background falls back to the given default when the dictionary names none. The track
        // and thumb colors instead stay 0, which is transparent, when their keys are missing.
        mBGColor = Property.getBackgroundColor(trackDetail, -7829368);
        progress = Property.getCurrentValue(trackDetail);
        // a real is scaled by 100 like the limits below
        if (trackDetail.objectForKey("currentValue") instanceof NSNumber && ((NSNumber) trackDetail.objectForKey("currentValue")).type() == NSNumber.REAL)
            progress = (int) (((NSNumber) trackDetail.objectForKey("currentValue")).doubleValue() * 100);

        if (trackDetail.containsKey("trackGradientColor1")) {
            NSDictionary dcolor = (NSDictionary) trackDetail.objectForKey("trackGradientColor1");
            NSArray color = new NSArray();
            // Wrapping the dictionary in a one-element array and taking element 0 gives back the
            // same dictionary, which parseColorDict then reads with its fallback color.
            color = new NSArray(dcolor);
            NSObject trackclr = color.getArray()[0];
            mTrackColor = MobUtils.parseColorDict((NSDictionary) trackclr, -16777216);

        }

        if (trackDetail.containsKey("trackGradientColor2")) {
            NSDictionary dcolor = (NSDictionary) trackDetail.objectForKey("trackGradientColor2");
            NSArray color = new NSArray();
            color = new NSArray(dcolor);
            NSObject trackclr = color.getArray()[0];
            mTrackColor2 = MobUtils.parseColorDict((NSDictionary) trackclr, -16777216);
        }

        if (trackDetail.containsKey("thumbGradientColor1")) {
            NSDictionary dcolor = (NSDictionary) trackDetail.objectForKey("thumbGradientColor1");
            NSArray color = new NSArray();
            color = new NSArray(dcolor);
            NSObject thumbclr = color.getArray()[0];
            mThumbColor = MobUtils.parseColorDict((NSDictionary) thumbclr, -16777216);
        }

        if (trackDetail.containsKey("maximumValue")) {
            // An integer limit is used as it is. A real limit is multiplied by 100 and truncated,
            // so 0.5 becomes 50. A number of any other type leaves the limit at its earlier value,
            // which is 0 if nothing set it.
            if (((NSNumber) trackDetail.objectForKey("maximumValue")).type() == NSNumber.INTEGER) {
                maxValue = ((NSNumber) trackDetail.objectForKey("maximumValue")).intValue();
            } else if (((NSNumber) trackDetail.objectForKey("maximumValue")).type() == NSNumber.REAL) {
                maxValue = (int) (((NSNumber) trackDetail.objectForKey("maximumValue")).doubleValue() * 100);
            }
        }

        if (trackDetail.containsKey("minimumValue")) {
            if (((NSNumber) trackDetail.objectForKey("minimumValue")).type() == NSNumber.INTEGER) {
                minValue = ((NSNumber) trackDetail.objectForKey("minimumValue")).intValue();
            } else if (((NSNumber) trackDetail.objectForKey("minimumValue")).type() == NSNumber.REAL) {
                minValue = (int) (((NSNumber) trackDetail.objectForKey("minimumValue")).doubleValue() * 100);
            }
        }

        // MobGadget holds three lists that share one index: object name, property name and value.
        // An entry whose object name is a variable is first resolved against the page data. An
        // entry whose name matches this slider, ignoring case, replaces the limit.
        if (MobGadget.objectNameList != null) {
            for (int i = 0; i < MobGadget.objectNameList.size(); i++) {
                String obj = MobGadget.objectNameList.get(i);
                // for UserDefined Variables
                if (MobUtils.isVariable(obj)) {
                    obj = MobUtils.getVariableFromSourceV3(mPage.getPageData(), obj, null);
                }
                if (MobUtils.getString(trackDetail, "name").equalsIgnoreCase(obj)) {
                    if ("maximumValue".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
                        // Override values are read as plain integers and are not scaled by 100.
                        // Text that is not a number throws NumberFormatException out of the
                        // constructor.
                        maxValue = Integer.parseInt(MobGadget.valueList.get(i));
                    }
                    if ("minimumValue".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
                        minValue = Integer.parseInt(MobGadget.valueList.get(i));
                    }
                }
            }
        }

        // The range is applied only after all overrides: positions 0..max-min stand for min..max.
        sb.setMax(maxValue - minValue);
        // the starting value, given like the limits
        if (progress != -1999)
            sb.setProgress(progress - minValue);

    }

    /**
     * Returns the configured starting value, not the bar's present position.
     */
    public int getSetProgress() {
        return progress;
    }

    public BaseProperties getBaseProperties() {
        return bp;
    }

    public NSArray getActions() {
        return mActions;

    }

    /**
     * Nothing is saved when there is no current page layout.
     */
    private void updateProgress(int progressVal) {
        if (MobUtils.getCurrentPageLayout() != null) {
            MobUtils.saveDataToPage(MobUtils.getCurrentPageLayout(), mName, new NSNumber(progressVal));
        }
    }

}
