package com.beldevio.android.appexe.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.Actions.ActionHandler;
import com.beldevio.android.appexe.Actions.ContContactsAction;
import com.beldevio.android.appexe.Actions.ContDBAction;
import com.beldevio.android.appexe.Actions.ContMainValue;
import com.beldevio.android.appexe.Actions.ContMapUI;
import com.beldevio.android.appexe.Actions.ContPageTransition;
import com.beldevio.android.appexe.Actions.ContProperty;
import com.beldevio.android.appexe.Actions.ContRemoteServer;
import com.beldevio.android.appexe.Actions.MobMoveFocus;
import com.beldevio.android.appexe.UIParts.MobActionSheet;
import com.beldevio.android.appexe.UIParts.MobAlertDialog;
import com.beldevio.android.appexe.UIParts.MobAlertDialogV2;
import com.beldevio.android.appexe.UIParts.MobAudioBox;
import com.beldevio.android.appexe.UIParts.MobEmailView;
import com.beldevio.android.appexe.UIParts.MobGadget;
import com.beldevio.android.appexe.UIParts.MobVideoBox;
import com.beldevio.android.appexe.UIParts.MobWebView;
import com.beldevio.android.appexe.core.CommServerProtocol.CommHandler;
import com.beldevio.android.appexe.core.CommServerProtocol.CommMgrUtil;
import com.beldevio.android.appexe.core.dbsync.DatabaseSynch;
import com.beldevio.android.appexe.core.media.MediaManager;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.FutureTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Runs the actions of the app definition. ActionHandler hands each action to actionWithMethod,
 * which looks its "method" up in JOBS (names compared ignoring case) and returns the job's result
 * code: 1 or 2 run success, -1 runs error, 3 leaves the branches to the job's own callback. Work
 * on views and pages runs on the main thread.
 */
public class ActionMgr {
	private static final String TAG = "actionmgr";

	private static final ActionMgr fINSTANCE = new ActionMgr();

	/**
	 * Read by AppExeMain.onActivityResult: pick image (request 100) sets mView1, filename and page;
	 * scan QR (49374) sets mView1, page, multiScanFlag and integrator. actndic1 holds the success
	 * branch and actndic2 the error branch.
	 */
	public static View mView1;
	public static String filename;
	public static PageLayout page;
	public static NSArray actndic1;
	public static NSArray actndic2;

	/**
	 * The mainAction of the running sound effect, audio play or file upload. Its readers take
	 * "actions" then "success" or "error".
	 */
	public static NSDictionary retDictForSE;

	public static String multiScanFlag = "false";
	public static IntentIntegrator integrator;
	public static boolean tabViewFlag;

	private ActionMgrMessageProcedureCall actionProcCall;

	/**
	 * Action arrays posted while the system initializes. AppExeMain runs them once the main screen
	 * is set.
	 */
	private final ArrayList<NSObject> initializeActions = new ArrayList<NSObject>();

	public static ActionMgr getActionMgr() {
		return fINSTANCE;
	}

	/**
	 * Must run on the main thread: the handler binds to the calling thread's looper.
	 */
	public void initialize() {
		actionProcCall = new ActionMgrMessageProcedureCall();
		synchronized (initializeActions) {
			initializeActions.clear();
		}
		multiScanFlag = "false";
		MediaManager.initialize();
		SensorMgr.getSensorMgr().initialize(AppMgr.getAppMgr().getApplicationContext());
	}

	public ActionMgrMessageProcedureCall getActionProcCall() {
		if (actionProcCall == null)
			actionProcCall = new ActionMgrMessageProcedureCall();
		return actionProcCall;
	}

	public void executeActions(NSArray actions, int src) {
		if (actions != null && actions.count() > 0)
			new ActionHandler(actions).executeAllActions();
	}

	/**
	 * The dialog-button path.
	 */
	public void executeActionsV2(NSArray actions) {
		executeActions(actions, Constants.EVENT_USER);
	}

