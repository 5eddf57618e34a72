/*
 * A single callback that reports a clicked segment by its position and its text.
 */
package com.beldevio.android.appexe.UIParts.listeners;

public interface OnSegmentItemClicked {

	public abstract void OnItemClicked(int pos, String text);
}
