/*
 * Keeps the device's usable size in both orientations and the design size the app was laid out
 * for, and scales layout values from design units to device pixels. One shared instance is built
 * when the class is initialized, using display metrics. updateDeviceScreenDefinition later
 * refreshes the device sizes from the content view, and initialize picks a design size from the
 * "availableScreens" entries by comparing aspect ratios. The convert methods then multiply a value
 * by the device size over the design size, or over a page frame's size, on the axis of the current
 * orientation.
 */
package com.beldevio.android.appexe.core.devicesettings;

import android.content.res.Configuration;
import android.view.View;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.UIParts.UIAttributes.Frame;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.utils.MLog;

import java.util.ArrayList;

public class DeviceScreenProperty{
    
    /**
     * Normalized aspect ratios of the entries whose area fits within devicearea; these are the
     * candidates for selection.
     */
    private ArrayList<Float> chooseScreen = new ArrayList<Float>();
    /**
     * Normalized ratio of every entry that parsed, in entry order; it maps a chosen ratio back to
     * a position in availableScreens. Nothing in this class clears these lists, so they keep
     * values from earlier initialize calls.
     */
    private ArrayList<Float> chooseScreencount = new ArrayList<Float>();
    /**
     * Areas of the fitting entries, added in step with chooseScreen.
     */
    private ArrayList<Float> ScreenAreaList = new ArrayList<Float>();
    /**
     * Device area in pixels, taken from DeviceLandscape in initialize before the entries are
     * measured against it.
     */
    private float devicearea;
    private float screenarea;
    
    /**
     * Index of the chosen entry, or -1 after a parse failure in initialize.
     */
    private int targetIndex;
    /**
     * Entry count after initialize, or -1 when the key is missing or the chosen entry fails to
     * parse.
     */
    private int numberOfAvailableScreens;
    private String sApplicationOrientation;
    private int iApplicationOrientation;

    /**
     * Static, so the last selection is shared by all instances.
     */
    public static int chooseScreenTargetIndex;

    /**
     * Mutable width and height pair; initialize writes into the App instances' fields in place.
     */
    public class ScreenProperty
    {   
        int x;
        int y;
        public int width;
        public int height;
        public ScreenProperty(int width, int height)
        {
            this.width=width;
            this.height=height;
        }
    }
    
    public ScreenProperty DevicePortrait;
    public ScreenProperty DeviceLandscape;
    private ScreenProperty AppPortrait;
    private ScreenProperty AppLandscape;
    
    public ScreenProperty getAppLandscape() {
        return AppLandscape;
    }

    public ScreenProperty getAppPortrait() {
        return AppPortrait;
    }
    /**
     * Built when the class is first initialized, so AppMgr must already have an application
     * context at that point.
     */
    private static final DeviceScreenProperty fINSTANCE = new DeviceScreenProperty();


    /**
     * Both device sizes start as the raw display metrics in their current order, not swapped,
     * until updateDeviceScreenDefinition runs.
     */
    public DeviceScreenProperty()
    {
        int lDeviceWidth = AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int lDeviceHeight = AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        int lOrientation = AppMgr.getAppMgr().getApplicationContext().getResources().getConfiguration().orientation;
        
        DevicePortrait = new ScreenProperty(lDeviceWidth, lDeviceHeight);
        DeviceLandscape = new ScreenProperty(lDeviceWidth, lDeviceHeight);

    }
    /**
     * Returns the larger of the design width and the device width for the app's orientation; for
     * example, design 480 and device 1794 in landscape give 1794. It requires initialize first,
     * since sApplicationOrientation is read without a null check.
     */
    public int getCalculatedWidth(){
        return sApplicationOrientation.equalsIgnoreCase("Landscape") ?  
                (AppLandscape.width>=DeviceLandscape.width ? AppLandscape.width : DeviceLandscape.width) : 
                (AppPortrait.width>=DevicePortrait.width ? AppPortrait.width : DevicePortrait.width);
    }
    
