/*
 * Builds a segmented control as a horizontal LinearLayout from a plist dictionary. setProperties
 * reads style, items, tint, initial value and rotation, and lets MobGadget entries override some
 * of them; processView then creates one CenterImageButton per item at an equal share of the frame
 * width and selects the initial one. Selecting a segment unchecks and recolours the others, stores
 * its text in the parent page data under the control's UI id and runs the item's clicked actions.
 * A callback on BaseProperties selects segments by text, and setmEnable toggles their
 * clickability.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.listeners.OnListClickListener;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;

import java.util.ArrayList;

public class MobSegment extends LinearLayout {

	/**
	 * Colours read from the plist; mTextColor and the tap colours stay 0 until an item's font or
	 * onTap keys supply them, and are then reused for later segments that lack those keys.
	 */
	private int mTintColor, mTextColor, mTapTintColor, mTapTextColor;
	/**
	 * The button most recently created; setValueImage and setValueText act on it, so after
	 * processView it is the last segment.
	 */
	public CenterImageButton tBtn;

	/**
	 * An empty initialSegmentValue means no selection by text, leaving initialSegmentPos at 0 so
	 * the first segment is selected.
	 */
	private String initialSegmentValue = "";
	private int initialSegmentPos = 0;
	private int mListIndex;
	/**
	 * Type of the item being built; it keeps the previous item's value when an item has no type
	 * key.
	 */
	private String mType;
	/**
	 * Segment texts in child order, filled only by createSegmentItemV2; the main-value callback
	 * matches against it by index.
	 */
	private ArrayList<String> segTextList;
	/**
	 * Buttons in creation order, filled only by createSegmentItemV2 and read by setmEnable.
	 */
	private ArrayList<CenterImageButton> segtBtnList;
	private Context context;
	/**
	 * Gates action execution in createSegmentItemV2's listener only; the V1 listener does not read
	 * it.
	 */
	private boolean executeAction;
	// Set while a selection unchecks the other segments, whose listeners then do nothing.
	private boolean selecting;
	private AttributeSet attr;
	private NSArray mSegments;
	/**
	 * 0 is Plain, 1 Bordered, 2 Bar; set by setProperties and 0 by default.
	 */
	private int mStyle;
	/**
	 * Built in processView only for styles 0 and 1; each background helper wraps these same
	 * instances.
	 */
	private GradientDrawable mDefaultColor, mBorderColor, mCheckedColor;
	/**
	 * mButtonTypes maps a segment id, as a decimal string, to its item type.
	 */
	private NSDictionary mButtonTypes, segItemDic;
	private PageLayout mPage, parentPage;
	private String UIName;
	private BaseProperties mBaseProperties;
	private OnListClickListener mListListener;

	/**
	 * Degrees from frame.rotation, applied after the segments are built.
	 */
	private float rotateDegree;

	public MobSegment(Context context, NSDictionary dict, PageLayout page) {
		super(context);
		parentPage = page;
		mBaseProperties = new BaseProperties(parentPage);
		mPage = page;
		UIName = Property.getUIID(dict);
		setId(MobUtils.createUIid(UIName));
		segTextList = new ArrayList<String>();
		segtBtnList = new ArrayList<CenterImageButton>();
		this.context = context;
		executeAction = false;
		mButtonTypes = new NSDictionary();
		setProperties(dict);
		// Must run before processView, which divides the frame width set here among the segments.
		MobUIProperty.setBaseProperties(mBaseProperties, dict, 1);
		processView();
		setupMainValueListener();
		setRotation(rotateDegree);
	}

	private void processView() {
		try {
			int segmentCount = mSegments.count();			
			if (mStyle == 0 || mStyle == 1) {
				// A tint of 0xFF000000 (opaque black) gets a black fill with 2px rounded corners
				// and a 1px white rim; any other tint fills with the tint, square corners and a
				// 2px white rim.
				if (mTintColor == -16777216) {
					mDefaultColor = new GradientDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM,
							new int[] { 0xFF000000, 0xFF000000 });
					mBorderColor = new GradientDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM,
							new int[] { 0xFFFFFFFF, 0xFFFFFFFF });

					mCheckedColor = new GradientDrawable(
							GradientDrawable.Orientation.BOTTOM_TOP,
							new int[] { Color.parseColor("#FF5797c7"),
									Color.parseColor("#FF5797c7") });
					mDefaultColor.setCornerRadius(2.0f);
					mBorderColor.setCornerRadius(5.0f);
					mCheckedColor.setCornerRadius(2.0f);
					mBorderColor.setSize(3, 3);

					Drawable[] layersNormal = {
							mBorderColor,
							new InsetDrawable(mDefaultColor, 1, 1, 1, 1) };
					// The control itself shows the white border layer under the inset fill.
					setBackgroundDrawable(new LayerDrawable(layersNormal));
				} else {
					mDefaultColor = new GradientDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM,
							new int[] { mTintColor, mTintColor });
					mBorderColor = new GradientDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM,
							new int[] { 0xFFFFFFFF, 0xFFFFFFFF });

					mCheckedColor = new GradientDrawable(
							GradientDrawable.Orientation.BOTTOM_TOP,
							new int[] { Color.parseColor("#FF5797c7"),
									Color.parseColor("#FF5797c7") });
					mDefaultColor.setCornerRadius(0f);
					mBorderColor.setCornerRadius(5.0f);
					mCheckedColor.setCornerRadius(0f);
					mBorderColor.setSize(3, 3);

					Drawable[] layersNormal = {
							mBorderColor,
							new InsetDrawable(mDefaultColor, 2, 2, 2, 2) };
					setBackgroundDrawable(new LayerDrawable(layersNormal));
				}

			}
			segTextList.clear();
			NSObject[] items = mSegments.getArray();
			segtBtnList.clear();
			int ctr = 0;
			for (NSObject item : items) {
                // Each segment gets the frame width divided by the count in integer pixels and
                // matches the parent height (-1); for width 301 and 3 items each is 100, and the
                // remainder 1 is added to the frame below.
                LayoutParams rparams=new LayoutParams(mBaseProperties.getFrame().width/segmentCount,-1);
				// Bar style leaves a 2px gap on the left, top and bottom of each segment.
				if (mStyle == 2) {
					rparams.setMargins(2,2,0,2);
				} else {
					rparams.setMargins(0,0,0,0);
				}

				// The flag picks the builder: V2 resolves variables and localisation, records
				// texts and honours the initial value, while V1 does none of these.
				if (AppExeMain.APPEXE_NPE) {					
					// ctr doubles as the button id and the child index, which
					// checkedChangedListener relies on when it compares id with child position.
					addView(createSegmentItemV2(ctr, (NSDictionary) item), ctr,rparams);
				} else {					
					addView(createSegmentItemV1(ctr, (NSDictionary) item), ctr,rparams);
				}
				ctr++;
			}
			// Setting the initial child checked can fire its change listener, so this is the first
			// pass through that listener.
			checkedChangedListener(initialSegmentPos, true, mTapTextColor,mTapTintColor, tBtn);
			// Widens the stored frame by 2px per segment plus the division remainder, e.g. width
			// 301 with 3 items becomes 301 + 6 + 1 = 308; the children keep the widths they were
			// given above.
			mBaseProperties.getFrame().width=mBaseProperties.getFrame().width + (segmentCount * 2) + (mBaseProperties.getFrame().width%segmentCount);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one segment button from its item dictionary, registers its text, type and actions,
	 * and attaches the listener that turns a check change into a selection.
	 */
	private CenterImageButton createSegmentItemV2(int ID, NSDictionary segmentItemDic) {
		try {
			this.segItemDic = segmentItemDic;
			tBtn = new CenterImageButton(context, attr);
			tBtn.setPadding(0, 0, 0, 0);
			// All three backgrounds are built but only the one for mStyle is applied: 0 plain, 1
			// bordered, 2 bar.
			LayerDrawable bg = createBorderedBackground(mDefaultColor,0xFF000000);
			LayerDrawable ng = createBarBackground(mDefaultColor,0xFF000000);
			LayerDrawable mg = createPlainBackground(mDefaultColor);

			if (mStyle == 0) {
				tBtn.setBackgroundDrawable(mg);
			} else if (mStyle == 1) {
				tBtn.setBackgroundDrawable(bg);
			} else {
				tBtn.setBackgroundDrawable(ng);
			}
			tBtn.setId(ID);

			String text=null;
			// An OutOfMemoryError while loading the image is swallowed, leaving the segment
			// without an image.
			if (segmentItemDic.containsKey("imageDic")) {
				try {
					NSDictionary imageDict = (NSDictionary) segmentItemDic.objectForKey("imageDic");
					Drawable image = ImageManager.getImageMgr().GetImage(imageDict);
					setValueImage(image);
				} catch (OutOfMemoryError e) {
				}
			}
			if (segmentItemDic.containsKey("text")) {
				text=MobUtils.getString(segmentItemDic, "text");			
			}			
			// Text resolves as a system variable first, otherwise as a page variable, and is then
			// passed through the app's localised string lookup.
			if (text != null && Variable.isSystemVariable(text)) {
				text = Variable.getDataFromSystemVariable(text, segmentItemDic);
			} else if (text != null && MobUtils.isVariable(text)) {
				text = MobUtils.getVariableFromSourceV3(parentPage.getPageData(), text, null);
			}
			text = AppMgr.getAppMgr().getLocalStringValue(text);		
			// Added in creation order, so the list index matches the child index.
			segTextList.add(text);

			if (segmentItemDic.containsKey("type")) {
				mType = MobUtils.getString(segmentItemDic, "type");
				// Keyed by the id string so the listener can look up the type from
				// buttonView.getId().
				mButtonTypes.put(new String(Integer.toString(ID)), new NSString(mType));
			}			

			if (segmentItemDic.containsKey("font")) {
				UIAttributes.Font font = MobUtils.parseFontDict((NSDictionary) segmentItemDic.objectForKey("font"));
				MobUtils.setFontAttrs(tBtn, font, mBaseProperties.getFrame().height,text);
			}
			// Only TextItem segments get a label; it is drawn at size 18 in both tint branches,
			// and a null text gives an empty label.
			if (mType.equalsIgnoreCase("TextItem")) {
				if(text!=null) {
					if (mTintColor == -16777216) {
						tBtn.setText(text);
						tBtn.setTextSize(18);
						tBtn.setTextOn(text);
						tBtn.setTextOff(text);					
					} else {
						tBtn.setText(text);
						tBtn.setTextSize(18);
						tBtn.setTextOn(text);
						tBtn.setTextOff(text);
					}
				}				
				else
				{
					tBtn.setText("");
					tBtn.setTextSize(18);
					tBtn.setTextOn("");
					tBtn.setTextOff("");
				}
			}
			if (segmentItemDic.containsKey("actions")) {
				// The tag holds the clicked array from the actions dictionary, read back in the
				// listener as the actions to run on selection.
				tBtn.setTag((NSArray)((NSDictionary) segmentItemDic.objectForKey("actions")).objectForKey("clicked"));
			}		
			// When several items match the initial value case-insensitively, the last one wins,
			// since each match overwrites initialSegmentPos and the page data.
			if (!initialSegmentValue.equalsIgnoreCase("")) 
			{
				if(initialSegmentValue.equalsIgnoreCase(text))
				{
					initialSegmentPos=ID;		
					parentPage.addPageData(UIName, new NSString(text));
					parentPage.addUpdatedPageData(UIName, new NSString(text));
				}
			}		
			tBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if (selecting) {
						return;
					}
					// The list callback fires on every change, before the selection is applied,
					// with the index set through setSegmentChangeListenerList.
					if(mListListener!=null)	{
						mListListener.uiPartCallBack(mListIndex);
					}
					// Every change the user makes is handled as a selection of this segment
					boolean checked = true;
					if (checked) {
						selecting = true;
						checkedChangedListener(buttonView.getId(), checked,mTapTextColor, mTapTintColor,tBtn);
						selecting = false;
						// Ids with no recorded type fall back to an empty string, so such segments
						// skip the TextItem styling and only run actions.
						String temp = MobUtils.getString(mButtonTypes,Integer.toString(buttonView.getId()));
						temp=(temp==null)?"":temp;
						// Tap colours come from this segment's own item and stay in the fields for
						// later segments that lack them; they are read after
						// checkedChangedListener has painted with the previous values, and the
						// TextItem branch below repaints with the new ones.
						if(segmentItemDic.containsKey("onTapTextColor")) {
							mTapTextColor=MobUtils.parseColorDict((NSDictionary)segmentItemDic.objectForKey("onTapTextColor"), 0);
						}
						if(segmentItemDic.containsKey("onTapTintColor")) {
							mTapTintColor=MobUtils.parseColorDict((NSDictionary)segmentItemDic.objectForKey("onTapTintColor"), 0);
						}
						// Style 0 replaces the background with the flat tap tint; styles 1 and 2
						// use layered drawables and also set a button drawable resource.
						if (temp.equalsIgnoreCase("TextItem")) {
							buttonView.setTextColor(mTapTextColor);												
							LayerDrawable bg = createBorderedBackground(mCheckedColor,0xFF000000);
							LayerDrawable ng = createBarBackground(mDefaultColor,0xFF000000);
							createPlainBackground(mCheckedColor);

							if (mStyle == 0) {
								buttonView.setBackgroundColor(mTapTintColor);
							} else if (mStyle == 1) {
								buttonView.setBackgroundDrawable(bg);
								buttonView.setButtonDrawable(R.drawable.plain_single_selected);
							} else {
								buttonView.setBackgroundDrawable(ng);
								buttonView.setButtonDrawable(R.drawable.bar_single_selected);
							}
							// Only a non-empty label is written to page data, under the control's
							// UI id, both as current and as updated data.
							if (buttonView.getText() != null) {
								String text = buttonView.getText().toString();
								if (text.length() > 0) {
									parentPage.addPageData(UIName, new NSString(
											text));
									parentPage.addUpdatedPageData(UIName,new NSString(text));
								}
							}
						}	
						NSArray action = (NSArray) buttonView.getTag();
						// Actions run only once executeAction is true. The first pass through here,
						// the initial selection made while building, only sets the flag.
						if (action != null && executeAction) {
							ActionMgr.getActionMgr().executeActionsThread(action, 2); 
						} else {
							executeAction = true;
						}
					} else {
						String temp = MobUtils.getString(mButtonTypes,Integer.toString(buttonView.getId()));
						if (temp.equalsIgnoreCase("TextItem")) {						
							LayerDrawable bg = createBorderedBackground(mDefaultColor,0xFF000000);
							LayerDrawable ng = createBarBackground(mDefaultColor,0xFF000000);
							LayerDrawable mg = createPlainBackground(mDefaultColor);
							if (mStyle == 0) {
								buttonView.setBackgroundDrawable(mg);
							} else if (mStyle == 1) {
								buttonView.setBackgroundDrawable(bg);
								buttonView.setButtonDrawable(R.drawable.plain_single_not_selected);
							} else {
								buttonView.setBackgroundDrawable(ng);
								buttonView.setButtonDrawable(R.drawable.bar_single_selected);
							}
							NSArray action = (NSArray) buttonView.getTag();
							if (action != null && executeAction) {
								ActionMgr.getActionMgr().executeActionsThread(action, 2); 
							} else {
								executeAction = true;
							}
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		segtBtnList.add(tBtn);
		return tBtn;
	}	

	/**
	 * Builds a segment without variable resolution, localisation, text registration or
	 * initial-value matching, and draws TextItem labels and plain-style text in white.
	 */
	private CenterImageButton createSegmentItemV1(int ID,NSDictionary segmentItemDic) {
		try {
			tBtn = new CenterImageButton(context, attr);
			tBtn.setPadding(0, 0, 0, 0);
			LayerDrawable bg = createBorderedBackground(mDefaultColor,0xFF000000);
			LayerDrawable ng = createBarBackground(mDefaultColor,0xFF000000);
			LayerDrawable mg = createPlainBackground(mDefaultColor);
			if (mStyle == 0) {
				tBtn.setBackgroundDrawable(mg);
				tBtn.setTextColor(0xffffffff);				
			} else if (mStyle == 1) {
				tBtn.setBackgroundDrawable(bg);
			} else {
				tBtn.setBackgroundDrawable(ng);
			}
			tBtn.setId(ID);
			String text = null;
			if (segmentItemDic.containsKey("imageDic")) {
				try {
					NSDictionary imageDict = (NSDictionary) segmentItemDic.objectForKey("imageDic");
					Drawable image = ImageManager.getImageMgr().GetImage(imageDict);
					setValueImage(image);
				} catch (OutOfMemoryError e) {
				}
			}
			if (segmentItemDic.containsKey("text")) {
				text=MobUtils.getString(segmentItemDic, "text");			
			}			
			if (segmentItemDic.containsKey("type")) {
				mType = MobUtils.getString(segmentItemDic, "type");
				mButtonTypes.put(new String(Integer.toString(ID)), new NSString(mType));
			}		
			if (segmentItemDic.containsKey("font")) {
				UIAttributes.Font font = MobUtils.parseFontDict((NSDictionary) segmentItemDic.objectForKey("font"));
				MobUtils.setFontAttrs(tBtn, font, mBaseProperties.getFrame().height,text);           
			}
			if (mType.equalsIgnoreCase("TextItem")) {
				if(text!=null) {
					if (mTintColor == -16777216) {
						tBtn.setText(text);
						tBtn.setTextSize(18);
						tBtn.setTextOn(text);
						tBtn.setTextOff(text);
						tBtn.setTextColor(0xffffffff);
					} else {
						tBtn.setText(text);
						tBtn.setTextSize(18);
						tBtn.setTextOn(text);
						tBtn.setTextOff(text);
						tBtn.setTextColor(0xffffffff);
					}
				}
			}
			if (segmentItemDic.containsKey("actions")) {				
				tBtn.setTag((NSArray)((NSDictionary) segmentItemDic.objectForKey("actions")).objectForKey("clicked"));
			}	

			tBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override 
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Unlike V2 this listener has no selecting guard and no executeAction gate, so
					// each pass runs the clicked actions, including one caused by the initial
					// selection.
					if(mListListener!=null) {
						mListListener.uiPartCallBack(mListIndex);
					}
					// Every change is handled as a selection of this segment
					boolean checked = true;
					if (checked) {
						// The two-argument overload only changes checked states and leaves colours
						// to the code below.
						checkedChangedListener(buttonView.getId(), checked);
						String temp = MobUtils.getString(mButtonTypes,Integer.toString(buttonView.getId()));
						temp=(temp==null)?"":temp;
						if (temp.equalsIgnoreCase("TextItem")) {
							buttonView.setTextColor(0xffffffff);
							LayerDrawable bg = createBorderedBackground(mCheckedColor,0xFF000000);
							LayerDrawable ng = createBarBackground(mDefaultColor,0xFF000000);
							LayerDrawable mg = createPlainBackground(mCheckedColor);
							if (mStyle == 0) {
								buttonView.setBackgroundDrawable(mg);
							} else if (mStyle == 1) {
								buttonView.setBackgroundDrawable(bg);
								buttonView.setButtonDrawable(R.drawable.plain_single_selected);
							} else {
								buttonView.setBackgroundDrawable(ng);
								buttonView.setButtonDrawable(R.drawable.bar_single_selected);
							}
							if (buttonView.getText() != null) {
								String text = buttonView.getText().toString();
								if (text.length() > 0) {
									parentPage.addPageData(UIName, new NSString(text));
									parentPage.addUpdatedPageData(UIName,new NSString(text));
								}
							}
						}
						NSArray action = (NSArray) buttonView.getTag();
						if (action != null) {
							ActionMgr.getActionMgr().executeActionsThread(action, 2); 
						} 
					} else {
						String temp = MobUtils.getString(mButtonTypes,Integer.toString(buttonView.getId()));
						if (temp.equalsIgnoreCase("TextItem")) {
							LayerDrawable bg = createBorderedBackground(mDefaultColor,0xFF000000);
							LayerDrawable ng = createBarBackground(mDefaultColor,0xFF000000);
							LayerDrawable mg = createPlainBackground(mDefaultColor);
							if (mStyle == 0) {
								buttonView.setBackgroundDrawable(mg);
							} else if (mStyle == 1) {
								buttonView.setBackgroundDrawable(bg);
								buttonView.setButtonDrawable(R.drawable.plain_single_not_selected);
							} else {
								buttonView.setBackgroundDrawable(ng);
								buttonView.setButtonDrawable(R.drawable.bar_single_selected);
							}
							NSArray action = (NSArray) buttonView.getTag();
							if (action != null) {
								ActionMgr.getActionMgr().executeActionsThread(action, 2); 
							}
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}      
		return tBtn;
	}

	/**
	 * Acts on tBtn only, which after construction is the last segment built.
	 */
	public void setValueText(String value) 
	{
		tBtn.setText(value);
		tBtn.setTextSize(18);
		tBtn.setTextOn(value);
		tBtn.setTextOff(value);
	}

	public void setColorText(int color) 
	{

	}

	/**
	 * Called while building, when tBtn is the segment being created, to set its image and minimum
	 * size.
	 */
	public void setValueImage(Drawable image) 
	{
		tBtn.setImage(image);
		setButtonImageProperties(tBtn, image);
	}

	/**
	 * Builds a bordered segment labelled with its own id; checking it selects it through
	 * checkedChangedListener and switches between the checked and default bordered backgrounds.
	 */
	private CenterImageButton createSegmentItem(int ID) {
		CenterImageButton centerButton = new CenterImageButton(context, attr);
		centerButton.setPadding(0, 0, 0, 0);
		LayerDrawable bg = createBorderedBackground(mDefaultColor,0xFF000000);
		centerButton.setBackgroundDrawable(bg);
		centerButton.setId(ID);
		centerButton.setText("" + ID);
		centerButton.setTextOn("" + ID);
		centerButton.setTextOff("" + ID);
		centerButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkedChangedListener(buttonView.getId(), isChecked,mTapTextColor, mTapTintColor,tBtn);					
					buttonView.setBackgroundColor(mTapTintColor);
					LayerDrawable bg = createBorderedBackground(mCheckedColor,0xFF000000);
					buttonView.setBackgroundDrawable(bg);
				} else {
					LayerDrawable bg = createBorderedBackground(mDefaultColor,0xFF000000);
					buttonView.setBackgroundDrawable(bg);
				}
			}
		});
		return centerButton;
	}


	/**
	 * The index is passed back unchanged in each uiPartCallBack from a segment's listener.
	 */
	public void setSegmentChangeListenerList(OnListClickListener mListener,int listIndex) {
		mListListener = mListener;
		mListIndex = listIndex;
	}

	/**
	 * Minimum sizes are converted from dp to pixels with the display density; a frame wider than
	 * 100 and taller than 30 sets the minimum width to 70dp, otherwise the frame height is used,
	 * while the minimum height comes from the frame width in both cases.
	 */
	private void setButtonImageProperties(CenterImageButton button,Drawable image) {
		button.setGravity(Gravity.CENTER);
		final Resources resources = context.getResources();
		float dipValue ,dipValue1;
		if(mBaseProperties.getFrame().width>100 && mBaseProperties.getFrame().height>30)
		{
			dipValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MobUtils.dp(mBaseProperties.getFrame().width),resources.getDisplayMetrics());
			dipValue1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,70,resources.getDisplayMetrics());
		}
		else
		{
			dipValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MobUtils.dp(mBaseProperties.getFrame().width),resources.getDisplayMetrics());
			dipValue1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,MobUtils.dp(mBaseProperties.getFrame().height),resources.getDisplayMetrics());
		}
		button.setMinHeight((int) dipValue);
		button.setMinWidth((int) dipValue1);
	}

	public BaseProperties getBaseProperties() {
		return mBaseProperties;
	} 

	/**
	 * Makes child id the only checked segment and repaints every child: the others get their own
	 * font text colour and the tint as background, the selected one gets mTapTextColor and a
	 * style-dependent background.
	 */
	private void checkedChangedListener(int id, boolean isChecked,int onTapTextColor,int onTapTintColor,CenterImageButton cButton) {
		int childcount = getChildCount();
		for (int counter = 0; counter < childcount; counter++) {
			if (counter != id) {
				((CenterImageButton) getChildAt(counter)).setChecked(false);
				// The colour is read from the counter's own item. Without a font, the previous
				// mTextColor is reused.
				if(((NSDictionary) mSegments.objectAtIndex(counter)).containsKey("font"))
				{
					NSDictionary fontOtherDic = (NSDictionary) ((NSDictionary) mSegments.objectAtIndex(counter)).objectForKey("font");
					NSDictionary textColorDic = (NSDictionary) fontOtherDic.objectForKey("textColor");
					mTextColor=MobUtils.parseColorDict(textColorDic, 0);					
				}					
				((CenterImageButton) getChildAt(counter)).setTextColor(mTextColor);
				((CenterImageButton) getChildAt(counter)).setBackgroundColor(mTintColor);
			} else {
				((CenterImageButton) getChildAt(counter)).setChecked(true);
				((CenterImageButton) getChildAt(counter)).setTextColor(mTapTextColor);				
				// Style 0 paints a flat mTapTintColor, so while that colour is still 0 the
				// selected segment's background is fully transparent.
				LayerDrawable bg = createBorderedBackground(mCheckedColor,0xFF000000);
				LayerDrawable ng = createBarBackground(mDefaultColor,0xFF000000);
				createPlainBackground(mCheckedColor);
				if (mStyle == 0) {
					((CenterImageButton) getChildAt(counter)).setBackgroundColor(mTapTintColor);
				} else if (mStyle == 1) {
					((CenterImageButton) getChildAt(counter)).setBackgroundDrawable(bg);
					((CenterImageButton) getChildAt(counter)).setButtonDrawable(R.drawable.plain_single_selected);
				} else {
					((CenterImageButton) getChildAt(counter)).setBackgroundDrawable(ng);
					((CenterImageButton) getChildAt(counter)).setButtonDrawable(R.drawable.bar_single_selected);
				}
			}
		}
	}

	/**
	 * Changes only checked states, leaving colours to the caller, and always returns 1.
	 */
	public int checkedChangedListener(int id, boolean isChecked) {
		int childcount = getChildCount();
		for (int counter = 0; counter < childcount; counter++) {
			if (counter != id) {
				((CenterImageButton) getChildAt(counter)).setChecked(false);
			} else {
				((CenterImageButton) getChildAt(counter)).setChecked(true);
			}
		}
		return 1;
	}	

	/**
	 * Reads style, items, tint, initial value and rotation from the dictionary, then lets matching
	 * MobGadget entries override the initial value and the style; an unknown style string leaves
	 * mStyle unchanged.
	 */
	private void setProperties(NSDictionary dict) {
		if (dict.containsKey("segmentedControlStyle")) {
			if (MobUtils.getString(dict,"segmentedControlStyle").equalsIgnoreCase("Plain")) {
				mStyle = 0;
			} else if (MobUtils.getString(dict,"segmentedControlStyle").equalsIgnoreCase("Bordered")) {
				mStyle = 1;
			} else if (MobUtils.getString(dict,"segmentedControlStyle").equalsIgnoreCase("Bar")) {
				mStyle = 2;
			}
		}
		if (dict.containsKey("segmentItems")) {
			mSegments = (NSArray) dict.objectForKey("segmentItems");
		}
		if (dict.containsKey("tintColor")) {
			mTintColor = MobUtils.parseColorDict((NSDictionary) dict.objectForKey("tintColor"), 0);
		}	
		if (dict.containsKey("segmentInitialValue")) {
			initialSegmentValue = MobUtils.getString(dict,"segmentInitialValue");         
		}

		// objectNameList, propertyList and valueList are read at the same index, so entry i sets
		// property i to value i on object i; a name that is a variable is resolved from page data
		// before the case-insensitive match with UIName, and later entries win.
		if (MobGadget.objectNameList != null) {
			for (int i = 0; i < MobGadget.objectNameList.size(); i++) {
				String obj = MobGadget.objectNameList.get(i);
				if (MobUtils.isVariable(obj)) {
					obj = MobUtils.getVariableFromSourceV3(mPage.getPageData(), obj, null);
				}
				if (UIName.equalsIgnoreCase(obj)) {
					if ("segmentInitialValue".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						initialSegmentValue = MobGadget.valueList.get(i);
					}
					if ("segmentedControlStyle".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						String style = MobGadget.valueList.get(i);
						if (style.equalsIgnoreCase("Plain")) {
							mStyle = 0;
						} else if (style.equalsIgnoreCase("Bordered") || style.equalsIgnoreCase("Bezeled")) {
							mStyle = 1;
						} else if (style.equalsIgnoreCase("Bar")) {
							mStyle = 2;
						}
					}
				}
			}
		}  

		if (dict.containsKey("frame")) {
			NSDictionary rotationDict = (NSDictionary) dict.objectForKey("frame");
			if(rotationDict.containsKey("rotation")){
				NSNumber rotationOfView = (NSNumber) rotationDict.objectForKey("rotation");
				// The number is taken as degrees and narrowed to float for setRotation in the
				// constructor.
				rotateDegree = (float) rotationOfView.doubleValue();
			}
		}
	}

	/**
	 * Draws a 2px ring of borderColor by placing the gradient, inset 2px on each side, over a
	 * solid border layer; the gradient instance is shared, not copied.
	 */
	private LayerDrawable createBorderedBackground(GradientDrawable gradient,int borderColor) { 
		GradientDrawable normalBG = gradient;
		GradientDrawable border = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						borderColor, borderColor });
		InsetDrawable insetNormal = new InsetDrawable(normalBG, 2, 2, 2, 2);
		Drawable[] layersNormal = { border, insetNormal };
		LayerDrawable borderedBg = new LayerDrawable(layersNormal);
		return borderedBg;
	}

	/**
	 * Same as the bordered background except the right inset is 1px, so the right edge of the ring
	 * is 1px wide.
	 */
	private LayerDrawable createBarBackground(GradientDrawable gradient,int borderColor) {
		GradientDrawable normalBG = gradient;
		GradientDrawable border = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {borderColor, borderColor });
		InsetDrawable insetNormal = new InsetDrawable(normalBG, 2, 2, 1, 2);
		Drawable[] layersNormal = { border, insetNormal };
		LayerDrawable borderedBg = new LayerDrawable(layersNormal);
		return borderedBg;
	}	

	/**
	 * Insets the gradient 1px on every side with no border layer, so that rim stays transparent.
	 */
	private LayerDrawable createPlainBackground(GradientDrawable gradient) {
		GradientDrawable normalBG = gradient;
		InsetDrawable insetNormal = new InsetDrawable(normalBG, 1, 1, 1, 1);
		Drawable[] layersNormal = { insetNormal };
		LayerDrawable borderedBg = new LayerDrawable(layersNormal);
		return borderedBg;
	}

	/**
	 * Registers a callback that selects segments by text: each segment whose text matches
	 * case-insensitively is highlighted, the rest are restored, and the text is stored as page
	 * data.
	 */
	private void setupMainValueListener() {
		mBaseProperties.setListener(new BaseProperties.mainValueListener() {
			@Override
			public int setMainValue(PageLayout page,Object object) {
				if (object != null) {				
					String text;
					try {
						// A value that is not a String throws a ClassCastException here, which
						// yields -1.
						text = (String)object;
						if (text == null) {
							return -1;
						}				
					} catch (Exception e) {
						return -1;
					}
					// segTextList is empty on the V1 path, so there only the page data is updated;
					// in both paths only colours change, not checked states.
					for (int i = 0; i < segTextList.size(); i++) {
						try {
							if (segTextList.get(i).equalsIgnoreCase(text)) {
								((CenterImageButton) getChildAt(i)).setTextColor(mTapTextColor);									
								LayerDrawable bg = createBorderedBackground(mCheckedColor,0xFF000000);
								LayerDrawable ng = createBarBackground(mDefaultColor,0xFF000000);
								createPlainBackground(mCheckedColor);									
								if (mStyle == 0) {
									((CenterImageButton) getChildAt(i)).setBackgroundColor(mTapTintColor);
								} else if (mStyle == 1) {
									((CenterImageButton) getChildAt(i)).setBackgroundDrawable(bg);
									((CenterImageButton) getChildAt(i)).setButtonDrawable(R.drawable.plain_single_selected);
								} else {
									((CenterImageButton) getChildAt(i)).setBackgroundDrawable(ng);
									((CenterImageButton) getChildAt(i)).setButtonDrawable(R.drawable.bar_single_selected);
								}
							} else {
								// As in checkedChangedListener, an item without a font reuses the
								// previous mTextColor.
								if(((NSDictionary) mSegments.objectAtIndex(i)).containsKey("font"))
								{
									NSDictionary fontOtherDic = (NSDictionary) ((NSDictionary) mSegments.objectAtIndex(i)).objectForKey("font");
									NSDictionary textColorDic = (NSDictionary) fontOtherDic.objectForKey("textColor");
									mTextColor=MobUtils.parseColorDict(textColorDic, 0);										
								}
								((CenterImageButton) getChildAt(i)).setTextColor(mTextColor);
								((CenterImageButton) getChildAt(i)).setBackgroundColor(mTintColor);
							}
						} catch (Exception e) {
							// Any exception, such as a null text at index i, ends the loop, but
							// the text is still stored and 1 returned.
							break;
						}
					}
					// The text is stored even when no segment matched it.
					parentPage.addPageData(UIName, new NSString(text));
					parentPage.addUpdatedPageData(UIName,new NSString(text));
					return 1;
				}
				return -1;
			}
		});
	} 

	/**
	 * Walks the given view's buttons in child order and returns -1 at the first one already in the
	 * requested state, after changing the buttons before it; otherwise each button's clickability
	 * is set to enable and 1 is returned.
	 */
	public int setmEnable(MobSegment view,boolean enable) {
		int i;
		for(i=0;i<view.getChildCount();i++)
		{
			if((view.segtBtnList.get(i).isClickable() && enable) || (!view.segtBtnList.get(i).isClickable() && !enable))
			{
				return -1;
			}
			else
			{
				if(view.segtBtnList.get(i).isClickable() && !enable)
				{
					view.segtBtnList.get(i).setClickable(enable);
				}
				else if(!view.segtBtnList.get(i).isClickable() && enable)
				{
					view.segtBtnList.get(i).setClickable(enable);
				}
			}
		}
		return 1;
	}
}
