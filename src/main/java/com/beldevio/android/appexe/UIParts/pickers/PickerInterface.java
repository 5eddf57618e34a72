/*
 * Callback each date picker calls after a wheel change is written out.
 */
package com.beldevio.android.appexe.UIParts.pickers;

public interface PickerInterface {
	void onPickerChanged();
}