    public int getCalculatedHeight(){
        return sApplicationOrientation.equalsIgnoreCase("Landscape") ? (AppLandscape.height>=DeviceLandscape.height ? AppLandscape.height : DeviceLandscape.height) : (AppPortrait.height>=DevicePortrait.height ? AppPortrait.height : DevicePortrait.height);
    }

    public int getDeviceHeight(){
        // Returns 0 until initialize has set an orientation.
        return sApplicationOrientation!=null ?(sApplicationOrientation.equalsIgnoreCase("Landscape") ? DeviceLandscape.height : DevicePortrait.height ) : 0;
    }
    
    public int getDeviceWidth(){
        return sApplicationOrientation!=null ? (sApplicationOrientation.equalsIgnoreCase("Landscape") ? DeviceLandscape.width : DevicePortrait.width ) : 0;
    }

    public int getTargetIndex() {
        return targetIndex;
    }

    public int getNumberOfAvailableScreens() {
        return numberOfAvailableScreens;
    }
    
    public String getApplicationOrientation() {
        return sApplicationOrientation;
    }
    
    public int getApplicationOrientationForApp() {
        return iApplicationOrientation;
    }

    public static DeviceScreenProperty getDeviceScreenProperty()
    {
        return fINSTANCE;
    }
    
    /**
     * Needs the content view to be laid out, since getWidth and getHeight return 0 before layout.
     * Example: portrait content of 1080x1794 gives DevicePortrait 1080x1794 and DeviceLandscape
     * 1794x1080.
     */
    public void updateDeviceScreenDefinition()
    {
        View lViewGroup = AppExeMain.getSelf().getWindow().findViewById(android.R.id.content);
        int lDeviceWidth = lViewGroup.getWidth();
        int lDeviceHeight = lViewGroup.getHeight();
        
        int lOrientation = AppMgr.getAppMgr().getApplicationContext().getResources().getConfiguration().orientation;
        // Width and height come from the content view, so the status bar is already excluded
        if(lOrientation==Configuration.ORIENTATION_PORTRAIT)
        {
            DevicePortrait = new ScreenProperty(lDeviceWidth, lDeviceHeight);
            DeviceLandscape = new ScreenProperty(lDeviceHeight, lDeviceWidth);
        }
        else
        {
            DevicePortrait = new ScreenProperty(lDeviceHeight, lDeviceWidth);
            DeviceLandscape = new ScreenProperty(lDeviceWidth, lDeviceHeight);
        }
    }
    
