/*
 * Builds a page's top navigation bar from a property-list dictionary. The bar's height depends on
 * whether a prompt is present, its background gradient follows the bar style, and it can hold a
 * left button, a right button and a centered title block. The page constructor drives the work: it
 * writes the computed height into page.navigationBarHeight, and the button sizing and setupTitle
 * later read that field. Each button is built by createNavigationBarButton, then createButton,
 * then either createTextButton or createSystemButton. Those store width and height factors on
 * NavigationButton, and updateNavBarButtonSize turns the factors into pixels. The context-only
 * constructor builds a fixed bar that shows "More".
 */
package com.beldevio.android.appexe.core.pages;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.BaseViewListener;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.utils.MLog;

import java.util.Scanner;

/**
 * A RelativeLayout, so the buttons can be pinned to the left and right edges while the title block
 * fills the middle.
 */
public class MobNavigationBar extends RelativeLayout{
	/**
	 * Heights are in source-frame units and are scaled to device pixels against the page frame. A
	 * bar without a prompt uses 44, and one with a prompt uses 74 so the extra line fits.
	 */
	private final static int NAVBARHEIGHT_NOPROMPT = 44;
	/**
	 * Fixed view id, assigned only when the page supplies nav bar info.
	 */
	private final static int NAVBARID = 1;
	private static final int NAVBARHEIGHT_PROMPT = 74;
	// width and height factors applied to navigation bar buttons
	  private static final float NAV_BUTTON_WIDTH_CONVERTER= 0.2f;
	private static final float NAV_BUTTON_HEIGHT_CONVERTER= 0.6f;
	private static final float NAV_SQUAREBUTTON_CONVERTER= 0.7f; // the width and height are equal for square
	/**
	 * Width factor for a "Back" system item, as a fraction of the device width.
	 */
	private static final float NAV_BACKBUTTON_WIDTH_CONVERTER= 0.15f;
	
	/**
	 * Plain bar with no page data. Its height is MobUtils.dp(40) times the screen density, and a
	 * bold white "More" label fills the whole bar, centered.
	 */
	public MobNavigationBar(Context context) {
		super(context);
		RelativeLayout.LayoutParams hparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(MobUtils.dp(40)*AppMgr.getAppMgr().getScreenDensity())); 
		this.setLayoutParams(hparams);
		this.setBackgroundResource(R.drawable.navbar_default);
		
		TextView tView = new TextView(AppMgr.getAppMgr().getApplicationContext());
		tView.setText("More");
		tView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		tView.setTextColor(Color.WHITE);
		tView.setTextSize(16);
		tView.setGravity(Gravity.CENTER);
		
