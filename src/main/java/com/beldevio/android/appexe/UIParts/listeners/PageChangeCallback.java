/*
 * A single callback that reports a page change as an int position.
 */
package com.beldevio.android.appexe.UIParts.listeners;

public interface PageChangeCallback {

	public abstract void OnPageChanged(int pos);
}
