/*
 * Turns a page's child dictionaries from a property list into UI part objects and returns them in
 * placement order. createUIParts forwards to createUIPartsV2, which first fills a list with one
 * null placeholder per child, then reads each child's viewType, builds the matching part and
 * places it at the order its base properties report, or appends it. Table and list parts, local
 * and remote, and the camera message labels are appended without an order. Placeholders still
 * empty at the end are removed. Each child dictionary is changed in place by adding the tab and
 * navigation-bar flags before its part is built.
 */
package com.beldevio.android.appexe.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.ListFactory.MobDBListViewV2;
import com.beldevio.android.appexe.UIParts.ListFactory.MobDBTableViewV2;
import com.beldevio.android.appexe.UIParts.ListFactory.MobListViewV2;
import com.beldevio.android.appexe.UIParts.ListFactory.MobRemoteDBTableViewListV2;
import com.beldevio.android.appexe.UIParts.ListFactory.MobRemoteDBTableViewV2;
import com.beldevio.android.appexe.UIParts.MobAudioBox;
import com.beldevio.android.appexe.UIParts.MobButton;
import com.beldevio.android.appexe.UIParts.MobCamera;
import com.beldevio.android.appexe.UIParts.MobChartView;
import com.beldevio.android.appexe.UIParts.MobCheckboxButton;
import com.beldevio.android.appexe.UIParts.MobComboBox;
import com.beldevio.android.appexe.UIParts.MobDateTimePicker;
import com.beldevio.android.appexe.UIParts.MobEditText;
import com.beldevio.android.appexe.UIParts.MobGadget;
import com.beldevio.android.appexe.UIParts.MobImageButton;
import com.beldevio.android.appexe.UIParts.MobImageView;
import com.beldevio.android.appexe.UIParts.MobIndicator;
import com.beldevio.android.appexe.UIParts.MobLabelView;
import com.beldevio.android.appexe.UIParts.MobMap2;
import com.beldevio.android.appexe.UIParts.MobPicker;
import com.beldevio.android.appexe.UIParts.MobProgressBar;
import com.beldevio.android.appexe.UIParts.MobRadioButton;
import com.beldevio.android.appexe.UIParts.MobRadioButtonGroup;
import com.beldevio.android.appexe.UIParts.MobSearchBar;
import com.beldevio.android.appexe.UIParts.MobSeekBar;
import com.beldevio.android.appexe.UIParts.MobSegment;
import com.beldevio.android.appexe.UIParts.MobSwitchView;
import com.beldevio.android.appexe.UIParts.MobSystemButton;
import com.beldevio.android.appexe.UIParts.MobToggleButton;
import com.beldevio.android.appexe.UIParts.MobVideoBox;
import com.beldevio.android.appexe.UIParts.MobWebView;
import com.beldevio.android.appexe.core.media.MediaManager;
import com.beldevio.android.appexe.core.pages.MobToolBar;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;

import java.util.ArrayList;

public final class ObjectMgr {
	/**
	 * Eagerly created single instance handed out by getObjectMgr; the private constructor below
	 * keeps other code from making more. The part-building methods are static and do not use it.
	 */
	private static final ObjectMgr fINSTANCE = new ObjectMgr();

	private ObjectMgr() {
	}

	public static ObjectMgr getObjectMgr() {
		return fINSTANCE;
	}

	public void initialize(Context context) {
	}

	/**
	 * Entry point kept for callers; it adds nothing and passes every argument unchanged to
	 * createUIPartsV2.
	 */
	public static ArrayList<Object> createUIParts(Context context,
			NSObject[] children, boolean isUsingNavBar,
			boolean isUsingTabBar, PageLayout page) {

		return createUIPartsV2(context, children, isUsingNavBar, isUsingTabBar,
				page);
	}

