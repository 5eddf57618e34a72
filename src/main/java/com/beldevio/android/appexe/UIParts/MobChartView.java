/*
 * Shows a chart of one local database table by loading a bundled HTML page into a WebView and
 * serving it the rows through a JavaScript bridge. The constructor applies base properties, reads
 * the chart title, loads the item and value columns into the parallel arrays allNames and
 * allValues, then creates the WebView with the bridge registered as "Android". JavaScriptInterface
 * only reads these fields, so they are filled before the page is loaded. Padding comes from the
 * dictionary's padding entry, can be overridden by MobGadget list entries for this view's UI id,
 * and is scaled by screen size.
 */
package com.beldevio.android.appexe.UIParts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dd.plist.NSDictionary;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.DBMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;

import java.util.Objects;

/**
 * Represents the MobChartView for Android.
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class MobChartView extends RelativeLayout {

	/**
	 * Property attribute.
	 * 
	 */
	private BaseProperties bp;

	/**
	 * allNames and allValues are parallel: index i of each comes from the same row, and both stay
	 * null when no row was read.
	 */
	private String allNames[], titleChart;
	private int allValues[];
	private String nameOfValueRow, nameOfNameRow;
	/**
	 * Used both for the view id and to match padding overrides in setpadding.
	 */
	private String UIName;
	private PageLayout mPage;

	/**
	 * Initialization as per user defined properties in the dictionary passed.
	 * 
	 * @param context
	 *            context
	 * @param dict
	 *            dictionary
	 * @param page
	 *            owning page
	 * 
	 */
	@SuppressWarnings("deprecation")
	public MobChartView(Context context, NSDictionary dict, PageLayout page) {
		super(context);

		bp = new BaseProperties(page);
		mPage = page;

		UIName = Property.getUIID(dict);
		setId(MobUtils.createUIid(UIName));

		MobUIProperty.setBaseProperties(bp, dict, 1);
		MobUIProperty.setProperties(this, dict, page);

		titleChart = MobUtils.getString(dict, "chartTitle");
		fetchNameAndValueArrayForChart(dict);

		// the chart itself is drawn by a local HTML page that reads the data through the JS bridge
		WebView newWebView = new WebView(AppExeMain.getSelf());
		// Page scripts reach the bridge as the global object Android, for example
		// Android.getLength().
		newWebView.addJavascriptInterface(new JavaScriptInterface(
				AppExeMain.getSelf()), "Android");
		newWebView.getSettings().setJavaScriptEnabled(true);
		newWebView.getSettings().setCacheMode(
				WebSettings.LOAD_DEFAULT);
		newWebView.loadUrl("file:///android_asset/pigraph.html");
		addView(newWebView);

		bp.setVisibility(this, dict);
		
		
		this.setpadding(dict);

	}
	/**
	 * Returns 1 when the database check passes and the query succeeds, even for an empty table,
	 * and -1 when the check fails or the query throws.
	 */
	private int fetchNameAndValueArrayForChart(NSDictionary params) {
		int status = -1;
		String tablename = MobUtils.getString(params, "tablename");
		String itemField = MobUtils.getString(params, "itemField");
		String vlueField = MobUtils.getString(params, "valueField");
		// For example an itemField of "[month]" becomes month, and the stripped names are the
		// columns queried.
		nameOfNameRow = itemField.replace("[", "").replace("]", "");
		nameOfValueRow = vlueField.replace("[", "").replace("]", "");
		String colomns[] = { nameOfNameRow, nameOfValueRow };
		if (DBMgr.getDBMgr().checkDataBase()) {
			Cursor cursor = null;
			try {
				cursor = DBMgr.getDBMgr().DBMgrQuery(tablename, colomns, null,
						null, null, null, null);
			} catch (IllegalStateException ise) {
				// An IllegalStateException leads to one database re-initialisation with the
				// application context and one retried query; a second failure logs and returns -1.
				try {
					DBMgr.getDBMgr().initialize(
							AppMgr.getAppMgr().getApplicationContext());
					cursor = DBMgr.getDBMgr().DBMgrQuery(tablename, colomns,
							null, null, null, null, null);

				} catch (Exception e) {
					MLog.e("localdb", "localDatabaseSelect SELECT * FROM "
							+ tablename + " WHERE " + null
							+ " ' result CRASHED");
					MLog.printStackTrace(e);
					return status;
				}

			} catch (SQLException exception) {
				MLog.e("localdb", "localDatabaseSelect SELECT * FROM "
						+ tablename + " ' result CRASHED");
				MLog.printStackTrace(exception);
				return status;
			}
			if (null != cursor) {
				// An empty result leaves allNames null, so the bridge's getLength reports 0.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					allNames = new String[cursor.getCount()];
					allValues = new int[cursor.getCount()];
					int count = 0;
					
					// A do-while fits because moveToFirst already placed the cursor on the first
					// row; each pass copies one row, so count ends at getCount().
					do{
						allNames[count] = cursor.getString(cursor.getColumnIndex(colomns[0]));
						allValues[count] = cursor.getInt(cursor.getColumnIndex(colomns[1]));
						count++;
					}
					while(cursor.moveToNext());
					
					
				}
				cursor.close();
			}
			status = 1;
		}

		return status;

	}


	public BaseProperties getBaseProperties() {
		return bp;
	}
	/**
	 * Methods callable from the page's JavaScript; WebView calls them on a background thread.
	 */
	public class JavaScriptInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public int getValues(final int i) {
			return allValues[i];
		}

		@JavascriptInterface
		public String getNames(final int i) {
			return allNames[i];
		}

		@JavascriptInterface
		public int getLength() {
			return allNames == null ? 0 : allNames.length;
		}

		@JavascriptInterface
		public String getChartTitle() {
			return titleChart;
		}

		@JavascriptInterface
		public String getChartNameV() {
			return nameOfNameRow;
		}

		@JavascriptInterface
		public String getChartValueV() {
			return nameOfValueRow;
		}

		@JavascriptInterface
		public void showChartLog(String s) {
			MLog.e("Char", s);
		}
	}
	public void setpadding(NSDictionary dict){
		
		// Padding is applied only when the dictionary has "padding". A side it leaves out gets no
		// padding; each side given must parse as an integer, or parseInt throws
		// NumberFormatException.
		if(dict.containsKey("padding")){
			NSDictionary jsonobj = (NSDictionary)dict.objectForKey("padding");
			String right = Objects.toString(MobUtils.getString(jsonobj, "right"), "0");
			String left = Objects.toString(MobUtils.getString(jsonobj,"left"), "0");
			String top = Objects.toString(MobUtils.getString(jsonobj,"top"), "0");
			String bottom = Objects.toString(MobUtils.getString(jsonobj,"bottom"), "0");
			
			int width;
			int height;
			int pxRight;
			int pxLeft;
			int pxTop;
			int pxBottom;
			width=DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth();
	     	height = DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight();
	    	
	    	// The three MobGadget lists are read in parallel: entry i gives an object name, a
	    	// property and a value. Entries whose object matches UIName case-insensitively replace
	    	// the dictionary value, and a later match for the same side wins.
	    	if (MobGadget.objectNameList != null) {
				for (int i = 0; i < MobGadget.objectNameList.size(); i++) {

					String objectName = MobGadget.objectNameList.get(i);

					if (MobUtils.isVariable(objectName)) {
						objectName = MobUtils.getVariableFromSourceV3(
								mPage.getPageData(), objectName,
								null);
					}
					if (UIName.equalsIgnoreCase(objectName)){
						if ("padding.top".equalsIgnoreCase(MobGadget.propertyList
								.get(i))){
							top = MobGadget.valueList.get(i);
						}
						if ("padding.left".equalsIgnoreCase(MobGadget.propertyList
								.get(i))){
							left = MobGadget.valueList.get(i);
						}
						if ("padding.right".equalsIgnoreCase(MobGadget.propertyList
								.get(i))){
							right = MobGadget.valueList.get(i);
						}
						if ("padding.bottom".equalsIgnoreCase(MobGadget.propertyList
								.get(i))){
							bottom = MobGadget.valueList.get(i);
						}
					}
				}
			}
			// Scale factor: at least 1000x1700 gives 3, at least 600x1000 gives 2, otherwise 1. On
			// a 1080x1920 screen a top of "10" becomes 30 px; on 1200x1600 the height misses 1700,
			// so the factor is 2 and it becomes 20.
			int q = 1;
			if(width>=1000 && height>=1700){
				q = 3;
				pxRight = Integer.parseInt(right)*q;
				pxLeft = Integer.parseInt(left)*q;
				pxTop = Integer.parseInt(top)*q;
				pxBottom = Integer.parseInt(bottom)*q;
			}
			else if(width>=600 && height>=1000){
				q = 2;
				pxRight = Integer.parseInt(right)*q;
				pxLeft = Integer.parseInt(left)*q;
				pxTop = Integer.parseInt(top)*q;
				pxBottom = Integer.parseInt(bottom)*q;
			}
			else{
				pxRight = Integer.parseInt(right);
				pxLeft = Integer.parseInt(left);
				pxTop = Integer.parseInt(top);
				pxBottom = Integer.parseInt(bottom);
			}
			setPadding(pxLeft, pxTop, pxRight , pxBottom);
		}
    	
    	
    }
}
