package com.beldevio.android.appexe.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldevio.android.appexe.core.AppMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a directions answer ({"routes":[{"legs":[{"distance", "duration", "steps":[{"polyline":
 * {"points"}}]}]}]}). parse returns one list of points per route, each point a map with "lat"
 * and "lng", in the order MobMap2 draws them. The first route's distance and duration texts are
 * stored in the "CommSettings" preferences under "distance" and "duration", where the
 * __ROUTEDISTANCE__ and __ROUTETIME__ variables read them.
 */
public class RoutesJsonParser {

	public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		String distance = "";
		String duration = "";
		try {
			JSONArray jRoutes = jObject.getJSONArray("routes");
			for (int i = 0; i < jRoutes.length(); i++) {
				JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
				List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
				long meters = 0;
				long seconds = 0;
				for (int j = 0; j < jLegs.length(); j++) {
					JSONObject leg = jLegs.getJSONObject(j);
					if (i == 0) {
						JSONObject legDistance = leg.optJSONObject("distance");
						JSONObject legDuration = leg.optJSONObject("duration");
						if (legDistance != null) {
							distance = legDistance.optString("text", "");
							meters += legDistance.optLong("value", 0);
						}
						if (legDuration != null) {
							duration = legDuration.optString("text", "");
							seconds += legDuration.optLong("value", 0);
						}
					}
					JSONArray jSteps = leg.getJSONArray("steps");
					for (int k = 0; k < jSteps.length(); k++) {
						String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
						for (double[] point : decodePoly(polyline)) {
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("lat", Double.toString(point[0]));
							hm.put("lng", Double.toString(point[1]));
							path.add(hm);
						}
					}
				}
				// A route through several legs gets the totals instead of the last leg's texts.
				if (i == 0 && jLegs.length() > 1) {
					distance = String.format(java.util.Locale.US, "%.1f km", meters / 1000.0);
					duration = (seconds / 60) + " mins";
				}
				routes.add(path);
			}
		} catch (JSONException e) {
			MLog.printStackTrace(e);
		}
		storeRouteInfo(distance, duration);
		return routes;
	}

	/**
	 * An answer without a route clears the values of an earlier route.
	 */
	private void storeRouteInfo(String distance, String duration) {
		try {
			SharedPreferences pref = AppMgr.getAppMgr().getApplicationContext()
					.getSharedPreferences("CommSettings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("distance", distance);
			editor.putString("duration", duration);
			editor.commit();
		} catch (Exception e) {
			MLog.printStackTrace(e);
		}
	}

	/**
	 * Decodes an encoded polyline (the directions service's compact form: each coordinate in
	 * 1e-5 degrees, delta-coded, zigzag-signed, in 5-bit groups offset by 63) into
	 * {latitude, longitude} pairs.
	 */
	private List<double[]> decodePoly(String encoded) {
		List<double[]> poly = new ArrayList<double[]>();
		int index = 0;
		int len = encoded.length();
		int lat = 0;
		int lng = 0;
		while (index < len) {
			int[] delta = new int[2];
			for (int c = 0; c < 2 && index < len; c++) {
				int b;
				int shift = 0;
				int result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20 && index < len);
				delta[c] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			poly.add(new double[] { lat / 1E5, lng / 1E5 });
		}
		return poly;
	}
}
