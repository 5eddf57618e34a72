package com.beldevio.android.appexe.UIParts;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.Constants;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.CommServerProtocol.CommMgr;
import com.beldevio.android.appexe.core.CommServerProtocol.CommMgrUtil;
import com.beldevio.android.appexe.core.CommServerProtocol.HttpPostThread;
import com.beldevio.android.appexe.core.media.MediaManager;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The MobCamera shows the last picture taken with it. A tap starts the device's camera app
 * (MediaStore.ACTION_IMAGE_CAPTURE, request Constants.CAMERA_PIC_REQUEST); the picture it returns
 * is saved as a JPEG file, shown, and its path kept in the page data under the part's name. It is
 * then uploaded to the comm server, and the id the server gave it replaces the path there.
 * 
 * AppExeMain.onActivityResult handles no camera request, so the camera part receives its own
 * answer: the camera app is started through a small fragment on the activity, which hands the
 * result back to the part that asked.
 * 
 * Only one camera part exists per application (ObjectMgr checks MediaManager), and a device
 * without a camera gets an error label instead: the constructor throws.
 */
public class MobCamera extends RelativeLayout {

	/**
	 * True while a picture is being taken and not yet saved. ContProperty then leaves the page
	 * data alone when it shows the camera's picture elsewhere.
	 */
	public static boolean toCheckSavePicTakePic = false;

	/** The comm server's upload command, after the BaseURL. */
	private static final String UPLOAD_PATH = "/commapi/comaction/upload";
	private static final String EMPTY = "empty";
	private static final String FRAGMENT_TAG = "MobCameraResult";

	// The part waiting for the camera app's answer.
	private static MobCamera pendingCamera;

	private BaseProperties bp;
	private PageLayout mPage;
	private String UIName;
	private ImageView mPicture;
	// The name the next picture is saved under; null gives a timestamped name.
	private String imageFilename;
	private String imageId = EMPTY;
	private String lastPicturePath;
	// Where the camera app was asked to write the full-size picture, if it could be asked.
	private Uri outputUri;

	public MobCamera(Context context, NSDictionary dict, PageLayout page) {
		super(context);
		PackageManager pm = context.getPackageManager();
		if (pm == null || !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
			throw new RuntimeException("This device has no camera");
		}
		this.mPage = page;
		this.bp = new BaseProperties(page);

		MobUIProperty.setBaseProperties(this.bp, dict, 1);

		this.UIName = Property.getUIID(dict);
		this.setId(MobUtils.createUIid(this.UIName));

		createView(context);
		setupMainValueListener();
		bp.setVisibility(this, dict);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		MediaManager.setCameraInstantiated(true);
	}

	/** Return the name of the UI element */
	public String getName() {
		return this.UIName;
	}

