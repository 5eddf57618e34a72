/*
 * A video player view that works out a video source from a page's plist dictionary, then plays it
 * in a MediaPlayer on a surface with a bottom panel holding a play/pause button and a seek bar.
 * The constructor resolves fileName, srcLocation, isBundledFile, autoplay and the event action
 * lists, then createView builds the views. togglePlayButton or the startPlay methods load the
 * source and call prepareAsync. onPrepared and onVideoSizeChanged each set a flag, and whichever
 * arrives second calls startVideoPlayback. The onEverySecond runnable then refreshes the seek bar
 * once a second while playing and hides the panel after three seconds without user input.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.media.MediaManager;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;

import java.io.IOException;

/**
 * A surface view with media player. The layout includes a play button, a
 * progress bar and a surface view. When user interact with the play button,
 * the play button can be transformed between play and pause image. On the
 * progress bar, the primary progress shows the play progress and the
 * secondary progress shows the buffering progress.
 * 
 */
public class MobVideoBox extends FrameLayout implements
		MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener,
		SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {
	/**
	 * Handed to the player through setDisplay and given a fixed size in startVideoPlayback.
	 */
	private SurfaceHolder surfaceHolder;
	private TappableSurfaceView surfaceView;
	private ImageButton playbackBtn;
	private RelativeLayout rl;

	private RelativeLayout.LayoutParams rparams;

	/**
	 * Information data
	 */
	private boolean isBundledFile = false;
	/**
	 * True once a source is set and prepareAsync has been issued. surfaceDestroyed, stopPlay and
	 * setFileName clear it, so the next play call loads again.
	 */
	private boolean isFileLoaded = false;
	/**
	 * This flag and isVidReadyForPlayback must both be true before startVideoPlayback runs.
	 * doCleanUp resets both before every load.
	 */
	private boolean isVidSizeKnown = false;
	private boolean isVidReadyForPlayback = false;
	/**
	 * Comes from the "startPlay" key or a MobGadget override, and is read in surfaceCreated.
	 */
	private boolean autoplay = false;
	/**
	 * Holds the elapsedRealtime of the last tap, button press or seek. A value of 0 means no
	 * panel-hide countdown is pending.
	 */
	private long lastActionTime = 0;
	/**
	 * Action arrays taken from the "actions" dictionary and run through ActionMgr when the
	 * matching playback event happens.
	 */
	private NSArray didStartPlayMovie = null;
	private NSArray didFinishPlayMovie = null;
	private NSArray didPausePlayMovie = null;
	private NSArray didStopPlayMovie = null;
	/**
	 * Runs once a second for as long as the player stays in the playing state.
	 */
	private final Runnable onEverySecond = new Runnable() {

		public void run() {
			// Hides the panel after 3000 ms without input. For example, a last action at 10000 ms
			// and a current time of 13500 ms gives 3500 > 3000, so clearPanel runs.
			if (MobVideoBox.this.lastActionTime > 0
					&& SystemClock.elapsedRealtime()
							- MobVideoBox.this.lastActionTime > 3000)
				clearPanel();
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				// downloadProgress is a percentage and the seek bar max is the duration in ms. For
				// example, a 120000 ms clip at 25% gives a secondary progress of 30000.
				bufferingProgress = downloadProgress * seekBar.getMax()
						/ 100;
				seekBar.setSecondaryProgress(bufferingProgress);

				// Stored as well as shown, because onCompletion reads mediaProgress to decide
				// whether the finish actions run.
				mediaProgress = mediaPlayer.getCurrentPosition();
				seekBar.setProgress(mediaProgress);
			}

			// Reschedules only while playing, so a pause or completion ends the loop.
			// startVideoPlayback and togglePlayButton post it again.
			if (mediaPlayer.isPlaying()) {
				handler.postDelayed(onEverySecond, 1000);
			}
		}
	};
	private LinearLayout bottomPanel;
	private SeekBar seekBar;
	private MediaPlayer mediaPlayer;

	private final static int PLAYBUTTONID = 255;

	private String fileName;

	private BaseProperties bp;

	private Handler handler;

	private String srcLocation;

	private int bufferingProgress;

	private int downloadProgress;

	private int mediaProgress;

	private LinearLayout.LayoutParams lparams;

	private String objectname;

	private NSDictionary mMainDict;

	private String fileext;

	public MobVideoBox(Context context, NSDictionary dict, PageLayout page) {
		super(context);
		bp = new BaseProperties(page);
		mMainDict = dict;
		// Defaults the name to "". The name is the key used for page.AddMedia,
		// MediaManager.getVideoPlayer and saveDataToPage.
		objectname = MobUtils.getString(dict, "name") != null ? MobUtils
				.getString(dict, "name") : "";
		page.AddMedia(objectname, "video");
		
		handler = new Handler();

		// Fetches the player up front. togglePlayButton and the startPlay methods reuse it, or
		// fetch another if surfaceDestroyed has released it.
		mediaPlayer = MediaManager.getVideoPlayer(objectname);

		// First layout: a "filename" dictionary. If it is absent, the "video" dictionary is used
		// instead.
		NSDictionary fileDict = (NSDictionary) dict.objectForKey("filename");
		if (fileDict != null) {
			String mFile = MobUtils.getString(fileDict, "filename");
			mFile = mFile != null ? mFile : "";
			if (mFile != null) {
				boolean isVariable = MobUtils.isVariable(mFile);
				// A bracketed variable is looked up in the page data with its brackets removed, so
				// "[u12]" reads key "u12". When the page data is empty, fileName stays null.
				if (isVariable) {
					NSDictionary temp = page.getPageData();
					if (temp != null && temp.count() > 0) {
						fileName = (String) MobUtils.getString(temp,
								mFile.replace("[", "").replace("]", ""));
						fileName = fileName != null ? fileName : "";
					}
				} else {
					fileName = MobUtils.getPathFromFileDict(context, fileDict);
				}
				if (page != null) {
					try {
						// Publishes the resolved name to the page under objectname. Any failure is
						// ignored so that construction carries on.
						MobUtils.saveDataToPage(page, objectname, new NSString(
								fileName));
					} catch (Exception e) {
					}
				}
			}
			srcLocation = ((NSString) fileDict.objectForKey("srcLocation"))
					.toString();
			// Only a "bundle" location, in any letter case, makes togglePlayButton and startPlay
			// open the name from the app assets instead of passing it straight to setDataSource.
			if ("bundle".equalsIgnoreCase(srcLocation)) {
				isBundledFile = true;
			}
		} else {
			NSDictionary fileDict1 = (NSDictionary) dict.objectForKey("video");
			srcLocation = ((NSString) fileDict1.objectForKey("srcLocation"))
					.toString();
			if (srcLocation.equalsIgnoreCase("bundle")) {
				// {
				// "action" : "",
				// "video" : {
				// "bundle" : "Bundle",
				// "filename" : "videoAVCBaseline",
				// "fileext" : "mp4",
				// "srcLocation" : "bundle"
				// }
				// }
				if (fileDict1.containsKey("fileext")) {
					fileext = ((NSString) fileDict1.objectForKey("fileext"))
							.toString();
				}
				isBundledFile = true;
				// With no fileext, the "filename" entry is used, variables are resolved from the
				// page data, and ".mp4" is added when there is no dot. For example, "intro"
				// becomes "intro.mp4".
				if (fileext == null) {
					String mFile = MobUtils.getString(fileDict1, "filename");
					mFile = mFile != null ? mFile : "";
					if (mFile != null) {
						if (MobUtils.isVariable(mFile)) {
							mFile = (String) MobUtils.getVariableFromSourceV3(
									page.getPageData(), mFile, null);
						}
						if (!mFile.contains(".")) {
							mFile += ".mp4";
						}
						if (page != null) {
							try {
								MobUtils.saveDataToPage(page, objectname,
										new NSString(mFile));
							} catch (Exception e) {
							}
						}
					}
					fileName = mFile;
				} else {
					try {
						// With fileext, the name is filename + "." + fileext, so "clip" and "mp4"
						// give "clip.mp4". If filename is stored as a number the cast fails, and
						// the catch builds the name from the NSNumber instead, so 42 gives
						// "42.mp4".
						fileName = ((NSString) fileDict1.objectForKey("filename"))
								.toString();
						fileName = fileName + "." + fileext;
						if (page != null) {
							MobUtils.saveDataToPage(page, objectname,
									new NSString(fileName));
						}
					} catch (Exception e) {
						NSNumber num = (NSNumber) fileDict1
								.objectForKey("filename");
						fileName = num + "." + fileext;
						if (page != null) {
							MobUtils.saveDataToPage(page, objectname,
									new NSString(fileName));
						}
					}

				}
			} else if (srcLocation.equalsIgnoreCase("url")) {
				try {
					// {"video":{"srcLocation":"url","videoName":"[u4263]"},"action":"startPlayMedia"}
					fileName = ((NSString) fileDict1.objectForKey("videoName"))
							.toString();
					if (Variable.isSystemVariable(fileName)) {
						fileName = Variable.getDataFromSystemVariable(fileName,
								null);
					}
					if (page != null) {
						MobUtils.saveDataToPage(page, objectname, new NSString(
								fileName));
					}
					// If the name is still bracketed after substitution, it falls back to the
					// "filename" entry with the same variable and ".mp4" rules as the bundle form.
					if (fileName.startsWith("[") && fileName.endsWith("]")) {
						String mFile = MobUtils.getString(fileDict1, "filename");
						mFile = mFile != null ? mFile : "";
						if (mFile != null) {
							if (MobUtils.isVariable(mFile)) {
								mFile = (String) MobUtils
										.getVariableFromSourceV3(page
												.getPageData(), mFile, null);
							}
							if (!mFile.contains(".")) {
								mFile += ".mp4";
							}
							if (page != null) {
								try {
									MobUtils.saveDataToPage(page, objectname,
											new NSString(mFile));
								} catch (Exception e) {
								}
							}
						}
						fileName = mFile;
					}
				} catch (Exception e) {
					MLog.printStackTrace(e);
				}
			}
		}
		if (dict.containsKey("startPlay"))
			autoplay = ((NSNumber) dict.objectForKey("startPlay")).boolValue();

		// objectNameList, propertyList and valueList are read in parallel by index. Entries whose
		// object matches this view override autoplay, srcLocation or fileName, and later entries
		// win because the list is walked in order.
		if (MobGadget.objectNameList != null)
			for (int i = 0; i < MobGadget.objectNameList.size(); i++) {
				String obj = MobGadget.objectNameList.get(i);
				// [u7957].{[u7957].scrollToShow,[u7957].scrollToHide,hidden,backgroundColor,viewTransform,frame}
				if (MobUtils.isVariable(obj)) {
					obj = (String) MobUtils.getVariableFromSourceV3(page
							.getPageData(), obj, null);
				}
				if (objectname.equalsIgnoreCase(obj)) {
					if ("startPlay".equalsIgnoreCase(MobGadget.propertyList
							.get(i))) {
						try {
							// Boolean.parseBoolean gives true only for "true" in any letter case;
							// every other value turns autoplay off.
							autoplay = Boolean.parseBoolean(MobGadget.valueList
									.get(i));
						} catch (Exception e) {
						}
					}
					if ("video.srcLocation"
							.equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						srcLocation = MobGadget.valueList.get(i);
					}
					if ("video".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
						fileName = MobGadget.valueList.get(i);
					}
				}
			}

		// Base properties are set before createView. setProperties needs the built view, and
		// visibility is applied last.
		MobUIProperty.setBaseProperties(bp, dict, 1);

		createView();

		MobUIProperty.setProperties(this, dict, page);

		setActions(dict);

		bp.setVisibility(this, dict);
	}

	public String getName() {
		return objectname;
	}
	
	/**
	 * Keeps each of the four event arrays only when its key exists, and leaves the field null
	 * otherwise.
	 */
	private void setActions(NSDictionary dict) {
		if (dict.containsKey("actions")) {
			NSDictionary action = (NSDictionary) dict.objectForKey("actions");
			if (action != null) {
				if (action.containsKey("didStartPlayMovie")
						&& (action.objectForKey("didStartPlayMovie") != null || ((NSArray) action
								.objectForKey("didStartPlayMovie")).count() > 0))
					didStartPlayMovie = (NSArray) action
							.objectForKey("didStartPlayMovie");

				if (action.containsKey("didFinishPlayMovie")
						&& (action.objectForKey("didFinishPlayMovie") != null || ((NSArray) action
								.objectForKey("didFinishPlayMovie")).count() > 0))
					didFinishPlayMovie = (NSArray) action
							.objectForKey("didFinishPlayMovie");
				if (action.containsKey("didPausePlayMovie")
						&& (action.objectForKey("didPausePlayMovie") != null || ((NSArray) action
								.objectForKey("didPausePlayMovie")).count() > 0))
					didPausePlayMovie = (NSArray) action
							.objectForKey("didPausePlayMovie");
				if (action.containsKey("didStopPlayMovie")
						&& (action.objectForKey("didStopPlayMovie") != null || ((NSArray) action
								.objectForKey("didStopPlayMovie")).count() > 0))
					didStopPlayMovie = (NSArray) action
							.objectForKey("didStopPlayMovie");
			}
		}
	}

	/**
	 * The surface fills the frame. A RelativeLayout laid over it holds the control panel, aligned
	 * to the bottom.
	 */
	public void createView() {
		/**
		 * surfaceView Generate a surface view, add a tap listener on it, and
		 * prepare the surface.
		 */
		surfaceView = new TappableSurfaceView(AppMgr.getAppMgr()
				.getApplicationContext());
		surfaceView.addTapListener(tapListener);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER;
		addView(surfaceView, params);

		rl = new RelativeLayout(AppMgr.getAppMgr().getApplicationContext());

		bottomPanel = new LinearLayout(AppMgr.getAppMgr()
				.getApplicationContext());
		bottomPanel.setOrientation(LinearLayout.HORIZONTAL);
		bottomPanel.setBackgroundColor(Color.argb(100, 100, 100, 100));
		seekBar = new SeekBar(AppMgr.getAppMgr().getApplicationContext());
		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lparams.weight = 1;
		lparams.gravity = Gravity.CENTER;
		seekBar.setLayoutParams(lparams);
		seekBar.setPadding(0, 0, 5, 0);

		playbackBtn = new ImageButton(AppMgr.getAppMgr()
				.getApplicationContext());
		playbackBtn
				.setBackgroundResource(android.R.drawable.ic_media_play);
		// The button and the seek bar share lparams. addView with 60, 60 then gives the button its
		// own 60x60 params, so the later weight of 6 ends up applying only to the seek bar.
		playbackBtn.setLayoutParams(lparams);
		playbackBtn.setId(PLAYBUTTONID);
		playbackBtn.setOnClickListener(playbackListener);
		lparams.weight = 6;
		lparams.gravity = Gravity.CENTER;
		bottomPanel.addView(playbackBtn, 60, 60);

		bottomPanel.addView(seekBar);
		bottomPanel.setVisibility(VISIBLE);

		rparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				MobUtils.dp(60));
		rparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl.addView(bottomPanel, rparams);
		addView(rl);
	}

	/**
	 * @param mp
	 *            the MediaPlayer corresponding to this listener
	 * @param width
	 *            the width of the video
	 * @param height
	 *            the height of the video
	 * 
	 *            If video dimensions are known, start the media.
	 */
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// A zero width or height is ignored, so only a real video size counts as known.
		if (width != 0 && height != 0) {
			isVidSizeKnown = true;
			// Starts playback only if onPrepared has already run; otherwise onPrepared starts it.
			if (isVidReadyForPlayback && isVidSizeKnown) {
				startVideoPlayback();
			}
		}
	}

	/**
	 * @param mp
	 *            the MediaPlayer for the listener to check readiness.
	 * 
	 *            If video is ready, set to start the media
	 */
	public void onPrepared(MediaPlayer mp) {
		isVidReadyForPlayback = true;
		// Keeps the player that was prepared, so later calls act on the same instance.
		mediaPlayer = mp;
		if (isVidReadyForPlayback && isVidSizeKnown) {
			startVideoPlayback();
		}
	}

	/**
	 * @param mp
	 *            the MediaPlayer for the listener to know its media is done.
	 * 
	 *            When media is done, show the play button and the panel, and
	 *            run the finish actions if playback had progressed.
	 */
	public void onCompletion(MediaPlayer mp) {
		// Clears the countdown so the tick does not hide the panel once playback has ended.
		lastActionTime = 0;
		playbackBtn.setBackgroundResource(android.R.drawable.ic_media_play);
		bottomPanel.setVisibility(VISIBLE);

		// mediaProgress is set only by the tick, so a clip that ends before the first tick leaves
		// it at 0 and skips the finish actions.
		if (mediaProgress > 0) {
			if (didFinishPlayMovie != null)
				ActionMgr.getActionMgr().executeActionsThread(didFinishPlayMovie, 1);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Removing the listener before adding it keeps a recreated surface from holding two copies
		// of it.
		surfaceView.removeTapListener(tapListener);
		surfaceView.addTapListener(tapListener);
		// Autoplay goes through togglePlayButton. Since nothing is loaded yet, that call loads and
		// prepares the source, and the prepare callbacks then start playback.
		if (autoplay) {
			try {
				togglePlayButton();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player draws to this surface, so it is released along with it. Setting the field to
		// null makes the next load fetch a fresh player from MediaManager.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			isFileLoaded = false;
		}
		handler.removeCallbacks(onEverySecond);
		surfaceView.removeTapListener(tapListener);
	}

	/**
	 * Show the panel, schedule the progressbar movement and start the actual
	 * video play.
	 */
	private void startVideoPlayback() {
		// Sizes the surface buffer to the frame taken from the base properties.
		surfaceHolder.setFixedSize(bp.getFrame().width, bp.getFrame().height);
		mediaProgress = 0;
		downloadProgress = 0;
		bufferingProgress = 0;
		
		// The seek bar max is set to the duration in ms, so progress, seekTo and
		// getCurrentPosition all use the same unit.
		seekBar.setMax(mediaPlayer.getDuration());
		seekBar.setProgress(mediaProgress);
		seekBar.setSecondaryProgress(bufferingProgress);
		seekBar.setOnSeekBarChangeListener(this);
		bottomPanel.setVisibility(VISIBLE);
		mediaPlayer.start();
		playbackBtn.setBackgroundResource(android.R.drawable.ic_media_pause);
		lastActionTime = SystemClock.elapsedRealtime();

		// Delay for a tick before triggering the seek update.
		handler.postDelayed(onEverySecond, 1000);
	}

	/**
	 * If the panel (progress bar and button) are showing, then clear them from
	 * the display.
	 */
	private void clearPanel() {
		// Resetting the time stops further hide checks until the next user action.
		lastActionTime = 0;
		bottomPanel.setVisibility(GONE);
	}

	/**
	 * 
	 * Reset information
	 */
	private void doCleanUp() {
		// Cleared before each load, so both prepare callbacks must arrive again before playback
		// starts.
		isVidSizeKnown = false;
		isVidReadyForPlayback = false;
	}

	/**
	 * Tap listener will show the panel when the screen is tapped
	 */
	private TappableSurfaceView.TapListener tapListener = new TappableSurfaceView.TapListener() {
		public void onTap(MotionEvent event) {
			MobVideoBox.this.lastActionTime = SystemClock
					.elapsedRealtime();
			bottomPanel.setVisibility(VISIBLE);
		}
	};

	public BaseProperties getBaseProperties() {
		return bp;
	}

	/**
	 * playbackListener Play a video if no play is available. Pause a video if
	 * it is playing.
	 */
	private OnClickListener playbackListener = new OnClickListener() {
		public void onClick(View v) {

			try {
				togglePlayButton();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The first call loads the source and prepares it asynchronously. Later calls pause the video
	 * if it is playing and resume it otherwise. The button image and the start actions switch at
	 * once, even while preparation is still running.
	 */
	public void togglePlayButton() {
		if (!isFileLoaded) {
			try {
				// ...setDataSource throws lots of exceptions, make sure we
				// catch them all.
				try {
					doCleanUp();
					// An existing player is stopped and reset back to idle before a new data
					// source is set.
					if (mediaPlayer == null) {
						mediaPlayer = MediaManager
								.getVideoPlayer(objectname);
						mediaPlayer.setScreenOnWhilePlaying(true);
					} else {
						mediaPlayer.stop();
						mediaPlayer.reset();
					}
					if (isBundledFile) {
						// Bundled names are opened as an asset file descriptor, and the player
						// reads the given offset and length from it.
						AssetFileDescriptor afd = AppMgr.getAppMgr()
								.getApplicationContext().getAssets()
								.openFd(fileName);
						mediaPlayer.setDataSource(afd.getFileDescriptor(),
								afd.getStartOffset(), afd.getLength());
						afd.close();
					} else {
						mediaPlayer.setDataSource(fileName);
					}
					mediaPlayer.setDisplay(surfaceHolder);
					mediaPlayer.prepareAsync();
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.setOnBufferingUpdateListener(this);
					mediaPlayer.setOnVideoSizeChangedListener(this);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					isFileLoaded = true;
				} catch (IOException e) {
					// On any load failure the method returns with isFileLoaded still false, so the
					// next call tries the load again.
					return;
				}
			} catch (IllegalStateException exception) {
				return;
			} catch (IllegalArgumentException exception) {
				return;
			}
		}
		lastActionTime = SystemClock.elapsedRealtime();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playbackBtn
						.setBackgroundResource(android.R.drawable.ic_media_play);

				// Pausing from the button runs both the stop and the pause action lists.
				if (didStopPlayMovie != null)
					ActionMgr.getActionMgr().executeActionsThread(didStopPlayMovie, 1);

				if (didPausePlayMovie != null)
					ActionMgr.getActionMgr().executeActionsThread(didPausePlayMovie, 1);
			} else {
				// While the player prepares, startVideoPlayback starts it once preparation ends.
				if (isVidReadyForPlayback) {
					// The tick is posted again because it stops rescheduling itself once playback
					// pauses.
					handler.postDelayed(onEverySecond, 1000);
					mediaPlayer.start();
				}
				playbackBtn
						.setBackgroundResource(android.R.drawable.ic_media_pause);

				if (didStartPlayMovie != null)
					ActionMgr.getActionMgr().executeActionsThread(didStartPlayMovie, 1);
			}

		}
	}

	/**
	 * Loads the source like togglePlayButton but never pauses; a null fileName skips
	 * setDataSource. It returns true when playback starts or is waiting on preparation, and false
	 * on a load error or when the video is already playing.
	 */
	public boolean startPlay() {
		boolean isComplete = false;
		if (!isFileLoaded) {
			try {
				// ...setDataSource throws lots of exceptions, make sure we
				// catch them all.
				try {
					doCleanUp();
					if (mediaPlayer == null) {
						mediaPlayer = MediaManager
								.getVideoPlayer(objectname);
						mediaPlayer.setScreenOnWhilePlaying(true);
					} else {
						mediaPlayer.stop();
						mediaPlayer.reset();
					}
					if (fileName != null) {
						if (isBundledFile) {
							AssetFileDescriptor afd = AppMgr.getAppMgr()
									.getApplicationContext().getAssets()
									.openFd(fileName);
							mediaPlayer.setDataSource(afd.getFileDescriptor(),
									afd.getStartOffset(), afd.getLength());
							afd.close();
						} else {
							mediaPlayer.setDataSource(fileName);
						}
					}
					mediaPlayer.setDisplay(surfaceHolder);
					mediaPlayer.prepareAsync();
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.setOnBufferingUpdateListener(this);
					mediaPlayer.setOnVideoSizeChangedListener(this);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					isFileLoaded = true;
				} catch (IOException e) {
					return isComplete;
				}
			} catch (IllegalStateException exception) {
				return isComplete;
			} catch (IllegalArgumentException exception) {
				return isComplete;
			}
		}
		lastActionTime = SystemClock.elapsedRealtime();
		if (mediaPlayer != null) {
			if (!isVidReadyForPlayback) {
				// Playback begins in startVideoPlayback once preparation ends.
				isComplete = true;
			} else if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				playbackBtn
						.setBackgroundResource(android.R.drawable.ic_media_pause);
				isComplete = true;
			}

		}
		return isComplete;
	}

	/**
	 * Loads and starts the video like startPlay(), catching any exception. It returns 1 when
	 * playback starts or is waiting on preparation, and -1 on a load error or when the video is
	 * already playing.
	 */
	public int startPlay(String filenames) {
		int isComplete = -1;
		if (!isFileLoaded) {
			try {
				// ...setDataSource throws lots of exceptions, make sure we
				// catch them all.
				doCleanUp();
				if (mediaPlayer == null) {
					mediaPlayer = MediaManager
							.getVideoPlayer(objectname);
					mediaPlayer.setScreenOnWhilePlaying(true);
				} else {
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
				if (isBundledFile) {
					AssetFileDescriptor afd = AppMgr.getAppMgr()
							.getApplicationContext().getAssets()
							.openFd(fileName);
					mediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
				} else {
					mediaPlayer.setDataSource(fileName);
				}
				mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				isFileLoaded = true;
			} catch (Exception e) {
				MLog.printStackTrace(e);
				return isComplete;
			}
		}
		lastActionTime = SystemClock.elapsedRealtime();
		if (mediaPlayer != null) {
			if (!isVidReadyForPlayback) {
				isComplete = 1;
			} else if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				playbackBtn
						.setBackgroundResource(android.R.drawable.ic_media_pause);
				isComplete = 1;
			}

		}
		return isComplete;
	}

	public boolean stopPlay() {
		boolean isComplete = true;
		lastActionTime = SystemClock.elapsedRealtime();
		if (mediaPlayer != null) {
			// Stop and reset return the player to idle. Clearing isFileLoaded makes the next play
			// call set the source and prepare again.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				seekBar.setProgress(0);
				isFileLoaded = false;
				playbackBtn
						.setBackgroundResource(android.R.drawable.ic_media_play);

				if (didStopPlayMovie != null)
					ActionMgr.getActionMgr().executeActionsThread(didStopPlayMovie, 1);
			} else {
				// Returns false and runs no actions when nothing is playing.
				isComplete = false;
			}
		} else {
			isComplete = false;
		}
		return isComplete;
	}

	public boolean pausePlay() {
		boolean isComplete = true;
		lastActionTime = SystemClock.elapsedRealtime();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				// The loaded state is kept, so togglePlayButton or startPlay resumes from the
				// current position.
				mediaPlayer.pause();
				playbackBtn
						.setBackgroundResource(android.R.drawable.ic_media_play);

				if (didPausePlayMovie != null)
					ActionMgr.getActionMgr().executeActionsThread(didPausePlayMovie, 1);
			} else {
				isComplete = false;
			}
		} else {
			isComplete = false;
		}
		return isComplete;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		/**
		 * Update the download progress.
		 */
		downloadProgress = percent;
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek the player. The tick's setProgress calls report fromUser as false,
		// so they never trigger a seek.
		if (mediaPlayer != null && fromUser) {
			mediaPlayer.seekTo(progress);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * On the end of a seek, move the player to the chosen position and store
	 * the time so the panel is hidden a few seconds later.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mediaPlayer != null) {
			// Seeks to the final thumb position and restarts the hide countdown from this moment.
			mediaPlayer.seekTo(seekBar.getProgress());
			lastActionTime = SystemClock.elapsedRealtime();
		}
	}

	public NSDictionary getMainDictionary() {
		return mMainDict;
	}

	/**
	 * Clears isFileLoaded so that the next play call loads the new name. isBundledFile is left
	 * unchanged, so the name is read with the current source kind, and it is published to the page
	 * under objectname.
	 */
	public void setFileName(PageLayout page, String filenameValue) {
		this.fileName = filenameValue != null ? filenameValue : "";
		isFileLoaded = false;
		if (fileName == null) {
			MobUtils.saveDataToPage(page, this.objectname, new NSString(""));
		} else {
			MobUtils.saveDataToPage(page, this.objectname, new NSString(
					filenameValue));
		}
	}
}
