/*
 * Loads map spots from the local spot database and keeps the owning MobMap2's markers in step with
 * those spots and with the zoom level. The constructor decides whether this map uses the spot
 * database and splits the group definitions into this map's entry and the rest.
 * initializeFromMapOnPageLoading starts an asynchronous lookup, and its success callback stores
 * the results and the MapView and adds a marker for each usable spot. onZoomChange then hides
 * spots whose limitzoom is above the map's zoom and re-adds them from the stored results once the
 * zoom reaches it.
 */
package com.beldevio.android.appexe.UIParts.MapSpotDatabase;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.google.android.gms.maps.MapView;
import com.beldevio.android.appexe.UIParts.MobMap2;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.utils.MLog;
import com.beldevio.mobdatatypes.MobDictionary;

public class MapSpotController
{

	MobMap2 ownerView;
	private final int	NOTUSED = -1;
	boolean spotDbCanBeUsed = true;

	private MobDictionary mapGroupDefinition;
	private MobDictionary allGroupDefinition;
	/**
	 * displayedMarkers is keyed by spot ID and shrinks when a spot is hidden. databaseMarkers is
	 * keyed by markerid and keeps every definition once it is added, for
	 * getDatabaseMarkerDefinition.
	 */
	private MobDictionary displayedMarkers;
	private MobDictionary databaseMarkers;
	/**
	 * Maps spot ID to limitzoom, and entries are added once and never removed.
	 */
	private MobDictionary zoomMarkers;

	private int databaselocation;

	private MobDictionary resultsFromDB;
	private MapView mapWebView;

	public MapSpotController(MobMap2 view)
	{
		ownerView = view;
		mapGroupDefinition = new MobDictionary();
		allGroupDefinition = new MobDictionary();
		displayedMarkers = new MobDictionary();
		databaseMarkers = new MobDictionary();
		zoomMarkers = new MobDictionary();

		SpotDatabaseManager sdcm = SpotDatabaseManager.getInstance();
		boolean result = sdcm.isMapUsingSpotDatabase(ownerView.getName(), SpotDatabaseManager.SPOTDBLOCAL);
		MLog.d("joven", "MapSpotController isMapUsingSpotDatabase SPOTDBLOCAL : " + result);
		if(result){
			databaselocation = SpotDatabaseManager.SPOTDBLOCAL;
		}
		else{
			databaselocation = NOTUSED;
		}

		// Only the local spot database is checked, so any map not using it gets NOTUSED and
		// spotDbCanBeUsed false.
		if(databaselocation < 0)
		{
			spotDbCanBeUsed = false;
		}
		else
		{
			MobDictionary retVal = sdcm.getGroupDefinition(ownerView.getName(), databaselocation);
			if(retVal.count() > 0)
			{
				// This map's own group is taken out of retVal before the rest is kept, so
				// allGroupDefinition holds only other groups and stays empty when this map's entry
				// was the only one.
				if(retVal.containsKey(ownerView.getName()))
				{
					mapGroupDefinition = (MobDictionary)retVal.objectForKey(ownerView.getName());
					retVal.remove(ownerView.getName());
				}
				if(retVal.count() > 0)
				{
					allGroupDefinition = retVal;
				}
			}
			else
			{
				spotDbCanBeUsed = false;
			}
		}
	}

	public void initializeFromMapOnPageLoading(final MapView view){
		getMapDetailsFromDefinition(view);
	}

	public NSDictionary getDatabaseMarkerDefinition(String markerID){
		if(!databaseMarkers.containsKey(markerID)){
			return null;
		}
		return (NSDictionary)databaseMarkers.objectForKey(markerID);
	}

	private void getMapDetailsFromDefinition(final MapView view)
	{
		MLog.w("joven", "getMapDetailsFromDefinition start : ");

		SpotDatabaseInterface iFace = new SpotDatabaseInterface()
		{
			@Override
			public void OnSuccess(MobDictionary results)
			{
				// resultsFromDB and mapWebView are set on every success, even an empty one, but
				// markers are added only when there are results.
				resultsFromDB = results;
				mapWebView = view;
				if(results.count() > 0)
					updateOwnerView_addMarker(resultsFromDB);
			}

			@Override
			public void OnError(){}
		} ;
		SpotDatabaseManager sdcm = SpotDatabaseManager.getInstance();
		sdcm.getSpotDetailsLocal(ownerView.getName(), iFace);
	}
	
