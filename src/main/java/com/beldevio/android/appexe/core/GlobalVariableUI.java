/*
 * Pairs a View with a globleVariable string in plain get/set fields with no checks; the string
 * starts as empty rather than null.
 */
package com.beldevio.android.appexe.core;

import android.view.View;

public class GlobalVariableUI  {
	
	
	private View view;

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	private String globleVariable = "";

	public String getGlobleVariable() {
		return globleVariable;
	}

	public void setGlobleVariable(String globleVariable) {
		this.globleVariable = globleVariable;
	}

}
