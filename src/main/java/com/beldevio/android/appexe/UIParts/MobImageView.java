/*
 * Builds an image component from a property-list dictionary. The constructor reads frame, border
 * and rotation settings, records the resolved image name in the page data, and starts a background
 * task that loads the image from the bundle, a URL or a remote file. In that task,
 * setImageProperty fills the shared normalImg field, and onPostExecute passes it to setImages on
 * the UI thread, which adds a border or shows a placeholder. The image can later be replaced by
 * the main-value listener or by the variable listener built when the filename is a variable.
 * Downloaded images are scaled to the frame, turned by EXIF orientation and cached as PNGs in the
 * private imageDir directory.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.beldevio.android.appexe.Actions.ContProperty;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.UpdateVariableListener;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.PageMgr;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Wraps a single ImageView in a LinearLayout, so rotation and visibility apply to the wrapper
 * while the picture itself is shown as the inner view's background.
 */
public class MobImageView extends LinearLayout {

	private PageLayout mPage;
	public ImageView mImageView;
	/**
	 * Current image name; setImage replaces it, and getimagename returns it.
	 */
	private String mImageName;
	private float rotateDegree;
	/**
	 * Extension used when a name has no dot; it defaults to "png" when the image dictionary has no
	 * "fileext".
	 */
	private String mFileText;
	private String UIName;
	public BaseProperties bp;
	/**
	 * Written by the background task and read in onPostExecute; AsyncTask makes the write visible
	 * to the UI thread.
	 */
	private Drawable normalImg;
	private Variable variable;
	public int borderWt, borderColor, color;
	/**
	 * Read from the "alpha" key of the borderColor dictionary; setImages draws a border only when
	 * this is above zero.
	 */
	public double borderAlpha;
	/**
	 * Kept so the background task and the variable listener can read the image dictionary;
	 * setImageProperty also writes resolved values back into its "image" entry.
	 */
	private NSDictionary mDict;

	public MobImageView(Context context, NSDictionary dict, PageLayout page) {
		super(context);

		bp = new BaseProperties(page);
		MobUIProperty.setBaseProperties(bp, dict, 2);

		mDict = dict;
		mPage = page;
		UIName = Property.getUIID(dict);
		// The view id is derived from the UI id string, so the same id from the dictionary gives
		// the same view id.
		setId(MobUtils.createUIid(UIName));
		createView(page);
		// set frame value
				MobUtils.distHieght = bp.getFrame().height;
				// These are static fields, so each new image view overwrites the previous one's
				// values.
				MobUtils.distWidth = bp.getFrame().width;
		
		// Must run after UIName is set, because the variable is registered under that name.
		initVariable(dict, page);
		setProperties(dict, page);
		MobUIProperty.setProperties(MobImageView.this, dict, page);
		// Despite its name, this starts the asynchronous image load, which needs mDict, mPage and
		// the frame and border values already set above.
		setBGColorAndBorderProperties();
		
		NSDictionary image = (NSDictionary) dict.objectForKey("image");
		mImageName = MobUtils.getString(image, "filename");
		
		// For example, filename "logo" with no fileext is later stored as "logo.png".
		if(image.containsKey("fileext")){
			mFileText = MobUtils.getString(image, "fileext");
		}else{
			mFileText = "png";
		}
		
		// The stored name below is the resolved one, so other components reading page data see the
		// final name rather than the variable reference.
		if (mImageName != null && !mImageName.equalsIgnoreCase("")) {
			if (MobUtils.isVariable(mImageName)) {
				mImageName = MobUtils.getVariableFromSourceV3(page.getPageData(),
						mImageName, null);
			}
			if (mImageName.contains("auth?parameter")) {

			}
			// If the variable resolved to an empty string, the unresolved filename from the
			// dictionary is stored instead.
			if (mImageName.equalsIgnoreCase("")){
				MobUtils.saveDataToPage(page, UIName, new NSString(MobUtils.getString(image, "filename")));
			}else{
				// A name without a dot gets the extension appended ("logo" becomes "logo.png");
				// "logo.jpg" is stored unchanged.
				if(!mImageName.contains(".")){
					MobUtils.saveDataToPage(page, UIName, new NSString(mImageName+"."+mFileText));
				}else{
					MobUtils.saveDataToPage(page, UIName, new NSString(mImageName));
				}
			}
		}
		// The image view is added only after the listener is set; the background load may still be
		// running at this point.
		setupMainValueListener();
		addView(mImageView);
		bp.setVisibility(MobImageView.this, dict);
		// rotateDegree comes from frame.rotation in setProperties, in degrees; it stays 0 when the
		// key is absent.
		setRotation(rotateDegree);
	}

