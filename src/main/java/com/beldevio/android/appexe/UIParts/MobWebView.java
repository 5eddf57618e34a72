/*
 * Shows a web page inside an app page built from a plist description, and runs the page's
 * configured actions around each load. The constructor applies the web settings, base properties
 * and UI properties. It then builds the address from the "filename" entry, a "web" entry or gadget
 * overrides, resolves variables and relative paths, saves the address to the page data and loads
 * it. Later reloads come through setAndReloadUrl, loadURL, the base-properties main value or a
 * bound variable. The inner client turns load events into the DidStartLoad, DidFinishLoad,
 * DidFailToLoad and shouldStartLoadRequest action lists, running them at once when the app is
 * ready or queueing them on the page.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.UpdateVariableListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.featuresettings.DebugSetting;
import com.beldevio.android.appexe.utils.MLog;

import java.util.ArrayList;

public class MobWebView extends WebView {
	/**
	 * Action lists read from the "actions" dictionary, where null means the event has no actions.
	 * DidStartLoad and DidFinishLoad are cleared after they first fire, and DidFailToLoad after
	 * onPageFinished fires it.
	 */
	private NSArray DidStartLoad;
	private NSArray DidFailToLoad;
	private NSArray DidFinishLoad;
	private NSArray shouldStartLoadRequest;
	
	private ArrayList<Boolean> eventCalls = new ArrayList<Boolean>();
	/**
	 * Address the view loads; the client also compares it against each loaded resource to decide
	 * when shouldStartLoadRequest fires.
	 */
	private String url;
	MobWebviewClient wvClient;
	private BaseProperties bp;
	PageLayout mPageLayout;
	private String UIName;
	private PageLayout mPage;
	/**
	 * Set when DidStartLoad fires, and cleared when a finish or fail action is dispatched or after
	 * any received error. When the window lacks focus, it chooses the branch taken in
	 * onPageFinished and onReceivedError.
	 */
	private boolean mStartLoadFlag;
	
	private Variable variable;
	
	public MobWebView(Context context, NSDictionary dict, PageLayout page){
		super(context);
		
		bp = new BaseProperties(page);
		mPage = page;
		UIName = Property.getUIID(dict);
		setId(MobUtils.createUIid(UIName));
		
		this.getSettings().setJavaScriptEnabled(true);	
		this.setWebViewClient(new MobWebviewClient());
		this.getSettings().setBuiltInZoomControls(true);
		this.setPadding(0, 0, 0, 0);
		this.getSettings().setUseWideViewPort(true);
		this.getSettings().setSupportZoom(true);
		this.mPageLayout = page;
		mStartLoadFlag = false;
		// handling properties for webview
		if(dict.containsKey("backgroundColor")){
			// Dropped from the dictionary, which is the caller's object as well, before the base
			// and UI properties read it, so no configured background color reaches this view.
			dict.remove("backgroundColor");
		}
		MobUIProperty.setBaseProperties(bp, dict, 1);
		setupMainValueListener();
		// handling mobUIProperty
		MobUIProperty.setProperties(this, dict, page);
		// Fills this.url from the "filename" entry and any gadget overrides; a "web" entry is
		// loaded straight away inside this call.
		setProperties(dict,context, page);
		// before the load below, which may run DidFailToLoad; a web view may have no actions
		if(dict.containsKey("actions"))
			setActions(dict);
		// A relative value such as "page.html" becomes the app instance URL followed by
		// "page.html"; a bundled file's "file:" URL is whole already.
		if(DebugSetting.J_WEBVIEWBASEURL_FIX && url != null){
			// A variable that resolves to null keeps its raw string.
			if(MobUtils.isVariable(url)){
				String temp = MobUtils.getVariableFromSourceV3(page.getPageData(), url, null);
				if(temp != null){
					url = temp;
				}
			}
			// This is a substring test, so any value containing "http" anywhere is left without
			// the instance prefix.
			if(!url.contains("http") && !url.startsWith("file:")){
				url = AppMgr.getAppMgr().getAppInstanceURL()+url;
			}
		}
		// Saved under the view's UI id before the pdf wrapping below, so the page data keeps the
		// plain address.
		MobUtils.saveDataToPage(page, UIName, new NSString(url));
		if(url != null && url.contains(".pdf")){
			url = "http://docs.google.com/gview?embedded=true&url=" + url;
		}
		if(url != null && url.length()>0)
			loadUrl(url);
		else{
			MLog.d("joven","did fail to load");
			// A missing or empty address counts as a failed load. The actions run only when the
			// app is ready and are not queued otherwise.
			if(DidFailToLoad != null && isReadyTosendActions())
				ActionMgr.getActionMgr().executeActionsThread(DidFailToLoad, 1);
		}
		bp.setVisibility(this, dict);
		initVariable(dict, page);
	}
	
	/**
	 * Binds the view to a page variable when the "filename" dictionary's filename, or failing that
	 * its url, is a variable reference. The binding is registered under the dictionary's "name"
	 * entry, and later updates reload through loadURL, which ignores empty values.
	 */
	private void initVariable(NSDictionary dict, PageLayout page){
		// the filename or url may hold a variable
		String uiVariable = "";
		if(dict.containsKey("filename")){
			NSDictionary filedic = (NSDictionary)dict.objectForKey("filename");
			String filename = MobUtils.getString(filedic, "filename");
			String url = MobUtils.getString(filedic, "url");
			if(filename != null){
				uiVariable = filename;
			}else if(url != null){
				uiVariable = url;
			}
			
		}
		if(uiVariable != null && MobUtils.isVariable(uiVariable)){
			page.addVariables(MobUtils.getString(dict, "name"), uiVariable);
			UpdateVariableListener listener = new UpdateVariableListener() {
				
				@Override
				public void update(String data) {
					if(data != null && data.length()>0){
						loadURL(data);
					}
				}
			};
			variable = new Variable(uiVariable, listener);
		}
	}
	
	public Variable getVariable(){
		return variable;
	}

	/**
	 * Returns 1 when a load was started. Returns -1 for a null url or when no network is connected.
	 * this.url keeps the unwrapped address even when a pdf is shown through the viewer.
	 */
	public int setAndReloadUrl(String url, PageLayout page){
		int result = -1;
        if(url!=null){

                // Same substring test as the constructor but without the "file:" exception, so a
                // "file:" path also gets the instance URL in front.
                if(!url.contains("http")){
                        url = AppMgr.getAppMgr().getAppInstanceURL()+url;
                }
                // Only the device's network is checked here; the web view loads the page itself
                // and reports a host that fails through DidFailToLoad.
                if(isNetworkOnline()){
                	this.url = url;
                	// Only a trailing ".pdf" is wrapped here, and through the https viewer address
                	// rather than the gview one.
                	if(url.endsWith(".pdf"))
                	{
                		String googleDocs="https://docs.google.com/viewer?embedded=true&url=";
                		this.loadUrl(googleDocs + url);
                	}
                	else
                	{
                		this.loadUrl(url);
                	}
                	result = 1;
                }
                
        }
        return result;
	}
	
	/**
	 * Reports true if network type 0 or 1 (the platform's mobile and Wi-Fi types) is connected. A
	 * missing service or any exception gives false.
	 */
	private boolean isNetworkOnline() {
        boolean status=false;
        try{
                ConnectivityManager cm = (ConnectivityManager) AppMgr.getAppMgr().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getNetworkInfo(0);
                if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
                        status= true;
                }else {
                        netInfo= cm.getNetworkInfo(1);
                        if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
                                status= true;
                }
        }catch(Exception e){
                e.printStackTrace();
                return false;
        }
        return status;
	}
	
	/**
	 * Actions run at once only after system initialization ends and while the view is not
	 * INVISIBLE; a GONE view still counts as ready.
	 */
	private boolean isReadyTosendActions(){
		return !AppMgr.getAppMgr().mIsSystemInitializing && (getVisibility()!= View.INVISIBLE);
	 }
	public boolean onForward(){
		if(!canGoForward())
			return false;

		goForward();
		return true;
	}
	
	public boolean onPrevious(){
		if(!canGoBack())
			return false;
		
		goBack();
		return true;
	}
	
	/**
	 * Loads the address exactly as given, with no prefix or pdf wrapping, and leaves this.url
	 * unchanged. A null or empty address fires DidFailToLoad (if it is still set and the app is
	 * ready) and returns false.
	 */
	public boolean loadURL(String newURL){
		boolean bURLUpdated = true;
		if(newURL!=null && newURL.length()>0){
			this.loadUrl(newURL);
		}
		else{
	      				
				if(DidFailToLoad != null)
					if(isReadyTosendActions())
						ActionMgr.getActionMgr().executeActionsThread(DidFailToLoad, 1);
				bURLUpdated = false;
			
		}
		
		
		return bURLUpdated;
	}
	/**
	 * Stops the parent from intercepting the gesture from touch-down to touch-up, so panning and
	 * zooming stay in the page. The event is always reported as consumed, whatever the web view
	 * returns.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		requestFocus(FOCUS_DOWN);
			int action = ev.getAction();
			switch (action) { 
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
                break;
			case MotionEvent.ACTION_UP:
				getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
			}

			super.onTouchEvent(ev);
			return true;
	}
	
	boolean onScale(ScaleGestureDetector detector){
		
		return false;
	}
	
	/**
	 * The dictionary must hold an "actions" dictionary, or the casts fail (the constructor calls
	 * this only then). A missing entry leaves that list null, which disables the event.
	 */
	private void setActions(NSDictionary dict) {
		DidStartLoad = (NSArray) ((NSDictionary) dict.objectForKey("actions")).objectForKey("DidStartLoad");
		DidFailToLoad = (NSArray) ((NSDictionary) dict.objectForKey("actions")).objectForKey("DidFailToLoad");
		DidFinishLoad = (NSArray) ((NSDictionary) dict.objectForKey("actions")).objectForKey("DidFinishLoad");
		shouldStartLoadRequest = (NSArray) ((NSDictionary) dict.objectForKey("actions")).objectForKey("shouldStartLoadRequest");
    	
    }
	private void setProperties(NSDictionary properties,Context context, PageLayout page) {
    	String filename="";
    	String fileext="";
    	NSDictionary filedic = null;
    	StringBuilder sb = new StringBuilder();
    	if(properties.containsKey("filename")){
    		filedic = (NSDictionary) properties.objectForKey("filename");
    	
    	if(filedic.containsKey("filename")){
    		filename=((NSString)filedic.objectForKey("filename")).toString();
    	}
    	
    	if(filedic.containsKey("fileext")){
    		fileext=((NSString)filedic.objectForKey("fileext")).toString();
    	}
    	if(filename.length()>0 || fileext.length()>0){
    		if(filedic.containsKey("url")){
    		sb.append(((NSString)filedic.objectForKey("url")).toString());
    		sb.append(filename.toString());
    		sb.append(".");
    		sb.append(fileext.toString());
    		}
    	}
    	else if(filedic.containsKey("url")){
    			sb.append(((NSString)filedic.objectForKey("url")).toString());
   		}
    	url = sb.toString();
    	} 
    	// Acts only when the value is true, setting the initial scale to 10 percent; false keeps
    	// the default scale.
    	if(properties.containsKey("scalesPageToFit")) {
            	boolean fitToScroll = ((NSNumber)properties.objectForKey("scalesPageToFit")).boolValue();
    				if(fitToScroll){
    					this.setInitialScale(10);
    				}
        } 
    	// Resolved against the page data and loaded at once, ahead of the constructor's own load
    	// of this.url.
    	if(properties.containsKey("web")) {
    		String url=MobUtils.getString(properties, "web");
    		url=MobUtils.getVariableFromSourceV3(page.getPageData(), url, null);
    		setAndReloadUrl(url,page);
    	}
    	// Gadget overrides are parallel lists, where index i gives an object, a property and a
    	// value. Entries whose object matches this view's UI id (ignoring case, and resolved first
    	// if it is a variable) replace the address through "link" or "filename.url", or set the
    	// scale. A later matching entry wins over an earlier one.
    	if(MobGadget.objectNameList!=null){
    		for(int i=0; i<MobGadget.objectNameList.size(); i++){
    			String obj = MobGadget.objectNameList.get(i);
    			if(MobUtils.isVariable(obj)){
    				obj = MobUtils.getVariableFromSourceV3(mPage.getPageData(), obj, null);
    			}
    			if(UIName.equalsIgnoreCase(obj)){
    				if("link".equalsIgnoreCase((MobGadget.propertyList.get(i)))){
    					url = MobGadget.valueList.get(i);
    				}
    				if("scalesPageToFit".equalsIgnoreCase((MobGadget.propertyList.get(i)))){
    					if(MobGadget.valueList.get(i).equalsIgnoreCase("true")){
    						this.setInitialScale(10);
    					}
    				}
    				if("filename.url".equalsIgnoreCase((MobGadget.propertyList.get(i)))){
    					url = MobGadget.valueList.get(i);
    				}
    			}
    		}
    	}
    }
    
    public BaseProperties getBaseProperties(){
		return bp;
	}
	
	private void setupMainValueListener(){
		// A main-value update that is null or not a String returns -1 without loading; any other
		// value returns the result of setAndReloadUrl.
		bp.setListener(new BaseProperties.mainValueListener() {
			
			@Override
			public int setMainValue(PageLayout page, Object object) {
				int result = -1;
				if(object == null)
					return result;
				String temp = null;
				try{
					temp = (String)object;
				}catch(Exception e){
					return result;
				}
				if(temp != null){
					result = setAndReloadUrl(temp, page);
				}
				return result;
			}
		});
	}
	
    /**
     * Maps web view callbacks to the action lists. The usual pattern runs a list through ActionMgr
     * when the window has focus and the app is ready, and otherwise hands it to the page with
     * setPageActions so it can run later.
     */
    public class MobWebviewClient extends WebViewClient {
   
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// Every link is loaded by this view and true is returned. A link ending in ".pdf" that
    		// is not already on the viewer gets wrapped in it, so a wrapped address is not wrapped
    		// a second time.
    		if (url.endsWith(".pdf") && !url.contains("https://docs.google.com")) {
    			String googleDocs="https://docs.google.com/viewer?embedded=true&url=";
        		view.loadUrl(googleDocs + url);
			} else if (url.endsWith(".pdf")) {
				view.loadUrl(url);
			} else {
				view.loadUrl(url);
		    }
              return true; // return false load in web view
        }
    	
         @Override
         public void onLoadResource(WebView view, String resourceURL) {
                 // Fires only when the requested resource equals this.url, ignoring case. If the
                 // window has focus but the app is not ready, nothing is run or queued.
                 if(shouldStartLoadRequest!=null && url.equalsIgnoreCase(resourceURL)) {
                         if(hasWindowFocus()){
                                 if(isReadyTosendActions())
                                 	ActionMgr.getActionMgr().executeActionsThread(shouldStartLoadRequest, 1);
                         }else{
                        	 if(mPageLayout!=null)
                	 			mPageLayout.setPageActions(shouldStartLoadRequest);
                         }
                }
                 
                 super.onLoadResource(view, url);
         }
    	
    	@Override
    	public void onPageFinished(WebView view, String url){
    		// To trap "webpage not available" issue
    		String pageTitle = view.getTitle();
    		if(pageTitle != null){
    			// Spaces are stripped so that the title "Webpage not available" matches. A null
    			// title runs neither the finish actions nor the fail actions.
    			pageTitle = pageTitle.replace(" ", "");
    		
    			if(!pageTitle.equalsIgnoreCase("Webpagenotavailable")){
    				// In every branch the actions either run now when the app is ready or are
    				// queued when mPageLayout exists. In the no-focus, no-start case a missing
    				// mPageLayout means nothing runs, even when the app is ready.
    				if(DidFinishLoad != null){
    					if(hasWindowFocus()){
    						if(isReadyTosendActions()){
    							mStartLoadFlag = false;
    							ActionMgr.getActionMgr().executeActionsThread(DidFinishLoad, 1);}
    						else {if(mPageLayout!=null){
    							mStartLoadFlag = false;
    							mPageLayout.setPageActions(DidFinishLoad);
    						}}
    					}else{
    						if(mStartLoadFlag){
    							if(isReadyTosendActions()){
    								mStartLoadFlag = false;
    								ActionMgr.getActionMgr().executeActionsThread(DidFinishLoad, 1);}
    							else {if(mPageLayout!=null){
    								mStartLoadFlag = false;
    								mPageLayout.setPageActions(DidFinishLoad);
    							}}
    							
    						}else{
    							if(isReadyTosendActions()){
    								if(mPageLayout!=null){
    								mStartLoadFlag = false;
    								ActionMgr.getActionMgr().executeActionsThread(DidFinishLoad, 1);}
    							}else {if(mPageLayout!=null){
    								mStartLoadFlag = false;
    								mPageLayout.setPageActions(DidFinishLoad);
    							}}
    						}
    						
    					}
    					// Cleared so that the finish actions fire only for the first page that
    					// completes; later navigations skip them.
    					DidFinishLoad = null;
    				}
    			}else{
    				if(DidFailToLoad != null){
    					MLog.d("joven", "DidFailToLoad");
    					if(hasWindowFocus()){
    						if(isReadyTosendActions()){
    							mStartLoadFlag = false;
    							MLog.d("joven", "hasWindowFocus  isReadyTosendActions DidFailToLoad");
    							ActionMgr.getActionMgr().executeActionsThread(DidFailToLoad, 1);}
    						else {if(mPageLayout!=null){
    							mStartLoadFlag = false;
    							MLog.d("joven", "hasWindowFocus  setPageActions DidFailToLoad");
    							mPageLayout.setPageActions(DidFailToLoad);
    							
    						}}
    					}else{
    						if(mStartLoadFlag){
    								mStartLoadFlag = false;
    								mPageLayout.setPageActions(DidFailToLoad);
    						}else if(mPageLayout!=null){
    							mStartLoadFlag = false;
    							MLog.d("joven", "else  setPageActions DidFailToLoad");
    								mPageLayout.setPageActions(DidFailToLoad);
    							
    						}
    					}
    					// Cleared here as well, so later errors in onReceivedError and empty
    					// addresses in loadURL no longer fire the fail actions.
    					DidFailToLoad = null;
    				}
    			}
    		}
    
    		super.onPageFinished(view, url);
    	}
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {	
    		eventCalls.add(true);
    		
			if(DidStartLoad != null){
				// Records that a start was dispatched, so a finish or error arriving without
				// window focus takes the started branch.
				mStartLoadFlag = true;
				if(hasWindowFocus()){
					if(isReadyTosendActions())
						ActionMgr.getActionMgr().executeActionsThread(DidStartLoad, 1);
					else {if(mPageLayout!=null)
						mPageLayout.setPageActions(DidStartLoad);}
				}else{
					if(mPageLayout!=null)
						mPageLayout.setPageActions(DidStartLoad);
				}
			}
			

			DidStartLoad = null; //action will execute only first time, not for any post loading trigger
			super.onPageStarted(view, url, favicon);
		 }
    	
    	@Override
    	public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
    		
    		// Unlike onPageFinished, this does not clear DidFailToLoad, so each received error can
    		// fire it again.
    		if(DidFailToLoad != null){
    			
    			if(hasWindowFocus()){
    				if(isReadyTosendActions()){
    					ActionMgr.getActionMgr().executeActionsThread(DidFailToLoad, 1);}
    				else if(mPageLayout!=null)
    					mPageLayout.setPageActions(DidFailToLoad);
    			}else{if(mStartLoadFlag){
					if(isReadyTosendActions())
						ActionMgr.getActionMgr().executeActionsThread(DidFailToLoad, 1);
					else if(mPageLayout!=null)
						mPageLayout.setPageActions(DidFailToLoad);
				}
					else{ if(mPageLayout!=null)
				mPageLayout.setPageActions(DidFailToLoad);}
				}
			}
    		// Cleared even when there are no fail actions.
    		mStartLoadFlag = false;
    		super.onReceivedError(view, errorCode, description, failingUrl);
    	}
    	
    	@Override
    	public void onReceivedSslError(WebView view,
    			   final SslErrorHandler handler, SslError error){
    	     
    		// Uses the default handling, which cancels a load that has a certificate error.
    		super.onReceivedSslError(view, handler, error);
    	}
    	
    }
}