	private void createView(Context context) {
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		setClickable(true);
		setFocusable(true);
		mPicture = new ImageView(context);
		mPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Until a picture is taken, the camera button shows what a tap does.
		mPicture.setImageResource(R.drawable.btn_camera00);
		addView(mPicture, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	private void setupMainValueListener() {
		this.bp.setListener(new BaseProperties.mainValueListener() {
			public int setMainValue(PageLayout page, Object value) {
				if (!(value instanceof String)) {
					return -1;
				}
				setImageFilename((String) value);
				return 1;
			}
		});
	}

	public BaseProperties getBaseProperties() {
		return this.bp;
	}

	/**
	 * Sets the file name the next picture is saved under. If a picture of that name (or at that
	 * path) exists already, it is shown and becomes the last picture.
	 */
	public void setImageFilename(String filename) {
		if (filename != null && MobUtils.isVariable(filename) && mPage != null) {
			filename = MobUtils.getVariableFromSourceV3(mPage.getPageData(), filename, null);
		}
		if (filename == null || filename.trim().length() == 0) {
			imageFilename = null;
			return;
		}
		imageFilename = filename.trim();
		File existing = new File(imageFilename);
		if (!existing.isAbsolute()) {
			existing = new File(getPictureDir(), withExtension(imageFilename));
		}
		if (existing.isFile()) {
			showPicture(existing.getPath(), false);
		}
	}

	/**
	 * Keeps the id the comm server gave the uploaded picture. It becomes the part's value in the
	 * page data and the "imageid" of getLastTakenPictureDict.
	 */
	public void setImageId(String id) {
		if (id == null || id.length() == 0) {
			return;
		}
		imageId = id;
		MobUtils.saveUpdatedDataToPage(mPage, UIName, id);
	}

	/**
	 * The last picture: "imageid" (the server's id, "empty" until uploaded) and "filename" (its
	 * path, "empty" before the first picture), with "srcLocation" local and "fileext" once there
	 * is a picture, so ImageManager can load it.
	 */
	public NSDictionary getLastTakenPictureDict() {
		NSDictionary picture = new NSDictionary();
		picture.put("imageid", new NSString(imageId));
		if (lastPicturePath == null) {
			picture.put("filename", new NSString(EMPTY));
		} else {
			picture.put("filename", new NSString(lastPicturePath));
			picture.put("fileext", new NSString("jpg"));
			picture.put("srcLocation", new NSString("local"));
		}
		return picture;
	}

	/**
	 * The URL pictures and files are uploaded to on the comm server named by the ADF's BaseURL,
	 * chosen the way CommMgr chooses its own: https on the default port from release 3.1.0 on,
	 * otherwise http on port 8080.
	 */
	public static String makeurlForImageUpload() {
		SharedPreferences pref = AppMgr.getAppMgr().getApplicationContext()
				.getSharedPreferences("CommSettings", 0);
		String baseUrl = pref.getString("BaseURL", "");
		boolean https;
		try {
			https = CommMgr.compareVersions(pref.getString("releaseversion", ""), "3.1.0") >= 0;
		} catch (Exception e) {
			https = false;
		}
		if (https) {
			if (baseUrl.startsWith("http://")) {
				baseUrl = "https://" + baseUrl.substring("http://".length());
			}
			return baseUrl + UPLOAD_PATH;
		}
		return baseUrl + ":8080" + UPLOAD_PATH;
	}

	/**
	 * Starts the camera app. Its answer comes back through CameraResultFragment.
	 */
	public void takePicture() {
		Activity activity = (getContext() instanceof Activity) ? (Activity) getContext()
				: AppExeMain.getSelf();
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		outputUri = null;
		try {
			// A content entry the camera app can write the full-size picture to; without it the
			// camera app returns a small picture in the answer.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, pictureName());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			outputUri = activity.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			MLog.printStackTrace(e);
		}
		if (outputUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		try {
			FragmentManager fm = activity.getFragmentManager();
			CameraResultFragment fragment = (CameraResultFragment) fm.findFragmentByTag(FRAGMENT_TAG);
			if (fragment == null) {
				fragment = new CameraResultFragment();
				Bundle args = new Bundle();
				args.putString("name", UIName);
				fragment.setArguments(args);
				fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
			}
			pendingCamera = this;
			toCheckSavePicTakePic = true;
			fragment.startActivityForResult(intent, Constants.CAMERA_PIC_REQUEST);
		} catch (ActivityNotFoundException e) {
			pendingCamera = null;
			toCheckSavePicTakePic = false;
			discardOutput();
			Toast.makeText(activity, "There is no camera app on this device.", Toast.LENGTH_SHORT).show();
		} catch (RuntimeException e) {
			// for example the camera permission is refused
			pendingCamera = null;
			toCheckSavePicTakePic = false;
			discardOutput();
			MLog.printStackTrace(e);
			Toast.makeText(activity, "The camera could not be started.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The camera app's answer. The picture the camera app wrote to the output entry is used first;
	 * otherwise the bitmap in the "data" extra or the content Uri. It is saved to this part's
	 * picture file and shown; a cancelled or empty answer keeps the previous picture.
	 */
	void onPictureResult(int resultCode, Intent data) {
		boolean saved = false;
		try {
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			File file = new File(getPictureDir(), pictureName());
			Object thumbnail = (data != null && data.getExtras() != null) ? data.getExtras().get("data") : null;
			if (outputUri != null) {
				saved = copy(outputUri, file);
			}
			if (!saved && thumbnail instanceof Bitmap) {
				saved = saveBitmap((Bitmap) thumbnail, file);
			} else if (!saved && data != null && data.getData() != null) {
				saved = copy(data.getData(), file);
			}
			if (saved) {
				showPicture(file.getPath(), true);
				upload(file);
			}
		} finally {
			if (!saved) {
				discardOutput();
			}
			outputUri = null;
			toCheckSavePicTakePic = false;
		}
	}

	/**
	 * Uploads the picture off the main thread to makeurlForImageUpload(). The server's answer
	 * ({"ret":"ACK","file":{name: id}}) goes to the comm handler as this part's upload (request
	 * type 4), which hands the id to setImageId.
	 */
	private void upload(final File file) {
		final Handler handler = CommMgr.getCommMgr().getServerhandler()
				.getHandler(Constants.CMD_UPLOAD, CommMgr.getCommMgr().getMainHandler().getUniqeHandleName(1), UIName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("filename", file.getName()));
				String answer = CommMgrUtil.getInstance().multipartRequest(makeurlForImageUpload(), pairs, file);
				if (answer != null) {
					Message message = Message.obtain();
					message.what = HttpPostThread.SUCCESS;
					message.obj = answer;
					handler.handleMessage(message);
				}
			}
		}).start();
	}

	/** A cancelled or failed picture leaves no empty entry among the device's pictures. */
	private void discardOutput() {
		if (outputUri != null) {
			try {
				getContext().getContentResolver().delete(outputUri, null, null);
			} catch (Exception e) {
			}
			outputUri = null;
		}
	}

	private boolean saveBitmap(Bitmap bitmap, File file) {
		try (OutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			MLog.printStackTrace(e);
			return false;
		}
	}

	/** Copies what the Uri holds into the file; false when it holds nothing. */
	private boolean copy(Uri uri, File file) {
		try {
			InputStream in = getContext().getContentResolver().openInputStream(uri);
			if (in == null) {
				return false;
			}
			MobUtils.save(in, file);
			return file.length() > 0;
		} catch (Exception e) {
			MLog.printStackTrace(e);
			return false;
		}
	}

	/**
	 * Shows the picture scaled down to the part's frame and makes it the last picture. A new
	 * picture has no server id yet; its path goes to the page data.
	 */
	private void showPicture(String path, boolean isNew) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int width = bp.getFrame().width > 0 ? bp.getFrame().width : getWidth();
		int height = bp.getFrame().height > 0 ? bp.getFrame().height : getHeight();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		if (width > 0 && height > 0) {
			while (bounds.outWidth / (options.inSampleSize * 2) >= width
					&& bounds.outHeight / (options.inSampleSize * 2) >= height) {
				options.inSampleSize *= 2;
			}
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			mPicture.setImageBitmap(bitmap);
		}
		lastPicturePath = path;
		MobCamera2.lastpath = path;
		if (isNew) {
			imageId = EMPTY;
		}
		MobUtils.saveUpdatedDataToPage(mPage, UIName, path);
		if (isNew) {
			MobUtils.runGadgetActions(UIName);
		}
	}

	/** The set file name, or the part's name with the time, e.g. "cam1_20240131_120000.jpg". */
	private String pictureName() {
		if (imageFilename != null) {
			return withExtension(new File(imageFilename).getName());
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return (UIName != null ? UIName : "camera") + "_" + timeStamp + ".jpg";
	}

	private static String withExtension(String name) {
		return name.contains(".") ? name : name + ".jpg";
	}

	/** The app's picture folder on external storage, or its private files folder. */
	private File getPictureDir() {
		File dir = null;
		try {
			dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		} catch (Exception e) {
		}
		if (dir == null) {
			dir = new File(getContext().getFilesDir(), "pictures");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Started with the camera app's request so the answer reaches the camera part. It finds the
	 * part again by name if the activity was rebuilt meanwhile.
	 */
	public static class CameraResultFragment extends Fragment {

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode != Constants.CAMERA_PIC_REQUEST) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			MobCamera camera = pendingCamera;
			pendingCamera = null;
			String cameraName = getArguments() != null ? getArguments().getString("name") : null;
			if (camera == null && cameraName != null) {
				View view = MobUtils.findView(cameraName, null);
				if (view instanceof MobCamera) {
					camera = (MobCamera) view;
				}
			}
			if (camera != null) {
				camera.onPictureResult(resultCode, data);
			} else {
				toCheckSavePicTakePic = false;
			}
		}
	}
}