    public void initialize(NSDictionary mainADFDict)
    {
        // Defaults kept when no usable entry is chosen; each entry's width and height are read as
        // its portrait size.
        AppLandscape = new ScreenProperty(480, 320);
        AppPortrait = new ScreenProperty(320, 480);
        
        if(mainADFDict.containsKey("availableScreens") )
        {
            NSObject[] availableScreens= ((NSArray)mainADFDict.objectForKey("availableScreens")).getArray();
            /***********************Calculate device screen area************************/
            devicearea = Float.valueOf(DeviceLandscape.width) * Float.valueOf(DeviceLandscape.height);
            /***************************************************************************/
            for (int i = 0; i < availableScreens.length; i++) {
                // Called for its effect of filling the ratio lists; an entry that fails to parse
                // returns -1 and adds nothing.
                if(getcalculatedscreensize((NSDictionary)availableScreens[i])<0)
                    ;
            }
            /******************************Choose screen to use**************************/
            int targetindex = 0;
            // Picks the candidate whose normalized ratio is nearest 1, keeping the earliest on a
            // tie. Example, with AppExeMain.Orientationcheck false: a device portrait of 1080x1920
            // has ratio 0.5625. Entries 320x480 (0.667/0.5625 = 1.185) and 640x1136 (0.563/0.5625
            // = 1.002) then lead to the second, index 1.
            if (chooseScreen.size()>1) {
                float myNumber = 1;
                float distance = Math.abs(chooseScreen.get(0)-myNumber);
                int idx = 0;
                for(int c = 1; c < chooseScreen.size(); c++){
                    float cdistance = Math.abs(chooseScreen.get(c)-myNumber);
                    if(cdistance < distance){
                        idx = c;
                        distance = cdistance;
                    }
                }               //got nearest
                float theNumber = chooseScreen.get(idx);
                // indexOf finds the first entry with the same ratio value, turning the candidate
                // position back into a position in availableScreens.
                chooseScreenTargetIndex = chooseScreencount.indexOf(theNumber);
            } else {
                // With fewer than two fitting entries, the first entry is used.
                chooseScreenTargetIndex = 0;
            }
            
            // An index outside availableScreens falls back to the 320x480 portrait defaults.
            if(chooseScreenTargetIndex>=0 && chooseScreenTargetIndex<availableScreens.length)
            {
                try
                {
                    targetindex = chooseScreenTargetIndex;
                    NSDictionary currentdevice = (NSDictionary)availableScreens[targetindex];
                    String sWidth = MobUtils.getString(currentdevice, "width");
                    String sHeight = MobUtils.getString(currentdevice, "height");
                    
                    // iApplicationOrientation: 0 = landscape, 1 = portrait
                    String sOrientation = MobUtils.getString(currentdevice, "orientation");
                    if(sOrientation!=null)
                    {
                    	if(sOrientation.equalsIgnoreCase("Landscape"))
                    	{
                    		iApplicationOrientation = 0;
                    		sApplicationOrientation = "Landscape";
                    	}
                    	else
                    	{
                    		iApplicationOrientation = 1;
                    		sApplicationOrientation = "Portrait";
                    	}
                    }
                    else
                    {
                    	iApplicationOrientation = 1;
                    	sApplicationOrientation = "Portrait";
                    }
                        
                    // A missing or non-numeric size throws here, after the orientation is already
                    // set; the catch leaves the design sizes at their defaults.
                    int iWidth = Integer.parseInt(sWidth);
                    int iHeight = Integer.parseInt(sHeight);
                    
                    // Landscape swaps the entry's size, so an entry of 640 by 1136 gives
                    // AppLandscape 1136 by 640.
                    AppLandscape.width = iHeight;
                    AppLandscape.height = iWidth;
                    AppPortrait.width = iWidth;
                    AppPortrait.height = iHeight;
                    
                }
                catch (Exception e)
                {
                    MLog.printStackTrace(e);
                    targetIndex = -1;
                    numberOfAvailableScreens = -1;
                    return;
                }
            }
            else
            {
                AppLandscape.width = 480;
                AppLandscape.height = 320;
                AppPortrait.width = 320;
                AppPortrait.height = 480;
                
                iApplicationOrientation = 1;
                sApplicationOrientation = "Portrait";
            }
            /**************************************************************************/
            numberOfAvailableScreens = availableScreens.length;
            targetIndex = targetindex;
        }
        else
        {
            // Without the key, targetIndex keeps its earlier value while the design size and
            // orientation fall back to defaults.
            numberOfAvailableScreens = -1;
            AppLandscape.width = 480;
            AppLandscape.height = 320;
            AppPortrait.width = 320;
            AppPortrait.height = 480;

            iApplicationOrientation = 1;
            sApplicationOrientation = "Portrait";
        }
    }
        
    /**
     * The factor is device width over design width for the axis named by
     * AppExeMain.OrientationString; the orientation argument is not read. Example: a device
     * landscape width of 1794 over a design width of 480 gives 3.7375, so x 100 becomes 373 after
     * truncation. With no global orientation, the factor stays -1, is replaced by 1, and x is
     * returned unchanged.
     */
    public int convertXtoDeviceX(int x, String orientation)
    {
        float converter=-1;
        if(AppExeMain.OrientationString!=null)
        {
            if(AppExeMain.OrientationString.equalsIgnoreCase("landscape"))
                converter= (float)DeviceLandscape.width/(float)AppLandscape.width;
            else
                converter= (float)DevicePortrait.width/(float)AppPortrait.width;
        }
        if(converter<0)
            converter=1;

        return (int)(x*converter);
    }
    