	/**
	 * Example with three children: the list starts as [null, null, null]; a child with order 2
	 * fills slot 2 giving [null, null, A]; a table view is appended giving [null, null, A, T]; a
	 * further child with order 2 finds slot 2 taken and is inserted, giving [null, null, B, A, T];
	 * the cleanup then leaves [B, A, T].
	 */
	public static ArrayList<Object> createUIPartsV2(Context context,
			NSObject[] children, boolean isUsingNavBar,
			boolean isUsingTabBar, PageLayout page) {

		// A part put at its order replaces the placeholder there, so the other placeholders keep
		// their positions; an occupied slot is shifted by inserting, so no part is lost.
		ArrayList<Object> uiParts = new ArrayList<Object>() {
			@Override
			public void add(int index, Object part) {
				// An index equal to size() fails the index check and super.add appends the part,
				// and a null part is always passed to super.add, which is how the placeholders get
				// created.
				if (part != null && index < size() && get(index) == null)
					set(index, part);
				else
					super.add(index, part);
			}
		};
		// The same counter is reused by the placeholder loop and the cleanup loop.
		int ctr;
		// placeholders so that parts can be inserted at their configured order
		for (ctr = 0; ctr < children.length; ctr++) {
			// Because the part is null the override falls through to a plain insert, so each call
			// appends and the list ends up with exactly one null per child.
			uiParts.add(ctr, null);
		}

		// Position of the current child in children; it is passed to getOrder for every part and
		// advances even when a child produces nothing.
		int orderCtr = 0;
		for (NSObject child : children) {
			// Every child must be an NSDictionary; any other plist object makes this cast throw
			// ClassCastException.
			NSDictionary dict = (NSDictionary) child;

			// Written into the child's dictionary before the part is built, so the constructor
			// that receives dict already sees both flags; the caller's dictionaries keep these
			// keys afterwards.
			dict.put("pageTab", new NSNumber(isUsingTabBar));
			dict.put("pageNav", new NSNumber(isUsingNavBar));

			int order;

			// The child must carry a viewType entry; its string form picks the switch branch
			// below.
			MobUtils.ViewType viewtype = MobUtils.ViewType.fromString(dict
					.objectForKey("viewType").toString());
			switch (viewtype) {
			case SYSTEM: {
				MobSystemButton systemButton = new MobSystemButton(context,
						dict, page);
				// The system button's own listener object is registered as its click listener
				// right after construction.
				systemButton.setOnClickListener(systemButton.mobOnClickListener);
				// Orders below the current list size go through the overridden add, landing in a
				// placeholder or shifting the occupant right; larger orders just append. The same
				// pattern repeats for the other ordered parts below.
				order = systemButton.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(systemButton.getBaseProperties()
							.getOrder(orderCtr), systemButton);
				} else {
					uiParts.add(systemButton);
				}
				break;
			}

			case BUTTON:
				// Button children are scanned over all their keys; only a key named type in any
				// letter case with a string value selects the button class, compared
				// case-insensitively against text, image, toggle, checkbox, system and Radio. Any
				// other value, or no such key, adds nothing, so the placeholder for this child is
				// later dropped.
				String keys2[] = dict.allKeys();
				for (String key2 : keys2) {
					if (dict.objectForKey(key2).getClass()
							.equals(NSString.class)) {
						if (key2.equalsIgnoreCase("type")) {
							if (dict.objectForKey(key2).toString()
									.equalsIgnoreCase("text")) {
								MobButton button = new MobButton(context, dict,
										page);
								order = button.getBaseProperties().getOrder(
										orderCtr);
								if (order < uiParts.size()) {
									uiParts.add(
											button.getBaseProperties().getOrder(
													orderCtr), button);
								} else {
									uiParts.add(button);
								}
							} else if (dict.objectForKey(key2).toString()
									.equalsIgnoreCase("image")) {
								MobImageButton imageButton = new MobImageButton(
										context, dict, page);
								// Image buttons, like the top-level system button, register their
								// own listener object as the click listener.
								imageButton
										.setOnClickListener(imageButton.mobOnClickListener);
								order = imageButton.getBaseProperties()
										.getOrder(orderCtr);
								if (order < uiParts.size()) {
									uiParts.add(imageButton.getBaseProperties()
											.getOrder(orderCtr), imageButton);
								} else {
									uiParts.add(imageButton);
								}
							} else if (dict.objectForKey(key2).toString()
									.equalsIgnoreCase("toggle")) {
								MobToggleButton switchButton = new MobToggleButton(
										context, dict, page);
								order = switchButton.getBaseProperties()
										.getOrder(orderCtr);
								if (order < uiParts.size()) {
									uiParts.add(switchButton
											.getBaseProperties().getOrder(
													orderCtr), switchButton);
								} else {
									uiParts.add(switchButton);
								}
							} else if (dict.objectForKey(key2).toString()
									.equalsIgnoreCase("checkbox")) {
								MobCheckboxButton checkBoxButton = new MobCheckboxButton(
										context, dict, page);
								order = checkBoxButton.getBaseProperties()
										.getOrder(orderCtr);
								if (order < uiParts.size()) {
									uiParts.add(checkBoxButton
											.getBaseProperties().getOrder(
													orderCtr), checkBoxButton);
								} else {
									uiParts.add(checkBoxButton);
								}
							} else if (dict.objectForKey(key2).toString()
									.equalsIgnoreCase("system")) {
								MobSystemButton systemButton = new MobSystemButton(
										context, dict, page);
								order = systemButton.getBaseProperties()
										.getOrder(orderCtr);
								if (order < uiParts.size()) {
									uiParts.add(systemButton.getBaseProperties()
											.getOrder(orderCtr), systemButton);
								} else {
									uiParts.add(systemButton);
								}
							} else if (dict.objectForKey(key2).toString()
									.equalsIgnoreCase("Radio")) {
								MobRadioButton radioButton = new MobRadioButton(
										context, dict, page);
								order = radioButton.getBaseProperties()
										.getOrder(orderCtr);
								if (order < uiParts.size()) {
									uiParts.add(radioButton.getBaseProperties()
											.getOrder(orderCtr), radioButton);
								} else {
									uiParts.add(radioButton);
								}
							}
						}
					}
				}
				break;
			case TEXTFIELD:
				// Static flag on PageMgr is cleared before the text field is built; the text view,
				// label and image branches clear it too.
				PageMgr.comefromList = false;
				MobEditText textField = new MobEditText(context, dict, page, 1);
				order = textField.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(
							textField.getBaseProperties().getOrder(orderCtr),
							textField);
				} else {
					uiParts.add(textField);
				}

				break;
			case TEXTVIEW:
				PageMgr.comefromList = false;
				MobEditText textView = new MobEditText(context, dict, page, 1);
				order = textView.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(
							textView.getBaseProperties().getOrder(orderCtr),
							textView);
				} else {
					uiParts.add(textView);
				}

