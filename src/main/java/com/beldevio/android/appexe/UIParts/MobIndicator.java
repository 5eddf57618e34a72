/*
 * Shows a frame-by-frame busy animation as an image view, set up from a plist dictionary. The
 * constructor picks the gray or white animation by Style and reads the start, hides-when-stopped
 * and hidden flags. It may start the animation, then applies gadget overrides, and decides
 * visibility last. mIsRunning is the shared state: startAnimation and stopAnimation set it, and
 * the visibility and focus callbacks resume or pause the drawable only while it is true.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;

public class MobIndicator extends ImageView {

	private BaseProperties bp;
	private boolean mIsRunning;
	private AnimationDrawable animation;
	private int mStyle;
	private boolean mHidesWhenStopped;
	private boolean mHidden;
	private String UIName;
	private PageLayout mPage;
	
	/**
	 * The start is posted instead of called inline; stopAnimation removes a still-pending post, so
	 * a stop right after a start is not undone by a late start.
	 */
	private Runnable animate = new Runnable() {
		public void run() {
			animation.start();
		}
	};

	public MobIndicator(Context context, NSDictionary dict, PageLayout page) {
		super(context);
		bp = new BaseProperties(page);
		mHidesWhenStopped = false;
		mPage = page;
		UIName = Property.getUIID(dict);
		setId(MobUtils.createUIid(UIName));
		MobUIProperty.setBaseProperties(bp, dict, 1);
		MobUIProperty.setProperties(this, dict, page);
		setIndicatorImages(context, MobUtils.getString(dict, "Style"));
		 setProperties(dict);
		 
			setBackgroundResource(mStyle);
		
		// The drawable is read from the background, so this must follow setBackgroundResource; the
		// gadget style branch re-reads it for the same reason, keeping start and stop aimed at the
		// drawable on screen.
		animation = (AnimationDrawable) getBackground();
		// bp's value is "true" only when StartIndicator was set; setProperties ran after
		// setBaseProperties, so its value wins. Without either, the value is null.
		if ("true".equals(bp.getValue())) {
			startAnimation();
		}
		
		setGadgetProperty();
		// This runs after any start, so hidden leaves the view invisible even while mIsRunning is
		// true (onVisibilityChanged then stops the drawable); hides-when-stopped hides only a
		// stopped indicator.
		if(mHidden){
			setVisibility(View.INVISIBLE);
		} else if(mHidesWhenStopped && !mIsRunning) {
			setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only a running indicator reacts: becoming visible posts the start again, and any other
		// visibility stops the drawable but keeps mIsRunning true, so showing the view later
		// resumes it. The two window callbacks below follow the same rule.
		if (mIsRunning) {
			if (visibility == View.VISIBLE) {
				post(animate);
			} else {
				animation.stop();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (mIsRunning) {
			if (hasWindowFocus) {
				post(animate);
			} else {
				animation.stop();
			}
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (mIsRunning) {
			if (visibility == View.VISIBLE) {
				post(animate);
			} else {
				animation.stop();
			}
		}
	}

	/**
	 * Only a stopped indicator with val true is hidden; a running one, or val false, keeps its
	 * visibility, and this never makes the view visible.
	 */
	public void hideIndicator(boolean val) {
		if (!mIsRunning) { 
			if(val){
				setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setIndicatorImages(Context context, String style) {
		// no style is white, like any style but gray
		if (style != null && style.equalsIgnoreCase("gray")) {
			mStyle = R.layout.indicator_gray;
		} else {
			mStyle = R.layout.indicator_white;
		}
	}

	/**
	 * Returns 1 when the state changes and -1 when flag already matches it: stopped with true
	 * starts, running with false stops, while running with true or stopped with false do nothing.
	 */
	public int startOrStopIndicator(boolean flag) {
		int val = -1;
		if (!mIsRunning || !flag){
			if (mIsRunning || flag){
				if (!mIsRunning && flag) {
					startAnimation();
					val = 1;
				} else {
					stopAnimation();
					val = 1;
				}
			}		
		}
		return val;
	}
	
	public void startAnimation() {
		// Visibility is forced on even when already running; the mIsRunning guard keeps a second
		// call from posting a second start.
		setVisibility(android.view.View.VISIBLE);
		if (!mIsRunning) { 
			post(animate);
			mIsRunning = true;
		}
	}

	public void stopAnimation() {
		if (mIsRunning) {	 
			if ( mHidesWhenStopped ) {
				setVisibility(android.view.View.INVISIBLE);
			}
			removeCallbacks(animate);
			animation.stop();
			mIsRunning = false;
		}
	}
	
	private void setProperties(NSDictionary dict) {
		// The three keys must hold NSNumber values; any other type throws ClassCastException here.
		if(dict.containsKey("StartIndicator")){
			if(((NSNumber) dict.objectForKey("StartIndicator")).boolValue()){
				bp.setValue("true");
			} else {
				bp.setValue("false");
				}
			}
		if(dict.containsKey("StarthidesWhenStopped")){
			mHidesWhenStopped = ((NSNumber) dict.objectForKey("StarthidesWhenStopped")).boolValue();
			}
		if(dict.containsKey("hidden")){
			mHidden = ((NSNumber) dict.objectForKey("hidden")).boolValue();
			}
	}

	public BaseProperties getBaseProperties() {
		return bp;
	}
	
	// Applies gadget overrides that target this indicator by name
	private void setGadgetProperty() {
		// The three gadget lists are parallel and read by the same index i. A name that is a
		// variable is resolved against page data before the case-insensitive match.
		// Boolean.parseBoolean treats only "true", in any case, as true. A StarthidesWhenStopped
		// set here still counts, because the constructor checks visibility after this runs.
		if (MobGadget.objectNameList!=null) {
			for (int i=0; i<MobGadget.objectNameList.size(); i++) {
				String obj = MobGadget.objectNameList.get(i);
				if(MobUtils.isVariable(obj)){ 
					obj = MobUtils.getVariableFromSourceV3(mPage.getPageData(), obj, null);
					}
				if (UIName.equalsIgnoreCase(obj)) {
					if ("Style".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						String style = MobGadget.valueList.get(i);
						if(style.equalsIgnoreCase("gray")){
							mStyle = R.layout.indicator_gray;
						} else {
							mStyle = R.layout.indicator_white;
							}
						setBackgroundResource(mStyle);
						animation = (AnimationDrawable) getBackground();
						}
					if ("StartIndicator".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						String Gadgetvalue = MobGadget.valueList.get(i);
						boolean indicator =  Boolean.parseBoolean(Gadgetvalue);
						if(indicator){
							startAnimation();
						}
					}
					if ("StopIndicator".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						String Gadgetvalue = MobGadget.valueList.get(i);
						boolean indicator =  Boolean.parseBoolean(Gadgetvalue);
						if(indicator){
							stopAnimation();
						}
					}
					if ("StarthidesWhenStopped".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						String Gadgetvalue = MobGadget.valueList.get(i);
						mHidesWhenStopped =  Boolean.parseBoolean(Gadgetvalue);
					}
	     		}
			}
		}
    }	
}
