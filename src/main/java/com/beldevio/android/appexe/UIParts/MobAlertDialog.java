/*
 * Builds alert dialogs through several constructors. The dictionary constructor reads the title,
 * message, cancel title and the "onTapOk" and "onTapCancel" action lists. It adds an OK button,
 * plus a cancel button when "cancelTitle" is present. Each of those buttons records which one was
 * tapped in the button field, dismisses the dialog and calls onCloseDialog, which runs the
 * matching action list. The other constructors build simpler dialogs with a single OK button, from
 * a given title and message or from a view.
 */
package com.beldevio.android.appexe.UIParts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;

public class MobAlertDialog extends AlertDialog {

	/**
	 * actArray1 runs after OK and actArray2 after cancel.
	 */
	private NSArray actArray1 = null;
	private NSArray actArray2 = null;
	private static final int OK = 1;

	private static final int CANCEL = 0;
	/**
	 * Set by the button handlers just before onCloseDialog reads it; it defaults to 0, the CANCEL
	 * value.
	 */
	private int button;
	private String mCancelTitle = "Cancel";

	public MobAlertDialog(Context context, NSDictionary dict) {
		super(context);
		// Properties are read before the buttons are built, so mCancelTitle already holds the
		// resolved title for the negative button.
		setPropertiesV2(dict);

		// Two buttons appear only when "cancelTitle" is present. Otherwise a single OK button
		// dismisses the dialog and runs the onTapOk actions.
		if (dict.containsKey("cancelTitle")) {
			setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					button = OK;
					MLog.e("labelview",
							"dialog BUTTON_NEUTRAL called!! on click ok : " + ((actArray1!=null)?actArray1.count():"") + " which : " + which);
					dialog.dismiss();
					onCloseDialog();
				}
			});
			// The label comes from mCancelTitle, which is an empty string when the cancel title
			// resolves to null.
			setButton(AlertDialog.BUTTON_NEGATIVE, mCancelTitle, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					button = CANCEL;
					MLog.e("labelview",
							"dialog BUTTON_NEGATIVE called!! on click ok : " + ((actArray1!=null)?actArray1.count():"") + " which : " + which);
					dialog.dismiss();
					onCloseDialog();
				}
			});
		} else
			setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					button = OK;
					MobAlertDialog.this.dismiss();
					onCloseDialog();
				}
			});
	}

	public MobAlertDialog(Context context, String Title, String Message) {

		super(context);
		setMessage(Message);
		setTitle(Title);

		setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

	}

	public MobAlertDialog(Context context, String Title, String Message,
			MobMap2 map, String lat, String lon) {

		super(context);
		setMessage(Message);
		setTitle(Title);
		setButton(AlertDialog.BUTTON_POSITIVE, "OK", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public MobAlertDialog(String Title, View view) {
		// This dialog is built on the application context rather than a caller-supplied one.
		super(AppMgr.getAppMgr().getApplicationContext());
		int res = android.R.drawable.ic_dialog_map;
		setIcon(res);
		setTitle(Title);
		setView(view);
		setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(null != actArray1){
				ActionMgr.getActionMgr().executeActionsThread(actArray1,2);
				}
			}
		});
	}

	public MobAlertDialog(String Title, View view,
			OnClickListener listener) {
		super(AppMgr.getAppMgr().getApplicationContext());
		int res = android.R.drawable.ic_menu_help;
		setIcon(res);
		setTitle(Title);
		setView(view);
		// The caller's listener alone decides what OK does.
		setButton(AlertDialog.BUTTON_NEUTRAL, "OK", listener);
	}

	private void onCloseDialog() {
		// Any value other than OK, which here means CANCEL, runs actArray2.
		if (button == MobAlertDialog.OK) {
			if (actArray1 != null) {
				ActionMgr.getActionMgr().executeActionsThread(actArray1,2);
			}
		} else {
			if (actArray2 != null) {
				ActionMgr.getActionMgr().executeActionsThread(actArray2,2);
			}
		}
	}

	private void setPropertiesV2(NSDictionary pDict) {
		// If the first lookup throws, the second is skipped and both arrays stay null, so no
		// actions run on either button.
		try {
			actArray1 = Property.getActions(pDict, "onTapOk");
			actArray2 = Property.getActions(pDict, "onTapCancel");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		PageLayout page = MobUtils.getCurrentPageLayout();
		NSDictionary pagedata = null;
		if(page != null){
			pagedata = page.getPageData();
		}
		mCancelTitle = Property.getCancelTitle(pDict);
		if(MobUtils.isVariable(mCancelTitle) && (pagedata != null)  ){
			mCancelTitle=MobUtils.getVariableFromSourceV2(pagedata, mCancelTitle);
		}
		// A null cancel title becomes an empty string, so the button label is never null.
		mCancelTitle = mCancelTitle != null ? mCancelTitle : "";
		String temp = Property.getMessage(pDict);
		if(MobUtils.isVariable(temp) &&  (pagedata != null)){
			// The message and title resolve through getVariableFromSourceV3 with a null third
			// argument. A null result is shown as an empty string.
			temp = MobUtils.getVariableFromSourceV3(pagedata, temp,null);
		}
		this.setMessage(temp != null ? temp : "");
		
		temp = Property.getTitle(pDict);
		if(MobUtils.isVariable(temp) && (pagedata != null) ){
			temp = MobUtils.getVariableFromSourceV3(pagedata, temp,null);
		}
		this.setTitle(temp != null ? temp : "");

	}
}