	private void setupMainValueListener() {
		bp.setListener(new BaseProperties.mainValueListener() {
			@Override
			public int setMainValue(PageLayout pl, Object value) {
				// Returns 1 only when the value is a String and ImageManager finds an image for
				// it; null, a non-String value or an unknown name all give -1.
				int result = -1;
				if(value != null){
					
					String mImgName=null;
					// A non-String value throws ClassCastException here, which is caught so the
					// listener fails quietly.
					try {
						mImgName = (String) value;
					} catch (Exception e) {
						return result;
					}
					Drawable   mImg1 = ImageManager.getImageMgr().GetImage(mImgName);
					if(mImg1 != null){
						MobImageView.this.setImage(mImgName, mImg1, pl);
						result = 1;
					}
				}
				return result;
			}
		});
	}

	private void createView(PageLayout page) {
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		setBackgroundColor(Color.TRANSPARENT);
		// The inner view is created with the application context rather than this view's context.
		mImageView = new ImageView(AppMgr.getAppMgr().getApplicationContext());
		LinearLayout.LayoutParams paramImageview = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(paramImageview);

	}
	
	private void setBGColorAndBorderProperties(){
		// When PageMgr.comefromList is true, no load starts, and the image stays empty until a
		// listener or variable update supplies one.
		if (!PageMgr.comefromList) {
		if (Build.VERSION.SDK_INT >= 11) {
			new DownloadFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {
			new DownloadFilesTask().execute();
		}
		}
	}

	// Loads the image off the UI thread and applies it afterwards
	private class DownloadFilesTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs off the UI thread, so it only fills normalImg and never touches views; any failure
		 * is logged and leaves normalImg as it was.
		 */
		@Override
		protected Void doInBackground(Void... unused) 
		{
			if(mDict.containsKey("image"))
			{
				try {
					setImageProperty(mDict,mPage);
				} catch (Exception e) {
					MLog.printStackTrace(e);
				}
			}
			
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground, so setImages can safely change the view.
		 */
		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			
			setImages();
		}
	}

	/**
	 * Updates the name, stores it in page data when it is not empty, and shows the drawable
	 * immediately, bypassing the border logic in setImages.
	 */
	public void setImage(String mImgName,Drawable mImg,PageLayout pl){
		mImageName=mImgName;
		if (mImageName != null && !mImageName.equalsIgnoreCase("")){
			MobUtils.saveDataToPage(pl, UIName, new NSString(mImageName));
		}
		ImageManager.setBackgroundDrawable(mImageView, mImg);
	}

	public String getimagename(){
		return mImageName;
	}