    public int convertXtoDeviceXFromSourceFrame(int x, Frame sourceFrame)
    {
        float converter;
        // Scales against the page frame's width instead of the design size;
        // AppExeMain.OrientationString must be non-null here.
        if(AppExeMain.OrientationString.equalsIgnoreCase("landscape"))
            converter= (float)DeviceLandscape.width/(float)sourceFrame.width;
        else
            converter= (float)DevicePortrait.width/(float)sourceFrame.width;
        
        // Only a negative factor is replaced. A zero frame width gives an infinite factor, and the
        // int cast then clamps the result to Integer.MAX_VALUE for positive x.
        if(converter<0)
            converter=1;
        return (int)( (float)(x)*converter);
    }

    /**
     * Works like convertXtoDeviceX on the height axis; the orientation argument and both bar flags
     * are not read.
     */
    public int convertYtoDeviceY(int y, String orientation, boolean usingTabbar, boolean usingNavbar)
    {
        float converter=-1;
        if(AppExeMain.OrientationString!=null)
        {
            if(AppExeMain.OrientationString.equalsIgnoreCase("landscape"))
                converter= (float)DeviceLandscape.height/(float)AppLandscape.height;
            else
                converter= (float)DevicePortrait.height/(float)AppPortrait.height;
            
        }
        if(converter<0)
            converter=1;

        return (int)(y*converter);
    }
    
    public int convertYtoDeviceYFromSourceFrame(int y,Frame sourceFrame)
    {
        float converter;
        if(AppExeMain.OrientationString.equalsIgnoreCase("landscape"))
            converter= (float)DeviceLandscape.height/(float)sourceFrame.height;
        else
            converter= (float)DevicePortrait.height/(float)sourceFrame.height;
        if(converter<0)
            converter=1;

        return (int)(y*converter);
    }
    
    public int convertWidthtoDeviceWidth(int width, String orientation)
    {
        float converter=-1;
        // Unlike the x, y and height converters, this one picks the axis from its argument.
        if(orientation!=null)
        {
            if(orientation.equalsIgnoreCase("landscape"))
                converter= (float)DeviceLandscape.width/(float)AppLandscape.width;
            else
                converter= (float)DevicePortrait.width/(float)AppPortrait.width;
            
        }
        
        if(converter<0)
            converter=1;

        return (int)(width*converter);
    }
    
    public int convertWidthtoDeviceWidthFromSourceFrame(int width, Frame sourceFrame)
    {
        float converter;
        if(AppExeMain.OrientationString.equalsIgnoreCase("landscape"))
            converter= (float)DeviceLandscape.width/(float)sourceFrame.width;
        else
            converter= (float)DevicePortrait.width/(float)sourceFrame.width;
        if(converter<0)
            converter=1;

        return (int)(width*converter);
    }
    
    /**
     * In portrait the factor uses DevicePortrait.height, as convertYtoDeviceY does, e.g. 1920
     * over 480 gives 4. The tab bar and nav bar flags are not read.
     */
    public int convertHeighttoDeviceHeight(int heigth, String orientation,boolean isTabbarin, boolean isNavbarin)
    {       
        float converter=-1;
        if(AppExeMain.OrientationString!=null)
        {
            if(AppExeMain.OrientationString.equalsIgnoreCase("landscape"))
                converter= (float)DeviceLandscape.height/(float)AppLandscape.height;
            else
                converter= (float)DevicePortrait.height/(float)AppPortrait.height;
        }
        if(converter<0)
            converter=1;

        return (int)(heigth*converter);
    }
    
    /**
     * The only source-frame converter that allows a null global orientation, in which case it
     * returns the height unchanged.
     */
    public int convertHeighttoDeviceHeightFromSourceFrame(int heigth, Frame sourceFrame)
    {
        float converter=-1;
        if(AppExeMain.OrientationString!=null)
        {
            if(AppExeMain.OrientationString.equalsIgnoreCase("landscape"))
                converter= (float)DeviceLandscape.height/(float)sourceFrame.height;
            else
                converter= (float)DevicePortrait.height/(float)sourceFrame.height;
        }
        if(converter<0)
            converter=1;
        return (int)(heigth*converter);
    }
    