				break;
			case NUMERICFIELD:
				MobEditText numericfield = new MobEditText(context, dict, page,
						1);
				order = numericfield.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(numericfield.getBaseProperties().getOrder(
							orderCtr), numericfield);
				} else {
					uiParts.add(numericfield);
				}

				break;
			case LABEL:
			case LINKLABEL:
				PageMgr.comefromList = false;
				MobLabelView label = new MobLabelView(context, dict, page);
				// Only logs a label named header at error level; placement is the same as for any
				// other label.
				if (label.getName().equalsIgnoreCase("header")) {
					MLog.e("labelview",
							"objectmgr : label : " + label.getName());
				}
				order = label.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(
							label.getBaseProperties().getOrder(orderCtr), label);
				} else {
					uiParts.add(label);
				}
				break;

			case IMAGE:
				PageMgr.comefromList = false;
				MobImageView imageView = new MobImageView(context, dict, page);
				order = imageView.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(imageView.getBaseProperties()
							.getOrder(orderCtr), imageView);
				} else {
					uiParts.add(imageView);
				}
				break;

			case TABLEVIEW:
			case TABLEVIEWLIST:
				// Table and list parts take no order: each is appended at the current end, so a
				// later child with an order below the list size can still be placed in front of
				// it.
				MobListViewV2 tableviewlist2 = new MobListViewV2(context, dict,
						page);
				uiParts.add(tableviewlist2);
				break;
			case DBTABLEVIEW:
				MobDBTableViewV2 tableview = new MobDBTableViewV2(context,
						dict, page);
				uiParts.add(tableview);
				break;
			case DBTABLEVIEWLIST:
				MobDBListViewV2 tableviewlist = new MobDBListViewV2(context,
						dict, page);
				uiParts.add(tableviewlist);
				break;
			case SOUNDBOX:
				MobAudioBox audiobox = new MobAudioBox(context, dict, page);
				order = audiobox.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(audiobox.getBaseProperties().getOrder(orderCtr),
							audiobox);
				} else {
					uiParts.add(audiobox);
				}
				break;

			case VIDEOBOX:
				MobVideoBox videoBox = new MobVideoBox(context, dict, page);
				order = videoBox.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(videoBox.getBaseProperties().getOrder(orderCtr),
							videoBox);
				} else {
					uiParts.add(videoBox);
				}
				break;

			case PROGRESSBAR:
				MobProgressBar progressbar = new MobProgressBar(context, dict,
						page);
				order = progressbar.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(progressbar.getBaseProperties().getOrder(
							orderCtr), progressbar);
				} else {
					uiParts.add(progressbar);
				}
				break;

			case INDICATOR:
				MobIndicator indicator = new MobIndicator(context, dict, page);
				order = indicator.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(indicator.getBaseProperties().getOrder(orderCtr),
							indicator);
				} else {
					uiParts.add(indicator);
				}
				break;

			case COMBOBOX:
				MobComboBox combobox = new MobComboBox(context, dict, page);
				order = combobox.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(combobox.getBaseProperties().getOrder(orderCtr),
							combobox);
				} else {
					uiParts.add(combobox);
				}
				break;

			case PICKER:
				MobPicker picker = new MobPicker(context, dict, page);
				order = picker.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(picker.getBaseProperties().getOrder(orderCtr),
							picker);
				} else {
					uiParts.add(picker);
				}
				break;

			case DATEPICKER:
				MobDateTimePicker dtPicker = new MobDateTimePicker(context,
						dict, page);
				order = dtPicker.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(
							dtPicker.getBaseProperties().getOrder(orderCtr),
							dtPicker);
				} else {
					uiParts.add(dtPicker);
				}
				break;

			case SEGMENT:
				MobSegment segment = new MobSegment(context, dict, page);
				order = segment.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(segment.getBaseProperties().getOrder(orderCtr),
							segment);
				} else {
					uiParts.add(segment);
				}
				break;

			case SWITCH:
				MobSwitchView switchView = new MobSwitchView(context, dict, page);
				order = switchView.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(
							switchView.getBaseProperties().getOrder(orderCtr),
							switchView);
				} else {
					uiParts.add(switchView);
				}
				break;
				
			case SEARCHBAR:
				MobSearchBar searchbar = new MobSearchBar(context, dict, page);
				order = searchbar.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(
							searchbar.getBaseProperties().getOrder(orderCtr),
							searchbar);
				} else {
					uiParts.add(searchbar);
				}
				break;
			case SLIDER:
				MobSeekBar slider = new MobSeekBar(context, dict, page);
				order = slider.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(slider.getBaseProperties().getOrder(orderCtr),
							slider);
				} else {
					uiParts.add(slider);
				}
				break;
			case REMOTETABLEVIEW:
				MobRemoteDBTableViewV2 RemoteDBTableview = new MobRemoteDBTableViewV2(
						context, dict, page);
				// The remote table view loads its data here, right after construction and before
				// it is added to the list.
				RemoteDBTableview.populateDatabase();
				uiParts.add(RemoteDBTableview);
				break;
			case REMOTELISTVIEW:
				MobRemoteDBTableViewListV2 RemoteDBListview = new MobRemoteDBTableViewListV2(
						context, dict, page);
				uiParts.add(RemoteDBListview);
				break;
			case CAMERA:
				// Only one camera part is allowed; once MediaManager reports a camera, each
				// further camera child becomes a warning label instead.
				if (!MediaManager.isCameraInstantiated()) {
					try {
						MobCamera camera = new MobCamera(context, dict, page);

						order = camera.getBaseProperties().getOrder(orderCtr);
						if (order < uiParts.size()) {
							uiParts.add(
									camera.getBaseProperties().getOrder(orderCtr),
									camera);
						} else {
							uiParts.add(camera);
						}
					} catch (RuntimeException e) {
						// A RuntimeException from the camera constructor is replaced by a bold red
						// error label built from the same dictionary and appended at the end
						// rather than at an order.
						MobLabelView errorDisplay = new MobLabelView(context,
								dict, page);
						errorDisplay.mLabel
								.setBackgroundResource(R.drawable.btn_camera00);
						errorDisplay.mLabel.setSingleLine(false);
						errorDisplay.mLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
						errorDisplay.mLabel.setTextColor(Color.RED);
						errorDisplay.mLabel.setText("Device Camera is not compatible with AppExe Runtime Camera module");
						errorDisplay.mLabel.setGravity(Gravity.CENTER);
						uiParts.add(errorDisplay);
					}
				} else {
					// Second and later camera children are appended as a red warning label with
					// the camera background, and the warning is also written to the debug log.
					MobLabelView errorDisplay = new MobLabelView(context, dict,
							page);
					errorDisplay.mLabel.setBackgroundResource(R.drawable.btn_camera00);
					errorDisplay.mLabel.setSingleLine(false);
					errorDisplay.mLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
					errorDisplay.mLabel.setTextColor(Color.RED);
					errorDisplay.mLabel
							.setText("Warning: You can only use ONE Camera UI per application");
					errorDisplay.mLabel.setGravity(Gravity.CENTER);
					uiParts.add(errorDisplay);
					Log.d("joven",
							"Warning: You can only use ONE Camera UI per application");
				}
				break;
			case MOBGADGET:
				MobGadget mobGadget = new MobGadget(context, dict, page);
				order = mobGadget.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(
							mobGadget.getBaseProperties().getOrder(orderCtr),
							mobGadget);
				} else {
					uiParts.add(mobGadget);
				}
				break;

			case WEBVIEW:
				MobWebView webview = new MobWebView(context, dict, page);
				order = webview.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(
							webview.getBaseProperties().getOrder(orderCtr),
							webview);
				} else {
					uiParts.add(webview);
				}
				break;

			case GOOGLEMAP:
				// Any exception while building or placing the map is logged and swallowed, so this
				// child adds no part and its placeholder is dropped later.
				try {
					MobMap2 mv = new MobMap2(context, dict,
							page);
					order = mv.getBaseProperties().getOrder(orderCtr);
					if (order < uiParts.size()) {
						uiParts.add(
								mv.getBaseProperties().getOrder(orderCtr), mv);
					} else {
						uiParts.add(mv);
					}
				} catch (Exception e) {
					MLog.printStackTrace(e);
					MLog.e("joven", "error happened map not added... ");
				}

				break;
			case RADIOGROUP:
				MobRadioButtonGroup radioGroup = new MobRadioButtonGroup(
						context, dict, page);
				order = radioGroup.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(
							radioGroup.getBaseProperties().getOrder(orderCtr),
							radioGroup);
				} else {
					uiParts.add(radioGroup);
				}
				break;
			case CHART:
				MobChartView mobChart = new MobChartView(context, dict, page);
				order = mobChart.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(
							mobChart.getBaseProperties().getOrder(orderCtr),
							mobChart);
				} else {
					uiParts.add(mobChart);
				}
				break;

			case TOOLBAR:
				MobToolBar toolbar = new MobToolBar(context, dict, page);
				order = toolbar.getBaseProperties().getOrder(orderCtr);
				if (order < uiParts.size()) {
					uiParts.add(
							toolbar.getBaseProperties().getOrder(orderCtr),
							toolbar);
				} else {
					uiParts.add(toolbar);
				}
				break;

			// Unknown view types add nothing; orderCtr still advances below, so later children
			// keep their index-based order arguments.
			default:
				break;
			}
			orderCtr++;
		}

		// drop the placeholders that were not replaced
		for (ctr = 0; ctr < uiParts.size(); ctr++) {
			if (uiParts.get(ctr) == null) {
				// Removing shifts later entries left by one, so the counter steps back to recheck
				// the entry that moved into this slot.
				uiParts.remove(ctr);
				ctr--;
			}
		}

		// The returned list holds only built parts, and children that produced nothing leave no
		// gap.
		return uiParts;

	}

}