	/**
	 * Chooses a loader by srcLocation only when filename is a variable; a literal filename goes
	 * straight to ImageManager in the final else branch.
	 */
	private void setImageProperty(NSDictionary dict, PageLayout page) throws Exception{

		NSDictionary imagedict = (NSDictionary)dict.objectForKey("image");
		
		String filename = MobUtils.getString(imagedict, "filename");
		String imageName = null;
		
		// imageName is a separate key that the url branch uses as a full address, tried against
		// the local cache first.
		if(imagedict.containsKey("imageName"))
		{
			imageName = MobUtils.getString(imagedict, "imageName"); 
			if(MobUtils.isVariable(imageName)){
				imageName = MobUtils.getVariableFromSourceV3(page.getPageData(), imageName, null);
			}
			if(Variable.isSystemVariable(imageName))
			{
				imageName = Variable.getDataFromSystemVariable(imageName,null);
			}
		}
		
		String srcLocation = MobUtils.getString(imagedict, "srcLocation");

		if(MobUtils.isVariable(filename))
		{
			String temp = MobUtils.getVariableFromSourceV3(page.getPageData(), filename, null);
			// For a system variable, the system value overrides the page-data lookup just made.
			if(Variable.isSystemVariable(filename))
			{
				temp = Variable.getDataFromSystemVariable(filename,null);
			}
			filename = temp;

			// A bundle image is first read as an app image stream; if that fails, the name is
			// tried as an absolute file path.
			if (srcLocation.equalsIgnoreCase("bundle"))
			{
				InputStream imageStream = MobUtils.getImageFileInputStream(AppMgr.getAppMgr().getApplicationContext(), dict, false, filename);

				normalImg = Drawable.createFromStream(imageStream, "src");
				if (imageStream != null) imageStream.close();
				if (normalImg == null && !filename.toString().equalsIgnoreCase("")){
					File imgFile = new File(filename.toString()); 
				    if(imgFile.exists()){
				        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				        normalImg = new BitmapDrawable(AppExeMain.getSelf().getResources(),myBitmap);
				    }
				}
			}	
			else if (srcLocation.equalsIgnoreCase("url"))
			{
				// Reduces a full address to its last path segment; for example, ".../img/cat.jpg"
				// becomes "cat.jpg".
				if(filename.contains("http") || filename.contains("https"))
				{
					try
					{
						StringBuilder tempfile = new StringBuilder(filename);
						filename = tempfile.delete(0,tempfile.lastIndexOf("/")+1).toString();
					}
					catch(Exception e)
					{
						MLog.printStackTrace(e);
					}
				}
				
				try {
					// An empty or missing imageName skips this block, so normalImg stays null and
					// the dictionary-based attempts below run.
					if(imageName != null && !imageName.equalsIgnoreCase(""))
					{
						if(imageName.contains("http"))
						{
						// Cache for Images
						ContextWrapper cw = new ContextWrapper(AppExeMain.getSelf());
						File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
						String file = imageName.substring(imageName.lastIndexOf("/")+1,imageName.length()); 
						File mypath=new File(directory,file);
						// A missing cache file throws FileNotFoundException here, which sends
						// control to the catch below that downloads the image instead.
						FileInputStream cacheStream = new FileInputStream(mypath);
						Bitmap b;
						try {
							b = BitmapFactory.decodeStream(cacheStream);
						} finally {
							cacheStream.close();
						}
						
						if(b!=null)
						{
							normalImg= new BitmapDrawable(AppExeMain.getSelf().getResources(),b);
						}
						else
						{
						normalImg = drawableFromUrl(imageName,bp.getFrame().width, bp.getFrame().height);
						}
						}
					}
				} catch (Exception e) {
					// A failed download leaves normalImg null so the next two attempts still run.
					try {
						normalImg = drawableFromUrl(imageName,bp.getFrame().width, bp.getFrame().height);
					} catch (Exception e1) {

						try{
							normalImg = null;
						}catch (Exception e2) {
							MLog.printStackTrace(e2);
						}
					}
				}

				String filenameUrl;
				String fileext;
				String url;

				// Second attempt: use the dictionary's filename and url keys through
				// MobUtils.getRemoteFileInputStream.
				if (normalImg == null){
					try
					{
						filenameUrl = MobUtils.getString(imagedict, "filename");
						fileext = MobUtils.getString(imagedict, "fileext");
						url = MobUtils.getString(imagedict, "url");
						
						if(filenameUrl!=null && filenameUrl.length()>0 && url!= null && url.length()>0)
						{
							if (MobUtils.isVariable(filenameUrl))
							{
								filenameUrl = MobUtils.getVariableFromSourceV3(dict, filenameUrl, null);
							}
							// The filename variable is first resolved against the component
							// dictionary and, if that yields nothing, against the page data.
							if ((filenameUrl == null || filenameUrl.length() == 0) && MobUtils.isVariable(MobUtils.getString(imagedict, "filename")))
							{
								filenameUrl = MobUtils.getVariableFromSourceV3(page.getPageData(), MobUtils.getString(imagedict, "filename"), null);
							}
							if (MobUtils.isVariable(url))
							{
								url = MobUtils.getVariableFromSourceV3(page.getPageData(), url, null);
							}
							
							if((filenameUrl !=null && filenameUrl.length()>0 && url!= null && url.length()>0) || (filename.contains("http") || filename.contains("https")))
							{
							
								if (fileext != null && fileext.length()>0)
								{
									if (MobUtils.isVariable(fileext))
									{
										fileext = MobUtils.getVariableFromSourceV3(page.getPageData(), fileext, null);
									}
									imagedict.put("fileext", new NSString(fileext));
								}
								
								// These writes change mDict's own image dictionary, so the
								// fallback below reads back the resolved filename and url rather
								// than the variable references.
								imagedict.put("filename", new NSString(filenameUrl));
								imagedict.put("url", new NSString(url));
								
								InputStream imageStream = MobUtils.getRemoteFileInputStream(AppMgr.getAppMgr().getApplicationContext(), imagedict);
								normalImg = Drawable.createFromStream(imageStream, "src");
								if (imageStream != null) imageStream.close();
							} else
								normalImg = null;
						} else
							normalImg = null;
					} 
					catch (Exception e) {
						MLog.printStackTrace(e);
					}
				}
				
				// Fallback: build the image URL directly from the base URL
				if(normalImg == null)
				{
					filenameUrl = MobUtils.getString(imagedict, "filename");
					fileext = MobUtils.getString(imagedict, "fileext");
					url = MobUtils.getString(imagedict, "url");
					
					if (MobUtils.isVariable(filenameUrl))
					{
						filenameUrl = MobUtils.getVariableFromSourceV3(page.getPageData(), filenameUrl, null);
					}
					
					if (MobUtils.isVariable(url))
					{
						url = MobUtils.getVariableFromSourceV3(page.getPageData(), url, null);
					}
					// The extension is resolved before the system-variable checks, and its
					// resolved value is written back to the dictionary as above.
					if (fileext != null && fileext.length()>0)
					{
						if (MobUtils.isVariable(fileext))
						{
							fileext = MobUtils.getVariableFromSourceV3(page.getPageData(), fileext, null);
						}
						imagedict.put("fileext", new NSString(fileext));
					}
					 
					if(url != null && Variable.isSystemVariable(url))
					{
						url = Variable.getDataFromSystemVariable(url,page.getPageData());
					}
					if(filenameUrl != null && Variable.isSystemVariable(filenameUrl))
					{
						filenameUrl = Variable.getDataFromSystemVariable(filenameUrl,page.getPageData());
					}
					if(fileext != null && Variable.isSystemVariable(fileext))
					{
						fileext = Variable.getDataFromSystemVariable(fileext,page.getPageData());
					}
					
					if((filenameUrl !=null && filenameUrl.length()>0) || (url!= null && url.length()>0))
					{
						try {
							SharedPreferences ComSettingsEditor1 = AppExeMain.getSelf().getSharedPreferences("CommSettings", Context.MODE_PRIVATE);
								String baseUrl = ComSettingsEditor1.getString("BaseURL", "");
								
								// A relative url gets the stored BaseURL prefix. For example, url
								// "pics" becomes BaseURL + "/pics".
								if (url != null && !url.contains("http"))
								{
									url = baseUrl + "/" + url;
								}
								
								URL connectTo = null;
								// The parts are joined with no separator between url and filename:
								// url ".../pics/", filename "cat" and fileext "jpg" give
								// ".../pics/cat.jpg".
								connectTo = new URL(((url != null?url:"") + filenameUrl + (fileext==null || fileext.length()==0?"":"." + fileext)));
								
								InputStream contentStream = (InputStream) connectTo.getContent();
								try {
									normalImg = Drawable.createFromStream(contentStream, "");
								} finally {
									contentStream.close();
								}
		
						} catch (Exception e) {
							MLog.printStackTrace(e);
						}
					}else
						normalImg = null;
				}
			}
			else if (srcLocation.equalsIgnoreCase("remoteFile")) 
			{
				// A temp value with "http" is used as the whole address, and clearing temp keeps
				// it from being appended twice below.
				String strUrl = null;
				
				if(temp.contains("http"))
				{
					strUrl = temp;
					temp = "";
				}
				else
				{
					// Names without ".png" or ".jpg" use the "/images/" path; names with either
					// use "/image/".
					if (!(temp.contains(".png") || temp.contains(".jpg"))) 
					{
						strUrl = (AppMgr.getAppMgr().getApplicationContext().getSharedPreferences("CommSettings", Context.MODE_PRIVATE).getString("BaseURL", "") + "/images/");
					}
					else 
					{
						strUrl = (AppMgr.getAppMgr().getApplicationContext().getSharedPreferences("CommSettings", Context.MODE_PRIVATE).getString("BaseURL", "") + "/image/");
					}
					
					// An http prefix becomes https.
					strUrl = strUrl.replaceFirst("^http:", "https:");
				}

				// A filename containing ".png" that is not an http address is read as a bundled or
				// local file. Other names are downloaded from strUrl plus temp.
				if (filename.contains(".png") && !filename.contains("http")) 
				{
					InputStream imageStream = MobUtils.getImageFileInputStream(AppMgr.getAppMgr().getApplicationContext(), dict, false, filename);

					normalImg = Drawable.createFromStream(imageStream, "src");
					if (imageStream != null) imageStream.close();
					if (normalImg == null && !filename.toString().equalsIgnoreCase("")){
						File imgFile = new File(filename.toString()); 
					    if(imgFile.exists()){
					        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					        normalImg = new BitmapDrawable(AppExeMain.getSelf().getResources(),myBitmap);
					    }
					}
				} 
				else 
				{
					// For an http name, strUrl is the full address and temp is empty, so the
					// result is that address unchanged.
					NSString theUrl = new NSString(strUrl);
					String mUrl = theUrl.toString();
					StringBuilder sb = new StringBuilder();
					sb.append(mUrl).append(temp);
					String file = sb.toString();
					// setting width as frame width and hieght as frame hieght
					normalImg = drawableFromUrl(file,bp.getFrame().width,bp.getFrame().height);
				}
			}
		}else{
			// A literal filename is resolved by ImageManager from the whole image dictionary.
			NSDictionary image = (NSDictionary) dict.objectForKey("image");
			normalImg = ImageManager.getImageMgr().GetImage(image);
		}

	}
	
