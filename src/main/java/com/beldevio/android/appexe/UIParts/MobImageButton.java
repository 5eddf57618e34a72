/*
 * Turns a plist dictionary that describes a UI part into an image button: it loads normal, pressed
 * and background images through ImageManager, resolves variable filenames against the page data,
 * and runs action arrays on a click or on a horizontal flick. The constructor runs in a set order:
 * setProperties fills the four drawables and their fallbacks, then the drawables are paired into
 * state lists and applied as the background, then padding, the main-value callback, rotation and
 * touch handling are set. The click listener and the fling handler share mLastClickTime, so each
 * gesture's debounce also holds off the other. The main-value callback lets page code swap the
 * image by filename; setImage stores the new name in the page data and rebuilds the drawables.
 */
package com.beldevio.android.appexe.UIParts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.util.Objects;

/**
 * The suppression covers the touch listeners below, which consume events without calling
 * performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class MobImageButton extends ImageButton {

    /**
     * These four drawables are filled by setProperties and then completed by its fallback rules;
     * createStateListDrawables pairs them into unpressed and pressed entries.
     */
    private Drawable normalImage;
    private Drawable selectedImage;
    private Drawable normalBackgroundImage;
    private Drawable selectedBackgroundImage;
    /**
     * UIName comes from Property.getUIID. It seeds the view id, is the key under which setImage
     * saves the image name to the page, and is compared case-insensitively with
     * MobGadget.actionObjectName.
     */
    private String UIName;

    /**
     * Holds the current image filename, or the literal text "null" when the dictionary gives no
     * filename; setImage replaces it.
     */
    private String mImageName;
    private BaseProperties bp;
    private String value;
    private String defaultValue;
    /**
     * actArray is read from actions/clicked. The three flick arrays come from Property.getActions
     * under the keys flick, flickLR and flickRL, and any of them may stay null.
     */
    private NSArray actArray = null;
    private NSArray actArrayflick = null;
    private NSArray actArrayflickLR = null;
    private NSArray actArrayflickRL = null;
    /**
     * This timestamp is shared by the click debounce (1000 ms) and the fling debounce (1500 ms).
     */
    private long mLastClickTime = 0;
    /**
     * Stays 0 unless the frame dictionary carries a rotation.
     */
    private float rotateDegree;
    /**
     * Set from the normalImage dictionary in setProperties. The main-value callback writes new
     * filenames into it, or creates an empty one if it is still null.
     */
    NSDictionary imageDict;
    SwipeGestureListener gestureListener;
    /**
     * At ACTION_DOWN these hold the offset between the view's position and the raw finger
     * position, so the view follows the finger without jumping.
     */
    float dX;
    float dY;

    private String viewtype;

    @SuppressLint("ClickableViewAccessibility")
    public MobImageButton(Context context, NSDictionary productTypeDict, PageLayout pl) {
        super(context);
        bp = new BaseProperties(pl);

        // The view id is derived from the UI name, so the same name always maps to the id
        // MobUtils.createUIid gives it.
        UIName = Property.getUIID(productTypeDict);
        setId(MobUtils.createUIid(UIName));

        // The key is removed from the caller's dictionary itself, so the property setters below
        // and any later reader of that dictionary no longer see a title.
        if (productTypeDict.containsKey("title"))
            productTypeDict.remove("title");

        // This read only sets mImageName. A variable reference is resolved against the page data,
        // and the drawable itself is loaded later in setProperties.
        NSDictionary imageDict = (NSDictionary) productTypeDict.objectForKey("normalImage");
        mImageName = MobUtils.getString(imageDict, "filename") != null ? MobUtils.getString(imageDict, "filename") : "null";
        if (MobUtils.isVariable(mImageName)) {
            mImageName = MobUtils.getVariableFromSourceV3(pl.getPageData(), mImageName, null);
        }
        MobUIProperty.setBaseProperties(bp, productTypeDict, 2);
        MobUIProperty.setProperties(this, productTypeDict, pl);

        // These are static MobUtils fields, so each button constructed overwrites the size written
        // by the one before.
        MobUtils.distHieght = bp.getFrame().height;
        MobUtils.distWidth = bp.getFrame().width;
        // If setProperties throws while page data is present, it runs again with null, leaving
        // variable filenames unresolved. The retry is outside the try, so an exception it throws
        // propagates out of the constructor.
        try {
            if (pl.getPageData() != null)
                setProperties(productTypeDict, pl.getPageData());
            else
                setProperties(productTypeDict, null);
        } catch (Exception e) {
            setProperties(productTypeDict, null);
        }
        bp.setVisibility(this, productTypeDict);

        // Built only after setProperties, so the fallback images it assigns are included here.
        StateListDrawable imageBkgD = createStateListDrawables(
                normalBackgroundImage, selectedBackgroundImage);
        StateListDrawable imageD = createStateListDrawables(
                normalImage, selectedImage);
        setImageToButton(imageD, imageBkgD);

        setpadding(productTypeDict);

        setupMainValueListener();

        // A missing frame or rotation leaves rotateDegree at 0, so setRotation(0) is still
        // applied.
        if (productTypeDict.containsKey("frame")){
            NSDictionary frm = (NSDictionary) productTypeDict.objectForKey("frame");
            if(frm.containsKey("rotation")){
                NSNumber rotation=(NSNumber) frm.objectForKey("rotation");
                rotateDegree=(float)rotation.doubleValue();
            }
        }
        setRotation(rotateDegree);

        // The button counts as draggable only when the key exists and its string equals "true",
        // ignoring case.
        boolean draggable = productTypeDict.containsKey("draggable")
                && MobUtils.getString(productTypeDict, "draggable").equalsIgnoreCase("true");
        if (draggable) {
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // Returning true consumes down and move events before the button's own touch
                    // handling. Every other action returns false and passes through.
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            // Example: the view is at x=100 and the finger at rawX=340, so
                            // dX=-240; a move to rawX=400 then places the view at x=160.
                            dX = view.getX() - event.getRawX();
                            dY = view.getY() - event.getRawY();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // A zero duration makes each move take effect at once instead of
                            // animating.
                            view.animate()
                                    .x(event.getRawX() + dX)
                                    .y(event.getRawY() + dY)
                                    .setDuration(0)
                                    .start();
                            break;

                        default:
                            return false;
                    }
                    return true;
                }

            });
        }

        // Sliding of buttons
        gestureListener = new SwipeGestureListener(context);
        // The gesture listener is attached unless the button is dragged. It sees every touch and
        // returns the detector's result, which is false unless a gesture handled the event, so the
        // button's own click handling still receives the events.
        if (!draggable)
            this.setOnTouchListener(gestureListener);

    }

    /**
     * Runs actArray and, when this button matches MobGadget.actionObjectName, the gadget actions
     * as well. It acts only wherever this listener is installed.
     */
    public View.OnClickListener mobOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            // Preventing multiple clicks, using threshold of 1 second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            if (actArray != null)
                ActionMgr.getActionMgr().executeActionsThread(actArray, 2);
            // Gadget actions run in addition to actArray, whether or not actArray is null.
            if (MobGadget.actGadgetArray != null && UIName.equalsIgnoreCase(MobGadget.actionObjectName)) {
                ActionMgr.getActionMgr().executeActionsThread(MobGadget.actGadgetArray, 2);
            }

        }
    };

    /**
     * Replaces the normal image and name, saves the name to the page under UIName, then rebuilds
     * both state lists. A selectedImage already set stays as the pressed image.
     */
    public void setImage(String name, Drawable image, PageLayout pl) {

        this.mImageName = name;
        this.normalImage = image;
        MobUtils.saveDataToPage(pl, UIName, new NSString(mImageName));
        StateListDrawable imageBkgD = createStateListDrawables(normalBackgroundImage, selectedBackgroundImage);
        StateListDrawable imageD = createStateListDrawables(normalImage, selectedImage);
        setImageToButton(imageD, imageBkgD);
    }

    @SuppressWarnings("deprecation")
    private void setImageToButton(StateListDrawable imageD, StateListDrawable imageBkgD) {
        boolean hasBkg = normalBackgroundImage == null
                && selectedBackgroundImage == null ? false : true;
        boolean hasImage = normalImage == null && selectedImage == null ? false
                : true;
        if (hasBkg && hasImage) {
            ImageManager.setBackgroundDrawable(this, imageD);
        } else if (!hasBkg && hasImage) {
            ImageManager.setBackgroundDrawable(this, imageD);
        } else if (hasBkg && !hasImage) {
            ImageManager.setBackgroundDrawable(this, imageBkgD);
        } else if (!hasBkg && !hasImage) {
            Drawable d= AppMgr.getAppMgr().getApplicationContext().getResources().getDrawable(R.drawable.default1);
            ImageManager.setBackgroundDrawable(this,  d);
        } else
            ImageManager.setBackgroundDrawable(this, normalBackgroundImage);
    }

    /**
     * Builds two entries, enabled+unpressed and enabled+pressed. Each state prefers its own image,
     * then the other one, then default1. Example: nImage=A, hImage=null gives A for both states. A
     * disabled button matches neither entry.
     */
    private StateListDrawable createStateListDrawables(Drawable nImage,
                                                       Drawable hImage) {
        StateListDrawable imageD = new StateListDrawable();
        Drawable d= AppMgr.getAppMgr().getApplicationContext().getResources().getDrawable(R.drawable.default1);
        if (nImage != null)
            imageD.addState(new int[]{android.R.attr.state_enabled,
                    -android.R.attr.state_pressed}, nImage);
        else if (hImage != null)
            imageD.addState(new int[]{android.R.attr.state_enabled,
                    -android.R.attr.state_pressed}, hImage);
        else
            imageD.addState(new int[]{android.R.attr.state_enabled,
                    -android.R.attr.state_pressed}, d);

        // The pressed entry falls back in the reverse order from the unpressed one.
        if (hImage != null)
            imageD.addState(new int[]{android.R.attr.state_enabled,
                    android.R.attr.state_pressed}, hImage);
        else if (nImage != null)
            imageD.addState(new int[]{android.R.attr.state_enabled,
                    android.R.attr.state_pressed}, nImage);
        else
            imageD.addState(new int[]{android.R.attr.state_enabled,
                    android.R.attr.state_pressed}, d);
        return imageD;
    }

    private void setProperties(NSDictionary obj, NSDictionary pgData) {
        // FIT_XY stretches the image to the button's bounds and ignores aspect ratio.
        this.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable d=AppMgr.getAppMgr().getApplicationContext().getResources().getDrawable(R.drawable.default1);
        if (obj.containsKey("actions")) {
            // The clicked entry is cast to NSArray.
            NSDictionary actDict = (NSDictionary) obj.objectForKey("actions");
            this.actArray = (NSArray) actDict.objectForKey("clicked");

        }

        actArrayflick=(NSArray) Property.getActions(obj,"flick");
        actArrayflickLR=(NSArray) Property.getActions(obj,"flickLR");
        actArrayflickRL=(NSArray) Property.getActions(obj,"flickRL");

        if (obj.containsKey("normalImage")) {
            // A resolved variable filename is written back into the shared dictionary, so GetImage
            // loads the resolved file and later main-value updates start from it. If the variable
            // resolves to null, the dictionary keeps the variable text.
            this.imageDict = ((NSDictionary) obj.objectForKey("normalImage"));
            String filename = MobUtils.getString(imageDict, "filename");
            if (MobUtils.isVariable(filename) && pgData != null) {
                filename = MobUtils.getVariableFromSourceV3(pgData, filename, null);
                if (filename != null) imageDict.put("filename", new NSString(filename));
            }

            this.normalImage = ImageManager.getImageMgr().GetImage(imageDict);

        }
        if (obj.containsKey("normalBackgroundImage")) {
            this.normalBackgroundImage = ImageManager.getImageMgr().GetImage(
                    (NSDictionary) obj.objectForKey("normalBackgroundImage"));
        }

        if (obj.containsKey("selectedBackgroundImage")) {
            this.selectedBackgroundImage = ImageManager.getImageMgr()
                    .GetImage(
                            (NSDictionary) obj
                                    .objectForKey("selectedBackgroundImage"));
        }

        if (obj.containsKey("selectedImage")) {
            this.selectedImage = ImageManager.getImageMgr().GetImage(
                    (NSDictionary) obj.objectForKey("selectedImage"));
        }

        // Fill in missing images with the available ones or the default image
        if (normalImage == null && normalBackgroundImage != null){
            // Case: only a normal background was given, so it also serves as the normal image.
            normalImage = normalBackgroundImage;
        }

        if(normalImage == null && selectedImage != null){
            // Case: only a selected image was given. The unpressed state then shows default1 and
            // the pressed state shows the selected image.
            normalImage = d;
        }

        if (normalImage == null && selectedImage ==null && normalBackgroundImage == null){
            // Case: no image at all. The background becomes default1, and setImageToButton then
            // uses the background list.
            normalBackgroundImage = d;
        }

        if (normalImage != null && selectedImage != null){
            // With both foreground images present, the background is set to default1;
            // setImageToButton ignores it in this case.
            normalBackgroundImage = d;
        }

        if (normalImage != null & selectedBackgroundImage != null) {
            // A selected background overrides any selectedImage as the pressed image whenever a
            // normal image exists.
            selectedImage = selectedBackgroundImage;
        }
    }


    public String getimagename() {
        return this.mImageName;
    }

    public String getViewtype() {
        return viewtype;
    }

    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public BaseProperties getBaseProperties() {
        return bp;
    }

    public NSArray getActions() {
        return this.actArray;
    }

    /**
     * The callback returns -1 for a null or non-String value and 1 after the image has been
     * swapped.
     */
    private void setupMainValueListener() {
        bp.setListener(new BaseProperties.mainValueListener() {
            @Override
            public int setMainValue(PageLayout pl, Object value) {
                if (value == null)
                    return -1;
                String s = null;

                try {
                    // A non-String value makes this cast throw ClassCastException, which is caught
                    // here.
                    s = (String) value;
                } catch (Exception e) {
                    return -1;
                }
                if (imageDict == null)
                    imageDict = new NSDictionary();
                // A variable is resolved only when page data exists, and a null result leaves the
                // dictionary unchanged. A variable with no page data also leaves it unchanged. A
                // literal name is stored directly.
                if (MobUtils.isVariable(s) && pl.getPageData() != null) {
                    s = MobUtils.getVariableFromSourceV3(pl.getPageData(), s, null);
                    if (s != null) imageDict.put("filename", new NSString(s));
                } else if (!MobUtils.isVariable(s)) {
                    imageDict.put("filename", new NSString(s));
                }
                // Localization happens after the dictionary is updated, so the image loads from
                // the unlocalized filename while setImage saves the localized string.
                s = AppMgr.getAppMgr().getLocalStringValue(s);
                normalImage = (Drawable) ImageManager.getImageMgr().GetImage(imageDict);
                setImage(s, normalImage, pl);
                return 1;

            }
        });
    }




    /**
     * Padding values are read as integers, taken as pixels, and scaled by screen size. A string
     * that is not an integer makes Integer.parseInt throw.
     */
    public void setpadding(NSDictionary obj) {
        if (obj.containsKey("padding")) {
            NSDictionary padding = (NSDictionary) obj.objectForKey("padding");
            // A side the dictionary leaves out gets no padding.
            String _right = Objects.toString(MobUtils.getString(padding, "right"), "0");
            String _left = Objects.toString(MobUtils.getString(padding, "left"), "0");
            String _top = Objects.toString(MobUtils.getString(padding, "top"), "0");
            String _bottom = Objects.toString(MobUtils.getString(padding, "bottom"), "0");
            int _wd = DeviceScreenProperty.getDeviceScreenProperty()
                    .getDeviceWidth();
            int _ht = DeviceScreenProperty.getDeviceScreenProperty()
                    .getDeviceHeight();
            // Each padding value given must parse as an integer, or Integer.parseInt throws.
            if ((_wd >= 1000) && (_ht >= 1700)) {

                int _rll = Integer.parseInt(_right);
                int _rlltemp = 3 * _rll;
                int _llt = Integer.parseInt(_left);
                int _llttemp = 3 * _llt;
                int _topp = Integer.parseInt(_top);
                int _topptemp = 3 * _topp;
                int _bottomp = Integer.parseInt(_bottom);
                int _bottomptemp = 3 * _bottomp;

            }
            // Example: a 1080x1920 screen with left=5 falls in this branch and gets a left padding
            // of 10.
            if ((_wd >= 600) && (_ht >= 1000)) {

                int _rll = Integer.parseInt(_right);
                int _rlltemp = 2 * _rll;
                int _llt = Integer.parseInt(_left);
                int _llttemp = 2 * _llt;
                int _topp = Integer.parseInt(_top);
                int _topptemp = 2 * _topp;
                int _bottomp = Integer.parseInt(_bottom);
                int _bottomptemp = 2 * _bottomp;
                setPadding(_llttemp, _topptemp, _rlltemp, _bottomptemp);

            } else {
                int _rlltemp = Integer.parseInt(_right);
                int _llttemp = Integer.parseInt(_left);
                int _topptemp = Integer.parseInt(_top);
                int _bottomptemp = Integer.parseInt(_bottom);
                setPadding(_llttemp, _topptemp, _rlltemp, _bottomptemp);

            }
        }
    }

    /**
     * Forwards every touch to its own GestureDetector, which calls onFling back on this object.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements
            OnTouchListener {
        GestureDetector gDetector;
        Context context;
        /**
         * These thresholds are in pixels, and the velocity is in pixels per second as
         * GestureDetector reports it.
         */
        static final int SWIPE_MIN_DISTANCE = 120;
        static final int SWIPE_MAX_OFF_PATH = 250;
        static final int SWIPE_THRESHOLD_VELOCITY = 200;

        /**
         * This constructor leaves the detector and context unset; only the Context constructors
         * create a detector.
         */
        public SwipeGestureListener() {
            super();
        }

        public SwipeGestureListener(Context context) {
            this(context, null);
        }

        public SwipeGestureListener(Context context, GestureDetector gDetector) {
            if (gDetector == null)
                gDetector = new GestureDetector(context, this);

            this.context = context;
            this.gDetector = gDetector;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A vertical drift above 250 makes this a vertical fling. It is rejected if the
            // horizontal drift is also above 250 or the vertical speed is below 200, and otherwise
            // runs no actions.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH
                        || Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY) {
                    return false;
                }

                // vertical swipes trigger no actions
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
                } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
                }
            } else {
                // A horizontal fling needs a horizontal speed of at least 200.
                if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
                    return false;
                }

                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
                    // A flick within 1.5 s of the last click or flick is ignored. A handled flick
                    // stamps the time, which also blocks clicks for the next second.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
                        return false;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    if(actArrayflickRL!=null)
                        ActionMgr.getActionMgr().executeActionsThread(actArrayflickRL, 2);
                    if(actArrayflick!=null)
                        ActionMgr.getActionMgr().executeActionsThread(actArrayflick, 2);
                    if (MobGadget.actGadgetArray != null && UIName.equalsIgnoreCase(MobGadget.actionObjectName)) {
                        ActionMgr.getActionMgr().executeActionsThread(MobGadget.actGadgetArray, 2);
                    }

                }
                // left to right swipe
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
                        return false;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    if(actArrayflickLR!=null)
                        ActionMgr.getActionMgr().executeActionsThread(actArrayflickLR, 2);
                    if(actArrayflick!=null)
                        ActionMgr.getActionMgr().executeActionsThread(actArrayflick, 2);
                    if (MobGadget.actGadgetArray != null && UIName.equalsIgnoreCase(MobGadget.actionObjectName)) {
                        ActionMgr.getActionMgr().executeActionsThread(MobGadget.actGadgetArray, 2);
                    }

                }
            }

            // SimpleOnGestureListener.onFling returns false, so even a handled flick reports the
            // event as not consumed.
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gDetector.onTouchEvent(event);
        }

        public GestureDetector getDetector() {
            return gDetector;
        }
    }

}
