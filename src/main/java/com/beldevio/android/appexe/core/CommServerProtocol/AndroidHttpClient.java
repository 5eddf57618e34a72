package com.beldevio.android.appexe.core.CommServerProtocol;

import android.content.Context;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Builds the HTTP client that HttpPostThread posts its form pairs through. It is a
 * DefaultHttpClient (HttpPostThread casts it to one) speaking HTTP/1.1 in UTF-8, with the same
 * 30 s connection timeout HttpPostThread uses, for both http and https URLs.
 */
public class AndroidHttpClient {

	private static final int TIMEOUT = 30000;

	public static HttpClient getHttpClient(Context context) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// The app's package name tells the server which app is posting.
		if (context != null) {
			HttpProtocolParams.setUserAgent(params, context.getPackageName());
		}
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}
}
