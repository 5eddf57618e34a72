/*
 * A single callback that hands the implementer the text to search for.
 */
package com.beldevio.android.appexe.UIParts.listeners;

public interface OnSearchBarSearchClicked {
	public abstract void OnSearchedClicked(String textToSearch);
}
