/*
 * Builds an action-sheet dialog from a property dictionary: a vertical list of buttons in a scroll
 * view, on a background chosen by the style. An optional destructive button sits at the top, then
 * the other buttons, then an optional cancel button at the bottom. setPropertiesV2 runs first in
 * the constructor and fills the title, button titles, style and action lists that construction
 * then reads. Builder type 0 gets plain titled buttons. Any other builder type builds buttons from
 * dictionaries whose "clicked" actions run on tap before the sheet closes.
 */
package com.beldevio.android.appexe.UIParts;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.util.ArrayList;

public class MobActionSheet extends Dialog {
	private String destructiveBtnTitle;
	/**
	 * Filled only when the builder type is not 0; with builder type 0 it stays null.
	 */
	private ArrayList<NSDictionary> actionbuttons;
	private ArrayList<String> otherBtnTitles = new ArrayList<String>();
	/**
	 * Holds one action array per entry of the "actions" dictionary, in allKeys order. It is read
	 * only through getActionArrays.
	 */
	private ArrayList<NSArray> ActArray = new ArrayList<NSArray>();
	private String style;
	private String title;
	private String cancelTitle;
	private Button destroyBtn;
	private Button cancelBtn;
	/**
	 * Counts the buttons added so far, and each new button takes the current count as its view id.
	 */
	private int btnID = 0;
	/**
	 * Becomes false once any button exists, and it decides the margins given to the following
	 * buttons.
	 */
	private boolean mIsFirstButton = true;

