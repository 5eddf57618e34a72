/*
 * Shows a Google map inside a page element and configures it from the element's plist dictionary,
 * then lets page scripts add markers, draw routes and open a target-scope overlay. The constructor
 * inflates the map layout, reads zoom, actions, GPS and initialPosition, and resolves the start
 * coordinates. The map itself arrives later through onMapReady, and setUpMap then moves the camera
 * to those coordinates. Most script-facing methods return 1 for success and -1 for failure, and
 * many of them use googleMap, so they depend on onMapReady having run. Markers are stored twice:
 * by the caller's marker id for removal, and by the map's own marker id so the info window can
 * find each marker's button drawables and actions. Geocoding and elevation lookups are synchronous
 * HTTP requests to Google web endpoints.
 */
package com.beldevio.android.appexe.UIParts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.beldevio.android.appexe.Actions.ActionHandler;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.MapSpotDatabase.MapSpotController;
import com.beldevio.android.appexe.UIParts.MapSpotDatabase.SpotDatabaseManager;
import com.beldevio.android.appexe.UIParts.variable.UpdateVariableListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.DBMgr;
import com.beldevio.android.appexe.core.LocationMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.core.pages.PagePlistManager;
import com.beldevio.android.appexe.featuresettings.DebugSetting;
import com.beldevio.android.appexe.utils.GetDataFromUrl;
import com.beldevio.android.appexe.utils.MLog;
import com.beldevio.android.appexe.utils.MapWrapperLayout;
import com.beldevio.android.appexe.utils.OnInfoWindowElemTouchListener;
import com.beldevio.android.appexe.utils.RoutesJsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map element that is a RelativeLayout and receives its GoogleMap through the OnMapReadyCallback;
 * several of its methods assume that callback has already set googleMap.
 */
@SuppressWarnings("static-access")
public class MobMap2 extends RelativeLayout implements OnMapReadyCallback  {
	/**
	 * Seven newlines put in front of the latitude and longitude texts in the scope. The
	 * 15-character LengthFilter in createScopeText counts them, so only eight characters of the
	 * number are shown.
	 */
	private String TABS = "\n\n\n\n\n\n\n";
	/**
	 * Null until onMapReady runs; methods that move the camera or add markers need it to be set.
	 */
	private GoogleMap googleMap;
	@SuppressWarnings("unused")
	private NSArray mWillStartLoadingMap;
	/**
	 * Filled from the "DidFailLoadingMap" action key. The 8-second load check in the constructor
	 * replaces it with the "loadError" list whenever that list exists.
	 */
	private NSArray mDidFailLoadingMap;
	private NSArray mDidFinishLoadingMap;
	@SuppressWarnings("unused")
	private NSArray mLocationError;
	private NSArray mLoadError;
	private NSArray mRegionWillChange;
	private NSArray mRegionDidChange;


	/**
	 * Polyline options built in DirectionsTask.onPostExecute; each route path replaces the
	 * previous one.
	 */
	private PolylineOptions lineOptions = null;

	private String mUIName;
	private BaseProperties mBaseProperties;
	/**
	 * Position text as configured, or after variable resolution. It is saved to page data under
	 * the element name and returned by getLocation.
	 */
	private String mInitialPopsition = "";
	/**
	 * Camera zoom used by setUpMap, AddMarker, OpenNewLocation and setScale; it stays 0 when
	 * neither the dictionary nor MobGadget gives one.
	 */
	public int mZoom;
	/**
	 * Start and end points of the current route. A size above 1 tells showRoute and clearRoute
	 * that a route has been drawn and the map must be cleared.
	 */
	private ArrayList<LatLng> markerPoints;
	private ImageButton leftViewImg,rightViewImg;
	private NSDictionary mDicts;
	/**
	 * One MarkerOptions object is shared by every single-marker add, so a title or position set by
	 * one call stays on it for the next call.
	 */
	private MarkerOptions markerOpn;
	/**
	 * Holds the "success" and "error" action arrays that DirectionsTask runs when the directions
	 * request finishes.
	 */
	public NSDictionary retDic;
	private OnInfoWindowElemTouchListener leftButtonListener;
	private OnInfoWindowElemTouchListener rightButtonListener;
	/**
	 * Camera target for setUpMap, OpenNewLocation and setScale; getCoordinates writes it, and it
	 * starts at 0,0.
	 */
	private double initialLat;
	private double initialLng;
	/**
	 * Marker most recently added by OpenCurrentPosition; CloseCurrentPosition removes only this
	 * one.
	 */
	private Marker openCurrentMarker;
	private ScopeView scopeview;
	private TextView title;
	private TextView subTitle;
	private String nLat;
	private String nLng;
	private Drawable leftDrawable;
	/**
	 * True while the scope overlay is attached; cameraChangeListener does nothing unless it is
	 * set.
	 */
	private boolean mIsScopVisible;
	private double depth;
	private MapView mapView;
	/**
	 * Keyed by the caller's marker id. Adding a second marker with the same id replaces the entry,
	 * so RemoveMarker can then reach only the newer marker.
	 */
	private Map<String, Marker> markerMap;
	/**
	 * Keyed by the map's own marker id (Marker.getId) so getInfoContents can find each marker's
	 * actions and button images.
	 */
	private Map<String, NSArray> markerActs = new HashMap<String, NSArray>();
	private Map<String, Drawable> markerLeftDrawables = new HashMap<String, Drawable>();
	private Map<String, Drawable> markerRightDrawables = new HashMap<String, Drawable>();
	private static final int RID=43996;
	private PageLayout mPageLayout;
	private Variable variable;
	private MapWrapperLayout mapWrapperLayout;
	/**
	 * Stays true until onMapLoaded clears it; the delayed check in the constructor reports a load
	 * failure only while it is true.
	 */
	private boolean loadMapErrorFlag = true;

	/**
	 * Core size, maximum size and keep-alive seconds of the thread pool that showRoute creates for
	 * each directions request.
	 */
	int corePoolSize = 60;
	int maximumPoolSize  = 80;
	int keepAliveTime    = 20;
	int styleIDL = R.drawable.info_dark00;
	int styleIDR = R.drawable.info_dark00;
	private Drawable rightDrawable;
	/**
	 * Set on the first drag move or camera move and cleared on ACTION_UP, so regionWillChange is
	 * sent once per gesture and regionDidChange once after it.
	 */
	private boolean mIsScrolling;
	/**
	 * Action list of the last marker added, or of the marker whose info window was last built;
	 * clickLeft and checkRight go through this list.
	 */
	public NSArray acts;
	/**
	 * Created only when a local or remote spot database can be used; otherwise it stays null.
	 */
	private MapSpotController spotDbController;

