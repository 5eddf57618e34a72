/*
 * Applies one action's parameters, read from a property-list dictionary, to a single view on a
 * page: moving, rotating, resizing, colouring, setting its value or image, and reformatting its
 * text. The constructor resolves the target name, which may be a variable reference into the page
 * data, to a view and keeps the parameters. Each action method then reads its own keys from those
 * parameters, resolves any variable references against the page data, converts source coordinates
 * to device coordinates where needed, and changes the view. They return 1 on success and -1 on
 * missing or unusable input. setValueV2 replaces the static property dictionary, so every instance
 * sees the last one built.
 */
package com.beldevio.android.appexe.Actions;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.UIParts.BaseProperties;
import com.beldevio.android.appexe.UIParts.ListFactory.ListBaseView;
import com.beldevio.android.appexe.UIParts.ListFactory.MobListViewV2;
import com.beldevio.android.appexe.UIParts.MobButton;
import com.beldevio.android.appexe.UIParts.MobCamera;
import com.beldevio.android.appexe.UIParts.MobCamera2;
import com.beldevio.android.appexe.UIParts.MobCheckboxButton;
import com.beldevio.android.appexe.UIParts.MobEditText;
import com.beldevio.android.appexe.UIParts.MobLabelView;
import com.beldevio.android.appexe.UIParts.MobSeekBar;
import com.beldevio.android.appexe.UIParts.MobToggleButton;
import com.beldevio.android.appexe.UIParts.MobUIProperty;
import com.beldevio.android.appexe.UIParts.UIAttributes;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.featuresettings.DebugSetting;
import com.beldevio.android.appexe.utils.MLog;

import java.io.FileNotFoundException;

@SuppressLint("NewApi")
public class ContProperty {

	/**
	 * Action parameters; each method reads a different set of keys from this one dictionary.
	 */
	NSDictionary mParams;
	/**
	 * Target view located by the constructor; it is null when the name matched no view, and most
	 * actions then return -1.
	 */
	View mView = null;
	/**
	 * Resolved target name; setImageV2 uses it to find a camera view and as the page-data key
	 * under which the chosen image id or filename is saved.
	 */
	String uiNameSource;
	/**
	 * Static, so it is shared by every instance; setValueV2 replaces it on each call and hands it
	 * to MobUIProperty.setValueProperties.
	 */
	public static NSDictionary property = null;
	/**
	 * Drawable built up step by step inside setImageV2; each branch there only tries a new source
	 * while this is still null.
	 */
	Drawable image = null;
	public static int count = 0;
	public static int radius = 0;
	/**
	 * Page whose data resolves variable references and whose frame drives coordinate conversion.
	 */
	PageLayout mPage;

	/**
	 * When the name is a variable reference, its value from the page data becomes the name looked
	 * up and stored, so page must not be null in that case.
	 */
	public ContProperty(PageLayout page, NSDictionary params, String name) {
		mPage = page;
		boolean isVar = MobUtils.isVariable(name);
		if (isVar)
			name = MobUtils.getVariableFromSourceV3(mPage.getPageData(), name,
					null);
		mView = MobUtils.findView(name, mPage);
		mParams = params;
		uiNameSource = name;

	}

