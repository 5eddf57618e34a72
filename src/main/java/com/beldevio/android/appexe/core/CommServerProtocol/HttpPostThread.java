/*
 * Sends one HTTP POST of form-encoded name/value pairs and reports the outcome to a Handler. run
 * does the whole exchange synchronously, so it belongs on a worker thread. The handler then
 * receives a Message with what SUCCESS and the response body in obj, or what FAILURE and no obj.
 */
package com.beldevio.android.appexe.core.CommServerProtocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.beldevio.android.appexe.utils.MLog;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpPostThread implements Runnable{

	private Context mContext ;

	private ArrayList<NameValuePair> pairs ;
	private String mUrl;
	private final Handler mCommServerHandler;

	public static final int FAILURE = 0 ;
	public static final int SUCCESS = 1 ;
	
	/**
	 * A null PostData becomes an empty list, so the request body is then an empty form.
	 */
	public HttpPostThread(Context context, String Url, ArrayList<NameValuePair> PostData, Handler pCommServerHandler){
		this.mContext=context; 
		this.mUrl=Url;
		mCommServerHandler = pCommServerHandler ;
		if(PostData != null)
			pairs = PostData ;
		else
			pairs = new ArrayList<NameValuePair>();
	 }

	public void run() {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// The 30000 ms limit bounds only establishing the connection.
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			
			HttpPost httppost = new HttpPost(mUrl);			
			httppost.setParams(httpParameters);
			if(pairs!=null){
				// Pairs are encoded as application/x-www-form-urlencoded in UTF-8.
				httppost.setEntity(new UrlEncodedFormEntity(pairs,"UTF-8"));
			}	
			DefaultHttpClient httpclient = (DefaultHttpClient) AndroidHttpClient.getHttpClient(mContext);			
			HttpResponse response = httpclient.execute(httppost);			
			HttpEntity entity = response.getEntity();
			// The status code is not checked, so any reply whose body can be read counts as
			// SUCCESS.
			String answer= EntityUtils.toString(entity);
			
			Message msg = new Message();
			msg.obj= answer;
			msg.what = SUCCESS ;
			MLog.d("joven", "HttpPostThread HttpPostThread.SUCCESS");
			mCommServerHandler.sendMessage(msg);		
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg = new Message();
			msg.what=FAILURE;
			MLog.e("joven", " HttpPostThread HttpPostThread.FAILURE");
			mCommServerHandler.sendMessage(msg);
			
		} 

	}
}
