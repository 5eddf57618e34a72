/*
 * Callback that receives a variable's new text.
 */
package com.beldevio.android.appexe.UIParts.variable;

public interface UpdateVariableListener {
	public void update(String text);
}