	/**
	 * Applies the one colour from the color dictionary to every property name listed in
	 * uiproperty. Example: uiproperty ["font", "BG Color"] on a MobSeekBar sets the background,
	 * but font has no MobSeekBar case, so the result is -1. Names that match none of the three
	 * properties are skipped without changing the result.
	 */
	public int setColorV3() {

		if (mView == null)
			return -1;

		if (mParams == null)
			return -1;

		Object obj = mParams.objectForKey("uiproperty");
		NSObject[] uiprop = ((NSArray) obj).getArray();

		if (uiprop.length == 0)
			return -1;

		Object obj_color = mParams.objectForKey("color");
		int color = -1;
		String property = "";

		if (obj_color != null) {
			int length = ((NSDictionary) obj_color).count();
			if (length > 0) {
				// The default is -999 rather than -1 because -1 is a valid ARGB colour
				// (0xFFFFFFFF, opaque white), so only -999 can signal a parse failure.
				color = MobUtils.parseColorDict(((NSDictionary) obj_color), -999);
				if (color == -999)
					return -1;
			} else
				return -1;
		} else
			return -1;

		// an unsupported view type marks the result as failed but the remaining properties are still applied
		int result = 1;
		for (NSObject prop : uiprop) {
			property = ((NSString) prop).toString();
			if (property != null) {
				// Matching is by exact simple class name, ignoring case; a subclass with a
				// different name falls into the unsupported branch.
				String type = mView.getClass().getSimpleName();
				if (property.equalsIgnoreCase("font")) {
					if (type.equalsIgnoreCase("MobButton")) {
						((MobButton) mView).setFontColor(color);
					} else if (type.equalsIgnoreCase("MobLabelView")) {
						((MobLabelView) mView).setFontColor(color);
					} else if (type.equalsIgnoreCase("MobCheckboxButton")) {
						((MobCheckboxButton) mView).setFontColor(color);
					} else if (type.equalsIgnoreCase("MobToggleButton")) {
						((MobToggleButton) mView).setFontColor(color);
					} else if (type.equalsIgnoreCase("MobEditText")) {
						((MobEditText) mView).setFontColor(color);
					} else
						result = -1;
				} else if (property.equalsIgnoreCase("BG Color")) {
					if (type.equalsIgnoreCase("MobButton")) {
						((MobButton) mView).setBGColor(color);
					} else if (type.equalsIgnoreCase("MobSeekBar")) {
						((MobSeekBar) mView).setBGColor(color);
					} else if (type.equalsIgnoreCase("MobCheckboxButton")) {
						((MobCheckboxButton) mView).setBGColor(color);
					} else if (type.equalsIgnoreCase("MobEditText")) {
						((MobEditText) mView).setBGColor(color);
					} else if (type.equalsIgnoreCase("MobLabelView")) {
						((MobLabelView) mView).setBGColor(color);
					} else
						result = -1;
				} else if (property.equalsIgnoreCase("Border Color")) {
					if (type.equalsIgnoreCase("MobEditText")) {
						((MobEditText) mView).setBorderColor(color);
					} else if (type.equalsIgnoreCase("MobLabelView")) {
						((MobLabelView) mView).setBorderColor(color);
					}
					else if (type.equalsIgnoreCase("MobButton")) {
						((MobButton) mView).setBorderColor(color);
					}
						else
						result = -1;
				}
			}
		}

		return result;
	}

	/*
	 * setColor: sets the colour of the UI properties received from the server.
	 * Function specific exit code: exit code 1: sets the property successfully
	 * 
	 * exit code -1: abstains if property is not set
	 */
	public int setColorV2_DEP() {

		if (mView == null)
			return -1;
		if (mParams == null)
			return -1;
		Object obj_color = null;
		obj_color = mParams.objectForKey("color");
		int color = -1;
		String property = "";

		if (obj_color != null) {
			int length = ((NSDictionary) obj_color).count();
			if (length > 0) {
				color = MobUtils.parseColorDict(((NSDictionary) obj_color),
						-1);
			} else
				return -1;
		} else
			return -1;

		Object obj = mParams.objectForKey("uiproperty");
		NSObject[] uiprop = ((NSArray) obj).getArray();

		if (uiprop.length == 0)
			return -1;

		// the property names are concatenated as the loop goes on
		for (int i = 0; i < uiprop.length; i++) {
			// Example: uiproperty ["Border Color", "Font"] gives "Border Color" on the first pass
			// and "Border ColorFont" on the second, which is why that joined string is one of the
			// font matches.
			property += ((NSString) uiprop[i]).toString();
			if (property != null) {
				if (color == -1) {
					return -1;
				}

				String type = mView.getClass().getSimpleName();

				if (property.equalsIgnoreCase("font")
						|| property.equalsIgnoreCase("Border ColorFont")) {

					if (type.equalsIgnoreCase("MobButton")) {
						((MobButton) mView).setFontColor(color);
					} else if (type.equalsIgnoreCase("MobLabelView")) {
						((MobLabelView) mView).setFontColor(color);
					} else if (type.equalsIgnoreCase("MobCheckboxButton")) {
						((MobCheckboxButton) mView).setFontColor(color);
					} else if (type.equalsIgnoreCase("MobToggleButton")) {
						((MobToggleButton) mView).setFontColor(color);
					} else if (type.equalsIgnoreCase("MobEditText")) {
						((MobEditText) mView).setFontColor(color);

					} else if (type.equalsIgnoreCase("MobDateTimePicker")) {

						return -1;
					} else if (type.equalsIgnoreCase("MobPicker")) {

						return -1;
					} else
						return -1;
				}
				else if(property.equalsIgnoreCase("backgroundcolor")||property.equalsIgnoreCase("BG Color"))
				{
					if (type.equalsIgnoreCase("MobButton")) {
						// Background cases return the setter's own result rather than 1.
						return ((MobButton) mView).setBGColor(color);
					} else if (type.equalsIgnoreCase("MobSeekBar")) {
						return ((MobSeekBar) mView).setBGColor(color);
					} else if (type.equalsIgnoreCase("MobCheckboxButton")) {
						return ((MobCheckboxButton) mView).setBGColor(color);
					} else if (type.equalsIgnoreCase("MobEditText")) {
						return ((MobEditText) mView).setBGColor(color);
					} else if (type.equalsIgnoreCase("MobDateTimePicker")) {
						return -1;
					} else if (type.equalsIgnoreCase("MobPicker")) {

						return -1;
					}
					return -1;
					
				}else if(property.equalsIgnoreCase("border")||property.equalsIgnoreCase("Border Color"))
				{
				
					// Border colour is supported here only for MobEditText.
					if (type.equalsIgnoreCase("MobEditText")) {
						((MobEditText) mView).setBorderColor(color);
						return 1;
					}
					 else
						return -1;
					
				}
					

			}
		}
		// Reached after a font colour is set or when no listed name matched any property.
		return 1;
	}