		RelativeLayout.LayoutParams hparams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tView.setGravity(Gravity.CENTER);
		this.addView(tView,hparams1);

	}
	/**
	 * Builds the bar from the page's nav bar dictionary. When the page has no such dictionary, the
	 * bar gets no id, no layout params and no children.
	 */
	public MobNavigationBar(Context context,PageLayout page){
		super(context);
		RelativeLayout.LayoutParams hparams = null;
		NSDictionary navbarinfo =	page.getNavBarInfo();
			if(navbarinfo != null) {
			this.setId(NAVBARID);
				
			String prompt = MobUtils.getString(navbarinfo, "prompt");
			// Only a non-empty prompt selects the taller source height. A null or "" prompt
			// selects 44.
			if(prompt != null && prompt.length()>0){
				page.navigationBarHeight = DeviceScreenProperty.getDeviceScreenProperty().convertHeighttoDeviceHeightFromSourceFrame(NAVBARHEIGHT_PROMPT, page.getFrame());
			}
			else{
				page.navigationBarHeight = DeviceScreenProperty.getDeviceScreenProperty().convertHeighttoDeviceHeightFromSourceFrame(NAVBARHEIGHT_NOPROMPT, page.getFrame());
				MLog.i("joven","navigation bar height frompage "+ page.getPageName()+" : "+ page.navigationBarHeight);
			}
			// Both branches above have stored the height on the page before this line, and the
			// button sizing and setupTitle read it from there.
			hparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)page.navigationBarHeight); 
			setLayoutParams(hparams);			
			// The style string is reused for the background, the text-button themes and the
			// system-icon variant.
			String style = MobUtils.getString(navbarinfo, "barStyle");
			NSDictionary color;
			if(navbarinfo.containsKey("tintColor")){
				color = (NSDictionary)navbarinfo.objectForKey("tintColor");
			}
			else {
				color =null;
			}
			// The tint dictionary only affects the "Custom" style.
			setNavBarBackgroundColor(style,color);
			
			NSDictionary navbarLeftButton,navbarRightButton;
			LayoutParams lbtnParams = null;

			if(navbarinfo.containsKey("leftBarButton")){
				navbarLeftButton = (NSDictionary)navbarinfo.objectForKey("leftBarButton");
			}
			else{
				navbarLeftButton=null;
			}
			// Provisional size of 20% of the display width and 80% of the bar height. When a
			// button is created, updateNavBarButtonSize overwrites both values.
			lbtnParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lbtnParams.width =(int)(context.getResources().getDisplayMetrics().widthPixels * 0.2);
			lbtnParams.height =(int)(page.navigationBarHeight * 0.8);
			// Returns null when there is no button dictionary or when chosenOption is not
			// "Default" or "Normal". In that case nothing is added on this side.
			NavigationButton leftButton = createNavigationBarButton(navbarLeftButton,lbtnParams,context,style,page);

			if(leftButton != null){
				
				// Padding is given in raw pixels, not dp.
				leftButton.setPadding(5, 2, 5, 2);

				
				lbtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
				lbtnParams.leftMargin=5;
				lbtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// Sizes the button from the factors createButton stored on it. The same params
				// object is changed in place and returned.
				lbtnParams = updateNavBarButtonSize(lbtnParams,page.navigationBarHeight,leftButton);
				this.addView(leftButton,lbtnParams);
								
				
			}
			if(navbarinfo.containsKey("rightBarButton")){
				navbarRightButton = (NSDictionary)navbarinfo.objectForKey("rightBarButton");
			}
			else{
				navbarRightButton=null;
			}

			RelativeLayout.LayoutParams rbtnParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rbtnParams.width =(int)(context.getResources().getDisplayMetrics().widthPixels * 0.2);
			rbtnParams.height =(int)(page.navigationBarHeight * 0.8);
			// Same steps as the left button, but the button is anchored to the right edge with a
			// right margin.
			NavigationButton rightButton = createNavigationBarButton(navbarRightButton,rbtnParams,context,style,page);

			if(rightButton != null){
				rightButton.setPadding(5, 2, 5, 2);
				
				rbtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
				rbtnParams.rightMargin=5;
				rbtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rbtnParams = updateNavBarButtonSize(rbtnParams,page.navigationBarHeight,rightButton);
				this.addView(rightButton,rbtnParams);
			 }

			// The title block is added last and fills the whole bar, so it is drawn above both
			// buttons.
			setupTitle(navbarinfo,context,page);
			
			
		}
	}
	/**
	 * Non-square buttons get a width of device width × widthConverter and a height of bar height ×
	 * heightConverter. Square ones use bar height × heightConverter for both sides. For example,
	 * with a 720-pixel device and an 88-pixel bar, a text button (0.2/0.6) becomes 144×52, a back
	 * button becomes 108×52, and a square icon becomes 61×61. The exact float comparison works
	 * because the factors are always assigned from these same constants.
	 */
	private RelativeLayout.LayoutParams updateNavBarButtonSize(LayoutParams layout,
			int navigationBarHeight, NavigationButton leftButton) {
		if(leftButton.widthConverter != NAV_SQUAREBUTTON_CONVERTER){
		layout.width =(int)(DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth() * leftButton.widthConverter);
		layout.height =(int)(navigationBarHeight * leftButton.heightConverter);
		}
		else{
			layout.width = (int) (navigationBarHeight
					* leftButton.heightConverter);
			layout.height = (int) (navigationBarHeight * leftButton.heightConverter);
		}
		return layout;
	}
	/**
	 * Stacks an optional small prompt above the bold title in a vertical LinearLayout, then adds
	 * the block centered over the whole bar.
	 */
	private void setupTitle(NSDictionary navbarDict,Context context,PageLayout page) {
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		
		try {
			TextView prompt = new TextView(context);
			String promptStr = MobUtils.getString(navbarDict, "prompt");

			if (promptStr != null && promptStr.length() > 0) {
				// When MobUtils.isVariable accepts the text, a bracketed name such as "[score]" is
				// stripped to "score" and looked up in the page data. If the lookup returns null,
				// the raw text is kept.
				if (MobUtils.isVariable(promptStr)) {
					String temp = MobUtils.getString(page.getPageData(),
							promptStr.replace("[", "").replace("]", ""));
					if (temp != null) {
						promptStr = temp;
					}
				}
				// A prompt made of a single number is shown as an integer cut toward zero, so
				// "42.9" shows "42". Scanner parses numbers according to the default locale.
				Scanner scanner = new Scanner(promptStr);
				Double dValue = scanner.hasNextDouble() ? scanner.nextDouble() : null;
				if (dValue != null && !scanner.hasNext()) {
					int i = dValue.intValue();
					String mText = Integer.toString(i);
					prompt.setText(mText);
				} else {
					prompt.setText(promptStr);
				}
				// The prompt uses size 10, against 16 for the title, so both lines fit in the
				// taller bar.
				prompt.setTextSize(10);
				prompt.setGravity(Gravity.CENTER);
				
				titleLayout.addView(prompt);
			}
			else {
				// Without a prompt, the bar's layout params are replaced by ones of the height
				// computed from the page frame in the constructor, which the page body leaves free.
				LayoutParams headerParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						page.navigationBarHeight);
				MobNavigationBar.this.setLayoutParams(headerParams);

			}
		} catch (Exception e) {
			MLog.printStackTrace(e);
		}
		TextView tView = new TextView(context);
		String text = MobUtils.getString(navbarDict, "title");
		// A missing title becomes "" so the string operations below never work on null.
		if (text == null) {
			text = "";
		}
		if (MobUtils.isVariable(text)) {
			String temp = MobUtils.getString(page.getPageData(),
					text.replace("[", "").replace("]", ""));
			if (temp != null) {
				text = temp;
			}
		}
		// Localization runs after variable substitution, so values taken from page data are also
		// passed through it.
		text = AppMgr.getAppMgr().getLocalStringValue(text);
		// numeric titles are shown without decimals, long titles are shortened
		Scanner scanner = new Scanner(text);
		// Only a title that is a single number counts as numeric. A
		// numeric title is cut toward zero, so "3.7" shows "3".
		Double dValue = scanner.hasNextDouble() ? scanner.nextDouble() : null;
		if (dValue != null && !scanner.hasNext()) {
			int i = dValue.intValue();
			String mText = Integer.toString(i);
			tView.setText(mText);
		} else {
			// Text longer than 20 characters keeps its first 15 characters plus "...". A
			// 25-character title therefore shows 18 characters, while a title of exactly 20
			// characters is shown as it is.
			if (text.length() > 20) {
				String mText = text.substring(0, 15);
				String nText = mText.concat("...");
				tView.setText(nText);
			} else
				tView.setText(text);
		}
		tView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		tView.setTextColor(Color.WHITE);
		tView.setTextSize(16);
		tView.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams hparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		titleLayout.addView(tView, hparams);

		RelativeLayout.LayoutParams hparams1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Center gravity places both lines in the middle of the bar, horizontally and vertically.
		titleLayout.setGravity(Gravity.CENTER);
		this.addView(titleLayout, hparams1);
	}
	/**
	 * Builds a bold white single-line text button that pops the current page when clicked. Its
	 * background theme follows the bar style.
	 */
	private NavigationButton createDefaultButton(Context context,
			String title, String style) {
		NavigationButton button = new NavigationButton(context);
		button.setText(title);
		// CJK titles of up to 3 characters use size 16, and longer ones use 11, so a 4-character
		// CJK title gets 11. Non-CJK titles always use 16.
		if(MobUtils.isTextCJK(title)){
			button.setTextSize(title.length()<=3?16:11);
		}
		else{
			button.setTextSize(16);
		}
		button.setSingleLine();
		button.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		button.setTextColor(Color.WHITE);
		button.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		button.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// Each click asks PageMgr to pop the top page.
				PageMgr.getPageMgr().MSPopViewControllerAnimated();
			}
		});

		Drawable theme = getTextButtonTheme(style, context);
		ImageManager.setBackgroundDrawable(button, theme);

		return button;
	}
	/**
	 * A button is made only when chosenOption is "Default" or "Normal", compared
	 * case-insensitively. Any other value, a null value, or both keys missing gives null. On the
	 * root page the title is cleared, so createButton falls back to the button dictionary.
	 * Otherwise the title is taken from the parent context's nav bar title, or from the current
	 * tab view's page title when that bar info is missing.
	 */
	private NavigationButton createNavigationBarButton(NSDictionary buttonDict, LayoutParams layoutparams,
			Context context, String style,PageLayout page) {
		NavigationButton button = null;
		String chosenOption = MobUtils.getString(buttonDict,"chosenOption");
		String type =  MobUtils.getString(buttonDict, "type");
		if (type == null && chosenOption==null) {
			button = null;
		} else if ("Default".equalsIgnoreCase(chosenOption) || "Normal".equalsIgnoreCase(chosenOption)) {
			String title = MobUtils.getString(buttonDict, "title");
			// Reference IDs are compared case-insensitively to detect that the current page is the
			// root page.
			if(PageMgr.getPageMgr().getCurrentNode().getReferenceID().equalsIgnoreCase(PageMgr.getPageMgr().getRootNode().getReferenceID())){
				title = null;
				button = createButton(context,buttonDict,style,title,page);
			}
			else if (PageMgr.getPageMgr().getCurrentNode().getParent().getReferenceID()
					.equalsIgnoreCase("TopPage")) {
				// When this lookup throws, the title stays as read from the button dictionary,
				// because the exception is ignored.
				try {
					NSDictionary barInfo = ((PageLayout) PageMgr.getPageMgr().getTabHost().getCurrentView()).getNavBarInfo();
					
					if(barInfo == null )
						title = ((PageLayout) PageMgr.getPageMgr().getTabHost().getCurrentView()).getPageTitle();
					else
					title = MobUtils.getString(barInfo, "title");
				} catch (Exception e) {

				}
				button = createButton(context,buttonDict,style,title,page);
			} else {
				// The parent page is looked up by reference ID in PageMgr's page map, and its nav
				// bar title is used. If it has no nav bar info, the current tab view's page title
				// is used instead.
				try {
					NSDictionary barInfo = ((PageLayout) PageMgr.getPageMgr().getPages()
							.get(PageMgr.getPageMgr().getCurrentNode().getParent()
									.getReferenceID())).getNavBarInfo();
					if(barInfo == null )
						title = ((PageLayout) PageMgr.getPageMgr().getTabHost().getCurrentView()).getPageTitle();
					else
					title = MobUtils.getString(barInfo, "title");
				} catch (Exception e) {

				}
				button = createButton(context,buttonDict,style,title,page);
			}
		}
		return button;
	}
	/**
	 * Chooses the kind of button by the "type" key, matched case-insensitively. "TextItem" gives a
	 * text button and "systemItem" gives an icon button. Any other type, or no type, gives null.
	 */
	private NavigationButton createButton(Context context,NSDictionary buttonDict,String style,String title,PageLayout page) {
		NavigationButton button = null;
		String buttonTitle;
		if (title==null) {
			buttonTitle = Property.getTitle(buttonDict);
		} else {
			buttonTitle = title;
		}
		String type = MobUtils.getString(buttonDict, "type");
		if(type!= null ){
			if (type.equalsIgnoreCase("TextItem")){
				String titlebtn = Property.getText(buttonDict);
				// Bracketed variables in the button text are resolved against the page data in the
				// same way as the title.
				if (MobUtils.isVariable(titlebtn)) {
					String temp = MobUtils.getString(page.getPageData(),
							titlebtn.replace("[", "").replace("]", "")); 
					if (temp != null) {
						titlebtn = temp;
					}
				}
				// Null text, or the text "invalid_itemType" in any case, gives no text button.
				if (titlebtn != null
						&& titlebtn.equalsIgnoreCase("invalid_itemType") == false) {
					
					button = createTextButton(buttonDict,titlebtn, context);
					button.widthConverter= NAV_BUTTON_WIDTH_CONVERTER;
					button.heightConverter= NAV_BUTTON_HEIGHT_CONVERTER;
					
					Drawable theme = getTextButtonTheme(style, context);
					ImageManager.setBackgroundDrawable(button, theme);
				 }
			 }
			else if(type.equalsIgnoreCase("systemItem")){
				button = createSystemButton(buttonDict,style,context);
                
                if (button != null) {
                	String buttontypeString = MobUtils.getString(buttonDict, "systemItem");
                	// Named actions that read as words get text-button sizing, "Back" gets a
                	// narrower width, and every other item is sized as a square icon.
                	// buttontypeString is non-null here because createSystemButton returns null
                	// when "systemItem" is missing.
                	if ("Save".equalsIgnoreCase(buttontypeString) || "Undo".equalsIgnoreCase(buttontypeString) || "Done".equalsIgnoreCase(buttontypeString) ||
                        "Redo".equalsIgnoreCase(buttontypeString) || "Cancel".equalsIgnoreCase(buttontypeString) || "Add".equalsIgnoreCase(buttontypeString) ||
                        "Edit".equalsIgnoreCase(buttontypeString) || "Item".equalsIgnoreCase(buttontypeString)) {
                    	button.widthConverter= NAV_BUTTON_WIDTH_CONVERTER;
              			button.heightConverter= NAV_BUTTON_HEIGHT_CONVERTER;
                    } else if (buttontypeString.equalsIgnoreCase("Back")) {
                    	button.widthConverter= NAV_BACKBUTTON_WIDTH_CONVERTER;
              			button.heightConverter= NAV_BUTTON_HEIGHT_CONVERTER;
                    } else {
                    	button.widthConverter= NAV_SQUAREBUTTON_CONVERTER;
              			button.heightConverter= NAV_SQUAREBUTTON_CONVERTER;
                    }
                }
			}
		}
		else{
			button = null;
		}
		return button;
	}
	/**
	 * Null, "Default" and unrecognized styles use btn_text_bg, and "Custom" uses custom_img. All
	 * three black styles share btn_text_black_trans. Each call loads its Drawable from the
	 * resources.
	 */
	private Drawable getTextButtonTheme(String style, Context context) {
		Drawable theme = null;
		if (style == null || style.equalsIgnoreCase("Default")) {
			theme = context.getResources().getDrawable(R.drawable.btn_text_bg);
		} else if (style.equalsIgnoreCase("Custom")) {
			theme = context.getResources().getDrawable(R.drawable.custom_img);
		} else if (style.equalsIgnoreCase("BlackOpaque")) {
			theme = context.getResources()
					.getDrawable(R.drawable.btn_text_black_trans);
		} else if (style.equalsIgnoreCase("BlackTrans")) {
			theme = context.getResources()
					.getDrawable(R.drawable.btn_text_black_trans);
		} else if (style.equalsIgnoreCase("BlackTranslucent")) {
			theme = context.getResources()
					.getDrawable(R.drawable.btn_text_black_trans);
		} else {
			theme = context.getResources().getDrawable(R.drawable.btn_text_bg);
		}
		return theme;
	}
	/**
	 * Each recognized style paints a top-to-bottom gradient. The two translucent styles use alpha
	 * 240 of 255. For any other style the background is left unchanged.
	 */
	private void setNavBarBackgroundColor(String style,NSDictionary color){
		GradientDrawable bgcolor;
		if (style == null || style.equalsIgnoreCase("Default")) {
				setBGImage(new GradientDrawable(
					      GradientDrawable.Orientation.TOP_BOTTOM, 
					      new int[] { Color.parseColor("#ff8f9bc4"),Color.parseColor("#ff5566a1")}));												
		} else if (style.equalsIgnoreCase("BlackOpaque")) {
			
				setBGImage(new GradientDrawable(
					      GradientDrawable.Orientation.TOP_BOTTOM, 
					      new int[] { Color.parseColor("#696969"),Color.parseColor("#000000")}));
				
		} else if (style.equalsIgnoreCase("BlackTranslucent")) {
				bgcolor = new GradientDrawable(
					      GradientDrawable.Orientation.TOP_BOTTOM, 
					      new int[] { Color.parseColor("#696969"),Color.parseColor("#000000")});
					bgcolor.setAlpha(240);
				setBGImage(bgcolor);
			
		} else if (style.equalsIgnoreCase("BlackTrans")) {
			
			bgcolor = new GradientDrawable(
				      GradientDrawable.Orientation.TOP_BOTTOM, 
				      new int[] { Color.parseColor("#696969"),Color.parseColor("#000000")});
				bgcolor.setAlpha(240);
			setBGImage(bgcolor);
			
			
		} else if (style.equalsIgnoreCase("Custom")) {
			// A tint that parses to 0, or a missing tint dictionary, falls to the transparent
			// {0,0} gradient. A non-zero tint is used at both ends, which gives a solid color.
			int tintColor = 0;
			if(color != null ){
				tintColor = MobUtils.parseColorDict(color,tintColor);
				
			}
			if(tintColor != 0 ){
				this.setBackgroundColor(tintColor);
				setBGImage(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{tintColor,tintColor}));	
			}
			else{
				setBGImage(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{0,0}));
			}
		
		}
	}
	/**
	 * Uses the same font rules as createDefaultButton. Its click behavior comes from the "clicked"
	 * action array inside the button's "actions" dictionary, which this method casts and reads
	 * directly.
	 */
	private NavigationButton createTextButton(NSDictionary buttonDict, String title,
			Context context) {
		NavigationButton button = new NavigationButton(context);
		button.setText(title);
		if(MobUtils.isTextCJK(title)){
			button.setTextSize(title.length()<=3?16:11);
		}
		else{
			button.setTextSize(16);
		}
		button.setSingleLine();
		button.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		button.setTextColor(Color.WHITE);
		button.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		NSDictionary itemDict = (NSDictionary) buttonDict.objectForKey("actions");
		NSArray actArray = (NSArray) itemDict.objectForKey("clicked");
		// With no "clicked" array, the button gets no click listener.
		if (actArray != null) {
			BaseViewListener bvl = new BaseViewListener(context,button);
			bvl.setClickListener((NSArray) actArray);
			
		}
		
		return button;
	}
	
	/**
	 * Returns null when "systemItem" is missing. Otherwise the item's icon becomes the button
	 * background.
	 */
	private NavigationButton createSystemButton(NSDictionary buttonDict,
			String style, Context context) {
		NavigationButton button = new NavigationButton(context);
		String sysItem = MobUtils.getString(buttonDict, "systemItem");
		if (sysItem==null) {
			button=null;
		} else {
			try {
				// An item with no icon (0) or a failed lookup shows "invalid_itemType" as its text.
				if (getSystemIconResourceID(sysItem,style)!=0) {
					button.setBackgroundResource(getSystemIconResourceID(sysItem,style));
				} else {
					button.setText("invalid_itemType");
				}
			} catch (Exception e) {
				button.setText("invalid_itemType");
			}
			
			// Click actions are wired through BaseViewListener in the same way as for text
			// buttons.
			NSDictionary itemDict = (NSDictionary) buttonDict.objectForKey("actions");
			NSArray actArray = (NSArray) itemDict.objectForKey("clicked");
			if (actArray != null) {
				BaseViewListener bvl = new BaseViewListener(context,button);
				bvl.setClickListener((NSArray) actArray);
				
			}
			
		}
		return button;
	}

	/**
	 * Maps an item name and a bar style to an icon resource. Variant 0 is used for null and for
	 * any unlisted style, variant 1 for "BlackOpaque" and "BlackTrans", and variant 2 for
	 * "Custom". For example, ("Done", "BlackTrans") gives btn_done11 and ("Done", "Custom") gives
	 * btn_done. Unknown names return 0.
	 */
	private static int getSystemIconResourceID(String systemItem,String navbarStyle){
		int type = 0; // means default image navigation button theme
		if(navbarStyle!=null)
		{
			if (navbarStyle.equalsIgnoreCase("BlackOpaque") ||navbarStyle.equalsIgnoreCase("BlackTrans")) {
				type = 1;
			}
			if (navbarStyle.equalsIgnoreCase("Custom")) {
				type = 2;
			}
		}
		
		if (systemItem.equalsIgnoreCase("Done")) {
			
			if (type == 0) return R.drawable.btn_done00;
			if (type == 1) return R.drawable.btn_done11;
			else return R.drawable.btn_done;
		} else if (systemItem.equalsIgnoreCase("Cancel")) {
			
			if (type == 0) return R.drawable.btn_cancel00;
			if (type == 1) return R.drawable.btn_cancel11;
			else return R.drawable.btn_cancel;
		} else if (systemItem.equalsIgnoreCase("Edit")) {
			
			if (type == 0) return R.drawable.btn_edit00;
			if (type == 1) return R.drawable.btn_edit11;
			else return R.drawable.btn_edit;
		} else if (systemItem.equalsIgnoreCase("Save")) {
			
			if (type == 0) return R.drawable.btn_save00;
			if (type == 1) return R.drawable.btn_save11;
			else return R.drawable.btn_save;
		} else if (systemItem.equalsIgnoreCase("Add")) {
			
			if (type == 0) return R.drawable.btn_add00;
			if (type == 1) return R.drawable.btn_add11;
			else return R.drawable.btn_add;
		} else if (systemItem.equalsIgnoreCase("Compose")) {
			
			if (type == 0) return R.drawable.btn_compose00;
			if (type == 1) return R.drawable.btn_compose11;
			else return R.drawable.btn_compose;
		} else if (systemItem.equalsIgnoreCase("Reply")) {
			
			if (type == 0) return R.drawable.btn_reply00;
			if (type == 1) return R.drawable.btn_reply11;
			else return R.drawable.btn_reply;
		} else if (systemItem.equalsIgnoreCase("Action")) {
			
			if (type == 0) return R.drawable.btn_action00;
			if (type == 1) return R.drawable.btn_action11;
			else return R.drawable.btn_action;
		}
		else if (systemItem.equalsIgnoreCase("Organize")) {
			
			if (type == 0) return R.drawable.btn_organize00;
			if (type == 1) return R.drawable.btn_organize11;
			else return R.drawable.btn_organize;
		}
		else if (systemItem.equalsIgnoreCase("Bookmarks")||systemItem.equalsIgnoreCase("Bookmark")) {
			
			if (type == 0) return R.drawable.btn_bookmarks00;
			if (type == 1) return R.drawable.btn_bookmarks11;
			else return R.drawable.btn_bookmarks;
		} 
		else if (systemItem.equalsIgnoreCase("Search")) {
			
			if (type == 0) return R.drawable.btn_search00;
			if (type == 1) return R.drawable.btn_search11;
			else return R.drawable.btn_search;
		} 
		else if (systemItem.equalsIgnoreCase("Refresh")) {
			
			if (type == 0) return R.drawable.btn_refresh00;
			if (type == 1) return R.drawable.btn_refresh11;
			else return R.drawable.btn_refresh;
		}
		else if (systemItem.equalsIgnoreCase("Stop")) {
			
			if (type == 0) return R.drawable.btn_stop00;
			if (type == 1) return R.drawable.btn_stop11;
		}
		else if (systemItem.equalsIgnoreCase("camera")) {
			if (type == 0) return R.drawable.btn_camera00;
			if (type == 1) return R.drawable.btn_camera11;
			else return R.drawable.btn_camera;
		}
		else if (systemItem.equalsIgnoreCase("Play")) {
			
			if (type == 0) return R.drawable.btn_play00;
			if (type == 1) return R.drawable.btn_play11;
			else return R.drawable.btn_play;
		}
		else if (systemItem.equalsIgnoreCase("Pause")) {
			
			if (type == 0) return R.drawable.btn_pause00;
			if (type == 1) return R.drawable.btn_pause11;
			else return R.drawable.btn_pause;
		}
		else if (systemItem.equalsIgnoreCase("Rewind")) {
			
			if (type == 0) return R.drawable.btn_rewind00;
			if (type == 1) return R.drawable.btn_rewind11;
			else return R.drawable.btn_rewind;
		}
		else if (systemItem.equalsIgnoreCase("FastForward")||systemItem.equalsIgnoreCase("fast-forward")) {
			
			if (type == 0) return R.drawable.btn_fastforward00;
			if (type == 1) return R.drawable.btn_fastforward11;
			else return R.drawable.btn_fastforward;
		}
		else if (systemItem.equalsIgnoreCase("Undo")) {
			
			if (type == 0) return R.drawable.btn_undo00;
			if (type == 1) return R.drawable.btn_undo11;
			else return R.drawable.btn_undo;
		}
		else if (systemItem.equalsIgnoreCase("Redo")) {
			
			if (type == 0) return R.drawable.btn_redo00;
			if (type == 1) return R.drawable.btn_redo11;
			else return R.drawable.btn_redo;
		}
		else if (systemItem.equalsIgnoreCase("PageCurl")||systemItem.contains("page-curl")) {
			
			if (type == 0) return R.drawable.btn_pagecurl00;
			if (type == 1) return R.drawable.btn_pagecurl11;
			else return R.drawable.btn_pagecurl;
		}
		else if (systemItem.equalsIgnoreCase("Setting")||systemItem.equalsIgnoreCase("Settings")) {
			
			if (type == 0) return R.drawable.btn_setting00;
			if (type == 1) return R.drawable.btn_setting11;
			else return R.drawable.btn_setting;
		}
		else if (systemItem.equalsIgnoreCase("Trash")) {
			
			if (type == 0) return R.drawable.btn_trash00;
			if (type == 1) return R.drawable.btn_trash11;
			else return R.drawable.btn_trash;
		}
		else if(systemItem.equalsIgnoreCase("back")){

			if (type == 0) return R.drawable.btn_back00;
			if (type == 1) return R.drawable.btn_back11;
			else return R.drawable.btn_back;
			
		}
		return 0;

		
	}
	/**
	 * Picks the background setter by SDK level: setBackgroundDrawable below API 16 (Jelly Bean),
	 * and setBackground from API 16 on.
	 */
	public void setBGImage(Drawable drawable) {
		int sdkVersion = Build.VERSION.SDK_INT;
	    if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
	    	MobNavigationBar.this.setBackgroundDrawable(drawable);
	    } else {
	    	setBackgroundForJellyBean(drawable);
	    }
	}
	
		/**
		 * The annotation allows the API 16 call. This method is only reached through setBGImage on
		 * API 16 and above.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		private void setBackgroundForJellyBean(Drawable d)
		{
			MobNavigationBar.this.setBackground(d);		    
		}
	/**
	 * A Button that carries the sizing factors. createButton sets them and updateNavBarButtonSize
	 * reads them. It is an inner class, so each instance is tied to its bar.
	 */
	class NavigationButton extends Button {
		public String type;
		public float widthConverter;
		public float heightConverter;

		public NavigationButton(Context context) {
			super(context);
		}
	}
}