	@SuppressWarnings("deprecation")
	public MobActionSheet(Context context, NSDictionary propertyDict,PageLayout pl) {
		super(context);
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		LinearLayout mainView = new LinearLayout(context);
		mainView.setOrientation(LinearLayout.VERTICAL);
		mainView.setMinimumWidth(display.getWidth());
		mainView.setBackgroundColor(Color.WHITE);
		mainView.setGravity(Gravity.CENTER);
		// Each button is the screen width minus 50 pixels wide. The first button added gets 10dp
		// margins above and below.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				context.getResources().getDisplayMetrics().widthPixels - 50,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.setMargins(0, MobUtils.dp(10), 0, MobUtils.dp(10));
		scrollView.addView(mainView);
		setPropertiesV2(propertyDict);
		// add all buttons in actionsheet
		if (destructiveBtnTitle != null && destructiveBtnTitle.length() > 0) {
			// The destructive button is a MobButton built from the whole sheet dictionary, then
			// recolored and retitled.
			destroyBtn = new MobButton(context, propertyDict,	pl);
			destroyBtn.setId(btnID);
			destroyBtn.setText(destructiveBtnTitle);
			destroyBtn.setBackgroundColor(Color.RED);
			destroyBtn.setTextColor(Color.WHITE);
			mainView.addView(destroyBtn, layoutParams);
			// A tap runs the sheet's "clicked" actions, as the button would, and closes the sheet.
			destroyBtn.setOnClickListener(closingListener(Property.getActions(propertyDict, "clicked")));
			btnID++;
			mIsFirstButton = false;
		}
		// Once a button exists, later buttons get only a 10dp bottom margin. Fresh params are made
		// because the earlier object belongs to the added view.
		if (!mIsFirstButton) {
			layoutParams = new LinearLayout.LayoutParams(context.getResources()
					.getDisplayMetrics().widthPixels - 50,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, MobUtils.dp(10));
		}
		if(AppMgr.getAppMgr().getBuilderType()==0)
		{
		// These buttons only show titles and have no click listener.
		for (int i = 0; i < otherBtnTitles.size(); i++) {
			mIsFirstButton = false;
			Button btn = new Button(context);
			btn.setId(btnID);
			btn.setText(otherBtnTitles.get(i));
			mainView.addView(btn, layoutParams);
			layoutParams = new LinearLayout.LayoutParams(context.getResources()
					.getDisplayMetrics().widthPixels - 50,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, MobUtils.dp(10));
			btnID++;
		}
		}else
		{
			// Each button dictionary becomes a button through createButton, which resolves its
			// title and attaches its "clicked" actions.
			for (int i = 0; i < actionbuttons.size(); i++) {
				NSDictionary buttondef=actionbuttons.get(i);
				Button btn = createButton(buttondef,pl);
				mainView.addView(btn, layoutParams);
				layoutParams = new LinearLayout.LayoutParams(context.getResources()
						.getDisplayMetrics().widthPixels - 50,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 0, MobUtils.dp(10));
				btnID++;
			}
			actionbuttons=new ArrayList<NSDictionary>();
			if (propertyDict.containsKey("otherBtnTitles")) {
				NSObject[] buttonDefs=((NSArray)propertyDict.objectForKey("otherBtnTitles")).getArray();
				for (NSObject nsObject : buttonDefs) {
					actionbuttons.add((NSDictionary) nsObject);
				}
			}
		}
		if (!mIsFirstButton) {
			layoutParams = new LinearLayout.LayoutParams(context.getResources()
					.getDisplayMetrics().widthPixels - 50,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, MobUtils.dp(10));
		}
		if (cancelTitle != null && cancelTitle.length() > 0) {

			// The cancel title is resolved against the page passed in, not the current page
			// layout.
			if (MobUtils.isVariable(cancelTitle)) {
				cancelTitle = MobUtils.getVariableFromSourceV2(pl.getPageData(), cancelTitle);
			}
			cancelBtn = new Button(context);
			cancelBtn.setId(10);
			cancelBtn.setText(cancelTitle);
			cancelBtn.setBackgroundColor(Color.BLACK);
			cancelBtn.setTextColor(Color.WHITE);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobActionSheet.this.cancel();
				}
			});
			mainView.addView(cancelBtn, layoutParams);
		}
		GradientDrawable bgcolor = null;
		// Style names are compared ignoring case. A null or unmatched style leaves the white
		// background set earlier.
		if (style != null) {
			if (style.equalsIgnoreCase("Default")
					|| style.equalsIgnoreCase("Automatic")) {
				bgcolor = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						new int[] { Color.parseColor("#FFFFFF"),
								Color.parseColor("#606060") });
				// An alpha of 180 out of 255 makes this gradient partly transparent; the
				// translucent style uses 60.
				bgcolor.setAlpha(180);

			} else if (style.equalsIgnoreCase("BlackOpaque")) {
				bgcolor = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						new int[] { Color.parseColor("#696969"),
								Color.parseColor("#000000"),
								Color.parseColor("#000000") });

			} else if (style.equalsIgnoreCase("BlackTranslucent")) {
				bgcolor = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						new int[] { Color.parseColor("#696969"),
								Color.parseColor("#000000") });
				bgcolor.setAlpha(60);
			}

		}

		if (bgcolor != null)
			ImageManager.setBackgroundDrawable(mainView, bgcolor);

		setContentView(scrollView);
	}

	private Button createButton(NSDictionary buttondef, PageLayout pl) {
		// Any button made here counts as a first button, so later buttons get the smaller margins.
		mIsFirstButton = false;
		Button btn = new Button(AppMgr.getAppMgr().getApplicationContext());
		btn.setId(btnID);
		final NSArray buttonAction=Property.getActions(buttondef, "clicked");
		String title=MobUtils.getString(buttondef, "title");
		// A variable title is replaced only when it resolves to non-null; otherwise the raw title
		// text stays.
		if (MobUtils.isVariable(title)) {
			String temp = MobUtils.getVariableFromSourceV2(pl.getPageData(), title);
			if (temp != null) title = temp;
		}
		btn.setText(title);
		// A button without "clicked" actions gets no listener, so tapping it neither runs anything
		// nor closes the sheet.
		if (buttonAction!=null) {
			btn.setOnClickListener(closingListener(buttonAction));
		}
	return btn;
	}

	/**
	 * Runs the actions, if there are any, and closes the sheet (executeActionsThread ignores an
	 * empty array).
	 */
	private View.OnClickListener closingListener(final NSArray actions) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actions != null && actions.count() > 0) {
					ActionMgr.getActionMgr().executeActionsThread(actions, 1);
				}
				MobActionSheet.this.cancel();
			}
		};
	}

	private void setPropertiesV2(NSDictionary propertyDict) {
		// "actions" must map keys to arrays, since each value is cast to NSArray.
		if (propertyDict.containsKey("actions")) {
			NSDictionary actionlist=(NSDictionary)propertyDict.objectForKey("actions");
			String[] keys=actionlist.allKeys();
			for (String key : keys) {
				ActArray.add((NSArray)actionlist.objectForKey(key));
			}

		}
		title = Property.getTitle(propertyDict);
		if (title != null) {
			// When a variable title resolves to null, no dialog title is set.
			if (MobUtils.isVariable(title)  && MobUtils.getCurrentPageLayout()!=null) {
				title = MobUtils.getVariableFromSourceV2(MobUtils.getCurrentPageLayout().getPageData(), title);
			}
			if (title != null) {
				this.setTitle(title);
			}

		}
		cancelTitle = Property.getCancelTitle(propertyDict);
		destructiveBtnTitle = Property.getDestructiveButtonTitle(propertyDict);
		// This builder-type split matches the one in the constructor, which reads whichever list
		// is filled here.
		if(AppMgr.getAppMgr().getBuilderType()==0)
		{
			if (propertyDict.containsKey("otherBtnTitles"))
			{
				NSObject[] array=((NSArray)propertyDict.objectForKey("otherBtnTitles")).getArray();
				for (NSObject nsObject : array) {
					otherBtnTitles.add(nsObject.toString());
				}
			}
		}else
		{
			actionbuttons=new ArrayList<NSDictionary>();
			if (propertyDict.containsKey("otherBtnTitles"))
			{
				NSObject[] buttonDefs=((NSArray)propertyDict.objectForKey("otherBtnTitles")).getArray();
				for (NSObject nsObject : buttonDefs) {
					actionbuttons.add((NSDictionary) nsObject);
				}
			}
		}

		style = Property.getStyle(propertyDict);

	}

	public ArrayList<String> getOtherBtnTitles() {
		return otherBtnTitles;
	}

	public Button getDestButton() {
		return destroyBtn;
	}

	public ArrayList<NSArray> getActionArrays() {
		return ActArray;
	}
}
