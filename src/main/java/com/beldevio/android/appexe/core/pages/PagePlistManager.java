/*
 * Maps page titles to file descriptor dictionaries for page plists in the assets root. initialize
 * must run first: it records each asset name containing both "page_" and ".plist" in pageFiles.
 * gotoPage resolves a title through getPagePlistFileProperty, which checks the pageTitles cache
 * and otherwise parses each recorded plist until one's "Title" matches, caching the hit, and then
 * posts page creation to the UI thread. The two convert methods swap a file name for a variant
 * ending in "_" plus the device's target index when such a file was recorded.
 */
package com.beldevio.android.appexe.core.pages;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.utils.MLog;

import java.io.IOException;

/**
 * PagePlistManager collects the page plist files found in the assets
 * and looks them up by page title.
 * gotoPage(String, NSDictionary) opens the page whose plist has the given title.
 */
public class PagePlistManager {

	private static final PagePlistManager INSTANCE = new PagePlistManager();
	/**
	 * Keys are full asset names with extension, each mapped to an NSString of the same name.
	 */
	NSDictionary pageFiles = new NSDictionary();
	NSDictionary pageTitles = new NSDictionary();

	public static PagePlistManager getInstance() {
		return INSTANCE;
	}

	public void initialize() {
		Context context = AppMgr.getAppMgr().getApplicationContext();
		AssetManager assetMgr = context.getResources().getAssets();
		try {
			String[] assets = assetMgr.list("");
			for (String file : assets) {
				// These are substring tests, so "page_home.plist" matches, and so would
				// "my_page_home.plist" or "page_home.plist.bak".
				if (file.contains("page_")) {
					if (file.contains(".plist")) {
						pageFiles.put(file, new NSString(file));

					}

				}
			}

		} catch (IOException e) {
			// When listing fails nothing is added, so later title lookups find no files and return
			// null.
			e.printStackTrace();
		}

	}

	public NSDictionary createFileDict(String filename) {
		NSDictionary fileDictionary = new NSDictionary();
		MLog.d("PagePlist", "filename : " + filename);
		// Splits on literal dots and keeps only the first two pieces: "page_home.plist" gives
		// "page_home" and "plist", while "page_a.v2.plist" gives "page_a" and "v2".
		String[] fileProperty = filename.split("\\.");
		fileDictionary.put("filename", new NSString(fileProperty[0]));
		fileDictionary.put("fileext", new NSString(fileProperty[1]));
		fileDictionary.put("srcLocation", new NSString("bundle"));
		fileDictionary.put("url", new NSString("notused"));
		return fileDictionary;
	}

	/**
	 * Changes and returns the same dictionary. With target index 2, "page_home" becomes
	 * "page_home_2" only if "page_home_2.plist" was recorded; an index of 0 or less changes
	 * nothing.
	 */
	public NSDictionary convertFilenameToScreenIndexfiledict(NSDictionary filedict) {
		int index = DeviceScreenProperty.getDeviceScreenProperty().getTargetIndex();
		if (index > 0) {
			String filename = MobUtils.getString(filedict, "filename");
			filename = filename + "_" + index;
			if (pageFiles.containsKey(filename + ".plist")) {
				filedict.put("filename", new NSString(filename));
			}
		}

		return filedict;
	}

	public String convertFilenameToScreenIndexfileString(String filename) {
		int index = DeviceScreenProperty.getDeviceScreenProperty()
				.getTargetIndex();

		if (index > 0) {
			String tempfilename = filename;
			tempfilename = tempfilename + "_" + index;

			if (pageFiles.containsKey(tempfilename + ".plist")) {

				filename = tempfilename;

			}
		}
		return filename;
	}

	private NSDictionary getPagePlistFileProperty(String pagetitle) throws Exception {
		NSDictionary fileDict;
		// A cache hit returns the same dictionary instance each time, so a caller that changes it,
		// as convertFilenameToScreenIndexfiledict does, changes the cached entry.
		if (pageTitles.containsKey(pagetitle)) {
			fileDict = (NSDictionary) pageTitles.objectForKey(pagetitle);
			return fileDict;
		} else {
			// On a miss every recorded file may be parsed, and the first title matching ignoring
			// case wins. The cache key is the title as passed, so other casings parse again, and
			// titles never found are not cached.
			String filenames[] = pageFiles.allKeys();
			for (String filename : filenames) {
				fileDict = createFileDict(filename);
				NSDictionary mFileRootDict = (NSDictionary) PropertyListParser
						.parse(MobUtils.parseLocalFileDict(AppMgr.getAppMgr()
								.getApplicationContext(), fileDict, true));

				// A file that fails to parse throws out of the lookup, so files later in the order
				// are not reached.
				if (mFileRootDict != null && mFileRootDict.containsKey("Title")) {
					String title = MobUtils.getString(mFileRootDict, "Title");
					if (title.equalsIgnoreCase(pagetitle)) {
						pageTitles.put(pagetitle, fileDict);
						return fileDict;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The lookup, which may parse many files, runs on the calling thread, and only page creation
	 * is posted to the UI thread. The method returns 1 once the task is posted, and -1 when
	 * the lookup throws or finds no page with that title.
	 */
	public int gotoPage(String pagetitle,final NSDictionary pagedata) {
		NSDictionary pagefileProperty;
		MLog.d("PagePlist", "gotoPage(" + pagetitle + ")");
		try {
			pagefileProperty = getPagePlistFileProperty(pagetitle);
			if (pagefileProperty == null) {
				return -1;
			}
			((Activity) AppMgr.getAppMgr().getApplicationContext()).runOnUiThread(new Runnable() {
				public void run() {
					PageMgr.getPageMgr().addDeliveryReceipient(MobUtils.getString(pagefileProperty, "filename"), true);
					PageMgr.getPageMgr().createPage(pagefileProperty, "",""); 
				}
			});
		} catch (Exception e) {
			MLog.printStackTrace(e);
			return -1;
		}
		return 1;
	}

}