	/**
	 * Posts the actions to the handler, from any thread. src: 1 UI event, 2 user event. While the
	 * system initializes they wait in the initialize queue.
	 */
	public void executeActionsThread(NSArray actions, int src) {
		if (actions == null || actions.count() <= 0)
			return;
		if (AppMgr.getAppMgr().mIsSystemInitializing) {
			synchronized (initializeActions) {
				initializeActions.add(actions);
			}
			return;
		}
		Message msg = Message.obtain();
		msg.obj = actions;
		msg.arg1 = src;
		getActionProcCall().sendMessage(msg);
	}

	public int getInitializeActionsCount() {
		synchronized (initializeActions) {
			return initializeActions.size();
		}
	}

	/**
	 * Hands the queue out once: an NSArray whose elements are action arrays.
	 */
	public NSArray getInitializeActions() {
		synchronized (initializeActions) {
			NSArray queued = new NSArray(initializeActions.toArray(new NSObject[0]));
			initializeActions.clear();
			return queued;
		}
	}

	/**
	 * Page builds run on the main thread, so actions posted during one already run after it: the
	 * page queue that PageMgr runs and resets holds nothing.
	 */
	public NSArray getPageInitializeActions() {
		return new NSArray(0);
	}

	public void reInitPageInitializingActions() {
	}

	/**
	 * Upload replies (CommHandler request type 4) run retDictForSE's success or error branch.
	 */
	public void actionManagerCallBack(CommHandler.serverResponse sr) {
		if (retDictForSE != null)
			runBranch((NSDictionary) retDictForSE.objectForKey("actions"), sr.result);
	}

