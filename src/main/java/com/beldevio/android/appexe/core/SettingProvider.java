/*
 * Copies bundled assets and remote files into the app's private file storage and returns the local
 * file name as an NSString. One shared instance serves the whole app. initialize must run first:
 * it stores the Context that every load method needs, then copies the configuration plist from the
 * assets and parses it into the dictionary that getInitialSettings returns. loadImageUrlFilePath
 * works differently: it fetches an image over HTTP and returns it as a Drawable without saving it.
 */
package com.beldevio.android.appexe.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.PhoneNumberUtils;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.utils.MLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public final class SettingProvider {
	private static final SettingProvider fINSTANCE = new SettingProvider();
	/**
	 * Null until initialize runs; every asset and file-output call below goes through it.
	 */
	private Context context;
	private NSDictionary initSettings;

	private SettingProvider() {
	}

	public static SettingProvider getSettingProvider() {
		return fINSTANCE;
	}

	/**
	 * update is true, so the asset is copied again on every call. If the copy fails, the returned
	 * name is an error word rather than a file, so parsing throws and initSettings keeps its
	 * earlier value, which is null on the first call.
	 */
	public void initialize(Context context, NSString confFile) {
		this.context = context;
		try {
			NSString file = loadBundleFilePath(confFile, true);
			initSettings = (NSDictionary) PropertyListParser.parse(context.getFileStreamPath(file.toString()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null extension defaults to plist: ("home", null) gives "home.plist", and ("logo", "png")
	 * gives "logo.png".
	 */
	public NSString getAppFilePath(NSString filename, NSString fileext) {
		if (fileext != null)
			return new NSString(String.format("%s.%s", filename.toString(), fileext.toString()));
		else
			return new NSString(String.format("%s.plist", filename.toString()));
	}

	public NSString loadBundleFilePath(NSString filename, NSString fileext,
			boolean update) {
		return loadBundleFilePath(getAppFilePath(filename,
								fileext),
								update);
	}
	
	/**
	 * Returns the file name on success, or the literal "filenotfound" or "ioerror" in place of a
	 * path. The asset and the private file share the same name.
	 */
	public NSString loadBundleFilePath(NSString filename, boolean update) {
		
		
		String lclfile = new String(filename.toString());
		File lclfp = new File(lclfile);

		// The copy is skipped only when the name already resolves to a file and update is false.
		if (!lclfp.isFile() || update) {
			try {
				AssetManager assets = context.getResources().getAssets();
				InputStream istrm;
				try {
					istrm = assets.open(lclfile);
				} catch (FileNotFoundException e) {
					return new NSString("filenotfound");
				} catch (IOException ioe) {
					return new NSString("ioerror");
				}
				FileOutputStream ostrm = null;
				try {
					ostrm = context.openFileOutput(lclfile,
							Context.MODE_PRIVATE);
					int n;
					byte[] buffer = new byte[4096];
					while ((-1) != (n = istrm.read(buffer))) {
						ostrm.write(buffer, 0, n);
					}
				} finally {
					// ostrm stays null when openFileOutput throws, so only streams that were
					// opened get closed.
					istrm.close();
					if (ostrm != null)
						ostrm.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return new NSString("filenotfound");
			}
		}

		return new NSString(lclfile);
	}
	
	public NSString loadBundleFilePath(String filename, boolean update) {
		return loadBundleFilePath(new NSString(filename), update);
	}

	public NSString loadUrlFilePath(NSString filename, NSString fileext,
			NSString url, Boolean update) {
		return loadUrlFilePath(getAppFilePath(filename,fileext),
							   url,
							   update);
	}
	
	public NSString loadUrlFilePath(NSString file, NSString url, Boolean update) {

		String lclfile = new String(file.toString()).replaceAll(" ",  "%20");

		File lclfp = new File(lclfile);

		if (!lclfp.isFile() || update) {
			String rmtfile = new String(url.toString());
			rmtfile = rmtfile.concat(lclfile);
			
			
			if ((null != rmtfile) && Variable.isSystemVariable(rmtfile)) {
				rmtfile = Variable.getDataFromSystemVariable(rmtfile, 
						MobUtils.getCurrentPageLayout().getPageData());
			}
			
			try {
				URL rmturl = new URL(rmtfile);
				MLog.d("SASA","Open Url "+rmturl);
				InputStream istrm = rmturl.openStream();
				FileOutputStream ostrm = null;
				try {
					ostrm = context.openFileOutput(lclfile,
							Context.MODE_PRIVATE);
					int n;
					byte[] buffer = new byte[4096];
					while ((-1) != (n = istrm.read(buffer))) {
						ostrm.write(buffer, 0, n);
					}
				} finally {
					istrm.close();
					if (ostrm != null)
						ostrm.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return new NSString(lclfile);
	}
	
	/**
	 * Returns null when the download is skipped or fails. A url, if given, is resolved as a
	 * variable and used on its own, not joined to the file name. Without a url, the file name
	 * itself is opened as the URL.
	 */
	public Drawable loadImageUrlFilePath(NSString file, NSString url, Boolean update) {

		Drawable d = null;
		String lclfile = new String(file.toString());
		
		if((null != lclfile) && MobUtils.isVariable(lclfile))
			lclfile = MobUtils.getVariableFromSourceV3(MobUtils.getCurrentPageLayout().getPageData(), lclfile, null);
		
		lclfile = lclfile.replaceAll(" ",  "%20");

		File lclfp = new File(lclfile);
		
			if (!lclfp.isFile() || update) {
				String rmtfile = null;
				if(null != url){	
					rmtfile = new String(url.toString());
					if ((null != rmtfile) && Variable.isSystemVariable(rmtfile)) {
						rmtfile = Variable.getDataFromSystemVariable(rmtfile, null);
					}
				
					if((null != rmtfile) && MobUtils.isVariable(rmtfile))
						rmtfile = MobUtils.getVariableFromSourceV3(MobUtils.getCurrentPageLayout().getPageData(), rmtfile, null);
				}
				
				try {
					URL rmturl = null;
					if(rmtfile != null)
						rmturl = new URL(rmtfile);
					else
						rmturl = new URL(lclfile);
						
					HttpURLConnection mHttpConnection = (HttpURLConnection) rmturl.openConnection();

		            mHttpConnection.setRequestMethod("GET");
					InputStream istrm = mHttpConnection.getInputStream();
					try {
						Bitmap myBitmap = BitmapFactory.decodeStream(istrm);
						d= new BitmapDrawable(AppExeMain.getSelf().getResources(), myBitmap);
					} finally {
						istrm.close();
						mHttpConnection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		return d;
	}

	public NSDictionary getInitialSettings() {
		return this.initSettings;
	}
	
	
	/**
	 * Wraps the PhoneNumberUtils format type for the device's default locale.
	 */
	public NSNumber getPhoneFormatType(){
		return new NSNumber(PhoneNumberUtils.getFormatTypeForLocale(Locale.getDefault()));
	}
}
