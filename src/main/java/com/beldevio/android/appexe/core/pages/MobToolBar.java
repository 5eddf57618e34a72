/*
 * A tool bar view built from a plist definition: both constructors wrap the dictionary in a
 * MobDictionary and pass it to setProperties, which applies base properties, the background color,
 * child UI parts and visibility, then sizes and places the bar by its "barPosition". "Top" and
 * "Bottom" bars both get a minimum height converted from the definition's frame height into device
 * pixels and the device width as minimum width. Only a top bar is moved vertically: down by the
 * nav bar height under layout type 0 when the page shows no nav bar, or back to 0 under layout
 * type 1. mIsHidden follows the last setUIVisibility call.
 */
package com.beldevio.android.appexe.core.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.UIParts.BaseProperties;
import com.beldevio.android.appexe.UIParts.MobUIProperty;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.ObjectMgr;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.mobdatatypes.MobDictionary;

import java.util.ArrayList;

/* 
 * Tool bar of a page, placed at the top or the bottom
 * depending on its "barPosition" property, holding the
 * UI parts given as its children.
 */
@SuppressLint("NewApi")
public class MobToolBar extends RelativeLayout {
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	private boolean mIsHidden;
	private String mPosition;
	private String mUIName;
	private BaseProperties mBaseProperties;
	/**
	 * Holds the "hidden" value parsed at construction, while mIsHidden tracks later
	 * setUIVisibility calls.
	 */
	private boolean mHidden;
	
	private static final String NAME = "name";
	private static final String BGCOLOR = "backgroundColor";
	private static final String POSITION = "position";
	private static final String POSITION_TOP = "top";
	private static final String HIDDEN = "hidden";
	
	/**
	 * Wraps the NSDictionary in a MobDictionary and triggers
	 * setProperties to set the tool bar's background color,
	 * children, visibility and size.
	 * @param context context the tool bar is created in
	 * @param properties tool bar definition (NSDictionary) 
	 * @param page page the tool bar is attached to
	 */
	public MobToolBar(Context context, NSDictionary properties, PageLayout page) {
		super(context);
		mBaseProperties = new BaseProperties(page); 
		MobDictionary mProperties = new MobDictionary(properties);
		setProperties(context, mProperties, page);
	}
	
	/**
	 * Creates the tool bar from the page's top tool bar definition.
	 * 
	 * @param context activity context
	 * @param page current page of activity
	 */
	public MobToolBar(Context context,final PageLayout page) {
		super(context);
		mBaseProperties = new BaseProperties(page);
		// The definition comes from the page's top tool bar info, but the bar's placement still
		// follows the "barPosition" inside it.
		NSDictionary toolbardefval = page.getToolBarTopInfo();
		MobDictionary properties = new MobDictionary(toolbardefval);
		setProperties(context,properties,page);
	}

	private void setProperties(Context context, MobDictionary properties, PageLayout page) {
		MobUIProperty.setBaseProperties(mBaseProperties, properties, 0);
		setBackgroundColor(properties);
		createChildren(context, properties, page);

		// parseBoolean is true only for "true" in any case; any other value, or null, leaves the
		// bar visible.
		mHidden = Boolean.parseBoolean(MobUtils.getString(properties, HIDDEN));
		setUIVisibility(mHidden);

		// Values other than "Top" or "Bottom" (compared ignoring case) leave the bar without
		// minimum size or offset.
		mPosition = MobUtils.getString(properties, "barPosition");

		if (mPosition.equalsIgnoreCase("Top")) {
			// A definition lacking "frame" or its "height" throws here, and the exception leaves
			// the constructor.
			int height = ((NSNumber) ((NSDictionary) properties.objectForKey("frame")).objectForKey("height")).intValue();
			height = DeviceScreenProperty.getDeviceScreenProperty().convertHeighttoDeviceHeightFromSourceFrame(height,page.getFrame());
			
			int navbarHeight = PageMgr.getPageMgr().navbarHeight;
			
			setMinimumHeight(height);
			setMinimumWidth(DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth());		
			
			if(PageMgr.getPageMgr().layout_type == 0 && !page.isNavBarVisible){
				// setY only exists from API level 11, so on API level 10 the offset is made with a
				// top margin on fill-parent layout params instead.
				if(Build.VERSION.SDK_INT == 10){
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					param.leftMargin = 0;
					param.topMargin = navbarHeight;
					setLayoutParams(param);
				}else{
					// Moves the drawn top of the bar to navbarHeight; with a navbarHeight of 96
					// the bar sits 96 pixels down, leaving room for the nav bar height.
					this.setY(navbarHeight);
				}
				
			}else if(PageMgr.getPageMgr().layout_type == 1){
				this.setY(0.0F);
			}
		}

		if (mPosition.equalsIgnoreCase("Bottom")) {
			int height = ((NSNumber) ((NSDictionary) properties.objectForKey("frame")).objectForKey("height")).intValue();
			height = DeviceScreenProperty.getDeviceScreenProperty().convertHeighttoDeviceHeightFromSourceFrame(height,page.getFrame());
			
			int navbarHeight = PageMgr.getPageMgr().navbarHeight;
			
			setMinimumHeight(height);
			setMinimumWidth(DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth());	
		}
	}

	/**
	 * Children are read only from the "Children" key; when it is absent nothing is added.
	 */
	private void createChildren(Context context, MobDictionary properties, PageLayout page) {
		NSObject[] childrenArray = null;
		
		if(properties.containsKey("Children")){
			NSArray children = (NSArray) properties.objectForKey("Children");
			childrenArray = children.getArray();
		}
		
		if (childrenArray != null) {
			ArrayList<Object> uiParts = ObjectMgr.createUIParts(context,childrenArray,page.isNavBarVisible,page.isTabBarVisible, page);
			if(uiParts.size()>0){

			MobUtils.addUIparts(uiParts, this);
			}
		}
	}
	
	private void setBackgroundColor(MobDictionary properties) {
		// White is used when the definition gives no background color.
		setBackgroundColor (Property.getBackgroundColor(properties, Color.WHITE));
	}
	
	public BaseProperties getBaseProperties() {
		return mBaseProperties;
	}
	
	public void setUIVisibility(boolean setting) {
		mIsHidden = setting;

		// INVISIBLE hides the bar but keeps its space in the layout.
		if (!setting)
			setVisibility(View.VISIBLE);
		else
			setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns true when the bar is hidden.
	 */
	public boolean getUIVisibility() {
		return mIsHidden;
	}
}
