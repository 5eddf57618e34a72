/*
 * Builds a modal alert from a plist dictionary and runs configured action lists when one of its
 * buttons is pressed. The constructor inflates the alertdialog layout, fills the title and message
 * through setPropertiesV2, then wires the OK button and, only when the dictionary has cancelTitle,
 * the cancel button. Each click records which button it was in the button field, calls
 * onCloseDialog to run that button's action array through ActionMgr, and then dismisses. Callers
 * construct the object and then call showDialog.
 */
package com.beldevio.android.appexe.UIParts;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;

/**
 * Represents the alert dialog. Includes handling for its own events.
 * 
 */
public class MobAlertDialogV2 {

	private static final int OK = 1;
	private static final int CANCEL = 0;

	private TextView textTitle;
	private TextView textMsg;
	private Button positiveButton;
	private Button negativeButton;
	private Dialog dialog;

	private PageLayout mpage;

	/**
	 * Each click listener sets this just before calling onCloseDialog; anything other than OK
	 * takes the cancel path there.
	 */
	private int button;

	private String mCancelTitle = "Cancel";
	
	/**
	 * Stay null when no actions are found or getActions throws, and then that button only
	 * dismisses.
	 */
	private NSArray actArray1 = null;
	private NSArray actArray2 = null;

	/**
	 * Initialization as per the dictionary passed
	 * 
	 * @param context
	 *            context
	 * 
	 * @param dict
	 *            dictionary
	 * 
	 * @param page
	 *            owning page
	 * 
	 */
	public MobAlertDialogV2(Context context, NSDictionary dict, PageLayout page) {

		mpage = page;

		mCancelTitle = "Cancel";

		dialog = new Dialog(AppExeMain.getSelf(), R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fully transparent background (ARGB 0) leaves only what the alertdialog layout draws.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.alertdialog);
		// The back key and outside taps cannot close it, so it closes only through a button, which
		// always runs onCloseDialog first.
		dialog.setCancelable(false);
		textTitle = (TextView) dialog.findViewById(R.id.txt_tit);
		textMsg = (TextView) dialog.findViewById(R.id.txt_msg);
		// Must run after the two text views are found, since it sets their text, and before the
		// cancel button is set up, since it fills mCancelTitle.
		setPropertiesV2(dict);

		positiveButton = (Button) dialog.findViewById(R.id.btn_yes);
		negativeButton = (Button) dialog.findViewById(R.id.btn_no);
		positiveButton.setText("OK");

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button = OK;
				onCloseDialog();
				dialog.dismiss();
			}

		});

		// Only the key's presence decides whether the cancel button shows; its text is "Cancel"
		// when getCancelTitle yields null.
		if (dict.containsKey("cancelTitle")) {
			negativeButton.setText(mCancelTitle);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					button = CANCEL;
					onCloseDialog();
					dialog.dismiss();
				}

			});
		}
		else
		{
			negativeButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Handle different scenarios as per the selected button.
	 * 
	 */

	private void onCloseDialog() {

		if (button == OK) {
			
			if (actArray1 != null)
				ActionMgr.getActionMgr().executeActionsV2(actArray1);

		} else {
			
			if (actArray2 != null)
				ActionMgr.getActionMgr().executeActionsV2(actArray2);

		}

	}

	/**
	 * Show alert dialog
	 * 
	 */
	public void showDialog() {
		dialog.show();
	}

	private void setPropertiesV2(NSDictionary dict) {
		// If the first lookup throws, neither array is set; if only the second throws, OK keeps
		// its actions.
		try {
			actArray1=Property.getActions(dict, "onTapOk");
			actArray2=Property.getActions(dict, "onTapCancel");
	
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	

		NSDictionary pagedata = null;
		if (mpage != null)
			pagedata = mpage.getPageData();

		
		mCancelTitle = Property.getCancelTitle(dict);

		// Variables are resolved from the owning page's data only when a page was given; otherwise
		// the raw text stays.
		if (MobUtils.isVariable(mCancelTitle) && pagedata != null) {
			mCancelTitle = MobUtils.getVariableFromSourceV3(pagedata,
					mCancelTitle, null);
		}

		mCancelTitle = mCancelTitle != null ? mCancelTitle : "Cancel";

		//message
		String temp;
		temp = Property.getMessage(dict);

		// The message tries page variables first and system variables only otherwise; the title
		// below checks page variables only.
		if (MobUtils.isVariable(temp) && pagedata != null) {
			temp = MobUtils.getVariableFromSourceV3(pagedata, temp, null);

		} 
		else if (Variable.isSystemVariable(temp)) 
		{
			temp = Variable.getDataFromSystemVariable(temp, dict);
		} 

		textMsg.setText(temp != null ? temp : "");
		
		
				//title
				
				temp = Property.getTitle(dict);

				if (MobUtils.isVariable(temp) && pagedata != null) {
					temp = MobUtils.getVariableFromSourceV3(pagedata, temp, null);
				}
				
				textTitle.setText(temp != null ? temp : "");

		
	}

}