    /**
     * Rescales the frame in place from design units to device pixels and returns the same object.
     */
    public Frame convertFrameToDeviceFrame(Frame frame)
    {
        frame.width = convertWidthtoDeviceWidth(frame.width, AppExeMain.OrientationString);
        frame.height = convertHeighttoDeviceHeight(frame.height, AppExeMain.OrientationString, frame.mIsUsingTabBar, frame.mIsUsingNavBar);
        frame.x = convertXtoDeviceX(frame.x, AppExeMain.OrientationString);
        frame.y = convertYtoDeviceY(frame.y, AppExeMain.OrientationString, frame.mIsUsingTabBar, frame.mIsUsingNavBar);
        return frame;
    }
    
    /**
     * Rescales a part's frame in place relative to its page frame. For example, a page width of
     * 320 on a 1080-wide portrait device gives a factor of 3.375, so a part 100 wide becomes 337.
     */
    public Frame convertFrameToSourceFrame(Frame uiPartsFrame, Frame pageFrame)
    {
        uiPartsFrame.width = convertWidthtoDeviceWidthFromSourceFrame(uiPartsFrame.width, pageFrame);
        uiPartsFrame.height = convertHeighttoDeviceHeightFromSourceFrame(uiPartsFrame.height, pageFrame);
        uiPartsFrame.x = convertXtoDeviceXFromSourceFrame(uiPartsFrame.x, pageFrame);
        uiPartsFrame.y = convertYtoDeviceYFromSourceFrame(uiPartsFrame.y, pageFrame);
        
        return uiPartsFrame;
    }
    
    public Frame convertFrameToDeviceFrameSplitPages(Frame frame)
    {
        // Only the width follows frame.mOrientation; height, x and y use the global orientation.
        frame.width = convertWidthtoDeviceWidth(frame.width, frame.mOrientation);
        frame.height = convertHeighttoDeviceHeight(frame.height, frame.mOrientation, false, false);
        frame.x = convertXtoDeviceX(frame.x, frame.mOrientation);
        frame.y = convertYtoDeviceY(frame.y, frame.mOrientation, false, false);
        return frame;
    }
    
    /**
     * Returns the entry's width-to-height ratio divided by the device's, so 1 means the same
     * shape. A landscape entry has its sizes swapped first, so width 320 and height 480 give
     * 480/320 = 1.5. The device ratio comes from DeviceLandscape when AppExeMain.Orientationcheck
     * is set, and from DevicePortrait otherwise. Every parsed entry goes into chooseScreencount,
     * and only those whose area does not exceed devicearea also go into chooseScreen.
     */
    private float getcalculatedscreensize(NSDictionary alldevice)
    {
        try
        {
            NSDictionary currentdevice = alldevice;
            float calculatedscreen;
            String sWidth;
            String sHeight;
            if("Landscape".equalsIgnoreCase(MobUtils.getString(currentdevice, "orientation")))
            {
                sWidth=MobUtils.getString(currentdevice, "height");
                sHeight=MobUtils.getString(currentdevice, "width");
            }
            else
            {
                sWidth=MobUtils.getString(currentdevice, "width");
                sHeight=MobUtils.getString(currentdevice, "height");
            }
            calculatedscreen=Float.valueOf(sWidth)/Float.valueOf(sHeight);
            screenarea = Float.valueOf(sWidth)*Float.valueOf(sHeight);

            float devicescreen;
            if(AppExeMain.Orientationcheck)
                devicescreen=Float.valueOf(DeviceLandscape.width)/Float.valueOf(DeviceLandscape.height);
            else
                devicescreen=Float.valueOf(DevicePortrait.width)/Float.valueOf(DevicePortrait.height);
            calculatedscreen=calculatedscreen/devicescreen;
            chooseScreencount.add(calculatedscreen);
            if (devicearea>=screenarea) {
                ScreenAreaList.add(screenarea);
                chooseScreen.add(calculatedscreen);
            }
            return calculatedscreen;
        }
        catch(Exception ex)
        {

            return -1;
        }
    }

}
