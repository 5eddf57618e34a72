/*
 * List callbacks keyed by an int tag. The plain part callback carries only the tag, while the
 * row-select, accessory-button, edit-button and flick callbacks also carry an Object value.
 */
package com.beldevio.android.appexe.UIParts.listeners;

public interface OnListClickListener {
	
	public abstract void uiPartCallBack(int tag);
	public abstract void didSelectRowAtIndexPathCallBack(int tag, Object value);
	public abstract void accessoryButtonTappedForRowWithIndexPathCallBack(int tag, Object value);
	public abstract void editButtonTappedForRowWithIndexPathCallBack(int tag, Object value);
	public abstract void flickCallEvent(int tag, Object value);
}
