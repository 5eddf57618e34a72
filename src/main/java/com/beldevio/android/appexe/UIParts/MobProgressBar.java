/*
 * Shows a horizontal progress bar set up from a plist dictionary. The constructor reads progress,
 * style, DefaultValue and gadget overrides, applies base properties and sets a frame height of at
 * least 8. It then saves the current progress to the page. Fractions such as 0.5 are scaled by 100
 * into bar units. Later changes arrive through the main-value listener, which treats strings as
 * fractions, and a bound variable, whose integer value is used unscaled.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.UpdateVariableListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.pages.PageLayout;

public class MobProgressBar extends ProgressBar {

	private NSDictionary mDict;
	private BaseProperties bp;
	private int progress;
	private PageLayout mPage;
	private String UIName;
	private Variable variable;

	public MobProgressBar(Context context, NSDictionary dict, PageLayout page) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		mDict = dict;
		mPage = page;
		bp = new BaseProperties(page);
		this.UIName = Property.getUIID(dict);
		setId(MobUtils.createUIid(UIName));
		progress = 0;
		// mPage must be assigned before this call, because the gadget loop inside resolves
		// variable names against its page data.
		setProperties(dict, page);
		MobUIProperty.setBaseProperties(bp, dict, 1);
		// The height is 8 source units converted for the device, then raised to 8 if the
		// conversion gives less.
		if (page.GetResizeRequired()) {
			bp.getFrame().height = DeviceScreenProperty
					.getDeviceScreenProperty()
					.convertHeighttoDeviceHeightFromSourceFrame(8,
							page.getFrame());
		} else {
			bp.getFrame().height = DeviceScreenProperty
					.getDeviceScreenProperty().convertHeighttoDeviceHeight(8,
							page.getFrame().mOrientation, page.isNavBarVisible,
							page.isTabBarVisible);
		}
		if (bp.getFrame().height < 8) {
			bp.getFrame().height = 8;
		}
		MobUIProperty.setProperties(this, dict, page);
		// Saves the current progress: progress, a DefaultValue or a gadget value, else 0.
		MobUtils.saveDataToPage(page, UIName,
				new NSNumber(getProgress()));
		bp.setVisibility(this, dict);
		initVariable(dict, page);
		setupMainValueListener();

	}

	private void setProperties(NSDictionary dict, PageLayout page) {

		if (dict.containsKey("progress")) {
			// The fraction is scaled by 100 and truncated: 0.456 becomes 45.
			progress = (int) (((NSNumber) dict.objectForKey("progress"))
					.doubleValue() * 100);
			setProgress(progress);
		}

		if (dict.containsKey("style")) {
			if (((NSString) dict.objectForKey("style")).toString()
					.equalsIgnoreCase("default")) {
				Drawable dBar = getContext().getResources().getDrawable(
						R.drawable.default_progress);
				setProgressDrawable(dBar);
			} else if (((NSString) dict.objectForKey("style")).toString()
					.equalsIgnoreCase("bar")) {
				Drawable dBar = getContext().getResources().getDrawable(
						R.drawable.bar_progress);
				setProgressDrawable(dBar);
			}
		}
		// DefaultValue is applied after "progress", and gadget values after both, so the last one
		// that applies wins. A DefaultValue that fails setProgressValue leaves the bar unchanged.
		if(dict.containsKey("DefaultValue")) {
			String defaultValue = MobUtils.getString(dict, "DefaultValue");
			setProgressValue(defaultValue, page);
		}
	
		if (MobGadget.objectNameList != null) {
			for (int i = 0; i < MobGadget.objectNameList.size(); i++) {
				String obj = MobGadget.objectNameList.get(i);
				if (MobUtils.isVariable(obj)) {
					obj = MobUtils.getVariableFromSourceV3(mPage.getPageData(),
							obj, null);
				}
				if (UIName.equalsIgnoreCase(obj)) {
					if ("progress".equalsIgnoreCase(MobGadget.propertyList
							.get(i))) {
						String Gadgetvalue = MobGadget.valueList.get(i);
						progress = (int) (Double.parseDouble(Gadgetvalue) * 100);
						setProgress(progress);
					}
					// Unlike the dictionary branch, any gadget style other than "default" selects
					// the bar drawable.
					if ("style".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						String stylevalue = MobGadget.valueList.get(i);
						if (stylevalue.equalsIgnoreCase("default")) {
							Drawable dBar = getContext().getResources()
									.getDrawable(R.drawable.default_progress);
							setProgressDrawable(dBar);
						} else {
							Drawable dBar = getContext().getResources()
									.getDrawable(R.drawable.bar_progress);
							setProgressDrawable(dBar);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns 1 once a value within 0..getMax() is saved and shown, and -1 otherwise. The text is
	 * first read as a fraction, so "0.25" gives 25. Whole numbers also parse as doubles, so "50"
	 * gives 5000, which is out of range with the default max of 100. The progress field read by
	 * getSetProgress is not changed here.
	 */
	public int setProgressValue(String progress, PageLayout page){
		
		int ret = -1;
		
		if(progress != null) {
			int progressValue;
			try {
				double doubleValue = Double.parseDouble(progress);
				progressValue = (int) (100 * doubleValue);
			} catch(Exception e) {
				try {
					progressValue = Integer.parseInt(progress);
				} catch(Exception e1) {
					return ret;
				}
			}
			if(progressValue>=0 && progressValue<=getMax()) {
				MobUtils.saveDataToPage(page, UIName, new NSNumber(progressValue));
			setProgress(progressValue);
			ret = 1;
			}
			
		}
		return ret;
	}
	
	/**
	 * Binds the bar only when "text" is a variable reference. The listener takes the variable's
	 * data as an integer with no scaling, so "45" shows 45, and a value such as "0.5" is ignored.
	 */
	private void initVariable(NSDictionary dict, PageLayout page) {
		
		String uiVariable = MobUtils.getString(dict, "text");
		if (uiVariable != null && MobUtils.isVariable(uiVariable)) {
			page.addVariables(MobUtils.getString(dict, "name"), uiVariable);
			UpdateVariableListener listener = new UpdateVariableListener() {
				private int text;
				
				@Override
				public void update(String data) {
					try {
						text = Integer.parseInt(data);
						setProgress(text);
					}catch (Exception e) {
					}
					
				}
			};
			variable = new Variable(uiVariable, listener);
		}
		
	}
	
	public Variable getVariable() {
		return variable;
	}
	
	/**
	 * Returns true as soon as any character is a digit; null or "" gives false.
	 */
	public boolean containsDigit(String s) {
	    boolean containsDigit = false;

	    if (s != null) {
	        for (char c : s.toCharArray()) {
	            if (Character.isDigit(c)) {
	                containsDigit = true;
	                break;
	            }
	        }
	    }

	    return containsDigit;
	}

	public int getSetProgress() {
		return progress;
	}

	public BaseProperties getBaseProperties() {
		return bp;
	}

	/**
	 * System variables are resolved against the config dictionary and other variables against page
	 * data. The result is localized and stored as the bp value and as page data; the bar itself
	 * does not change.
	 */
	public void setText(String aText, PageLayout page) {
		if (aText != null && Variable.isSystemVariable(aText)) {
			aText = Variable.getDataFromSystemVariable(aText, mDict);
		} else if (aText != null && MobUtils.isVariable(aText)) {
			aText = MobUtils.getVariableFromSourceV3(page.getPageData(), aText, null);
		}
		aText = AppMgr.getAppMgr().getLocalStringValue(aText);
		bp.setValue(aText);
		page.addPageData(UIName, new NSString(aText));
	}

	private void setupMainValueListener() {
		bp.setListener(new BaseProperties.mainValueListener() {

			@Override
			public int setMainValue(PageLayout page, Object object) {

				int ret = -1;
				if (object != null) {
					String text;
					try {
						text = (String) object;
					} catch (Exception e) {
						return ret;
					}

					// The text is stored by setText first and then tried as a progress value; ret
					// is 1 for any String, even if setProgressValue rejects it.
					setText(text, page);
					if (Variable.isSystemVariable(text)) {
						text = Variable.getDataFromSystemVariable(text, mDict);
					} else if (MobUtils.isVariable(text)) {
						text = MobUtils.getVariableFromSourceV3(page.getPageData(), text, null);
					}
					setProgressValue(text, page);
					ret = 1;
				}
				return ret;
			}

		});
	}

}