	/**
	 * Sets only fields; the values take effect later in setImages and in the constructor's
	 * setRotation call.
	 */
	private void setProperties(NSDictionary dict, PageLayout page) {
		
		if (dict.containsKey("borderWeight")){
			borderWt =  Property.getInt(dict,"borderWeight");
		}
		if (dict.containsKey("borderColor")){
			// borderColor must be a dictionary here; its alpha key controls whether setImages
			// draws a border at all.
			borderAlpha = Property.getDouble((NSDictionary)dict.objectForKey("borderColor"), "alpha");
			borderColor = Property.getBorderColor(dict,0);
		}
		
		//rotation
		if (dict.containsKey("frame")){
			NSDictionary rotationDict = (NSDictionary)dict.objectForKey("frame");
			if (rotationDict.containsKey("rotation")){
				NSNumber rotationOfView = (NSNumber)rotationDict.objectForKey("rotation");
				rotateDegree = (float)rotationOfView.doubleValue();
			}
		}
	}

	private void setImages() {

		if(normalImg!=null)
		{
			try
			{
				// A border needs both alpha above zero and a positive weight; otherwise the image
				// is set as it is.
				if (borderAlpha>0.0){
					if (borderWt > 0){
						
						// The canvas grows by the border on each side: a 100x80 bitmap with weight
						// 3 becomes 106x86, filled with borderColor and drawn at (3,3).
						int width = ((BitmapDrawable)normalImg).getBitmap().getWidth() + borderWt*2;//+border size*2
						int height = ((BitmapDrawable)normalImg).getBitmap().getHeight() + borderWt*2;//+border size*2
						Bitmap bmpWithBorder = Bitmap.createBitmap(width, height, ((BitmapDrawable)normalImg).getBitmap().getConfig());
						Canvas canvas = new Canvas(bmpWithBorder);
						canvas.drawColor(borderColor);
						canvas.drawBitmap(((BitmapDrawable)normalImg).getBitmap(), borderWt, borderWt, null);
						ImageManager.setBackgroundDrawable(mImageView, new BitmapDrawable(getResources(),bmpWithBorder));

					}
					 else {

						mImageView.setImageDrawable(null);
						ImageManager.setBackgroundDrawable(mImageView, normalImg);
					}

				} else {
					mImageView.setImageDrawable(null);
					ImageManager.setBackgroundDrawable(mImageView, normalImg);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}			
		else
		{
			// With no loaded image, the bundled noimage drawable is shown.
			ImageManager.setBackgroundDrawable(mImageView, AppMgr.getAppMgr().getApplicationContext().getResources().getDrawable(R.drawable.noimage));

		}
	}

	private void initVariable(NSDictionary dict, PageLayout page) {
		String uiVariable = MobUtils.getString((NSDictionary)dict.objectForKey("image"), "filename");
		page.getPageData();
		
		// Only a filename that is a variable gets a listener; literal filenames never update after
		// loading.
		if (uiVariable != null && MobUtils.isVariable(uiVariable)) {
			page.addVariables(UIName, uiVariable);
			UpdateVariableListener listener = new UpdateVariableListener() {

				@Override
				public void update(String data) {
					try{
					if(((NSDictionary)mDict.objectForKey("image")).containsKey("srcLocation"))
					{
						String srcLocation = MobUtils.getString((NSDictionary)mDict.objectForKey("image"), "srcLocation");
						if(srcLocation.contains("bundle"))
						{
							// "photo.jpg" splits into "photo" and "jpg"; a name with two or more
							// dots, such as "a.b.jpg", gives three parts and is ignored.
							if(data.contains(".")){
								String[] file = data.split("\\.");
								if(file.length==2){
									NSDictionary imagedict = new NSDictionary();
									imagedict.put("filename", new NSString(file[0]));
									imagedict.put("fileext", new NSString(file[1]));
									imagedict.put("srcLocation", new NSString("bundle"));
									Drawable image = ImageManager.getImageMgr().GetImage(imagedict);
									ImageManager.setBackgroundDrawable(mImageView, image);
								}
							}else{
								NSDictionary imagedict = new NSDictionary();
								imagedict.put("filename", new NSString(data));
								imagedict.put("fileext",new NSString(mFileText));
								imagedict.put("srcLocation", new NSString("bundle"));
								Drawable image = ImageManager.getImageMgr().GetImage(imagedict);
								ImageManager.setBackgroundDrawable(mImageView, image);
							}
						}
						else if(srcLocation.contains("url"))
						{
							// URL images are stretched to the frame's width and height; the
							// bitmap's own size is not kept.
							NSDictionary imagedict = new NSDictionary();
							imagedict.put("filename", new NSString(data));
							imagedict.put("srcLocation", new NSString(srcLocation));
							Drawable image = ImageManager.getImageMgr().GetImage(imagedict);
							Bitmap b = ((BitmapDrawable)image).getBitmap();
							int heightnew = b.getHeight();
							int widthnew = b.getWidth();
							Bitmap bitmapResized1 = Bitmap.createScaledBitmap(b, bp.getFrame().width, bp.getFrame().height, false);
							image = new BitmapDrawable(AppMgr.getAppMgr().getApplicationContext().getResources(), bitmapResized1);
							ImageManager.setBackgroundDrawable(mImageView, image);
						}
						else if(srcLocation.contains("remoteFile"))
						{
							NSDictionary imagedict = new NSDictionary();
							imagedict.put("filename", new NSString(data));
							imagedict.put("srcLocation", new NSString(srcLocation));
							Drawable image = ImageManager.getImageMgr().GetImage(imagedict);
							if(image == null)
							{
								ImageManager.setBackgroundDrawable(mImageView, image);
							}
							else
							{
							Bitmap b = ((BitmapDrawable)image).getBitmap();
							int heightnew = b.getHeight();
							int widthnew = b.getWidth();
							// Each side is capped on its own, so a 3000x2000 bitmap (width by
							// height) becomes 1080x1920 and its aspect ratio is not kept.
							if(heightnew>1920)
							{
								heightnew = 1920;
							}
							if(widthnew>1080){
								widthnew = 1080;
							}
							Bitmap bitmapResized1 = Bitmap.createScaledBitmap(b, widthnew, heightnew, false);
							
							Drawable myDrawable = new BitmapDrawable(AppMgr.getAppMgr().getApplicationContext().getResources(), bitmapResized1);
							Bitmap bitmapResized = ContProperty.RotateBitmap(((BitmapDrawable)myDrawable).getBitmap(), 0);
							ImageManager.setBackgroundDrawable(mImageView, new BitmapDrawable(getResources(),bitmapResized));
							}
						}
						else
						{
							NSDictionary imagedict = new NSDictionary();
							imagedict.put("filename", new NSString(data));
							imagedict.put("srcLocation", new NSString(srcLocation));
							Drawable image = ImageManager.getImageMgr().GetImage(imagedict);
							ImageManager.setBackgroundDrawable(mImageView, image);
						}
					}
					}
					catch(Exception e)	
					{
						// Any failure in an update, such as a null or non-bitmap drawable, shows
						// the bundled default1 image.
						mImageView.setBackgroundResource(R.drawable.default1);
					}
				}
			};
			// The variable is created only when the filename is a variable, so getVariable returns
			// null otherwise.
			variable = new Variable(uiVariable, listener);
		}
	}

	public Variable getVariable() {
		return variable;
	}
	
	public BaseProperties getBaseProperties(){
		return bp;
	}
	
	/**
	 * Images are shown as the inner view's background, so this returns that background rather than
	 * the view's image drawable.
	 */
	public Drawable getDrawable(){
		return mImageView.getBackground();
	}
	
	/**
	 * Downloads an image, scales it to the given size, rotates it according to
	 * its EXIF orientation and caches it in internal storage.
	 */
	public static Drawable drawableFromUrl(String url,int width,int height) throws IOException 
		{
		    Bitmap x;
		    Drawable mDrawable = null;
		    // Throws IOException on a connection or read failure; callers use that to move on to
		    // their next loading attempt.
		    HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		    connection.connect();
		    InputStream input = connection.getInputStream();
		    byte[] original;
		    try {
		    	// The whole body is kept as bytes so it can be both decoded and written out for
		    	// EXIF reading.
		    	original = ByteStreams.toByteArray(input);
		    	x=BitmapFactory.decodeByteArray(original, 0, original.length);
		    } finally {
		    	input.close();
		    	connection.disconnect();
		    }
		   
		    if(x!=null)
		    {
		    	// Scaling comes before rotation, so the requested width and height refer to the
		    	// unrotated image.
		    	Bitmap bitmapResized = Bitmap.createScaledBitmap(x, width, height, false);
		    	// The orientation is read from the downloaded bytes, kept for it in a cache file:
		    	// the stored copy is a PNG without EXIF data.
		    	File downloaded = File.createTempFile("download", null, AppExeMain.getSelf().getCacheDir());
		    	Files.write(original, downloaded);
		    	ExifInterface exif = new ExifInterface(downloaded.getPath());
		    	downloaded.delete();
		    	int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		    	// Values 3, 6 and 8 turn the image 180, 90 and 270 degrees; 0 passes through
		    	// RotateBitmap with no turn, and any other value leaves the bitmap as it is.
		    	switch (orientation) {
		    	case 0:
					bitmapResized = ContProperty.RotateBitmap(bitmapResized, 0);
					break;
				case 3:
					bitmapResized = ContProperty.RotateBitmap(bitmapResized, 180);
					break;
				case 6:
					bitmapResized = ContProperty.RotateBitmap(bitmapResized, 90);
					break;
				case 8:
					bitmapResized = ContProperty.RotateBitmap(bitmapResized, 270);
					break;
				}
		    	// The file is named after the address's last path segment, which is the name the
		    	// url branch of setImageProperty looks up in its cache.
		    	saveToInternalStorage(bitmapResized,url);
		    	mDrawable = new BitmapDrawable(AppExeMain.getSelf().getResources(),bitmapResized);
		    }
		    return mDrawable;
		}
	
	/**
	 * Storing Image file in Internal Storage
	 * @return the path of the stored file
	 */
	static String saveToInternalStorage(Bitmap bitmapImage, String fileName){
	     ContextWrapper cw = new ContextWrapper(AppExeMain.getSelf());
	     File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
	     // The part after the last "/" is the file name, so two addresses ending in the same
	     // segment share one cache file.
	     String file = fileName.substring(fileName.lastIndexOf("/")+1,fileName.length()); 
	     File mypath=new File(directory,file);
	     
	     FileOutputStream fos = null;
	     try {           

	         fos = new FileOutputStream(mypath);

	    // Use the compress method on the BitMap object to write image to the OutputStream
	         bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
	         fos.close();
	     } catch (Exception e) {
	         e.printStackTrace();
	     } 
	     // The path is returned even if writing failed, since the exception is only printed.
	     return mypath.toString();
	 }
	
}
