/*
 * Callbacks for pinch gestures: the two pinch directions, plus the start and end of a pinch.
 */
package com.beldevio.android.appexe.UIParts.listeners;

public interface OnBaseViewSimpleGestureListener {
    public abstract void pinchIn();
    public abstract void pinchOut();
    public abstract void PinchingStart();
    public abstract void PinchingEnd();
    
}