	/*
	 * rotateV2 : rotates the view by the given degrees, optionally with an
	 * animation of the given duration
	 */

	public int rotateV2() {

		if (mView == null)
			return -1;

		float degrees = 0.0f;
		int pivotX = 0, pivotY = 0;

		String degree = null;
		int length = 0, objectTranslateX = 0, objectTranslateY = 0;

		String duration = null, animationkey = "";
		BaseProperties mbp = MobUIProperty.getBaseProperties(mView);

		// Any exception while reading the frame leaves the pivot and translate values at 0.
		try {
			objectTranslateX = (mbp.getFrame()).x;
			objectTranslateY = (mbp.getFrame()).y;
			pivotX = pivotX + objectTranslateX + (mbp.getFrame()).width / 2;
			pivotY = pivotY + objectTranslateY - (mbp.getFrame()).height / 2;
		} catch (Exception e) {

		}
		if (mParams.containsKey("centerX") && mParams.containsKey("centerY")
				&& mParams.containsKey("degree")) {

			String centerX = null, centerY = null;
			try {
				centerX = MobUtils.getString(mParams, "centerX");
				centerY = MobUtils.getString(mParams, "centerY");
				degree = MobUtils.getString(mParams, "degree");
				// duration and animation are read together: if animation is missing, the duration
				// already read is kept and animationkey falls back to "".
				try {
					duration = mParams.objectForKey("duration").toString();
					animationkey = mParams.objectForKey("animation").toString();
				} catch (Exception e) {
					animationkey = "";
				}

				if (duration != null) {
					// Seconds to milliseconds, e.g. "2" gives 2000; a non-integer duration throws,
					// and the outer catch returns -1.
					length = (Integer.parseInt(duration)) * 1000;
				}


				if (MobUtils.isVariable(centerX)) {
					centerX = MobUtils.getVariableFromSource(mPage.getPageData(),
							centerX);
				}
				if (MobUtils.isVariable(centerY)) {
					centerY = MobUtils.getVariableFromSource(mPage.getPageData(),
							centerY);
				}
				if (MobUtils.isVariable(degree)) {
					degree = MobUtils.getVariableFromSource(mPage.getPageData(),
							degree);
				}

				MLog.d("joven", "rotate centreX : " + centerX);
				MLog.d("joven", "rotate centreY : " + centerY);
				MLog.d("joven", "rotate degrees : " + degree);

				if (centerX == null || centerY == null || degree == null)
					return -1;

				float centerXf, centerYf;
				try {
					// An empty centre coordinate counts as 0.
					if (centerX.equalsIgnoreCase(""))
						centerX = "0";
					if (centerY.equalsIgnoreCase(""))
						centerY = "0";
					centerXf = Float.parseFloat(centerX);
					centerYf = Float.parseFloat(centerY);
					degrees = Float.parseFloat(degree);
				} catch (NumberFormatException e) {
					return -1;
				}

				// Centre coordinates are mapped from the page's source frame to device pixels.
				int deviceCenterX = DeviceScreenProperty.getDeviceScreenProperty()
						.convertXtoDeviceXFromSourceFrame((int) centerXf,
								mPage.getFrame());
				int deviceCenterY = DeviceScreenProperty.getDeviceScreenProperty()
						.convertYtoDeviceYFromSourceFrame((int) centerYf,
								mPage.getFrame());

				if (mbp.getRotation().getCount() > 0) {
					// The sum is truncated to a whole degree, e.g. 30 + 45.5 gives 75.
					degrees = (int) (mbp.getRotation().degree + degrees);
				}

				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
						mView.getWidth(), mView.getHeight());

				lparams.leftMargin = mbp.getFrame().x + deviceCenterX;
				lparams.topMargin = mbp.getFrame().y + deviceCenterY;
				mbp.getRotation().degree = degrees; 
				mbp.getRotation().count++;
				// The view's rotation property is an absolute angle, so the animation targets the
				// stored total. With no duration the length is 0 and the view turns at once.
				ObjectAnimator rotation = ObjectAnimator.ofFloat(mView, "rotation",
						(float) mbp.getRotation().degree);


				if(animationkey.equalsIgnoreCase("true")) {
					rotation.setDuration(length);

						} else {
							rotation.setDuration(length);
					}

				rotation.start();

				return 1;
			} catch (Exception e) {
				return -1;
			}
		}

