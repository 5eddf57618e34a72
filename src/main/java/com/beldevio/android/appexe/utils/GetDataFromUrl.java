package com.beldevio.android.appexe.utils;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds the directions request for a route and reads a web answer as text. MobMap2 calls both
 * from a background task when it shows a route.
 */
public class GetDataFromUrl {

	private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json?";
	private static final int TIMEOUT = 15000;

	/**
	 * The JSON directions request from origin to dest, for example
	 * "...directions/json?origin=35.68,139.76&destination=35.66,139.70".
	 */
	public static String getDirectionsUrl(LatLng origin, LatLng dest) {
		String strOrigin = "origin=" + origin.latitude + "," + origin.longitude;
		String strDest = "destination=" + dest.latitude + "," + dest.longitude;
		return DIRECTIONS_URL + strOrigin + "&" + strDest;
	}

	/**
	 * The body of a GET on the URL, read as UTF-8. An unreachable host or a failed read throws, so
	 * the caller can take its error branch.
	 */
	public static String getDataFromUrl(String strUrl) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			connection.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			try {
				StringBuilder data = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					data.append(line).append('\n');
				}
				return data.toString();
			} finally {
				reader.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
