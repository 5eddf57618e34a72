/*
 * Builds a scrollable, pinch-zoomable page area from the first entry of the root dictionary's
 * "Children". The children of that entry are created through ObjectMgr and placed in a
 * RelativeLayout, nested as this view, then a HorizontalScrollView, then a vertical ScrollView,
 * then the layout. The entry's frame, converted to device pixels, decides whether the inner layout
 * fills the screen or takes a larger fixed size that the scroll views can move across. Touch
 * events go to the children first, then to a ScaleGestureDetector whose callback rescales the
 * inner layout.
 */
package com.beldevio.android.appexe.UIParts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.ObjectMgr;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MobScrollView extends LinearLayout implements GestureDetector.OnGestureListener{

	private RelativeLayout layout;
	/**
	 * Inverse zoom factor: the layout is drawn at 1/mScale, which is kept between 0.1 and 1, so
	 * the zoom ranges from 1x to 10x.
	 */
	private float mScale = 1;
	private int frmbg = R.drawable.framebg;
	public ScrollView scroll;
	private HorizontalScrollView hscroll;
	private UIAttributes.Frame frame;
	private boolean hasNavBar;
	private boolean hasTabBar;
	private ScaleGestureDetector mScaleDetector;

	@SuppressLint("NewApi")
	public MobScrollView(Context context, NSDictionary rootDict,PageLayout page) {
		super(context);
		
		scroll = new ScrollView(context);
		layout = new RelativeLayout(context);
		hscroll = new HorizontalScrollView(context);
		frame = new UIAttributes.Frame();

		// Both keys must hold numbers, since their values are cast and unboxed without a check.
		hasNavBar = ((NSNumber)rootDict.objectForKey("NavigationBarHidden")).boolValue();
		hasTabBar = ((NSNumber)rootDict.objectForKey("TabBarHidden")).boolValue();

		NSDictionary pageChildren = (NSDictionary) ((NSArray) rootDict.objectForKey("Children")).getArray()[0];
		NSDictionary bgcolor = (NSDictionary) pageChildren.objectForKey("backgroundColor");
		int color = MobUtils.parseColorDict(bgcolor, Color.WHITE);
		scroll.setBackgroundColor(color);
		
		frame.setFrame((NSDictionary) pageChildren.objectForKey("frame"));
		int dWidth = DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth();
		int dHeight = DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight();
		int fHeight = frame.height;
		int fWidth = frame.width;
		// Pages that need resizing scale from their source frame; others convert by page
		// orientation and by the frame's tab bar and navigation bar flags.
		if (page.GetResizeRequired()) {
			fHeight = DeviceScreenProperty.getDeviceScreenProperty().convertHeighttoDeviceHeightFromSourceFrame(fHeight,page.getFrame());
			fWidth = DeviceScreenProperty.getDeviceScreenProperty().convertWidthtoDeviceWidthFromSourceFrame(fWidth, page.getFrame());
		} else {
			fHeight = DeviceScreenProperty.getDeviceScreenProperty().convertHeighttoDeviceHeight(fHeight,
					page.getPageOrientation(),frame.mIsUsingTabBar,frame.mIsUsingNavBar);
			fWidth = DeviceScreenProperty.getDeviceScreenProperty().convertWidthtoDeviceWidth(fWidth,
					page.getPageOrientation());
		}
		int x = frame.x;
		int y = frame.y;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(	LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		setBackgroundResource(frmbg);
		setLayoutParams(params);
		// A size smaller than the device fills the parent, and a larger one is kept: a converted
		// width of 1000 on a 720-wide screen gives a 1000-wide layout to scroll across
		// horizontally.
		int paramwidth = (fWidth < dWidth) ? LayoutParams.MATCH_PARENT
				: fWidth;
		int paramheight = (fHeight < dHeight) ? LayoutParams.MATCH_PARENT
				: fHeight;
		layout
				.setLayoutParams(new LinearLayout.LayoutParams(paramwidth,
						paramheight));
		hscroll.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		scroll.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		NSObject[] svChildren = ((NSArray)pageChildren.objectForKey("Children")).getArray();
		ArrayList<Object> uiParts = ObjectMgr.createUIParts(context, svChildren, false, false, page);
		
		if(Build.VERSION.SDK_INT == 17 )
		{
			LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Margins use the frame's x and y as given, with no device conversion.
			paramss.leftMargin = x;
			paramss.topMargin = y;
			scroll.setLayoutParams(paramss);
		}
		else {
			LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			paramss.leftMargin = x;
			paramss.topMargin = y;
			scroll.setLayoutParams(paramss);
		}
		MobUtils.addUIparts(uiParts, layout);
		hscroll.addView(scroll);
		scroll.addView(layout);
		addView(hscroll);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// A spreading pinch (factor above 1) lowers mScale and enlarges the
						// content: from 1 with factor 1.2, mScale becomes 0.8 and the layout
						// scales from 1 to 1.25 around the focus point.
						float scaleInc = 1.0f - detector.getScaleFactor();
						float oldscalar = mScale;
						mScale += scaleInc;
						
						if (mScale < 0.1f)
							mScale = 0.1f;
						if (mScale > 1f)
							mScale = 1f;

						final ScaleAnimation scaleAnimation = new ScaleAnimation(
								1.0f / oldscalar, 1.0f / mScale, 1.0f / oldscalar, 1.0f / mScale,
								detector.getFocusX(), detector.getFocusY());
						// Zero duration with fill-after applies the new scale at once and keeps
						// it. The animation changes only how the layout is drawn, so its measured
						// size and the children's touch areas stay unscaled.
						scaleAnimation.setDuration(0);
						scaleAnimation.setFillAfter(true);
						layout.startAnimation(scaleAnimation);
						return true;
					}

				});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event before the scale detector, and returning true reports every event
		// as handled.
		super.dispatchTouchEvent(ev);
		mScaleDetector.onTouchEvent(ev);

		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	/**
	 * Returns the same inner RelativeLayout as getLayout, the one that holds the created children.
	 */
	public RelativeLayout getScrollLayout() {
		return layout;
	}

	public RelativeLayout getLayout() {
		return layout;
	}
}