	private void updateOwnerView_addMarker(MobDictionary source)
	{
		String [] spotIDKeys = source.allKeys();
		for(String spotIDKey : spotIDKeys){
			MobDictionary obj = new MobDictionary((NSDictionary)source.objectForKey(spotIDKey));
			int limitZoom = Property.getInt(obj, "limitzoom");
			// The zoom limit is recorded before the coordinate and markerid checks, so a spot
			// skipped for missing data is still tracked by onZoomChange.
			if(!zoomMarkers.containsKey(spotIDKey)){
				zoomMarkers.put(spotIDKey, limitZoom);
			}

			String lat = MobUtils.getString(obj, "latitude");
			if(lat == null || lat.length() <= 0)
				continue;

			String lng = MobUtils.getString(obj, "longitude");
			if(lng == null || lng.length() <= 0)
				continue;

			String markerid = MobUtils.getString(obj, "markerid");
			if(markerid == null || markerid.length() <= 0)
				continue;

			boolean isUsingAnnotation = Property.getBooleanValue(obj, "callout");
			MLog.i("joven", "updateOwnerView_addMarker ALL passed ");

			if(!(displayedMarkers.containsKey(spotIDKey))){
				displayedMarkers.put(spotIDKey, obj);
			}
			if(!(databaseMarkers.containsKey(markerid))){
				databaseMarkers.put(markerid, obj);
			}
			String title = (String)obj.getString("title");
			String subtitle = (String)obj.getString("subtitle");
			String leftView = (String)obj.getString("leftview");
			String rightView = (String)obj.getString("rightview");

			String leftActionID = (String)obj.getString("leftaction");
			String rightActionID = (String)obj.getString("rightaction");

			// A blank title or subtitle falls back to those literal words, and blank views and
			// actions fall back to "none".
			if(title == null || title.length() <= 0){
				title = "title";
			}
			if(subtitle == null || subtitle.length() <= 0){
				subtitle = "subtitle";
			}

			if(leftView == null || leftView.length() <= 0){
				leftView = "none";
			}
			if(rightView == null || rightView.length() <= 0){
				rightView = "none";
			}
			if(leftActionID == null || leftActionID.length() <= 0){
				leftActionID = "none";
			}
			if(rightActionID == null || rightActionID.length() <= 0){
				rightActionID = "none";
			}
			final String args = "'"+ lat +"','"+ lng +"','"+ title+"','"+ subtitle+"','"+ markerid+"','"+ leftView+"','" + leftActionID + "','" + rightView + "','" + rightActionID + "','" + isUsingAnnotation + "'";
			{
				MLog.d("joven", "javascript:spotDatabaseMarker(" + args + ")");
				if(ownerView != null)
					ownerView.AddMarker(lat,lng,title,subtitle,markerid,leftView,rightView,isUsingAnnotation,null);
			}
		}
	}

	public synchronized void onZoomChange()
	{
		MobDictionary removeSource = new MobDictionary();
		MobDictionary addSource = new MobDictionary();
		String [] spotIDKeys = zoomMarkers.allKeys();
		for(String spotIDKey : spotIDKeys){
			int limitZoom = ((NSNumber)zoomMarkers.objectForKey(spotIDKey)).intValue();
			// A limitzoom of zero or less keeps the spot out of zoom handling. For example, with
			// limitzoom 14, a map zoom of 12 hides the spot, and a later zoom of 15 re-adds it
			// from resultsFromDB.
			if(limitZoom > 0)
			{
				if(limitZoom > ownerView.mZoom){
					//limitZoom above current zoom: remove
					if(displayedMarkers.containsKey(spotIDKey)){
						removeSource.put(spotIDKey, displayedMarkers.objectForKey(spotIDKey));
					}
				}
				else{
					//limitZoom reached: add
					if(displayedMarkers.containsKey(spotIDKey)){
						//do nothing... it exists already and will be displayed...
					}
					else{
						// resultsFromDB is set before zoomMarkers gets any entry, because entries
						// come only from updateOwnerView_addMarker, which is first reached from
						// the success callback.
						if(resultsFromDB.containsKey(spotIDKey)){
							//re-add
							addSource.put(spotIDKey, resultsFromDB.objectForKey(spotIDKey));
						}
					}
				}
			}			
		}
		// Changes are collected first and applied after the loop, so displayedMarkers is not
		// altered while the loop is still checking it.
		if(addSource.count() > 0){
			updateOwnerView_addMarker(addSource);
		}
		if(removeSource.count() > 0){
			updateOwnerView_removeMarker(removeSource);
		}
	}
	
	private void updateOwnerView_removeMarker(MobDictionary source)
	{
		String [] spotIDKeys = source.allKeys();
		for(String spotIDKey : spotIDKeys){
			// The cast holds because removeSource takes its values from displayedMarkers, which
			// stores MobDictionary objects.
			MobDictionary obj = (MobDictionary)source.objectForKey(spotIDKey);
			String markerid = MobUtils.getString(obj, "markerid");
			if(markerid == null || markerid.length() <= 0)
				continue;

			{
				// The marker is removed from the map only once the success callback has stored a
				// MapView, but the spot is dropped from displayedMarkers either way.
				if(mapWebView != null)
					ownerView.RemoveMarker(markerid);
				if(displayedMarkers.containsKey(spotIDKey))
					displayedMarkers.remove(spotIDKey);
			}
		}
	}

}
