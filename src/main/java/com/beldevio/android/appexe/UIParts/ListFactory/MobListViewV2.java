/*
 * Builds a grouped list of inflated row views from a plist list definition and wires each row for
 * tap and horizontal flick gestures. The constructor either hands off to AccordianList or applies
 * the definition's properties and calls createList. createList walks each group and asks
 * createRows for a vertical layout of that group's rows, with a divider after each row, framed by
 * optional header and footer views. Each row carries an IndexTag in its view tag, and touching a
 * row copies that tag into the shared rowpos field, which the gesture listener reads to report
 * which row was tapped or flicked.
 */
package com.beldevio.android.appexe.UIParts.ListFactory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.beldevio.android.appexe.Actions.ContProperty;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.listandtableview.IndexTag;
import com.beldevio.android.appexe.UIParts.listandtableview.MobListUtils;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.ObjectMgr;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class MobListViewV2 extends ListBaseView {
	float initialX;
	public IndexTag rowint;
	/**
	 * Tag of the row most recently touched. The row touch listener writes it and
	 * SwipeGestureListener reads it, so it is null until a row has been touched.
	 */
	IndexTag rowpos;
	/**
	 * Field list of the current blanklist row. createRows replaces it for each row and
	 * initCustomRowLayout reads it, so the two must run in that order.
	 */
	private NSArray customCellViews = new NSArray();

	private PageLayout mPage;

	public MobListViewV2(Context context, NSDictionary listDefinition,
			PageLayout page) {
		super(context, listDefinition, 0);
		this.mPage = page;
		this.mPage.setPageData(currentData);

		// Fixed view id and defaults are set before the list is built. On the createList path,
		// createRows resets the starting rowHeight of 30 to 40.
		setId(31);
		setBackgroundColor(Color.WHITE);
		currentListIndexView = -1;
		rowHeight = 30;
		currentData = new NSDictionary();
		// isAccordian comes from the base class. When it is true, neither setProperties nor
		// createList runs here.
		if (isAccordian) {
			AccordianList(context, listDefinition, page);
		} else {
			mPage = setProperties(listDefinition, page);
			createList();
		}
	}

	protected void createList() {
		try {
			// Groups are appended to the list view in order, each as header, rows, then footer. A
			// failure in any group ends the loop and is only printed, so later groups are not
			// added.
			for (int k = 0; k < Group.length; k++) {
				// each group shows its own Title and Footer
				header = MobUtils.getString((NSDictionary) Group[k], "Title");
				footer = MobUtils.getString((NSDictionary) Group[k], "Footer");
				LinearLayout list = createRows(k);
				if (list == null) {
					getListView().removeAllViews();
					getListView()
							.addView(
									MobListUtils
											.createEmptyRows(R.layout.blanklist),
									new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT));
				} else {
					list.setId(160);
					if (header != null && header.length() > 0) {
						// 0 selects the header parameters
						getListView().addView(
								MobListUtils.createHeader(header),
								getHeaderFooterParam(0));

					}
					// Style 1 puts a white, grey, white vertical gradient with 10 px corners
					// behind the group's rows. Other styles add the rows unchanged.
					if (tableStyle == 1) {
						GradientDrawable searchfield_bg = new GradientDrawable(
								GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.WHITE,
										Color.LTGRAY, Color.WHITE });
						searchfield_bg.setAlpha(255);
						searchfield_bg.setCornerRadius(10);
						ImageManager.setBackgroundDrawable(list,
								searchfield_bg);
						getListView().addView(list, getListLayoutParam());
					} else {
						getListView().addView(list, getListLayoutParam());
					}

					if (footer != null && footer.length() > 0) {
						// 1 selects the footer parameters
						getListView().addView(
								MobListUtils.createFooter(footer),
								getHeaderFooterParam(1));

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates one view per row definition in group key, using the cellstyleID that is current
	 * after the row's definition is applied. It fills each view according to that style and
	 * appends it with a divider. It returns the layout and never returns null.
	 */
	public LinearLayout createRows(int key) {
		LinearLayout baseList = new LinearLayout(getContext());
		baseList.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflator = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rowHeight = 40;
		View row;
		String cellId = "";
		// mRowArray holds one array per group, so key must be a valid index into it.
		NSObject[] rowArray = mRowArray.get(key).getArray();
		// When ContProperty.property has a cellId, the list view is cleared once, before the first
		// group. The text override then applies only to the row whose index equals cellId, which is
		// parsed as an int.
		if (ContProperty.property != null
				&& ContProperty.property.containsKey("cellId")) {
			if (key == 0)
				getListView().removeAllViews();
			cellId = MobUtils.getString(ContProperty.property, "cellId");
		}
		for (int k = 0; k < rowArray.length; k++) {
			// Reset the per-row text, image and action fields before applying each cell definition,
			// so values from the previous row do not carry over.
			didSelectRowAtIndexPath = flick = accessoryButtonTappedForRowWithIndexPath = new NSArray();
			mainText = "";
			mainImage = "";
			mainImageDic = null;
			detailText = "";
			setCellDefinitionProperties((NSDictionary) rowArray[k], mPage);
			if (ContProperty.property != null && cellId.length() > 0) {
				if ("mainText".equalsIgnoreCase(MobUtils.getString(
						ContProperty.property, "textName"))) {
					// Integer.parseInt throws on a non-numeric cellId. The exception escapes to
					// the catch in createList, which stops building.
					if (k == Integer.parseInt(cellId))
						mainText = MobUtils.getString(ContProperty.property,
								"text");
				}
				if ("detailText".equalsIgnoreCase(MobUtils.getString(
						ContProperty.property, "textName"))) {
					if (k == Integer.parseInt(cellId))
						detailText = MobUtils.getString(ContProperty.property,
								"text");

				}
			}
			// The row is inflated without a parent, so the layout's root params are dropped and
			// are set explicitly below.
			row = inflator.inflate(cellstyleID, null);
			RelativeLayout rowlayout = (RelativeLayout) row
					.findViewById(R.id.row_id);
			RelativeLayout contentLayout = (RelativeLayout) rowlayout
					.findViewById(R.id.rowContents);
			row.setBackgroundResource(R.layout.listbgcolor_transblue);
			// Blank rows use FrameLayout params with rowHeight in raw pixels. Every other style
			// converts to dp and never goes below 40: rowHeight 30 becomes dp(40), and 60 becomes
			// dp(60).
			if (cellstyleID == R.layout.blanklist) {
				row.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, rowHeight));
			} else {
				if (rowHeight < 40)
					row.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, MobUtils.dp(40)));
				else
					row.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, MobUtils.dp(rowHeight)));
			}
			ImageButton cellEditIcon = (ImageButton) row
					.findViewById(R.id.rowEditIcon);
			cellEditIcon.setVisibility(View.GONE);
			// The returned accessory type is the one stored in the row's IndexTag.
			int acctype = setAccessoryButton(rowlayout,
					accessoryButtonTappedForRowWithIndexPath, k, cellstyleID,
					rowHeight, accessoryType);
			setRowProperties(row, k, -1, acctype);
			// The content layout gets the same IndexTag as the row, so code handling either view
			// finds the row index and actions.
			contentLayout.setTag(row.getTag());
			if (cellstyleID == R.layout.rowdefault) {
				MobListUtils.setStyleDefault(contentLayout, mainText,
						mainImage, rowHeight);

				ImageView rowIcon = (ImageView) contentLayout
						.findViewById(R.id.rowIcon);
				// mainImageDic is tried only when the style helper left the icon hidden. A found
				// image is shown as a square of rowHeight pixels, placed 10 px from the left edge.
				if (rowIcon.getVisibility() == View.GONE) {
					Drawable image = ImageManager.getImageMgr().GetImage(
							mainImageDic);
					if (image != null) {
						ImageManager.setBackgroundDrawable(rowIcon, image);
						RelativeLayout.LayoutParams l_param = new RelativeLayout.LayoutParams(rowHeight,
								rowHeight);
						l_param.leftMargin = 10;
						l_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						rowIcon.setLayoutParams(l_param);
						rowIcon.setVisibility(View.VISIBLE);
					}
				}
			} else if (cellstyleID == R.layout.rowrightaligned) {
				MobListUtils.setStyleRightAligned((RelativeLayout) row,
						mainText, detailText, rowHeight);
			} else if (cellstyleID == R.layout.rowsubtitle) {
				MobListUtils.setStyleSubTitle(contentLayout, mainText,
						detailText, mainImage, rowHeight);

				ImageView rowIcon = (ImageView) contentLayout
						.findViewById(R.id.rowIcon);
				// Same icon fallback as the default style.
				if (rowIcon.getVisibility() == View.GONE) {
					Drawable image = ImageManager.getImageMgr().GetImage(
							mainImageDic);
					if (image != null) {
						ImageManager.setBackgroundDrawable(rowIcon, image);
						RelativeLayout.LayoutParams l_param = new RelativeLayout.LayoutParams(rowHeight,
								rowHeight);
						l_param.leftMargin = 10;
						l_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						rowIcon.setLayoutParams(l_param);
						rowIcon.setVisibility(View.VISIBLE);
					}
				}
			} else if (cellstyleID == R.layout.rowcontactform) {
				MobListUtils.setStyleContactForm(contentLayout, mainText,
						detailText, rowHeight);
			} else if (cellstyleID == R.layout.blanklist) {
				NSObject[] fields = ((NSArray) ((NSDictionary) rowArray[k])
						.objectForKey("Fields")).getArray();
				// Replaced for every row, so the custom layout holds only this row's "Fields". The
				// row dictionary must contain a "Fields" array.
				// a copy: new NSArray keeps the array it is given
				customCellViews = new NSArray(Arrays.copyOf(fields, fields.length, NSObject[].class));
				// Builds the row's child views from the Fields just stored in customCellViews.
				initCustomRowLayout(contentLayout);
			}
			baseList.addView(row);
			baseList.addView(MobListUtils.createRowDivider());
		}
		return baseList;
	}

	/**
	 * Creates UI parts from customCellViews using the page's nav bar and tab bar visibility, then
	 * adds them into contentLayout.
	 */
	private void initCustomRowLayout(RelativeLayout contentLayout) {
		ArrayList<Object> uiParts = ObjectMgr.createUIPartsV2(getContext(),
				(NSObject[]) customCellViews.getArray(),
				mPage.isNavBarVisible,
				mPage.isTabBarVisible, mPage);

		MobUtils.addUIparts(uiParts, contentLayout);

	}

	/**
	 * Gives the row an IndexTag with its index, edit type, accessory type and action arrays, then
	 * routes its touches through a per-row GestureDetector. It must run after the row's actions
	 * are set, because it captures whatever didSelectRowAtIndexPath and flick hold at call time.
	 */
	private void setRowProperties(View row, int index, int edit, int acc) {
		row.setClickable(true);
		IndexTag li = new IndexTag();
		li.index = index;
		li.accType = acc;
		li.editType = edit;
		if (didSelectRowAtIndexPath != null) {
			li.actionDict = didSelectRowAtIndexPath;
		}
		if (flick != null) {
			li.actionDictflick = flick;
		}
		row.setTag(li);

		final GestureDetector gestureDetector = new GestureDetector(
				AppExeMain.getSelf(), new SwipeGestureListener());

		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				IndexTag rowClickTag = (IndexTag) v.getTag();
				v.setTag(rowClickTag);
				// Saves the touched row for SwipeGestureListener before the detector runs, because
				// the gesture callbacks receive no view.
				rowpos = rowClickTag;
				
				return gestureDetector.onTouchEvent(event);
			}
		};
		row.setOnTouchListener(gestureListener);

	}

	class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		static final int SWIPE_MAX_OFF_PATH = 250;
		static final int SWIPE_MIN_DISTANCE = 120;
		static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap reports the last touched row through mListClickListener,
			// always with 0 as the first argument.
			mListClickListener.didSelectRowAtIndexPathCallBack(0, rowpos);
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {  
			// Flicks count only when the touched row has a flick action. Movement of more than 250 px
			// vertically is treated as vertical and fires nothing. Otherwise the gesture needs at
			// least 200 px/s horizontal speed and more than 120 px of travel. For example, dx =
			// -150 at 300 px/s fires the callback, and both directions fire the same one.
			if (rowpos.actionDictflick != null && rowpos.actionDictflick.count() > 0) {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH
							|| Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY) {
						return false;
					}
					// Vertical swipes trigger no action
					if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
					} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
					}
				} else {
					if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
						return false;
					}
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) { 
						FlickRowAtIndexPathCallBack(0, rowpos);
					} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
						FlickRowAtIndexPathCallBack(0, rowpos);
					}
				}
			}
			// SimpleOnGestureListener.onFling returns false, so the fling is reported as
			// unconsumed even when the callback fired.
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
}