	/**
	 * Uploads the picked file to url off the main thread, then runs retDict's success branch when
	 * the server answers ACK and its error branch otherwise.
	 */
	public void savePdfInRemote(final String path, final String url, final NSDictionary retDict, final String name, View v) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("filename", name));
					String answer = CommMgrUtil.getInstance().multipartRequest(url, pairs, new File(path));
					ok = "ACK".equals(new JSONObject(answer).getString("ret"));
				} catch (Exception e) {
					MLog.printStackTrace(e);
				}
				if (retDict != null)
					runBranch((NSDictionary) retDict.objectForKey("actions"), ok);
			}
		}).start();
	}

	/**
	 * Result: 1 or 2 success, -1 error (also for an unknown method or an exception), 3 the job runs
	 * the branches itself. An action whose targetPage is not on screen is queued for that page and
	 * returns 2.
	 */
	public int actionWithMethod(final NSString method, final NSDictionary params, final NSDictionary subAction,
			final NSDictionary mainAction, final NSArray allActions) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			FutureTask<Integer> task = new FutureTask<Integer>(() -> actionWithMethod(method, params, subAction, mainAction, allActions));
			new Handler(Looper.getMainLooper()).post(task);
			try {
				return task.get();
			} catch (Exception e) {
				MLog.printStackTrace(e);
				return -1;
			}
		}
		// an action without "method" is an unknown one (the lookup takes no null)
		Job job = method == null ? null : JOBS.get(String.valueOf(method.getContent()));
		if (job == null) {
			MLog.e(TAG, "unknown action method : " + method);
			return -1;
		}
		try {
			Call c = new Call();
			c.method = method.toString();
			c.params = params;
			c.subAction = subAction;
			c.mainAction = mainAction;
			c.ctx = AppMgr.getAppMgr().getApplicationContext();
			String target = MobUtils.getString(params, "targetPage");
			if (target == null) {
				c.page = MobUtils.getCurrentPageLayout();
				// A page's before-view actions run while it is built, before it is registered:
				// each is posted, aimed at that page, to run with its branches once it shows.
				if (c.page == null && PageMgr.getPageMgr().isPageInitializing()) {
					NSDictionary posted = mainAction.clone();
					((NSDictionary) posted.objectForKey("params")).put("targetPage", PageMgr.getPageMgr().getCurrentNode().getReferenceID());
					executeActionsThread(new NSArray(posted), Constants.EVENT_UI);
					return Constants.DELAYED_SYNCH_ACTION;
				}
			} else {
				c.page = targetPage(target);
				if (!onScreen(c.page, target))
					return delay(c.method, params, mainAction, target);
			}
			return job.run(c);
		} catch (Exception e) {
			MLog.e(TAG, "action " + method + " failed", e);
			return -1;
		}
	}

	/**
	 * A gadget page by its name, else the page of that name.
	 */
	private static PageLayout targetPage(String name) {
		ViewGroup gadget = MobGadget.getPages().get(name);
		if (gadget instanceof PageLayout)
			return (PageLayout) gadget;
		return MobUtils.getPageLayoutFromPageName(name);
	}

	private static boolean onScreen(PageLayout target, String name) {
		return target != null && (target == MobUtils.getCurrentPageLayout() || target.isShown()
				|| MobGadget.getPages().get(name) == target);
	}

	/**
	 * Queues a copy of the action for the page; PageMgr and DBListView replay it when the page
	 * shows. A value that reads variables is resolved now, from the page on screen.
	 */
	private static int delay(String method, NSDictionary params, NSDictionary mainAction, String target) {
		NSDictionary queued = mainAction.clone();
		Value value = DELAYVALUES.get(method);
		if (value != null) {
			String resolved = value.of(params);
			if (resolved != null)
				((NSDictionary) queued.objectForKey("params")).put("value", resolved);
		}
		InterPageActions.getInstance().addInterpageActions(target, queued);
		return Constants.DELAYEDACTION;
	}

	/**
	 * One action call, as the jobs read it.
	 */
	private static class Call {
		String method;
		NSDictionary params;
		NSDictionary subAction;
		NSDictionary mainAction;
		PageLayout page;
		Context ctx;

		String name() {
			return MobUtils.getString(params, "name");
		}

		View view() {
			return MobUtils.findView(name(), page);
		}

		ContProperty property() {
			return new ContProperty(page, params, name());
		}

		ContMapUI map() {
			return new ContMapUI(params, new NSArray(mainAction), page);
		}

		ContDBAction db() {
			return new ContDBAction(params, subAction, page);
		}

		/**
		 * The file dictionary of a media action: params "file", or the params themselves.
		 */
		NSDictionary file() {
			NSObject file = params.objectForKey("file");
			return file instanceof NSDictionary ? (NSDictionary) file : params;
		}

		/**
		 * The params that name an accelerometer mode: the mode is their last key, so the keys
		 * ActionHandler and the dispatch add are left out.
		 */
		NSDictionary mode() {
			NSDictionary mode = params.clone();
			mode.remove("category");
			mode.remove("condition");
			mode.remove("targetPage");
			return mode;
		}
	}

	private interface Job {
		int run(Call c) throws Exception;
	}

	private interface Value {
		String of(NSDictionary params);
	}

	private static int bool(boolean done) {
		return done ? 1 : -1;
	}

	static NSArray branch(NSDictionary subAction, String key) {
		return subAction == null ? null : (NSArray) subAction.objectForKey(key);
	}

	/**
	 * Runs subAction's success branch when ok, else its error branch; nothing for a null subAction.
	 */
	public static void runBranch(NSDictionary subAction, boolean ok) {
		getActionMgr().executeActionsThread(branch(subAction, ok ? "success" : "error"), Constants.EVENT_USER);
	}

	/**
	 * The action names, as the README lists them for people writing app definitions.
	 */
	private static final Map<String, Job> JOBS = new TreeMap<String, Job>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * For a queued action: its value resolved from the page on screen.
	 */
	private static final Map<String, Value> DELAYVALUES = new TreeMap<String, Value>(String.CASE_INSENSITIVE_ORDER);

	static {
		// values
		JOBS.put("setMainValue", c -> new ContMainValue(c.params, c.page).setMainValueV3());
		JOBS.put("calculate", c -> new ContMainValue(c.params, c.page).calculateV2());
		JOBS.put("setParentData", c -> new ContMainValue(c.params, c.page).setParentDataV1());
		JOBS.put("clearString", c -> new ContMainValue(c.params, c.page).clearStringV1());
		JOBS.put("appendString", c -> new ContMainValue(c.params, c.page).AppendStringV1());
		JOBS.put("removeCharacter", c -> new ContMainValue(c.params, c.page).removeCharacterV1());
		JOBS.put("strToHex", c -> new ContMainValue(c.params, c.page).strToHex());
		JOBS.put("hexToStr", c -> new ContMainValue(c.params, c.page).hexToStr());
		DELAYVALUES.put("setMainValue", p -> new ContMainValue(p, null).getSetMainValueV3_ValueforDelayAction());
		DELAYVALUES.put("calculate", p -> new ContMainValue(p, null).getCalculate_ValueforDelayAction());
		DELAYVALUES.put("appendString", p -> new ContMainValue(p, null).getAppendStringV1_ValueforDelayAction());
		DELAYVALUES.put("setValue", p -> new ContProperty(MobUtils.getCurrentPageLayout(), p, MobUtils.getString(p, "name")).getsetValueV2_ValueforDelayAction());

		// properties
		JOBS.put("setColor", c -> c.property().setColorV3());
		JOBS.put("rotate", c -> c.property().rotateV2());
		JOBS.put("moveObject", c -> c.property().moveObjectV2());
		JOBS.put("setFrame", c -> c.property().setFrameV2());
		JOBS.put("setValue", c -> c.property().setValueV2());
		JOBS.put("setImage", c -> c.property().setImageV2());
		JOBS.put("setNumberFormat", c -> c.property().setNumberFormat());
		JOBS.put("setDateFormat", c -> c.property().setDateFormat());

		// pages
		JOBS.put("pageTransition", c -> new ContPageTransition(c.params).pageTransition());
		JOBS.put("pageTransitionPreviousPage", c -> new ContPageTransition(c.params).pageTransitionPreviousPage());
		JOBS.put("selectTab", c -> new ContPageTransition(c.params).selectTab());
		JOBS.put("popViewController", c -> PageMgr.getPageMgr().MSPopViewControllerAnimated());
		JOBS.put("popToRootViewController", c -> PageMgr.getPageMgr().MSPopToRootViewControllerAnimated());
		JOBS.put("popToPage", c -> PageMgr.getPageMgr().MSAnyParentPopViewControllerAnimated(c.params));
		JOBS.put("resetViewData", c -> c.page.resetViewData(c.page.getPageName()));
		JOBS.put("ShowGadget", c -> MobGadget.gadgetActionMethods(new NSString(c.method)));
		JOBS.put("HideGadget", c -> MobGadget.gadgetActionMethods(new NSString(c.method)));
		// The constructor applies the focus and drops focusUI's result.
		JOBS.put("moveFocus", c -> {
			new MobMoveFocus(c.ctx, c.params);
			return 1;
		});
		JOBS.put("removeFocus", c -> new MobMoveFocus(c.ctx, c.params).removeFocus());

		// map
		JOBS.put("showLocationInfo", c -> c.map().showLocationInfoV1());
		JOBS.put("openTargetScope", c -> c.map().openTargetScopeV1());
		JOBS.put("closeTargetScope", c -> c.map().closeTargetScopeV1());
		JOBS.put("removeMarker", c -> c.map().removeMarkerV1());
		JOBS.put("removeMarkers", c -> c.map().removeMarkersV1());
		JOBS.put("showRoute", c -> c.map().showRouteV1(c.subAction));
		JOBS.put("clearRoute", c -> c.map().clearRouteV1());
		JOBS.put("addPinMarker", c -> c.map().addPinMarkerV2());
		JOBS.put("openCurrentPosition", c -> c.map().openCurrentPositionV1());
		JOBS.put("closeCurrentPosition", c -> c.map().closeCurrentPositionV1());

		// contacts and calendar
		JOBS.put("startCall", c -> ContContactsAction.getContact().startCall(c.params, c.ctx));
		JOBS.put("findPerson", c -> ContContactsAction.getContact().findPerson(c.params, 1, c.ctx));
		JOBS.put("insertPerson", c -> ContContactsAction.getContact().insertPerson(c.params, 1, c.ctx));
		JOBS.put("updatePerson", c -> ContContactsAction.getContact().updatePerson(c.params, 1, c.ctx));
		JOBS.put("removePerson", c -> ContContactsAction.getContact().removePerson(c.params, 1, c.ctx));
		JOBS.put("insertEvent", c -> new CalendarManager(c.params).insertEvent());
		JOBS.put("updateEvent", c -> new CalendarManager(c.params).updateEvent());
		JOBS.put("removeEvent", c -> new CalendarManager(c.params).removeEvent());
		JOBS.put("findEvent", c -> new CalendarManager(c.params).findEvent(c.params));

		// timers
		JOBS.put("setAlarm", c -> AppMgr.getAppMgr().timer.setAlarm(c.params, c.name()));
		JOBS.put("setCountDown", c -> AppMgr.getAppMgr().timer.setCountDown(c.params, c.name()));
		JOBS.put("setLapTime", c -> AppMgr.getAppMgr().timer.setLapTime(c.params, c.name()));
		JOBS.put("stopTimer", c -> AppMgr.getAppMgr().timer.stopTimerV2(c.name()));
		JOBS.put("startWaitIndicator", c -> bool(AppMgr.getAppMgr().timer.startWaitIndicator(MobUtils.getString(c.params, "message"),
				Integer.parseInt(MobUtils.getString(c.params, "time")))));
		JOBS.put("stopWaitIndicator", c -> bool(AppMgr.getAppMgr().timer.stopWaitIndicator()));

		// location and sensors
		JOBS.put("startGPS", c -> MobUtils.getString(c.params, "distance") == null ? LocationMgr.getLocMgr().startGPS()
				: LocationMgr.getLocMgr().startmGPS(Float.parseFloat(MobUtils.getString(c.params, "distance"))));
		JOBS.put("stopGPS", c -> LocationMgr.getLocMgr().stopGPS());
		JOBS.put("startAccelerometer", c -> SensorMgr.getSensorMgr().startAccelerometer(c.mode()));
		JOBS.put("stopAccelerometer", c -> SensorMgr.getSensorMgr().stopAccelerometer());
		JOBS.put("startGyroscope", c -> {
			SensorMgr.getSensorMgr().retActions = c.mode();
			return SensorMgr.getSensorMgr().startGyroscope();
		});
		JOBS.put("stopGyroscope", c -> SensorMgr.getSensorMgr().stopGyroscope());
		JOBS.put("startCompass", c -> {
			SensorMgr.getSensorMgr().retActions = c.mode();
			return SensorMgr.getSensorMgr().startCompass();
		});
		JOBS.put("stopCompass", c -> SensorMgr.getSensorMgr().stopCompass());

		// media: the sound effect and an audio box's play run the branches once played
		JOBS.put("playSoundEffect", c -> {
			retDictForSE = c.mainAction;
			return MediaManager.getMediaManager().playSoundEffect(c.file());
		});
		// actionPlayAudio returns false on every path, so its result is not a failure.
		JOBS.put("playAudio", c -> {
			MediaManager.getMediaManager().actionPlayAudio(c.file());
			return 1;
		});
		JOBS.put("pauseAudio", c -> bool(MediaManager.getMediaManager().actionPauseAudio()));
		JOBS.put("startPlay", c -> {
			View v = c.view();
			if (!(v instanceof MobAudioBox))
				return bool(((MobVideoBox) v).startPlay());
			retDictForSE = c.mainAction;
			((MobAudioBox) v).startPlay();
			return Constants.DELAYED_SYNCH_ACTION;
		});
		JOBS.put("stopPlay", c -> {
			View v = c.view();
			return bool(v instanceof MobAudioBox ? ((MobAudioBox) v).stopPlay() : ((MobVideoBox) v).stopPlay());
		});
		JOBS.put("pausePlay", c -> {
			View v = c.view();
			return bool(v instanceof MobAudioBox ? ((MobAudioBox) v).PausePlay() : ((MobVideoBox) v).pausePlay());
		});
		JOBS.put("startRecording", c -> ((MobAudioBox) c.view()).startRecording());
		JOBS.put("stopRecording", c -> ((MobAudioBox) c.view()).stopRecording());

		// dialogs and other apps: the dialogs' buttons run their own actions
		JOBS.put("showAlert", c -> {
			NSDictionary dict = c.params.clone();
			if (c.subAction != null)
				dict.put("actions", c.subAction);
			if ("true".equalsIgnoreCase(MobUtils.getString(dict, "custom")))
				new MobAlertDialogV2(c.ctx, dict, c.page).showDialog();
			else
				new MobAlertDialog(c.ctx, dict).show();
			return Constants.DELAYED_SYNCH_ACTION;
		});
		JOBS.put("showActionSheet", c -> {
			new MobActionSheet(c.ctx, c.params, c.page).show();
			return Constants.DELAYED_SYNCH_ACTION;
		});
		JOBS.put("sendMail", c -> {
			new MobEmailView(c.ctx, c.params).startEmail();
			return 1;
		});
		JOBS.put("launchApplication", c -> AppMgr.getAppMgr().launchApplication(MobUtils.getString(c.params, "uri")));
		JOBS.put("webForward", c -> bool(((MobWebView) c.view()).onForward()));
		JOBS.put("webBack", c -> bool(((MobWebView) c.view()).onPrevious()));
		JOBS.put("pickImage", ActionMgr::pickImage);
		JOBS.put("pickFile", ActionMgr::pickFile);
		JOBS.put("scanQR", ActionMgr::scanQR);

		// databases and the comm server
		JOBS.put("LocalInsert", c -> c.db().localInsert());
		JOBS.put("LocalUpdate", c -> c.db().localUpdate());
		JOBS.put("LocalDelete", c -> c.db().localDelete());
		JOBS.put("LocalSelect", c -> c.db().localSelect());
		JOBS.put("RemoteSelect", c -> c.db().RemoteSelect());
		JOBS.put("changeCondition", c -> c.db().changeCondition());
		JOBS.put("SyncronizeDB", c -> DatabaseSynch.syncronizeDB(c.params, c.subAction, c.page));
		for (String remote : new String[] { "RemoteInsert", "RemoteUpdate", "RemoteDelete", "Register", "Login", "Logout",
				"generalLogin", "CheckVersion", "SendTrackingLog", "registerUserForPushNotification", "sendPushMessage" })
			JOBS.put(remote, c -> new ContRemoteServer(c.params, c.subAction, c.page).execute(c.method));
	}

	/**
	 * Request 100: AppExeMain puts the picked image into the MobImageView "name" and saves
	 * "filename" to the page under the part's name.
	 */
	private static int pickImage(Call c) {
		mView1 = c.view();
		if (mView1 == null)
			return -1;
		filename = MobUtils.getString(c.params, "filename");
		page = c.page;
		actndic1 = branch(c.subAction, "success");
		actndic2 = branch(c.subAction, "error");
		AppExeMain.getSelf().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				Constants.SELECT_IMAGE);
		return Constants.DELAYED_SYNCH_ACTION;
	}

	/**
	 * Request 1000: AppExeMain uploads the picked PDF through savePdfInRemote, whose reply runs
	 * this action's success or error branch.
	 */
	private static int pickFile(Call c) {
		retDictForSE = c.mainAction;
		mView1 = c.view();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("application/pdf");
		AppExeMain.getSelf().startActivityForResult(intent, Constants.SELECT_PDF);
		return Constants.DELAYED_SYNCH_ACTION;
	}

	/**
	 * Request 49374: AppExeMain writes the scanned text into the part "name". With "multiScan"
	 * true the scanner starts again after each result. Without a scanner app nothing starts.
	 */
	private static int scanQR(Call c) {
		mView1 = c.view();
		if (mView1 == null)
			return -1;
		page = c.page;
		actndic1 = branch(c.subAction, "success");
		actndic2 = branch(c.subAction, "error");
		multiScanFlag = "true".equalsIgnoreCase(MobUtils.getString(c.params, "multiScan")) ? "true" : "false";
		integrator = new IntentIntegrator(AppExeMain.getSelf());
		return integrator.initiateScan() == null ? Constants.DELAYED_SYNCH_ACTION : -1;
	}
}
