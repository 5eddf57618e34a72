/*
 * Runs map actions from an action's parameter dictionary against the MobMap2 view on a page, and
 * keeps pin markers as rows in the spotdetail table. The constructor finds the view from the
 * "name" parameter and clears APIREADY when that lookup throws or when the view or parameters are
 * null; every public method checks that flag before doing anything else. Parameter values that are
 * variables are resolved against the page's data before use. Most methods return through result,
 * which drops all held references, so an instance serves one action call. addPinMarkerV2 saves a
 * row for each marker and the remove methods delete rows, so the table follows the view's markers.
 */
package com.beldevio.android.appexe.Actions;

import android.database.Cursor;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.google.android.gms.maps.model.LatLng;
import com.beldevio.android.appexe.UIParts.MobMap2;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.Constants;
import com.beldevio.android.appexe.core.DBMgr;
import com.beldevio.android.appexe.core.LocationMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.featuresettings.DebugSetting;
import com.beldevio.android.appexe.utils.MLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContMapUI {

    /**
     * Page whose data resolves variable parameters.
     */
    private PageLayout mPage;

    /**
     * Map view looked up by the "name" parameter; null once result has run.
     */
    private MobMap2 mView;

    /**
     * Parameters of the action being run.
     */
    private NSDictionary mParams;

    /**
     * Actions array handed to the view with each new marker.
     */
    private NSArray mAct;

    /**
     * False once setup fails, making every action return -1 at once.
     */
    private boolean APIREADY = true;

    /**
     * The view id comes from MobUtils.createUIid on the "name" value. Any exception in that
     * lookup, a view that is not found, or a null params dictionary leaves the instance unusable.
     */
    public ContMapUI(NSDictionary params, NSArray acts, PageLayout page) {
        mParams = params;
        mAct = acts;
        mPage = page;
        try {
            mView = (MobMap2) page.findViewById(MobUtils.createUIid(MobUtils.getString(mParams, "name")));
        } catch (Exception e) {
            MLog.printStackTrace(e);
            APIREADY = false;
        }
        if (APIREADY) {
            if (mView == null)
                APIREADY = false;
            if (mParams == null)
                APIREADY = false;
        }
    }

    /**
     * Clears all four references and returns ReturnValue unchanged, so a method can end with
     * return result(x).
     */
    private int result(int ReturnValue) {
        mParams = null;
        mAct = null;
        mPage = null;
        mView = null;
        return ReturnValue;
    }

    // Doubles single quotes so the value can be placed inside an SQL string literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public int showLocationInfoV1() {
        if (!APIREADY)
            return result(-1);
        // The locationName parameter is required, and a variable reference is resolved from the
        // page data before the view shows it.
        String locationName = MobUtils.getString(mParams, "locationName");
        if (locationName == null)
            return result(-1);
        if (MobUtils.isVariable(locationName)) {
            locationName = MobUtils.getVariableFromSourceV3(mPage.getPageData(), locationName, null);
        }
        return result(mView.showLocationInfo(locationName));
    }

    public int openTargetScopeV1() {
        if (!APIREADY) {
            return result(-1);
        } else {
            // The flag only decides whether references are dropped after the view call; both
            // branches open the scope the same way.
            if (DebugSetting.J_MAPSCOPE_FIX) {
                return result(mView.OpenTargetScopeV2());
            } else {
                return mView.OpenTargetScopeV2();
            }
        }

    }

    public int closeTargetScopeV1() {
        if (!APIREADY) {
            return result(-1);
        } else {
            if (DebugSetting.J_MAPSCOPE_FIX) {
                return result(mView.CloseTargetScopeV2());
            } else {
                return result(mView.CloseTargetScopeV2());
            }
        }
    }

    public int removeMarkerV1() {
        if (!APIREADY)
            return result(-1);
        String markerid = MobUtils.getString(mParams, "markerid");
        if (markerid == null)
            return result(-1);
        if (MobUtils.isVariable(markerid)) {
            markerid = MobUtils.getVariableFromSourceV3(mPage.getPageData(), markerid, null);

        }
        // The row is deleted by the resolved id, which is the same id that saveSpot stored for
        // this marker.
        DBMgr.getDBMgr().delete("spotdetail", "markerid='" + escapeSql(markerid) + "'");
        return result(mView.RemoveMarker(markerid));
    }

    public int removeMarkersV1() {
        if (!APIREADY)
            return result(-1);
        // As with removeMarker, the stored spot rows go too, so the markers do not come back when
        // the map loads again.
        DBMgr.getDBMgr().delete("spotdetail", "1");
        return result(mView.RemoveAllMarker());
    }

    /**
     * fromLocation and toLocation are required; trafic defaults to "walk" and the highway flag is
     * read through Property. retDict is passed to the view as given.
     */
    public int showRouteV1(NSDictionary retDict) {
        if (!APIREADY)
            return result(-1);
        String source = MobUtils.getString(mParams, "fromLocation");
        if (source == null)
            return -1;
        String destination = MobUtils.getString(mParams, "toLocation");
        if (destination == null)
            return -1;
        String trafic = MobUtils.getString(mParams, "trafic");
        if (trafic == null)
            trafic = "walk";
        if (MobUtils.isVariable(source)) {
            source = MobUtils.getVariableFromSourceV3(mPage.getPageData(), source, null);
        }
        if (MobUtils.isVariable(destination)) {

            destination = MobUtils.getVariableFromSourceV3(mPage.getPageData(), destination, null);
        }
        boolean isUsingHighway = Property.getBooleanValue(mParams, "highway");
        return result(mView.showRoute(source, destination, trafic, isUsingHighway,retDict));
    }

    public int clearRouteV1() {
        if (!APIREADY)
            return result(-1);
        return result(mView.clearRoute());

    }

    /**
     * Needs a markerid and a position taken from lattitude/longitude or from a geocoded address.
     * When geocoding succeeds, the address position replaces the coordinates. The marker is saved
     * to spotdetail before it is drawn.
     */
    public int addPinMarkerV2() {
        if (!APIREADY)
            return result(-1);
        boolean isUsingAnnotation = false;
        // Empty defaults keep later string calls working; title and subtitle stay "" when absent.
        String lat = "", lng = "", title = "", subtitle = "";
        if (mParams.containsKey("canShowCallout")) {
            isUsingAnnotation = Property.getBooleanValue(mParams, "canShowCallout");
        }
        String markerid = MobUtils.getString(mParams, "markerid");
        if (markerid == null)
            return result(-1);
        String markerType = MobUtils.getString(mParams, "markerType");
        String anchorX = MobUtils.getString(mParams, "anchorX");
        String anchorY = MobUtils.getString(mParams, "anchorY");
        String customMarkerImg = "", leftInfoWindowImg = "", rightInfoWindowImg = "";
        // Image dictionaries become "filename.ext" names, e.g. filename "pin" with fileext "png"
        // gives "pin.png".
        if (mParams.containsKey("markerfile")) {
            NSDictionary imageFile = (NSDictionary) mParams.objectForKey("markerfile");
            String fileName = MobUtils.getString(imageFile, "filename");
            String fileExt = MobUtils.getString(imageFile, "fileext");
            customMarkerImg = fileName + "." + fileExt;
        }
        if (mParams.containsKey("leftViewImage")) {
            NSDictionary imageFile = (NSDictionary) mParams.objectForKey("leftViewImage");
            String fileName = MobUtils.getString(imageFile, "filename");
            String fileExt = MobUtils.getString(imageFile, "fileext");
            leftInfoWindowImg = fileName + "." + fileExt;
        }
        if (mParams.containsKey("rightViewImage")) {
            NSDictionary imageFile = (NSDictionary) mParams.objectForKey("rightViewImage");
            String fileName = MobUtils.getString(imageFile, "filename");
            String fileExt = MobUtils.getString(imageFile, "fileext");
            rightInfoWindowImg = fileName + "." + fileExt;
        }
        if (mParams.containsKey("lattitude") && mParams.containsKey("longitude")) {
            lat = MobUtils.getVariableFromSourceV3(mPage.getPageData(), MobUtils.getString(mParams, "lattitude"), null);
            lng = MobUtils.getVariableFromSourceV3(mPage.getPageData(), MobUtils.getString(mParams, "longitude"), null);
            // When the owning page resolves the latitude to empty, both values are resolved again
            // from the current page layout.
            if(lat.equalsIgnoreCase("")){
                lat = MobUtils.getVariableFromSourceV3(MobUtils.getCurrentPageLayout().getPageData(), MobUtils.getString(mParams, "lattitude"), null);
                lng = MobUtils.getVariableFromSourceV3(MobUtils.getCurrentPageLayout().getPageData(), MobUtils.getString(mParams, "longitude"), null);
            }
        }
        if (mParams.containsKey("address")) {
            String addressString = MobUtils.getVariableFromSourceV3(mPage.getPageData(), MobUtils.getString(mParams, "address"), null);
            LatLng latLngString;
            // Geocoding runs only for non-empty address text; on a null result the earlier lat and
            // lng are kept.
            if(!addressString.equalsIgnoreCase("")) {
                latLngString = getLatLongByURL(addressString);
                if (latLngString != null) {
                    lat = "" + latLngString.latitude;
                    lng = "" + latLngString.longitude;
                }
            }
        }
        // a "lat, lng" pair in a single coordinate value is rejected
        Pattern p = Pattern.compile("([+-]?\\d+\\.?\\d+)\\s*,\\s*([+-]?\\d+\\.?\\d+)");
        // Each side needs at least two digits, e.g. "35.6, 139.7" matches, so lat becomes null and
        // the call returns -1, while "35.6" alone does not match.
        Matcher m = p.matcher(lat);

        boolean b1 = m.find();
        if (b1 == true) {
            lat = null;
        }

        m = p.matcher(lng);
        boolean b = m.find();
        if (b == true) {
           lng = null;
        }

        if (lat == null || lng == null){
            return result(-1);
        }

        if (mParams.containsKey("title")){
            title = MobUtils.getString(mParams, "title");
        }
        if (mParams.containsKey("subtitle")){
            subtitle = MobUtils.getString(mParams, "subtitle");
        }
        if (MobUtils.isVariable(markerid)) {
            markerid = MobUtils.getVariableFromSourceV3(mPage.getPageData(), markerid, null);
        }
        if (MobUtils.isVariable(title)) {
            // title may be replaced with variable source path.
            title = MobUtils.getVariableFromSourceV3(mPage.getPageData(), MobUtils.getString(mParams, "title"), null);
        }
        if (MobUtils.isVariable(subtitle)) {
            // subtitle may be replaced with variable source path.
            subtitle = MobUtils.getVariableFromSourceV3(mPage.getPageData(), MobUtils.getString(mParams, "subtitle"), null);
        }
        // Resolved leftView/rightView values replace the image names built from
        // leftViewImage/rightViewImage.
        if (mParams.containsKey("leftView")) {
            leftInfoWindowImg = MobUtils.getVariableFromSourceV3(mPage.getPageData(), MobUtils.getString(mParams, "leftView"), null);
        }
        if (mParams.containsKey("rightView")) {
            rightInfoWindowImg = MobUtils.getVariableFromSourceV3(mPage.getPageData(), MobUtils.getString(mParams, "rightView"), null);
        }
        // With callouts on, a missing title becomes the coordinates, e.g. "35.6 139.7".
        if (title == null) {
            if (isUsingAnnotation) {
                title = lat + " " + lng;
            } else title = "";
        }
        if (subtitle == null) {
            subtitle = "";
        }
        // Save marker info into DB
        String  location;
        // The stored location name is the address text when one is given, or else the city name
        // found from the coordinates. An empty name, or any exception such as unparsable
        // coordinates, falls back to the subtitle.
        try{
            if (mParams.containsKey("address")) {
                location = MobUtils.getVariableFromSourceV3(mPage.getPageData(), MobUtils.getString(mParams, "address"), null);
            } else {
                location =  MobMap2.getLocationCityName(Double.parseDouble(lat), Double.parseDouble(lng));
            }
            if(location.equalsIgnoreCase("")){
                location = subtitle;
            }
        }
        catch (Exception e){
            location = subtitle;
        }

        // Static counter shared by all markers, so each saved row gets the next id.
        Constants.idForSpot = Constants.idForSpot + 1;
        NSDictionary spotRecord = new NSDictionary();
        spotRecord.put("id", new NSString(Constants.idForSpot + ""));
        spotRecord.put("markerid", new NSString(markerid));
        spotRecord.put("locname", new NSString(location));
        spotRecord.put("title", new NSString(title));
        spotRecord.put("subtitle", new NSString(subtitle));
        spotRecord.put("latitude", new NSString(lat));
        spotRecord.put("longitude", new NSString(lng));
        // Callout, visibility and zoom limit are always stored with fixed values.
        spotRecord.put("callout", new NSNumber(true));
        spotRecord.put("limitzoom", new NSString("5"));
        spotRecord.put("visible", new NSNumber(true));
        // Only a "Custom" type (any case) stores image and anchor fields and draws through
        // AddCustomMarker; any other or missing type uses AddMarker.
        if (markerType != null && markerType.equalsIgnoreCase("Custom")){
            spotRecord.put("markertype", new NSString("Custom"));
            spotRecord.put("markerfile", new NSString(customMarkerImg));
            spotRecord.put("anchorx", new NSString(anchorX));
            spotRecord.put("anchory", new NSString(anchorY));
            spotRecord.put("leftviewimage", new NSString(leftInfoWindowImg));
            spotRecord.put("rightviewimage", new NSString(rightInfoWindowImg));
            saveSpot(spotRecord, markerid);
            return result(mView.AddCustomMarker(lat, lng, title, subtitle, markerid, leftInfoWindowImg, rightInfoWindowImg, isUsingAnnotation, mAct, customMarkerImg, anchorX, anchorY));
        } else {
            saveSpot(spotRecord, markerid);

            return result(mView.AddMarker(lat, lng, title, subtitle, markerid, leftInfoWindowImg, rightInfoWindowImg, isUsingAnnotation, mAct));
        }
    }

    /**
     * Updates the spotdetail row with the same markerid if one exists, otherwise inserts. An
     * IllegalStateException is only logged, and the marker is still added to the view.
     */
    private void saveSpot(NSDictionary spotRecord, String markerid) {
        try {
            Cursor mCursor = DBMgr.getDBMgr().DBMgrQuery("spotdetail", null, "markerid='" + escapeSql(markerid) + "'", null, null, null, null);
            try {
                // A row with this markerid means an update, so repeated adds of one marker keep a
                // single row.
                if(mCursor.moveToFirst() && mCursor.getCount()!=0)
                    DBMgr.getDBMgr().update(mPage.getPageData(),"spotdetail", spotRecord, "markerid='" + escapeSql(markerid) + "'");
                else
                    DBMgr.getDBMgr().insert("spotdetail",spotRecord);
            } finally {
                // Closed in finally, so the cursor is released even when the update or insert
                // throws.
                mCursor.close();
            }
        }
        catch (IllegalStateException e){
            MLog.d(e+"",e.getMessage());
        }
    }

    public int closeCurrentPositionV1() {
        if (!APIREADY)
            return result(-1);
        return result(mView.CloseCurrentPosition());
    }

    public int openCurrentPositionV1() {
        if (!APIREADY)
            return result(-1);
        // The marker is placed at LocationMgr's latitude and longitude only while GPS status is
        // on; otherwise the call returns -1.
        if (LocationMgr.getLocMgr().getGPSStatus()) {
            return result(mView.OpenCurrentPosition(LocationMgr.getLocMgr().getLatitude(),
                                                    LocationMgr.getLocMgr().getLongitude()));
        }
        return -1;
    }

    /**
     * Geocodes address text through the Google geocoding JSON service and returns the first
     * result's location. Returns null on a non-200 reply, an empty body, missing fields or any
     * exception. The address is URL-encoded, e.g. "New York" becomes "New%20York".
     */
    private LatLng getLatLongByURL(String requestURL) {
        String response = "";
        LatLng latlong = null;

        try {
            // URLEncoder turns spaces into "+", so they are rewritten as "%20" for the query
            // string.
            requestURL = URLEncoder.encode(requestURL.trim(), "UTF-8").replace("+", "%20");
            URL url = new URL("http://maps.google.com/maps/api/geocode/json?address=" + requestURL.trim() + "&sensor=false");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connecting and reading each give up after 15000 ms, and the exception is caught
            // below.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(false);

            try {
                int responseCode = conn.getResponseCode();
                // Any other status leaves the response empty, so JSON parsing is skipped and null
                // is returned.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    try {
                        while ((line = br.readLine()) != null) {
                            response += line;
                        }
                    } finally {
                        br.close();
                    }
                } else {
                    response = "";
                }
            } finally {
                conn.disconnect();
            }

            // JSON WORK
            try {
                if (!response.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(response);  //define a json object to extract values from string response.
                    // Only the first result is used; an empty results array throws JSONException,
                    // which is caught and leaves latlong null.
                    double lng = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                            .getJSONObject("geometry").getJSONObject("location")
                            .getDouble("lng");

                    double lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                            .getJSONObject("geometry").getJSONObject("location")
                            .getDouble("lat");
                    Log.d("latitude", "" + lat);
                    Log.d("longitude", "" + lng);
                    latlong = new LatLng(lat, lng);
                }

            }catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return latlong;

    }
}