	public MapSpotController getspotDbController() {
		return spotDbController;
	}
    /**
     * Overlay drawn over the map with a scope image and four absolutely placed texts. It takes the
     * map element's current width and height, so it must be created after layout has given the
     * element a size.
     */
    private class ScopeView extends FrameLayout{
		/**
		 * OpenTargetScopeV2 looks up this id to tell whether an overlay is already attached.
		 */
		public static final int SCOPEVIEW_ID=43981;
		int SCOPEID=255;
		int LAT_TEXT_ID=10;
		int LNG_TEXT_ID=11;
		int GPS_TEXT_ID=12;
		int DEPTH_TEXT_ID=13;
		private TextView lattxt;
		private TextView lngtxt;
		private TextView depthtxt;
		private TextView gpstxt;
		public ScopeView (Context context) {
			super(context);
			setBackgroundColor(0x00000000);
			setId(SCOPEVIEW_ID);
			// getWidth and getHeight return 0 before the element has been laid out, which would
			// give the overlay and its image a size of zero.
			int width = MobMap2.this.getWidth();
			int height = MobMap2.this.getHeight();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			setLayoutParams(params);
			ImageView scopeImage = new ImageView (AppMgr.getAppMgr().getApplicationContext());
			scopeImage.setId(SCOPEID);
			scopeImage.setBackgroundResource(R.drawable.target_scope);
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams (width, height);
			addView(scopeImage, param1);
			// x is width times one third minus width times one fifteenth. For a 900 by 1200 view,
			// latitude goes at x 240 and longitude at x 480, both at y 240; depth and GPS sit
			// higher, at y 200.
			lattxt = createScopeText (LAT_TEXT_ID, width*(1.0/3)-(2.0/30)*width, height*(2.0/10));
			lngtxt = createScopeText (LNG_TEXT_ID, width*(3.0/5)-(2.0/30)*width, height*(2.0/10));
			depthtxt = createScopeText (DEPTH_TEXT_ID, width*(3.0/5)-(2.0/30)*width, height*(2.0/12));
			gpstxt = createScopeText (GPS_TEXT_ID, width*(1.0/3)-(2.0/30)*width, height*(2.0/12));
			// Shows the start coordinates until the first camera move replaces them with the
			// camera target.
			lattxt.setText (TABS+initialLat);
			lngtxt.setText (TABS+initialLng);
			depthtxt.setText(""+depth);
			gpstxt.setText(""+LocationMgr.getLocMgr().displayGpsStatus());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(lattxt, param);
			addView(lngtxt, param);
			addView(depthtxt, param);
			addView(gpstxt, param);
		}
	   /**
	    * Creates a transparent, bold black label placed at pixel position x, y through setX and
	    * setY, not through layout rules.
	    */
	   private TextView createScopeText(int viewID, double x, double y) {
		   TextView textview = new TextView(AppMgr.getAppMgr().getApplicationContext());
		   textview.setId(viewID);
		   textview.setBackgroundColor(0x00000000);
		   textview.setTextColor(0xff000000);
		   textview.setX((int)x);
		   textview.setY((int)y);
		   textview.setTypeface(Typeface.DEFAULT_BOLD);
		   // The length filter also applies to setText, so any longer text is cut to 15
		   // characters.
		   int maxLength = 15;
		   InputFilter[] fArray = new InputFilter[1];
		   fArray[0] = new InputFilter.LengthFilter(maxLength);
		   textview.setFilters(fArray);
		   return textview;
	   }
	}
	private ArrayList<LatLng> points = null;
	/**
	 * The order matters: the view is inflated and the map is requested first, then properties are
	 * read and the start coordinates resolved, so they are ready before onMapReady calls setUpMap.
	 */
	public MobMap2(Context context, NSDictionary dict, PageLayout page) {
		super(context);
		mBaseProperties = new BaseProperties(page);
		mUIName = MobUtils.getString(dict, "name");
		mDicts = dict;
		mPageLayout = page;
		markerPoints = new ArrayList<LatLng>();
		markerOpn = new MarkerOptions();
		markerMap = new HashMap<String, Marker>();
		// Without a usable spot database spotDbController stays null; gotoMarker and onMapLoaded
		// rely on this.
		if (SpotDatabaseManager.getInstance().canUseLocalSpotDatabase() || SpotDatabaseManager.getInstance().canUseRemoteSpotDatabase())
			spotDbController = new MapSpotController(MobMap2.this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		if (mWillStartLoadingMap != null)
		{
			ActionMgr.getActionMgr().executeActionsThread(mWillStartLoadingMap, 2);
		}
		try{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates the map layout straight into this element, so its views become children of
			// the MobMap2.
			View v = mInflater.inflate(R.layout.new_map, this);
			mapWrapperLayout = (MapWrapperLayout) v.findViewById(R.id.activity_map);
			mapView = (MapView) v.findViewById(R.id.mapView);
			// MapView needs its lifecycle calls passed on by hand; it gets onCreate and onResume
			// once here, and getMapAsync then hands the map to onMapReady.
			mapView.onCreate(new Bundle());
			mapView.onResume();
			mapView.getMapAsync(this);
			mapView.setOnTouchListener(onTouchListener);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		MobUIProperty.setBaseProperties(mBaseProperties, dict, 1);
		MobUIProperty.setProperties(this, dict, page);
		setProperties(dict, page);
		// Runs after setProperties, since processActions, called from there, is what fills the
		// start-loading list.
		if (mWillStartLoadingMap != null)
		{
			ActionMgr.getActionMgr().executeActionsThread(mWillStartLoadingMap, 1);
		}
		mBaseProperties.setVisibility(MobMap2.this, dict);
		initVariable(dict, page);
		setupMainValueListener();
		// Eight seconds after construction the map is checked: if onMapLoaded has not run and the
		// device reports no internet, the fail actions run, or an alert is shown when none are
		// configured.
		Handler handler = new Handler ();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mLoadError != null)
					mDidFailLoadingMap = mLoadError;
				// loadMapErrorFlag is false once the map has loaded, so a slow but successful load
				// stops the failure report.
				if(loadMapErrorFlag && !AppMgr.getAppMgr().getInternetConnectionStatus()){
					// The fail actions are sent to the action handler as a Message whose arg1 is
					// 1.
					if(mDidFailLoadingMap != null || mLoadError != null){
						Message message = Message.obtain();
						message.obj = mDidFailLoadingMap;
						message.arg1 = 1;
						ActionMgr.getActionMgr().getActionProcCall().sendMessage(message);
					}
					else{
						new MobAlertDialog(AppMgr.getAppMgr().getApplicationContext(), "Map", "This Application Requires Internet Connection, your device currently not connected to the Internet.").show();
					}
				}
			}
		}, 8000);
	}


	public void spotDBLeftView(String action, String markerName){
		gotoMarker(action, markerName);
	}
	/**
	 * Handles an action text such as "goto(detail)" by removing "goto", "(" and ")" to get the
	 * page name "detail". It then opens that page with the current page data plus the marker's
	 * database definition, whose keys overwrite keys of the same name.
	 */
	private void gotoMarker(String action, String markerName){
		if(action.contains("goto")&&action.contains("(")&&action.contains(")")){
			action = action.replace("goto", "");
			action = action.replace("(", "");
			action = action.replace(")", "");
			// When the page has no data, a new dictionary is used, so the target page still gets
			// the marker fields.
			NSDictionary pagedata = mPageLayout.getPageData();

			if(null == pagedata){
				pagedata = new NSDictionary();
			}
			if(null != markerName && markerName.length() > 0){
				// spotDbController must be set here; it exists only when a spot database is
				// usable.
				NSDictionary mapDef = MobMap2.this.spotDbController.getDatabaseMarkerDefinition(markerName);

				if(null != mapDef){
					String[] keys = mapDef.allKeys();
					for(String key: keys){
						pagedata.put(key, mapDef.objectForKey(key));
					}
				}
			}

			PagePlistManager.getInstance().gotoPage(action, pagedata);
		}
	}
	public void spotDBRightView(String action, String markerName){
		MLog.d("mapdebug","spotDBRightView : "+action);
		gotoMarker(action, markerName);
	}
	public String getName()
	{
		return mUIName;
	}
	
	public BaseProperties getBaseProperties()
	{
		return mBaseProperties;
	}
	
	/**
	 * Registers the initialPosition value as a page variable; whenever the variable later gets a
	 * non-empty value, the map moves to it through OpenNewLocation.
	 */
	private void initVariable(NSDictionary dict, PageLayout page)
	{
		String uiVariable = MobUtils.getString(dict, "initialPosition");
		if (uiVariable != null)
		{
			page.addVariables(mUIName, uiVariable);
			UpdateVariableListener listener = new UpdateVariableListener(){

				@Override
				public void update(String data) {
					if (data != null && data.length() > 0)
					{
						OpenNewLocation(data);
					}
				}};
			variable = new Variable (uiVariable, listener);
		}
	}

	public Variable getVariable()
	{
		return variable;
	}
	/**
	 * Matches action keys without regard to case and ignores unknown keys. Each known key must
	 * hold an NSArray, otherwise the cast throws.
	 */
	private void processActions(NSDictionary actions) {
		String[] keys = actions.allKeys();
		for (String key:keys)
		{
			if (key.equalsIgnoreCase("WillStartLoadingMap")){
				mWillStartLoadingMap = (NSArray) actions.objectForKey(key);
			}
			else if (key.equalsIgnoreCase("DidFailLoadingMap")){
				mDidFailLoadingMap = (NSArray) actions.objectForKey(key);
			}
			else if (key.equalsIgnoreCase("DidFinishLoadingMap")){
				mDidFinishLoadingMap = (NSArray) actions.objectForKey(key);
			}
			else if (key.equalsIgnoreCase("LocationError")){
				mLocationError = (NSArray) actions.objectForKey(key);
			}
			else if (key.equalsIgnoreCase("loadError")){
				mLoadError = (NSArray) actions.objectForKey(key);
			}
			else if (key.equalsIgnoreCase("regionWillChange")){
				mRegionWillChange = (NSArray) actions.objectForKey(key);
			}
			else if (key.equalsIgnoreCase("regionDidChange")){
				mRegionDidChange = (NSArray) actions.objectForKey(key);
			}
		}
	}
	
	/**
	 * Reads zoom, actions, GPS and initialPosition in that order. Overrides from MobGadget that
	 * name this element are applied next, and the final position text is saved to the page.
	 */
	private void setProperties(NSDictionary dict, 
			PageLayout page)
	{
		/*************************************** Parsing **************************************************/
		if (dict.containsKey("zoom")){
			// A zoom value that is not an NSNumber throws ClassCastException here, and the
			// constructor does not catch it.
			mZoom = ((NSNumber) dict.objectForKey("zoom")).intValue();
		}
		
		if (dict.containsKey("actions")){
			processActions((NSDictionary) dict.objectForKey("actions"));
		}
		if (dict.containsKey("GPS")){
			if(((NSNumber) dict.objectForKey("GPS")).boolValue()) {
				LocationMgr.getLocMgr().startGPS();
			}
		}
		if (dict.containsKey("initialPosition"))
		{
			mInitialPopsition = MobUtils.getString(dict, "initialPosition");
			// Here a variable position is looked up in the page data. If it resolves to an empty
			// text or to nothing, the raw text is passed to getCoordinates.
			if (DebugSetting.J_MAPINITIALPOSITION_FIX){

				if (MobUtils.isVariable(mInitialPopsition)&&page!=null)
				{
					String initialposition = MobUtils.getVariableFromSourceV3(page.getPageData(), mInitialPopsition, null);
					if (initialposition != null && initialposition.length() > 0)
					{
						mInitialPopsition = initialposition;
					}			
				}		
				getCoordinates(mInitialPopsition);

			}
			else{


				// A variable position is resolved only when the page receiver holds data;
				// otherwise the position text becomes empty.
				if (MobUtils.isVariable(mInitialPopsition)){
					String temp = new String(mInitialPopsition);
					MLog.d("mapdebug","MapView mInitialPopsition : "+mInitialPopsition);				
					if (page!=null){
						if(PageMgr.getPageMgr().isReceiverHasData(PageMgr.getPageMgr().getCurrentNode().getReferenceID())){
							NSDictionary data = page.getPageData(); 
							// The special form "[latitude],[longitude]" reads two page keys. With
							// latitude "35.6" and longitude "139.7" the position becomes
							// "35.6,139.7" and the start coordinates are set at once.
							if(temp.contains("[latitude],[longitude]")){
								StringTokenizer token = new StringTokenizer(temp,",");
								String nlatitude = token.nextToken();
								String nlongitude = token.nextToken();
								nLat = MobUtils.getString(data, (nlatitude.replace("[", "").replace("]", "")));
								nLng = MobUtils.getString(data, (nlongitude.replace("[", "").replace("]", "")));
								initialLat = Double.parseDouble(nLat);
								initialLng =  Double.parseDouble(nLng);
								temp = nLat+","+nLng;
								MLog.d("lat nd long",">>>>"+ temp);
							}
							else{
								// Any other variable is read as a single page key once its
								// brackets are removed.
								temp = MobUtils.getString(data, (temp.replace("[", "").replace("]", "")));
							}
							if(temp != null){
								mInitialPopsition = temp;
							}
						}
						else{
							// An empty position skips getCoordinates below, so the start
							// coordinates keep their current values.
							mInitialPopsition ="";
						}
					}
					else{
						String temp2 = temp;
						if (MobUtils.isVariable(temp))
						{
							temp2 = MobUtils.getVariableFromSourceV3(mPageLayout.getPageData(), temp, null);
							if (temp2 == null)
								temp2 = temp;
						}
						mInitialPopsition = temp2;
					}

					if(mInitialPopsition != null && mInitialPopsition.length() > 0)
					{
						getCoordinates(mInitialPopsition);
					}
				}
				else{
					MLog.d("mapdebug","MapView initialposition not variable : "+MobUtils.getString(dict, "initialPosition"));
					getCoordinates(MobUtils.getString(dict, "initialPosition"));
				}
			}
		}	

		// objectNameList, propertyList and valueList are parallel lists read by one index. An
		// entry whose object name resolves to this element's name overrides its initialPosition,
		// zoom or GPS setting.
		if(MobGadget.objectNameList != null) {
			for(int i=0; i < MobGadget.objectNameList.size(); i++) {
				String obj = MobGadget.objectNameList.get(i);
				if (MobUtils.isVariable(obj)) {
					obj = MobUtils.getVariableFromSourceV3(page.getPageData(), obj, null);
				}
				if(mUIName.equalsIgnoreCase(obj)) {
					if("initialPosition".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						mInitialPopsition = MobGadget.valueList.get(i);
						getCoordinates(mInitialPopsition);
					}
					if("zoom".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						try{
							// A zoom value that is not a number is ignored, and the earlier zoom
							// stays.
							mZoom = Integer.parseInt(MobGadget.valueList.get(i));
						}
						catch(Exception e){

						}

					}
					if("GPS".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						if(MobGadget.valueList.get(i).equalsIgnoreCase("true")) {
							LocationMgr.getLocMgr().startGPS();
						}
					}
				}
			}
		}
		// Stores the final position text under the element name so page actions can read it.
		MobUtils.saveDataToPage(page, mUIName, new NSString(mInitialPopsition));
	}
	/**
	 * Lets a script set the map's main value to a location text. A value that is not a String
	 * returns -1; a system variable is first resolved against the element dictionary. A resolved
	 * text is recorded as updated page data, the map moves to it, and 1 is returned.
	 */
	private void setupMainValueListener()
	{
		mBaseProperties.setListener(new BaseProperties.mainValueListener(){

			@Override
			public int setMainValue(PageLayout page,Object object) {
				if (object != null)
				{
					String text;
					try {
						text = (String)object;
					} catch (Exception e) {
						return -1;
					}
					
					if (Variable.isSystemVariable(text)) {
						text = Variable.getDataFromSystemVariable(text, mDicts);
					}
					if (text != null)
					{
						page.addUpdatedPageData(mUIName, new NSString(text));
						OpenNewLocation (text);
						return 1;
					}
					
				}
				return -1;
			}
		});
	}

	/**
	 * Resolves the location through getCoordinates, which falls back to the device position if
	 * geocoding fails, so it always returns 1.
	 */
	public int OpenNewLocation (String location){
		getCoordinates(location);
		// Before the map is ready, setUpMap moves the camera there.
		if (googleMap != null)
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(initialLat, initialLng), mZoom));
		return 1;
	}

	/**
	 * Sets the start coordinates from a location text. "35.6,139.7" is parsed directly; "Tokyo,
	 * Japan" contains a comma but does not parse, so the whole text is geocoded, as is "Tokyo".
	 * Empty text uses the device location. If geocoding fails, the location error actions run and
	 * the device location is used.
	 */
	private void getCoordinates(String location){
		if(location.contains(",")){
			String[] latlong =  location.split(",");
			try{
				// Only the first two comma-separated parts are read; "1,2,3" gives 1 and 2.
				initialLat = Double.parseDouble(latlong[0]);
				initialLng = Double.parseDouble(latlong[1]);
			}
			catch(NumberFormatException e){
				e.printStackTrace();
				LatLng latlng = null;
				latlng = getLatLongByURL(location);

				if (latlng != null) {
					initialLat = latlng.latitude;
					initialLng = latlng.longitude;
					depth = LocationMgr.getLocMgr().getAltitude();
				}
				else
				{
					// Queues or runs the LocationError actions before falling back to the device
					// position.
					onLocationError();
					initialLat = LocationMgr.getLocMgr().getLatitude();
					initialLng = LocationMgr.getLocMgr().getLongitude();
					depth = LocationMgr.getLocMgr().getAltitude();
				}
			}

		}
		else if(!location.equalsIgnoreCase("")){
			LatLng latlng = null;
			latlng = getLatLongByURL(location);
			if (latlng != null) {
				initialLat = latlng.latitude;
				initialLng = latlng.longitude;
				depth = LocationMgr.getLocMgr().getAltitude();
			}
			else
			{
				onLocationError();
				initialLat = LocationMgr.getLocMgr().getLatitude();
				initialLng = LocationMgr.getLocMgr().getLongitude();
				depth = LocationMgr.getLocMgr().getAltitude();
			}
		}
		// The depth is updated only in the geocoding and device-location cases, not when numbers
		// are parsed directly.
		if(location.equalsIgnoreCase("")){
			initialLat = LocationMgr.getLocMgr().getLatitude();
			initialLng = LocationMgr.getLocMgr().getLongitude();
			depth = LocationMgr.getLocMgr().getAltitude();
		}
	}

	/**
	 * Adds a marker at the given point and moves the camera there at a fixed zoom of 14. Any
	 * exception, such as the map not being ready yet, returns -1.
	 */
	public int OpenCurrentPosition(double lat, double lng){
		int status=1;
		try{
			LatLng latlng = new LatLng(lat, lng);
			markerOpn.position(latlng);
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,14));
			// Only the newest marker is kept in openCurrentMarker; an earlier one stays on the
			// map.
			openCurrentMarker = googleMap.addMarker(markerOpn);
		}
		catch(Exception e){
			MLog.printStackTrace(e);
			status = -1;
		}
		return status;
	}

	/**
	 * Geocodes the text and drops a marker titled with that text at zoom 14. It returns 1 only
	 * when the lookup succeeds and the marker is added.
	 */
	public int showLocationInfo(String location){
		int status=-1;
		try{
			LatLng latlng = getLatLongByURL(location);
			if (latlng != null){
				markerOpn.position(latlng).title(location);
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,14));
				@SuppressWarnings("unused")
				Marker maker = googleMap.addMarker(markerOpn);
				status=1;
			}
		}
		catch(Exception e){
		}
		return status;
	}

	/**
	 * Fills the default info window frame with a custom layout that has a title, a snippet and two
	 * image buttons for the marker's actions.
	 */
	GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {

		// Use default InfoWindow frame
		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		// Defines the contents of the InfoWindow
		@Override
		public View getInfoContents(final Marker marker) {
			// A button being pressed redraws the window it is in, not a new one.
			if (leftViewImg != null && (leftViewImg.isPressed() || rightViewImg.isPressed())
					&& marker.equals(leftViewImg.getRootView().getTag()))
				return leftViewImg.getRootView();
			ViewGroup v = (ViewGroup) AppExeMain.getSelf().getLayoutInflater().inflate(R.layout.custominfo, null);
			// The screen diagonal in inches is width over dpi and height over dpi combined. For
			// 1080 by 1920 at 480 dpi that is 2.25 and 4.0, giving about 4.59, which truncates to
			// 4.
			float dens = AppMgr.getAppMgr().getApplicationContext().getResources().getDisplayMetrics().densityDpi;

			double wi = (double)(DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth()) / (double)dens;
			double hi = (double)(DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight()) / (double)dens;
			double x = Math.pow(wi, 2);
			double y = Math.pow(hi, 2);
			double screenInches = Math.sqrt(x+y);
			Double d = new Double(screenInches);
			title = ((TextView)v.findViewById(R.id.titleTextView));
			subTitle = ((TextView)v.findViewById(R.id.subTitletextView));
			title.setText(marker.getTitle());
			subTitle.setText(marker.getSnippet());
			// A marker not added through AddMarker or AddCustomMarker has no entry, so the
			// previous acts and drawables stay in place.
			if (markerActs.containsKey(marker.getId())) {
				acts = markerActs.get(marker.getId());
				leftDrawable = markerLeftDrawables.get(marker.getId());
				rightDrawable = markerRightDrawables.get(marker.getId());
			}
			leftViewImg = (ImageButton)v.findViewById(R.id.imageView2);
			leftViewImg.setBackground(leftDrawable);
			rightViewImg = (ImageButton)v.findViewById(R.id.imageView3);
			rightViewImg.setBackground(rightDrawable);
			// A diagonal above 6 gets a 370 by 120 box; below that, only exact device widths of
			// 1080 and 720 change the size and text size, and other widths keep the layout's own
			// values.
			if(d.intValue() > 6){
				RelativeLayout relLayout = (RelativeLayout)v.findViewById(R.id.prelative);
				android.widget.RelativeLayout.LayoutParams rel_btn = 
						new RelativeLayout.LayoutParams(370, 120);
				relLayout.setLayoutParams(rel_btn);
			}
			else if( DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth() == 1080){
				RelativeLayout relLayout = (RelativeLayout)v.findViewById(R.id.prelative);
				android.widget.RelativeLayout.LayoutParams rel_btn = 
						new RelativeLayout.LayoutParams(780, 250);
				relLayout.setLayoutParams(rel_btn);
				title.setTextSize(16);
				subTitle.setTextSize(15);
			}
			else if( DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth() == 720){
				RelativeLayout relLayout = (RelativeLayout)v.findViewById(R.id.prelative);
				android.widget.RelativeLayout.LayoutParams rel_btn = 
						new RelativeLayout.LayoutParams(580, 180);
				relLayout.setLayoutParams(rel_btn);
				title.setTextSize(14);
				subTitle.setTextSize(13);
			}			
			// These listeners confirm a press on the button inside the drawn info window, then run
			// the marker's left or right actions.
			leftButtonListener = new OnInfoWindowElemTouchListener(leftViewImg) {

				@Override
				protected void onClickConfirmed(View clickedView, Marker clickedMarker) {
					// The page data takes the markerid the marker was added with, not the map's own id.
					String markerId = marker.getId();
					// Goes through markerMap to find the caller's id for this marker; if none
					// matches, the map's own id is used.
					for (Map.Entry<String, Marker> entry : markerMap.entrySet())
						if (entry.getValue().equals(marker))
							markerId = entry.getKey();
					clickLeft(markerId,marker.getTitle(),marker.getSnippet());
				}

			};
			rightButtonListener = new OnInfoWindowElemTouchListener(rightViewImg) {

				@Override
				protected void onClickConfirmed(View clickedView, Marker clickedMarker) {
					checkRight();
				}

			};
			rightViewImg.setOnTouchListener(rightButtonListener);
			leftViewImg.setOnTouchListener(leftButtonListener);

			// Hands the marker and its inflated view to the wrapper that onMapReady initialised.
			mapWrapperLayout.setMarkerWithInfoWindow(marker, v);
			return v;
		}
	};

	/**
	 * While the scope is shown, each camera move updates the overlay's coordinates and GPS status
	 * and sends regionWillChange once per drag. The elevation of the camera target is fetched on a
	 * new thread for every move event.
	 */
	private GoogleMap.OnCameraMoveListener cameraChangeListener = new GoogleMap.OnCameraMoveListener() {
		@Override
		public void onCameraMove() {
			try {
				if (mIsScopVisible){
					final LatLng leftLatLng = googleMap.getCameraPosition().target;
					// Rounds the elevation to at most two decimals, so "12.3456" shows as 12.35
					// and "12.0" shows as 12.0.
					final DecimalFormat twoDForm = new DecimalFormat("#.##");
					new Thread(new Runnable() {
						@Override
						public void run() {
							final String altitude = getAltitude(leftLatLng.longitude,leftLatLng.latitude);
							// The elevation result comes back on a worker thread, so the text
							// update is posted to the UI thread.
							MobMap2.this.post(new Runnable() {
								@Override
								public void run() {
									// The overlay may be closed before the elevation reply
									// arrives, so a null scope skips the update.
									if (scopeview != null)
										try {
											scopeview.depthtxt.setText(""+Double.valueOf(twoDForm.format( Double.parseDouble(altitude))));
										} catch (Exception e) {
											MLog.printStackTrace(e);
										}
								}
							});
						}
					}).start();
					// The coordinate texts are set right away, without waiting for the elevation
					// lookup.
					scopeview.lattxt.setText(TABS+leftLatLng.latitude);
					scopeview.lngtxt.setText(TABS+leftLatLng.longitude);
					scopeview.gpstxt.setText(""+LocationMgr.getLocMgr().displayGpsStatus());
					if (mRegionWillChange != null )
					{
						if (!mIsScrolling) {
							mIsScrolling = true;
							mIsScrolling = true;
							Message message = Message.obtain();
							message.obj = mRegionWillChange;
							message.arg1 = 2;
							ActionMgr.getActionMgr().getActionProcCall().sendMessage(message);
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Turns drags on the map into region actions. ACTION_DOWN stops parent views from taking the
	 * touch stream, ACTION_UP lets them take it again, and it sends regionDidChange when a drag
	 * had started.
	 */
	@SuppressLint("ClickableViewAccessibility")
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent ev) {

			final int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				googleMap.setOnCameraMoveListener(cameraChangeListener);
				mapView.getParent().requestDisallowInterceptTouchEvent(true);
				break;

			// Resetting mIsScrolling here lets the next gesture send regionWillChange again.
			case MotionEvent.ACTION_UP:
				googleMap.setOnCameraMoveListener(cameraChangeListener);
				mapView.getParent().requestDisallowInterceptTouchEvent(false);
				if (mIsScrolling)
				{
					if (mRegionDidChange != null)
					{
						Message message = Message.obtain();
						message.obj = mRegionDidChange;
						message.arg1 = 2;
						ActionMgr.getActionMgr().getActionProcCall().sendMessage(message);
					}
					mIsScrolling = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				googleMap.setOnCameraMoveListener(cameraChangeListener);
				if (mRegionWillChange != null)
				{
					if (!mIsScrolling) {
						mIsScrolling = true;
						Message message = Message.obtain();
						message.obj = mRegionWillChange;
						message.arg1 = 2;
						ActionMgr.getActionMgr().getActionProcCall().sendMessage(message);
					}
				}
				break;

			default:
				break;
			}
			return true;
		}
	};

	/**
	 * Adds a marker, moves the camera to it at mZoom and records its button images and actions.
	 * Button style names are matched without regard to case; any other non-empty text is loaded as
	 * an asset path. It returns -1 when the coordinates do not parse, the map is not ready or an
	 * argument is null.
	 */
	public int AddMarker(final String lat, final String lng, final String title, final String subtitle, final String markerID, final String leftView, final String rightView, boolean isUsingAnnotation, final NSArray mAct) {
		// Cleared first, so a marker with no button style does not inherit the previous marker's
		// images.
		acts = mAct; leftDrawable = null; rightDrawable = null;
		this.markerID = markerID;
		int status=1;
		try{

			if(leftView.equalsIgnoreCase("detaildisclosure")){
				styleIDL = R.drawable.detail_disclosure00;
				leftDrawable = AppExeMain.getSelf().getResources().getDrawable(styleIDL);

			}
			else if(leftView.equalsIgnoreCase("contactadd")){
				styleIDL = R.drawable.contact_add_00;
				leftDrawable = AppExeMain.getSelf().getResources().getDrawable(styleIDL);

			}
			else if(leftView.equalsIgnoreCase("infodark")){
				styleIDL = R.drawable.info_dark00;
				leftDrawable = AppExeMain.getSelf().getResources().getDrawable(styleIDL);

			}
			else if(leftView.equalsIgnoreCase("infolight")){
				styleIDL = R.drawable.info_light00;
				leftDrawable = AppExeMain.getSelf().getResources().getDrawable(styleIDL);
			}
			else if(!leftView.equalsIgnoreCase("")){
				// A missing or unreadable asset leaves that button without an image and does not
				// stop the marker from being added.
				try{
					leftDrawable =  drawableFromAsset(leftView);
				}
				catch(Exception e){
				}
			}

			if(rightView.equalsIgnoreCase("detaildisclosure")){
				styleIDR = R.drawable.detail_disclosure00;
				rightDrawable = AppExeMain.getSelf().getResources().getDrawable(styleIDR);
			}
			else if(rightView.equalsIgnoreCase("contactadd")){
				styleIDR = R.drawable.contact_add_00;
				rightDrawable = AppExeMain.getSelf().getResources().getDrawable(styleIDR);
			}
			else if(rightView.equalsIgnoreCase("infodark")){
				styleIDR = R.drawable.info_dark00;
				rightDrawable = AppExeMain.getSelf().getResources().getDrawable(styleIDR);

			}
			else if(rightView.equalsIgnoreCase("infolight")){
				styleIDR = R.drawable.info_light00;
				rightDrawable = AppExeMain.getSelf().getResources().getDrawable(styleIDR);
			}
			else if(!rightView.equalsIgnoreCase("")){
				try{
					rightDrawable =  drawableFromAsset(rightView);
				}
				catch(Exception e){

				}
			}


			// Coordinates given as system variables are resolved against the current page's data
			// before they are parsed.
			String s = lat;
			String s1 = lng;
			if (Variable.isSystemVariable(lat))
				s = Variable.getDataFromSystemVariable(lat, MobUtils.getCurrentPageLayout().getPageData());
			if (Variable.isSystemVariable(lng))
				s1 = Variable.getDataFromSystemVariable(lng, MobUtils.getCurrentPageLayout().getPageData());
			// A value that does not parse goes to the general catch and returns -1, but acts and
			// markerID have already changed.
			double ClickedLatitude = Double.parseDouble(s);
			double ClickedLongitude = Double.parseDouble(s1);
			LatLng latlng = new LatLng(ClickedLatitude, ClickedLongitude);

			markerOpn.position(latlng);
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,mZoom));
			Marker currentMarker = googleMap.addMarker(markerOpn);
			currentMarker.setTitle(title);
			currentMarker.setSnippet(subtitle);
			// The adapter applies to the whole map, so once it is set, every marker's info window
			// uses it.
			if(isUsingAnnotation)
				googleMap.setInfoWindowAdapter(infoWindowAdapter);
			markerMap.put(markerID, currentMarker);
			// The map's own marker id is the key here because the info window adapter receives
			// only the Marker.
			markerActs.put(currentMarker.getId(), mAct);
			markerLeftDrawables.put(currentMarker.getId(), leftDrawable);
			markerRightDrawables.put(currentMarker.getId(), rightDrawable);
		}
		catch (NullPointerException ex) {
			MLog.printStackTrace(ex);
			MLog.d("mapdebug","AddMarker NullPointerException ");
			status=-1;
		}
		catch (Exception e){
			status=-1;
		}
		return status;
	}

	/**
	 * Same as AddMarker, and the marker icon is loaded from an asset and scaled. The icon asset
	 * must decode to a BitmapDrawable; a missing or different asset ends in the general catch and
	 * returns -1.
	 */
	public int AddCustomMarker(final String lat, final String lng, final String title, 
			final String subtitle, final String markerID,final String leftView, 
			final String rightView, boolean isUsingAnnotation, final NSArray mAct, final String iconName, final String anchorX, final String anchorY) {
		acts = mAct; leftDrawable = null; rightDrawable = null;
		this.markerID = markerID;
		int status=1;
		try{
			if(leftView.equalsIgnoreCase("detaildisclosure")){
				styleIDL = R.drawable.detail_disclosure00;
				leftDrawable = AppExeMain.getSelf().getResources().getDrawable(styleIDL);
			}
			else if(leftView.equalsIgnoreCase("contactadd")){

				styleIDL = R.drawable.contact_add_00;
				leftDrawable = AppExeMain.getSelf().getResources().getDrawable(styleIDL);

			}
			else if(leftView.equalsIgnoreCase("infodark")){
				styleIDL = R.drawable.info_dark00;
				leftDrawable = AppExeMain.getSelf().getResources().getDrawable(styleIDL);

			}
			else if(leftView.equalsIgnoreCase("infolight")){

				styleIDL = R.drawable.info_light00;
				leftDrawable = AppExeMain.getSelf().getResources().getDrawable(styleIDL);
			}
			else if(!leftView.equalsIgnoreCase("")){
				try{
					leftDrawable =  drawableFromAsset(leftView);
				}
				catch(Exception e){

				}
			}
			if(rightView.equalsIgnoreCase("detaildisclosure")){
				styleIDR = R.drawable.detail_disclosure00;
				rightDrawable = AppExeMain.getSelf().getResources().getDrawable(styleIDR);
			}
			else if(rightView.equalsIgnoreCase("contactadd")){
				styleIDR = R.drawable.contact_add_00;
				rightDrawable = AppExeMain.getSelf().getResources().getDrawable(styleIDR);
			}
			else if(rightView.equalsIgnoreCase("infodark")){
				styleIDR = R.drawable.info_dark00;
				rightDrawable = AppExeMain.getSelf().getResources().getDrawable(styleIDR);
			}
			else if(rightView.equalsIgnoreCase("infolight")){
				styleIDR = R.drawable.info_light00;
				rightDrawable = AppExeMain.getSelf().getResources().getDrawable(styleIDR);
			}
			else if(!rightView.equalsIgnoreCase("")){
				try{
					rightDrawable =  drawableFromAsset(rightView);
				}
				catch(Exception e){

				}
			}

			String lati = lat;
			String longi = lng;
			if (Variable.isSystemVariable(lat))
				lati = Variable.getDataFromSystemVariable(lat, MobUtils.getCurrentPageLayout().getPageData());
			if (Variable.isSystemVariable(lng))
				longi = Variable.getDataFromSystemVariable(lng, MobUtils.getCurrentPageLayout().getPageData());
			try {

				double ClickedLatitude = Double.parseDouble(lati);
				double ClickedLongitude = Double.parseDouble(longi);
				float an_x = Float.parseFloat(anchorX);
				float an_y = Float.parseFloat(anchorY);
				LatLng latlng = new LatLng(ClickedLatitude, ClickedLongitude);
				// The icon is scaled to 60 by 60 pixels, not density-independent units, so it
				// looks smaller on denser screens.
				int height = 60;
				int width = 60;
				BitmapDrawable bitmapdraw=(BitmapDrawable)drawableFromAsset(iconName);
				Bitmap b = bitmapdraw.getBitmap();
				Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
				markerOpn.position(latlng);
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,mZoom));
				Marker currentMarker = googleMap.addMarker(markerOpn);
				currentMarker.setTitle(title);
				currentMarker.setSnippet(subtitle);
				currentMarker.setIcon(BitmapDescriptorFactory.fromBitmap(smallMarker));
				if(isUsingAnnotation)
					googleMap.setInfoWindowAdapter(infoWindowAdapter);
				markerMap.put(markerID, currentMarker);
				markerActs.put(currentMarker.getId(), mAct);
				markerLeftDrawables.put(currentMarker.getId(), leftDrawable);
				markerRightDrawables.put(currentMarker.getId(), rightDrawable);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		catch (NullPointerException ex) {
			MLog.printStackTrace(ex);
			MLog.d("mapdebug","AddMarker NullPointerException ");
			status=-1;
		}
		catch (Exception e){
			return -1;
		}
		return status;
	}
	/**
	 * Removes the marker that was added under the caller's id, or returns -1 if no marker is
	 * stored under that id.
	 */
	public int RemoveMarker(String name) {
		Marker marker = markerMap.get(name);
		if (marker != null) {
			marker.remove();
			return 1;
		}
		return -1;
	}

	/**
	 * Clears every marker, polyline and overlay on the map; the lookup maps keep their entries.
	 */
	public int RemoveAllMarker() {
		googleMap.clear();
		return 1;
	}

	public int CloseCurrentPosition(){
		int status=-1;
		if(openCurrentMarker != null){
			openCurrentMarker.remove();
			status=1;
		}
		return status;
	}

	String markerID;
	@SuppressWarnings("unchecked")
	public int showRoute(String source,String destination, String traffic,boolean isUsingHighway, NSDictionary retDict){
		retDic = retDict;
		int status=-1;
		try{

			if(traffic.equalsIgnoreCase("car")){

			}
			else if(traffic.equalsIgnoreCase("public")){

			}
			else if(traffic.equalsIgnoreCase("walk")){

			}
			// Clearing the previous route also clears every other marker on the map.
			if(markerPoints.size()>1){
				markerPoints.clear();
				googleMap.clear();
			}
			LatLng strcrds = getLatLongByURL(source);
			if (strcrds!=null) {
				markerPoints.add(strcrds);
				MarkerOptions options = new MarkerOptions();
				options.position(strcrds);
				LatLng latlng = getLatLongByURL(destination);
				if(latlng!=null) {
					markerPoints.add(latlng);
					MarkerOptions options1 = new MarkerOptions();
					options1.position(latlng);
					options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
					options1.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
					googleMap.addMarker(options);
					googleMap.addMarker(options1);
					if(markerPoints.size()>=2){
						LatLng origin = (LatLng) markerPoints.get(0);
						LatLng dest = (LatLng) markerPoints.get(1);
						String url = GetDataFromUrl.getDirectionsUrl(origin, dest);
						// A new executor is created for each request and shut down once the task
						// is started.
						BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
						ThreadPoolExecutor threadPoolExecutor  = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
						@SuppressWarnings("rawtypes")
						AsyncTask FetchUrl = new DirectionsTask();
						// executeOnExecutor exists from API 11; get() waits for the download to
						// finish, while onPostExecute draws the route on the UI thread.
						if(Build.VERSION.SDK_INT >= 11)
							FetchUrl.executeOnExecutor(threadPoolExecutor , url).get();
						else
							FetchUrl.execute(url).get();
						threadPoolExecutor.shutdown();
						googleMap.moveCamera(CameraUpdateFactory.newLatLng(origin));  
						googleMap.animateCamera(CameraUpdateFactory.zoomTo(11));
					}
					status = -2;
				}
			}
		}
		catch (Exception e) {
			return status;
		}

		return status;

	}

	/**
	 * Downloads the directions JSON in the background and, on the UI thread, turns it into a red
	 * 12-pixel polyline. It then runs the success or error actions stored in retDic.
	 */
	class DirectionsTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... url) {
			String data = null;
			try{
				// Any download failure is logged and gives a null result, which onPostExecute
				// treats as an error.
				data = GetDataFromUrl.getDataFromUrl(url[0]);
			}catch(Exception e){
				Log.d("Background Task",e.toString());
			}
			return data;	
		}

		@SuppressWarnings({ "deprecation", "unchecked" })
		@Override
		protected void onPostExecute(String result){
			List<List<HashMap<String, String>>> routes = null;
			try{
				// A null or invalid result throws inside this try, leaving routes null so the
				// error actions run.
				JSONObject jObject = new JSONObject(result);
				RoutesJsonParser parser = new RoutesJsonParser();
				routes = parser.parse(jObject);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			try{
				if(result!=null&&routes!=null&&routes.size()>0){
					for( List<HashMap<String, String>> path : routes){
						// Each path gets new point and option objects, so the polyline added below
						// is the one built from the last path.
						points = new ArrayList<LatLng>();
						lineOptions = new PolylineOptions();
						for( HashMap<String, String> point : path){
							double lat = Double.parseDouble(point.get("lat"));
							double lng = Double.parseDouble(point.get("lng"));
							LatLng position = new LatLng(lat, lng);
							points.add(position);
						}
						lineOptions.addAll(points);
						lineOptions.width(12);
						lineOptions.color(Color.RED);
					}
					googleMap.addPolyline(lineOptions);
					NSArray actndic =(NSArray) retDic.objectForKey("success");
					ActionHandler actionhandler = new ActionHandler(actndic);
					actionhandler.executeAllActions();
				}
				else{
					NSArray actndic =(NSArray) retDic.objectForKey("error");
					ActionHandler actionhandler = new ActionHandler(actndic);
					actionhandler.executeAllActions();
				}
			}
			catch(Exception e){
			}
		}
	}

	/**
	 * Clears the map only when a route's two end points are recorded; clearing removes all markers
	 * too. It always returns 1.
	 */
	public int clearRoute(){
		if(markerPoints.size()>1){
			markerPoints.clear();
			googleMap.clear();
		}
		return 1;
	}

	/**
	 * Attaches the scope overlay and turns on the camera-move updates; returns -1 when an overlay
	 * with the scope id is already present.
	 */
	public int OpenTargetScopeV2() {
		int status=-1;
		if (findViewById(ScopeView.SCOPEVIEW_ID) == null) {
			mIsScopVisible = true;
			scopeview = new ScopeView (getContext());
			addView(scopeview, new LinearLayout.LayoutParams
					( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			status=1;
		}
		return status;
	}

	/**
	 * Detaches the overlay and stops the camera-move updates; returns -1 when no overlay is shown.
	 */
	public int CloseTargetScopeV2() {
		int status=-1;
		if (scopeview==null){
			return status;
		}
		else{
			removeView(scopeview);
			mIsScopVisible = false;
			scopeview = null;
			status=1;
		}
		return status;
	}

	/**
	 * Asks the Google elevation endpoint about the point and returns the first result's elevation
	 * as text. Any failure, including a non-200 reply whose empty body cannot be parsed, returns
	 * "0.0".
	 */
	private String getAltitude (Double longitude,Double latitude){

		String elevation="0.0";
		try{
			String response = "";
			// The query gives latitude first, although the method takes longitude first.
			String url = "http://maps.googleapis.com/maps/api/elevation/json?locations="+latitude+","+longitude+"&sensor=true";
			URL urlnew = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlnew.openConnection();
			conn.setReadTimeout(15000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setDoOutput(true);
			int responseCode=conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String line;
				BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
				while ((line=br.readLine()) != null) {
					response+=line;
				}
				br.close();
				conn.disconnect();
			}
			else {
				response="";
			}
			JSONObject jsonObject = new JSONObject(response);
			elevation = ((JSONArray)jsonObject.get("results")).getJSONObject(0).getString("elevation");
		}
		catch(Exception e){
			return elevation;
		}
		return elevation;
	}

	/**
	 * Geocodes an address text through the Google geocoding endpoint and returns the first
	 * result's location. It returns null on a non-200 reply, an empty result list, bad JSON or a
	 * network error.
	 */
	public LatLng getLatLongByURL(String requestURL){
		String response = "";
		LatLng latlong = null;
		try {
			String s  = requestURL;
			// Spaces become %20 instead of "+", so "New York" is sent as "New%20York".
			s = URLEncoder.encode(s.trim(), "UTF-8").replace("+", "%20");
			URL url = new URL("http://maps.google.com/maps/api/geocode/json?address="+s.trim()+"&sensor=false");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(15000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setDoOutput(false); 
			int responseCode=conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String line;
				BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
				while ((line=br.readLine()) != null) {
					response+=line;
				}
				br.close();
				conn.disconnect();
			}
			else {
				response="";
			}
			try {                           
				// An empty body skips parsing and returns null; an empty results array throws
				// JSONException, which is caught and also returns null.
				if(!response.equalsIgnoreCase("")) {
					JSONObject jsonObject = new JSONObject(response);
					double lng = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
							.getJSONObject("geometry").getJSONObject("location")
							.getDouble("lng");
					double lat = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
							.getJSONObject("geometry").getJSONObject("location")
							.getDouble("lat");
					Log.d("latitude", lat+"");
					Log.d("longitude", lng+"");
					latlong = new LatLng(lat,lng);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return latlong; 
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		// The offset passed to the wrapper is 59 dp in pixels, so at density 3.0 that is 177
		// pixels.
		this.mapWrapperLayout.init(this.googleMap, getPixelsFromDp(AppExeMain.getSelf(), 39 + 20));
		setUpMap();
	}
	/**
	 * Sets the map type and controls, moves the camera to the start coordinates at mZoom and hooks
	 * the camera listener. When the tiles have loaded, it marks the map as loaded, starts the spot
	 * controller and runs the finish actions.
	 */
	public void setUpMap(){
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(initialLat, initialLng),mZoom));
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.setOnCameraMoveListener(cameraChangeListener);
		googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// Clearing the flag stops the 8-second check in the constructor from reporting a
				// failure.
				loadMapErrorFlag = false;
				// The spot controller only exists when a spot database is available
				if (MobMap2.this.spotDbController != null)
					MobMap2.this.spotDbController.initializeFromMapOnPageLoading(MobMap2.this.mapView);
				if (mDidFinishLoadingMap != null)
				{
					ActionMgr.getActionMgr().executeActionsThread(mDidFinishLoadingMap, 1);
				}
			}
		});
	}
	/**
	 * For each entry of the current action list it stores markerid, title and subtitle in page
	 * data and copies locname from the local spotdetail table. It then runs that entry's
	 * LeftButtonClicked actions.
	 */
	@SuppressWarnings("unchecked")
	public void clickLeft(String markerId,String title,String subTitle){
		if(acts!=null){
			for(int i=0;i<acts.count(); i++){
				NSDictionary act = (NSDictionary) acts.objectAtIndex(i);
				NSDictionary action = (NSDictionary) act.objectForKey("actions");
				NSDictionary dictionary = (NSDictionary) act.objectForKey("params");
				String markerID = markerId;
				if (MobUtils.isVariable(markerID))
				{
					markerID = MobUtils.getVariableFromSourceV3(mPageLayout.getPageData(), markerID, null);
				}
				// The page gets the resolved marker id, but the database query below uses the id
				// as passed in.
				mPageLayout.addPageData("markerid", new NSString (markerID));
				mPageLayout.addPageData("title", new NSString (title));
				mPageLayout.addPageData("subtitle", new NSString (subTitle));
				Cursor dbCursor = null;

				try { 
					dbCursor = DBMgr.getDBMgr().DBMgrQuery("spotdetail", null, "markerid=?", new String[] { markerId }, null, null,null); 
				} catch (IllegalStateException e) { 
					// On IllegalStateException the database is set up again and the query is tried
					// once more; if that fails too, locname is not set.
					try { 
						DBMgr.getDBMgr().initialize(AppMgr.getAppMgr().getApplicationContext()); 
						dbCursor = DBMgr.getDBMgr().DBMgrQuery("spotdetail", null, "markerid=?", new String[] { markerId }, null, null,null);

					} catch (Exception err) { 
						MLog.e("localdb", "localDatabaseSelect SELECT * FROM spotdetail WHERE markerid="+markerId+" ' result CRASHED");
						MLog.printStackTrace(err); 
					}

				}
				if (dbCursor != null && dbCursor.moveToFirst()) 
				{            
					String data;
					// Each matching row overwrites locname, so the last row's value is the one
					// kept.
					do {
						data = dbCursor.getString(dbCursor.getColumnIndex("locname"));
						mPageLayout.addPageData("locname", new NSString (data));            			 
					} while (dbCursor.moveToNext()); 

				}
				if (dbCursor != null)
					dbCursor.close();
				NSArray nActArray = null;            
				if(action != null ) { 
					if(action.containsKey("LeftButtonClicked")){ 
						nActArray = (NSArray) action.objectForKey("LeftButtonClicked"); 
					} 
					if (nActArray != null) {
						ActionMgr.getActionMgr().executeActionsThread(nActArray,2); 
					}
				} 
			}
		}
	}
	@SuppressWarnings("unchecked")
	public void checkRight() {
		if(acts!=null){
			for(int i=0;i<acts.count(); i++){
				NSDictionary act = (NSDictionary) acts.objectAtIndex(i);
				NSDictionary action = (NSDictionary) act.objectForKey("actions");
				NSArray nActArray = null;
				if(action != null ) {
					if(action.containsKey("RightButtonClicked")){			

						nActArray = (NSArray) action.objectForKey("RightButtonClicked");
					}
					if (nActArray != null) {
						ActionMgr.getActionMgr().executeActionsThread(nActArray,2); 
					}
				}
			}
		}
	}


	/**
	 * Runs the LocationError actions at once when the element can send actions and returns true.
	 * Otherwise it hands them to the page to run later and returns false; with no such actions it
	 * returns false.
	 */
	public boolean onLocationError()
	{
		if (mLocationError != null)
		{
			if (isReadyTosendActions())
			{
				ActionMgr.getActionMgr().executeActionsThread(mLocationError, 2);
				return true;
			}
			else
			{
				mPageLayout.setPageActions(mLocationError);
			}
		}
		return false;
	}
	
	private boolean isReadyTosendActions()
	{
		// Only INVISIBLE blocks actions; a GONE element still counts as ready.
		if (AppMgr.getAppMgr().mIsSystemInitializing || getVisibility() == INVISIBLE)
			return false;
		
		return true;
	}
	
	/**
	 * Reverse-geocodes the point and returns the first result's formatted address, the full
	 * address text, or null when the lookup fails.
	 */
	public static String getLocationCityName( double lat, double lon ){
		JSONObject result =  getLocationFormGoogle(lat + "," + lon);
		return getCityAddress(result);
	}

	/**
	 * Reads the reverse-geocoding reply into a JSONObject. It returns null on network failure and
	 * an empty object when the body is not valid JSON.
	 */
	protected static JSONObject getLocationFormGoogle(String placesName){

		String apiRequest = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+placesName;
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		JSONObject jsonObject = null;
		try {
			URL url = new URL(apiRequest);
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(15000);
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
			in.close();
			conn.disconnect();
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}

		// An empty object has no "results", so getCityAddress returns null for it.
		jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(jsonResults.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	protected static String getCityAddress(JSONObject result){
		JSONArray array;
		if (result != null && result.has("results")){
			try {
				array = result.getJSONArray("results");
				if (array.length()>0){
					JSONObject place = array.getJSONObject(0);
					// Only the first result is read; an empty results array returns null.
					String add = place.getString("formatted_address");
					return add;
				}   
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	} 
	
	/**
	 * Returns the position text, which may be an address, not the coordinates.
	 */
	public String getLocation()
	{
		return mInitialPopsition;
	}
	
	/**
	 * Changes the zoom and animates back to the start coordinates, not the current camera target;
	 * googleMap must be ready.
	 */
	public void setScale(int zoom)
	{
		mZoom = zoom;
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(initialLat, initialLng), mZoom));
	}


	/**
	 * Opens the named file in the app assets and decodes it. A missing file throws IOException,
	 * and data that cannot be decoded gives null; the stream is closed in both cases.
	 */
	private Drawable drawableFromAsset(String name) throws IOException {
		InputStream in = AppExeMain.getSelf().getAssets().open(name);
		try {
			return Drawable.createFromStream(in, null);
		} finally {
			in.close();
		}
	}

	/**
	 * Converts dp to pixels and rounds to the nearest pixel: 59 dp at density 2.75 is 162.25, plus
	 * 0.5 gives 162.75, which becomes 162.
	 */
	private int getPixelsFromDp(Context context, float dp)	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dp * scale + 0.5f);
	}
	
}
