/*
 * Turns touches on one View into configured action lists that ActionMgr runs, and reports pinch
 * gestures to a listener. Tap, double-tap and long-press actions feed the view's touches through a
 * GestureDetector, and each recognised gesture posts its NSArray to ActionMgr's handler with arg1
 * = 2, marking an event call. Clicks go through a separate OnClickListener. setpinchlistener
 * instead routes touches to a ScaleGestureDetector, whose begin and end callbacks compare finger
 * spans to call pinchIn or pinchOut.
 */
package com.beldevio.android.appexe.core;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dd.plist.NSArray;
import com.beldevio.android.appexe.UIParts.listeners.OnBaseViewSimpleGestureListener;

public class BaseViewListener
{
	private View baseview;
	private boolean isSingleTap;
	private boolean isdoubleTap;
	private boolean isLongPress;
	/**
	 * usingOntouch and usingOnClick record that a listener is already installed, so repeated set
	 * calls don't install it again.
	 */
	private boolean usingOntouch;
	private boolean usingOnClick;
	private NSArray singleTapAction;
	private NSArray doubleTapAction;
	private NSArray longPressAction;
	private NSArray clickedAction;
	
	private OnBaseViewSimpleGestureListener eventlistener;
	/**
	 * Finger spans in pixels: currspan is updated on every scale step and at the end, oldspan only
	 * at the start.
	 */
	private float currspan;
	private float oldspan;
	
	private GestureDetector gesturedetector;
	private ScaleGestureDetector scalegesturedetector;
	
	private View.OnTouchListener ontouchlistener = new View.OnTouchListener()
	{
		
		public boolean onTouch(View v, MotionEvent event)
		{
			return gesturedetector.onTouchEvent(event);
		}
	};
	
	private View.OnTouchListener onpinchlistener = new View.OnTouchListener()
	{
		
		public boolean onTouch(View v, MotionEvent event)
		{
			Log.d("", "scalegesturedetector");
			return scalegesturedetector.onTouchEvent(event);
		}
	};
	
	private GestureDetector.SimpleOnGestureListener sgl = new GestureDetector.SimpleOnGestureListener()
	{
		public boolean onDoubleTap(MotionEvent e)
		{
			if (isdoubleTap)
			{
				if (doubleTapAction != null)
				{
					Message msg = Message.obtain();
					msg.obj = doubleTapAction;
					msg.arg1 = 2;
					ActionMgr.getActionMgr().getActionProcCall().sendMessage(msg);
				}
				return super.onDoubleTap(e);
			}
			return false;
		}
		
		public void onLongPress(MotionEvent e)
		{
			if (isLongPress)
			{
				if (longPressAction != null)
				{
					Message msg = Message.obtain();
					msg.obj = longPressAction;
					msg.arg1 = 2;
					ActionMgr.getActionMgr().getActionProcCall().sendMessage(msg);
				}
				super.onLongPress(e);
			}
			
		}
		
		// Fires only once the double-tap window has passed without a second tap, so a single-tap
		// action doesn't also run on a double tap.
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			if (isSingleTap)
			{
				if (singleTapAction != null)
				{
					Message msg = Message.obtain();
					msg.obj = singleTapAction;
					msg.arg1 = 2;
					ActionMgr.getActionMgr().getActionProcCall().sendMessage(msg);
				}
				return super.onSingleTapConfirmed(e);
			}
			return false;
		}
		
		public boolean onSingleTapUp(MotionEvent e)
		{
			if (isSingleTap)
			{
				return super.onSingleTapUp(e);
			}
			return false;
		}
	};
	
	private View.OnClickListener mobOnClickListener = new View.OnClickListener() {
		
		public void onClick(View arg0) {
			if (clickedAction != null) {
				Message msg = Message.obtain();
				msg.obj = clickedAction;
				msg.arg1 = 2;
				ActionMgr.getActionMgr().getActionProcCall().sendMessage(msg);
			}
		}
	};
	
	public BaseViewListener(Context ctx, View baseview)
	{
		this.baseview = baseview;
		this.isSingleTap = false;
		this.isdoubleTap = false;
		this.isLongPress = false;
		this.usingOntouch = false;
		this.usingOnClick = false;
		// sgdl is declared further down, but as a field initializer it is already set before the
		// constructor body runs.
		this.gesturedetector = new GestureDetector(ctx, this.sgl);
		this.scalegesturedetector = new ScaleGestureDetector(ctx, this.sgdl);
	}
	
	/**
	 * Installs the click listener only once; a later call just swaps the action list, and null
	 * makes clicks do nothing.
	 */
	public void setClickListener(NSArray clickact) {
		if (!usingOnClick) {
			baseview.setOnClickListener(mobOnClickListener);
			usingOnClick = true;
		}
		clickedAction = clickact;
	}
	
	public void setSingleTapAction(NSArray singletapact)
	{
		if (!usingOntouch)
		{
			baseview.setOnTouchListener(ontouchlistener);
			usingOntouch = true;
		}
		this.isSingleTap = true;
		this.singleTapAction = singletapact;
	}
	
	public void setDoubleTapAction(NSArray doubletapact)
	{
		if (!usingOntouch)
		{
			baseview.setOnTouchListener(ontouchlistener);
			usingOntouch = true;
		}
		this.isdoubleTap = true;
		this.doubleTapAction = doubletapact;
	}
	
	public void setLongPressAction(NSArray longpressact)
	{
		if (!usingOntouch)
		{
			baseview.setOnTouchListener(ontouchlistener);
			usingOntouch = true;
		}
		this.isLongPress = true;
		this.longPressAction = longpressact;
	}
	
	/**
	 * Replaces whatever touch listener the view had, so tap gestures stop reaching the
	 * GestureDetector. usingOntouch keeps its value, so later set...Action calls install the
	 * gesture listener again only if it was never installed. eventlistener is set before the touch
	 * listener, so the scale callbacks can use it.
	 */
	public void setpinchlistener(OnBaseViewSimpleGestureListener listener)
	{
		this.eventlistener = listener;
		this.baseview.setOnTouchListener(onpinchlistener);
	}
	
	/**
	 * Only clears the flag: the touch listener and the stored action stay, and the gesture
	 * callback returns false until setSingleTapAction is called again.
	 */
	public void removeSingleTapAction()
	{
		this.isSingleTap = false;
	}
	
	public void removeDoubleTapAction()
	{
		this.isdoubleTap = false;
	}
	
	public void removeLongPressAction()
	{
		this.isLongPress = false;
	}
	
	ScaleGestureDetector.SimpleOnScaleGestureListener sgdl = new ScaleGestureDetector.SimpleOnScaleGestureListener()
	{
		
		public boolean onScale(ScaleGestureDetector detector)
		{
			currspan = detector.getCurrentSpan();
			return super.onScale(detector);
		}
		
		// oldspan is the span at the start of the gesture. detectPinch, run at its end, compares
		// it with the span there.
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			oldspan = detector.getCurrentSpan();
			eventlistener.PinchingStart();
			return super.onScaleBegin(detector);
		}
		
		public void onScaleEnd(ScaleGestureDetector detector)
		{
			currspan = detector.getCurrentSpan();
			detectPinch();
			eventlistener.PinchingEnd();
			super.onScaleEnd(detector);
		}
	};
	
	/**
	 * Example: a pinch that starts at a 200 px span and ends at 320 px calls pinchOut, while equal
	 * spans call neither.
	 */
	private void detectPinch()
	{
		if (oldspan < currspan)
		{
			eventlistener.pinchOut();
		}
		else if (oldspan > currspan)
		{
			eventlistener.pinchIn();
		}
		
	}
	
}
