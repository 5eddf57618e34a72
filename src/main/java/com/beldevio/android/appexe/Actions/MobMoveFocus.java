/*
 * Moves input focus to, or away from, a page element named by the action dictionary's "objectname"
 * entry. The constructor stores the context and dictionary and immediately runs focusUI, so
 * building the object performs the focus. removeFocus can be called later on the same instance.
 * Both methods resolve the name, substituting page data when it is a variable, then look up the
 * view. They keep the view and its runtime simple class name in fields and branch on that name.
 * Because those fields persist, a later call whose dictionary lacks "objectname" acts on the view
 * found by the previous call.
 */
package com.beldevio.android.appexe.Actions;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dd.plist.NSDictionary;
import com.beldevio.android.appexe.UIParts.MobButton;
import com.beldevio.android.appexe.UIParts.MobCheckboxButton;
import com.beldevio.android.appexe.UIParts.MobEditText;
import com.beldevio.android.appexe.UIParts.MobLabelView;
import com.beldevio.android.appexe.UIParts.MobPicker;
import com.beldevio.android.appexe.UIParts.MobProgressBar;
import com.beldevio.android.appexe.UIParts.MobSeekBar;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;

public class MobMoveFocus {
	private static final String MOBEDITEXT = "MobEditText";
	View view;
	String viewType;
	NSDictionary dict;
	Context context;
	
	public MobMoveFocus(Context context, NSDictionary pDict) {
		this.context=context;
		this.dict=pDict;
		 // The focus result is discarded here, so a caller cannot tell from construction whether
		 // any view took focus.
		 focusUI();
	}
	/**
	 * This method is used to focus the different Ui elements
	 * in the current page which belongs to "OBJECTNAME" .
	 */
	public int focusUI() {
		// The result is 0 when no handled widget class matched, 1 when one took focus, and -1 when
		// the name resolved to null.
		int result=0;
		if (dict.containsKey("objectname")) {
			String objectname = MobUtils.getString(dict, "objectname");
			if (MobUtils.isVariable(objectname)&&MobUtils.getCurrentPageLayout()!=null) {
				objectname = MobUtils.getVariableFromSourceV2(MobUtils.getCurrentPageLayout().getPageData(), objectname);
			}
			if (objectname == null) {
				return -1;
			}

			view = MobUtils.findView(objectname, null);

			// Dispatch compares the exact simple class name, so a subclass of any handled widget
			// has a different name and falls through with result 0.
			viewType = view != null ? view.getClass().getSimpleName() : null;
		}
		if (viewType != null) {
			// For a label, the highlight color and the focus request go to its inner mLabel, not
			// to the wrapper view.
			if (viewType.equals("MobLabelView")) {
				((MobLabelView) view).mLabel.setHighlightColor(0xFF0000FF);
				((MobLabelView) view).mLabel.requestFocusFromTouch();
				result=1;

			} else if (viewType.equals(MOBEDITEXT)) {
				((MobEditText) view).requestFocusFromTouch();
				((MobEditText) view).requestFocus();
				// Only an edit text also raises the soft keyboard. The keyboard stays shown if it
				// is already showing.
				InputMethodManager lManager = (InputMethodManager) AppMgr
						.getAppMgr().getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				lManager.showSoftInput(((MobEditText) view).enabledEditText,
						InputMethodManager.SHOW_FORCED);
				result=1;

			} else if (viewType.equals("MobButton")) {
				((MobButton) view).setHighlightColor(0xFF0000FF);
				((MobButton) view).requestFocusFromTouch();
				result=1;

			} else if (viewType.equals("MobProgressBar")) {
				(((MobProgressBar) view)).setFocusable(true);
				(((MobProgressBar) view)).requestFocusFromTouch();
				result=1;

			}
			else if (viewType.equals("MobCheckboxButton")) {
				(((MobCheckboxButton) view)).setFocusable(true);
				(((MobCheckboxButton) view)).requestFocusFromTouch();
				result=1;

			}
			else if (viewType.equals("MobPicker")) {
				(((MobPicker) view)).setFocusable(true);
				(((MobPicker) view)).requestFocusFromTouch();
				result=1;

			}
			else if (viewType.equals("MobSeekBar")) {
				(((MobSeekBar) view)).setFocusable(true);
				(((MobSeekBar) view)).requestFocusFromTouch();
				result=1;
			}
		}
		return result;

	}

	public int removeFocus() {
		// Unlike focusUI, this starts at -1, so a missing name, a missing view or any view other
		// than an edit text all return -1.
		int result=-1;
		if (dict.containsKey("objectname")) {
			String objectname = MobUtils.getString(dict, "objectname");
			if (MobUtils.isVariable(objectname)&&MobUtils.getCurrentPageLayout()!=null) {
				objectname = MobUtils.getVariableFromSourceV3(MobUtils.getCurrentPageLayout().getPageData(), objectname,null);
			}
			if (objectname == null) {
				return result;
			}

			view = MobUtils.findView(objectname, null);

			viewType = view != null ? view.getClass().getSimpleName() : null;
		}
		if (viewType != null && viewType.equals(MOBEDITEXT)) {
			// Only edit texts can lose focus here, and setFocusOff's own return value becomes the
			// result.
			result= ((MobEditText) view).setFocusOff((MobEditText) view);
		}
		return result;
	
	}
}