		return -1;
	}

	/*
	 * Function to make a certain delta change in X and Y co-ordinates
	 */
	public int moveObjectV2() {
		int x = 0, y = 0;
		int length = 0;

		String duration = null, animationkey = "";

		if (mView == null)
			return -1;

		BaseProperties mbp = MobUIProperty.getBaseProperties(mView);
		if (mbp != null) {
			UIAttributes.Frame tFrame = (mbp.getFrame());

			try {
				String xStr = mParams.objectForKey("x").toString();
				String yStr = mParams.objectForKey("y").toString();
				// When duration is present, animation must be present too; otherwise the exception
				// returns -1 before the frame changes.
				if (mParams.containsKey("duration")) {
					duration = mParams.objectForKey("duration").toString();
					animationkey = mParams.objectForKey("animation").toString();
					if (duration != null) {
						length = (Integer.parseInt(duration)) * 1000;
					}
				}

				if (MobUtils.isVariable(xStr))
					xStr = MobUtils.getVariableFromSourceV3(
							mPage.getPageData(), xStr, null);
				if (MobUtils.isVariable(yStr))
					yStr = MobUtils.getVariableFromSourceV3(
							mPage.getPageData(), yStr, null);

				x = Integer.parseInt(xStr);
				y = Integer.parseInt(yStr);

				// Pages that need resizing convert through the page's source frame. Others convert
				// by orientation, and y also depends on whether the tab and navigation bars are
				// visible.
				if (mPage.GetResizeRequired()) {
					x = (int) (DeviceScreenProperty
							.getDeviceScreenProperty()
							.convertXtoDeviceXFromSourceFrame(x, mPage.getFrame()));
					y = (int) (DeviceScreenProperty
							.getDeviceScreenProperty()
							.convertYtoDeviceYFromSourceFrame(y, mPage.getFrame()));

				} else {
					x = (int) (DeviceScreenProperty
							.getDeviceScreenProperty().convertXtoDeviceX(x,
									mPage.getFrame().mOrientation));
					y = (int) (DeviceScreenProperty
							.getDeviceScreenProperty().convertYtoDeviceY(y,
									mPage.getFrame().mOrientation,
									mPage.isTabBarVisible,
									mPage.isNavBarVisible));
				}

			} catch (Exception e) {
				return -1;
			}

			// The frame object is changed in place and stored back, so repeated moves accumulate.
			tFrame.x = tFrame.x + x;
			tFrame.y = tFrame.y + y;
			mbp.setFrame(tFrame);

			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
					mView.getWidth(), mView.getHeight());

			lparams.leftMargin = tFrame.x;
			// The frame is already in device pixels, as in the animated path; the navigation bar
			// height is added when that bar is hidden.
			int temp = tFrame.y;
			if (!mPage.isNavBarVisible) {
				temp = temp + mPage.navigationBarHeight;
			}
			lparams.topMargin = temp;
			// The animated path moves the view's x and y properties to the frame position without
			// the navigation-bar offset. The other path replaces the layout params, using the
			// view's current width and height.
			if(animationkey.equalsIgnoreCase("true")) {
				ObjectAnimator mover = ObjectAnimator.ofFloat(mView, "x", tFrame.x);
				ObjectAnimator mover1 = ObjectAnimator.ofFloat(mView, "y", tFrame.y);
				AnimatorSet animSetXY = new AnimatorSet();
				animSetXY.setDuration(length);
				animSetXY.playTogether(mover, mover1);
				animSetXY.start();
				
					} else {
						mView.setLayoutParams(lparams);
						
				}
			return 1;
		}

		return -1;
	}

	/**
	 * Resolves the value key for a delayed action. A variable reference is looked up in this
	 * page's data. A system variable is looked up in this page, otherwise in the current page,
	 * otherwise with no page data. Any other string is returned as it is.
	 */
	public String getsetValueV2_ValueforDelayAction() {
		String value = MobUtils.getString(mParams, "value");

		if (MobUtils.isVariable(value)) {
			value = MobUtils.getVariableFromSourceV3(mPage.getPageData(),
					value, null);
		} else if (Variable.isSystemVariable(value)) {
			if(mPage!=null){
				value = Variable.getDataFromSystemVariable(value,
						mPage.getPageData());
			}
			else if(MobUtils.getCurrentPageLayout()!=null){
				value = Variable.getDataFromSystemVariable(value,
						MobUtils.getCurrentPageLayout().getPageData());
			}
			else{
				value = Variable.getDataFromSystemVariable(value,
						null);
			}
		
		}
		return value;
	}

	/**
	 * Requires non-empty value and key. It builds a one-entry dictionary {key: value} in the
	 * static property field and passes it to MobUIProperty.setValueProperties. When cellId,
	 * groupId and textName are all present, it instead rebuilds a list row group and shows it on
	 * the current page.
	 */
	public int setValueV2() {

		String value = MobUtils.getString(mParams, "value");
		String key = MobUtils.getString(mParams, "key");
		String cellID = MobUtils.getString(mParams, "cellId");
		String groupId = MobUtils.getString(mParams, "groupId");
		String textName = MobUtils.getString(mParams, "textName");

		if (value == null || key == null || value.length() <= 0
				|| key.length() <= 0)
			return -1;

		// A value containing @@REGEXP_LIKE is passed on literally, without variable resolution.
		// Variable references resolve against the current page layout, while system variables use
		// this instance's page.
		if (MobUtils.isVariable(value) && !value.contains("@@REGEXP_LIKE")) {
			value = MobUtils.getVariableFromSourceV3(MobUtils
					.getCurrentPageLayout().getPageData(), value, null);
		} else if (Variable.isSystemVariable(value) && !value.contains("@@REGEXP_LIKE")) {
			value = Variable.getDataFromSystemVariable(value,
					mPage.getPageData());
		}
		MLog.d("joven", "setValue V2 target : " + uiNameSource);
		MLog.d("joven", "setValue V2 : key " + key);
		MLog.d("joven", "setValue V2 : value " + value);

		property = new NSDictionary();
		// Resolution may yield null; the key is then left out here and filled by the fallback
		// further down.
		if (value != null) {
			property.put(key, new NSString(value));
		}
		if (cellID != null && groupId != null && textName != null) {
			try {
				property.put("cellId", new NSString(cellID));
				property.put("groupId", new NSString(groupId));
				property.put("textName", new NSString(textName));
				MobListViewV2 listobj = new MobListViewV2(
						AppExeMain.getSelf(),
						ListBaseView.listviewdefination,
						MobUtils.getCurrentPageLayout());
				// groupId must parse as an integer. Otherwise the exception is swallowed and the
				// general path below runs, with the list keys still in property.
				View rows = listobj.createRows(Integer.parseInt(groupId));
				// Every existing view on the current page is removed, so the page shows only the
				// rebuilt rows.
				MobUtils.getCurrentPageLayout().getPageView().removeAllViews();
				MobUtils.getCurrentPageLayout().getPageView()
						.addView(rows);
				return 1;
			} catch (Exception e) {
			}
		}
		// Fallback when the resolved value is null: the parameter stored under the key's own name
		// is used. Example: key "text" with "[x]" unresolved reads mParams["text"].
		if (value == null) {
			value = MobUtils.getString(mParams, key);
			if (value != null)
				property.put(key, new NSString(value));
		}

		if (mView == null || value == null)
			return -1;

		return MobUIProperty.setValueProperties(mView, property, mPage);

	}

	/**
	 * @setFrameV2 : To set the frame of each object after checking the
	 *         validity of the values
	 */

	public int setFrameV2() {

		String w = MobUtils.getString(mParams, "width");
		String h = MobUtils.getString(mParams, "height");
		String x = MobUtils.getString(mParams, "x");
		String y = MobUtils.getString(mParams, "y");

		if (MobUtils.isVariable(w)) {
			w = MobUtils.getVariableFromSourceV3(mPage.getPageData(), w, null);
		}
		if (MobUtils.isVariable(h)) {
			h = MobUtils.getVariableFromSourceV3(mPage.getPageData(), h, null);
		}
		if (MobUtils.isVariable(x)) {
			x = MobUtils.getVariableFromSourceV3(mPage.getPageData(), x, null);
		}
		if (MobUtils.isVariable(y)) {
			y = MobUtils.getVariableFromSourceV3(mPage.getPageData(), y, null);
		}

		if (w == null || h == null || x == null || y == null)
			return -1;

		int xpoint = 0, ypoint = 0, width = 0, height = 0;
		try {
			width = Integer.parseInt(w);
			height = Integer.parseInt(h);
			xpoint = Integer.parseInt(x);
			ypoint = Integer.parseInt(y);
		} catch (NumberFormatException e) {
			return -1;
		}

		UIAttributes.Frame tframe = new UIAttributes.Frame();
		tframe.width = width;
		tframe.height = height;
		tframe.x = xpoint;
		tframe.y = ypoint;

		if (mPage.GetResizeRequired()) {
			tframe = DeviceScreenProperty.getDeviceScreenProperty()
					.convertFrameToSourceFrame(tframe, mPage.getFrame());
		} else {
			tframe = DeviceScreenProperty.getDeviceScreenProperty()
					.convertFrameToDeviceFrame(tframe);
		}

		if (mView == null)
			return -1;

		NSDictionary tempDict = new NSDictionary();

		// setBaseProperties converts the frame to the device itself, so it takes the given values
		// (tframe, already converted, would be converted twice).
		tempDict.put("width", new NSNumber(width));
		tempDict.put("height", new NSNumber(height));
		tempDict.put("x", new NSNumber(xpoint));
		tempDict.put("y", new NSNumber(ypoint));

		NSDictionary framedic = new NSDictionary();
		framedic.put("frame", tempDict);
		// setBaseProperties stores the converted frame in the view's base properties (mode 1),
		// which are then read again to get device values.
		BaseProperties pb = (MobUIProperty.getBaseProperties(mView));
		MobUIProperty.setBaseProperties(pb, framedic, 1);
		pb = (MobUIProperty.getBaseProperties(mView));

		// Layout params come from the stored device-pixel frame, so size and position change
		// together.
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
				(pb).getFrame().width, (pb).getFrame().height);
		lparams.leftMargin = (pb).getFrame().x;
		lparams.topMargin = (pb).getFrame().y;

		mView.setLayoutParams(lparams);

		return 1;
	}

	/**
	 * Sets an image loaded from the database as the background of the named
	 * view
	 */

	private static int setImageFromMongoDB(String name, NSDictionary imagedict) {
		int result = -1;
		View target = null;
		target = MobUtils.findView(name, null);

		if (target != null) {
			Drawable d = ImageManager.getImageMgr().getImageFromURL(imagedict,
					ImageManager.SOURCE_DATABASE);

			if (d != null) {
				result = 1;
				ImageManager.setBackgroundDrawable(target, d);
			}
		}

		return result;

	}

	/*
	 * setImageV2: sets the image of the view from a bundle, local, gallery,
	 * camera or url source
	 */
	public int setImageV2() {

		String filename = null, source = "";
		String filename1 = "";
		
		NSDictionary imagedictClone;

		NSDictionary imagedict = (NSDictionary) mParams.objectForKey("image");
		if (imagedict == null)
			imagedict = mParams;

		filename = MobUtils.getString(imagedict, "filename");
		source = MobUtils.getString(imagedict, "srcLocation");
		MLog.d("joven", "setImageV2 filename : " + filename);
		MLog.d("joven", "setImageV2 source : " + source);
		MLog.d("joven", "setImageV2 imagedict : " + imagedict.toXMLPropertyList());
		// The url branch edits the clone, so imagedict keeps the values later checked for imageid
		// and filename.
		imagedictClone = imagedict.clone();

		if (Variable.isSystemVariable(filename)) {
			ImageManager.setBackgroundDrawable(mView, null);
			return 1;
		} else {
			if (source.equalsIgnoreCase("bundle")
					|| source.equalsIgnoreCase("local")
					|| source.equalsIgnoreCase("gallery"))

			{
				/*
				 * Image is present in the same location of device i.e gallery,
				 * local storage , etc
				 */
				if (filename == null)
					return -1;

				String filename2 = "";
				// The reference is resolved against the current page first, then against this page
				// when that gives "".
				if (MobUtils.isVariable(filename)) {
					filename2 = MobUtils.getVariableFromSourceV3(MobUtils
							.getCurrentPageLayout().getPageData(), filename,
							null);
					if (filename2.equalsIgnoreCase(""))
						filename2 = MobUtils.getVariableFromSourceV3(
								mPage.getPageData(), filename, null);
					filename = filename2;
				}

				// The drawable is loaded from the dictionary; the resolved filename is used only
				// as the path whose EXIF orientation is read.
				image = ImageManager.getImageMgr().GetImage(imagedict);

				if (!source.equalsIgnoreCase("bundle")) {
					Bitmap rotatedBitmap = null;

					try {
						// If anything here throws, rotatedBitmap stays null and the loaded image
						// is kept as it is.
						ExifInterface ei = new ExifInterface(filename);
						int orientation = ei.getAttributeInt(
								ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_UNDEFINED);

						// EXIF orientation maps to a clockwise turn, e.g. ROTATE_90 makes a copy
						// turned 90 degrees. An undefined orientation turns 180 on one
						// manufacturer string and 0 elsewhere. A throw, such as a non-bitmap
						// drawable, leaves the image as loaded.
						switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							rotatedBitmap = RotateBitmap(
									((BitmapDrawable) image).getBitmap(), 90);
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							rotatedBitmap = RotateBitmap(
									((BitmapDrawable) image).getBitmap(), 180);
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							rotatedBitmap = RotateBitmap(
									((BitmapDrawable) image).getBitmap(), 270);
							break;
						case ExifInterface.ORIENTATION_UNDEFINED:
							String deviceMan = Build.MANUFACTURER;
							if (deviceMan.equalsIgnoreCase("LGE")) {
								rotatedBitmap = RotateBitmap(
										((BitmapDrawable) image).getBitmap(),
										180);
							} else {
								rotatedBitmap = RotateBitmap(
										((BitmapDrawable) image).getBitmap(), 0);
							}
							break;
						default:
							// Other orientations keep the same bitmap, which is still rewrapped in
							// a new drawable below.
							rotatedBitmap = ((BitmapDrawable) image).getBitmap();
						}
					} catch (Exception e) {
					}

					if (rotatedBitmap != null)
						image = new BitmapDrawable(AppExeMain.getSelf()
								.getResources(), rotatedBitmap);
				}

			} // end of checking if the local storage
			else if (source.equalsIgnoreCase("remoteFile")) {
				// First choice: a MobCamera view named by the target itself, using its last taken
				// picture.
				if (MobUtils.isVariable(uiNameSource)) {
					uiNameSource = MobUtils.getVariableFromSourceV3(
							mPage.getPageData(), uiNameSource, null);
				}
				View cam = mPage.getPageView().findViewById(
						MobUtils.createUIid(uiNameSource));
				if (cam != null
						&& cam.getClass().getSimpleName()
								.equalsIgnoreCase("MobCamera")) {
					imagedict = ((MobCamera) cam).getLastTakenPictureDict();
					image = ImageManager.getImageMgr().GetImage(imagedict);
				}

				// Next, the filename with brackets removed is tried as a camera view id, e.g.
				// "[cam1]" gives "cam1". The page view is searched first, then the page, then the
				// current page layout; a non-variable filename leaves filename1 as "".
				if (image == null) {
					if (MobUtils.isVariable(filename))
						filename1 = filename.replace("[", "")
								.replace("]", "");
					View camera = mPage.getPageView().findViewById(
							MobUtils.createUIid(filename1));
					if (camera == null) {
						try {
							camera = mPage.findViewById(MobUtils
									.createUIid(filename1));
						} catch (Exception e) {
						}
					}
					if (camera != null) {

						if (camera.getClass().getSimpleName()
								.equalsIgnoreCase("MobCamera")) {

							imagedict = ((MobCamera) camera)
									.getLastTakenPictureDict();
							image = ImageManager.getImageMgr().GetImage(
									imagedict);
						}
					} else {
						if (MobUtils.isVariable(filename))
							filename1 = filename.replace("[", "").replace(
									"]", "");
						View cam1 = MobUtils.getCurrentPageLayout()
								.getPageView().findViewById(
										MobUtils.createUIid(filename1));
						if (cam1 != null
								&& cam1.getClass().getSimpleName()
										.equalsIgnoreCase("MobCamera")) {
							imagedict = ((MobCamera) cam1)
									.getLastTakenPictureDict();
							image = ImageManager.getImageMgr().GetImage(
									imagedict);
						}
					}
				}
				// Last resort is a database stream, skipped when the resolved filename is "0" or
				// "empty".
				if (image == null) {
					filename = MobUtils.getVariableFromSourceV3(
							mPage.getPageData(), filename, null);
					if (filename.equalsIgnoreCase("0")
							|| filename.equalsIgnoreCase("empty")) {
						image = null;
					} else {
						try {
							image = MobUtils.getFileInputStreamFromMongodb(
									AppMgr.getAppMgr().getApplicationContext(),
									imagedict, false);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				Bitmap rotatedBitmap = null;

				try {
					// Orientation here comes from the last camera capture path, and an undefined
					// orientation turns the image by -180.
					ExifInterface ei = new ExifInterface(MobCamera2.lastpath);
					int orientation = ei.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_UNDEFINED);

					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotatedBitmap = RotateBitmap(
								((BitmapDrawable) image).getBitmap(), 90);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotatedBitmap = RotateBitmap(
								((BitmapDrawable) image).getBitmap(), 180);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotatedBitmap = RotateBitmap(
								((BitmapDrawable) image).getBitmap(), 270);
						break;
					case ExifInterface.ORIENTATION_UNDEFINED:
						rotatedBitmap = RotateBitmap(
								((BitmapDrawable) image).getBitmap(), -180);
						break;
					default:
						rotatedBitmap = ((BitmapDrawable) image).getBitmap();
						break;
					}
				} catch (Exception e) {
				}

				if (rotatedBitmap != null)
					image = new BitmapDrawable(AppExeMain.getSelf().getResources(),
							rotatedBitmap);
				// Cleared so a later call does not read the orientation of this capture again.
				MobCamera2.lastpath = "";
			} else if (source.equalsIgnoreCase("url")) {
				/*
				 * Image is present in any internet location. Image can be
				 * accessed through any url
				 */
				if (MobUtils.isVariable(filename)) {
					filename = MobUtils.getVariableFromSourceV3(
							mPage.getPageData(), filename, null);
				}
				if (filename == null)
					filename = "notused";
				imagedictClone.put("filename", new NSString(filename));

				String tempUrl = MobUtils.getString(imagedictClone, "url");

				// Only with this debug flag: the url may be a variable resolved from the current
				// page, and a url without "http" is prefixed with the app instance URL and a
				// slash, e.g. "img/a.png".
				if (DebugSetting.J_WEBVIEWBASEURL_FIX) {
					if (MobUtils.isVariable(tempUrl)) {
						String temp = MobUtils.getVariableFromSourceV3(MobUtils
								.getCurrentPageLayout().getPageData(), tempUrl,
								null);
						if (temp != null)
							tempUrl = temp;
					}

					if (tempUrl != null && !tempUrl.contains("http")) {
						tempUrl = AppMgr.getAppMgr().getAppInstanceURL() + "/"
								+ tempUrl;
					}
				}

				if (tempUrl != null)
					imagedictClone.put("url", new NSString(tempUrl));

				image = ImageManager.getImageMgr().getImageFromURL(
						imagedictClone, ImageManager.SOURCE_DATABASE);
			}
		}

		if (mView == null)
			return -1;

		// With nothing loaded, the background is cleared and painted white, and the action fails.
		if (image == null) {
			ImageManager.setBackgroundDrawable(mView, image);
			mView.setBackgroundColor(AppExeMain.getSelf().getResources()
					.getColor(android.R.color.white));
			return -1;
		}
		// The type check comes after loading, so other view types return -1 with their background
		// unchanged.
		if (!(mView.getClass().getSimpleName()
				.equalsIgnoreCase("MobImageView")
				|| mView.getClass().getSimpleName()
						.equalsIgnoreCase("MobImageButton") || mView.getClass()
				.getSimpleName().equalsIgnoreCase("MobButton")))
			return -1;
		// Each side is capped on its own, without keeping the aspect ratio: a 3000 wide by 4000
		// high bitmap becomes 1080 by 1920.
		int heightpixel = 1920;
		int widthpixel = 1080;

		Bitmap b = image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : null;
		if (b != null) {

			int height = b.getHeight();
			int width = b.getWidth();
			if (height > heightpixel)
				height = heightpixel;
			if (width > widthpixel)
				width = widthpixel;

			Bitmap bitmapResized = Bitmap.createScaledBitmap(b, width, height, false);
			image = new BitmapDrawable(AppMgr.getAppMgr()
					.getApplicationContext().getResources(), bitmapResized);
		}

		ImageManager.setBackgroundDrawable(mView, image);

		// When this flag is false, the image id, or failing that the filename, is saved in the
		// page data under the target name; the value "empty" is never saved.
		if (!MobCamera.toCheckSavePicTakePic) {
			if (imagedict.containsKey("imageid")
					&& !MobUtils.getString(imagedict, "imageid").equalsIgnoreCase("empty"))
				MobUtils.saveDataToPage(mPage, uiNameSource,
						imagedict.objectForKey("imageid"));
			else if (imagedict.containsKey("filename")
					&& !MobUtils.getString(imagedict, "filename").equalsIgnoreCase("empty"))
				MobUtils.saveDataToPage(mPage, uiNameSource,
						imagedict.objectForKey("filename"));
		}
		return 1;

	}

	/**
	 * Forwards to setRemoteImage and discards its result.
	 */
	public static void callbackimage(Bitmap result, String uiPartName,
			String targetIPg) {
		setRemoteImage(result, uiPartName, targetIPg);

	}

	/**
	 * A label shows its text in its inner TextView.
	 */
	private TextView textView() {
		// Any other view type is cast directly, so a view that is not a TextView throws
		// ClassCastException.
		return mView instanceof MobLabelView ? ((MobLabelView) mView).mLabel : (TextView) mView;
	}

	/*
	 * setNumberFormat: This sets the number format into the text
	 */

	public int setNumberFormat() {
		if (mView == null)
			return -1;

		String formattext = MobUtils.getString(mParams, "numberFormatText");

		TextView tv = textView();
		if (formattext != null && formattext.length() > 0) {
			String text = (tv.getText()).toString();
			text = MobUtils.setNumberFormatting(text, formattext);
			if (text == null)
				return -1;
			tv.setText(text);
			return 1;
		}

		return -1;
	}

	/*
	 * setDateFormat: This sets the Date format into the Date string and passes
	 * back the exit code
	 */
	public int setDateFormat() {
		if (mView == null)
			return -1;

		String formattext = MobUtils.getString(mParams, "dateFormatText");

		if (formattext == null || formattext.length() <= 0)
			return -1;

		TextView tv = textView();
		String text = tv.getText().toString();

		if (text == null || text.length() <= 0)
			return -1;

		text = MobUtils.setDateFormatting(text, formattext);

		if (text == null || text.length() <= 0)
			return -1;

		else {
			tv.setText(text);
			return 1;
		}
	}

	private static int setRemoteImage(Bitmap image, String name, String targetIPg) {
		return 1;
	}

	/**
	 * Returns a copy of the bitmap rotated by the given angle
	 */

	public static Bitmap RotateBitmap(Bitmap source, float angle) {
		// The matrix rotates about the origin, and Bitmap.createBitmap sizes the result to the
		// rotated bounds, so 100x200 turned 90 degrees gives 200x100 with filtering on.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}
}
