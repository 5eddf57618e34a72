/*
 * Starts the app, builds its main screen, and handles the results of the screens it opens for
 * image picking, file picking and code scanning. onCreate installs a crash handler and reads the
 * install file's modified time. It then starts a store version check, requests permissions and
 * locks the screen orientation. After that it sets up the singleton managers and shows the splash
 * screen. If the page definition is remote, downloadPages blocks until it has been copied.
 * createPages then builds mainScreen on a 300 ms delay, either at once or from the terminal
 * registration callback. The result handlers read the static ActionMgr fields left by the action
 * that opened the other screen. The lifecycle methods write the "appstate" preference and pause or
 * release media, the database, timers and GPS, unless setup failed and set appErrorStatus.
 */
package com.beldevio.android.appexe.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.beldevio.android.appexe.Actions.ActionHandler;
import com.beldevio.android.appexe.Actions.ContProperty;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.MapSpotDatabase.SpotDatabaseManager;
import com.beldevio.android.appexe.UIParts.MobCamera;
import com.beldevio.android.appexe.UIParts.MobImageView;
import com.beldevio.android.appexe.UIParts.listeners.RemoteActionsCallback;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.core.CommServerProtocol.CommHandler;
import com.beldevio.android.appexe.core.CommServerProtocol.CommMgr;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.media.MediaManager;
import com.beldevio.android.appexe.core.pages.PagePlistManager;
import com.beldevio.android.appexe.utils.Config;
import com.beldevio.android.appexe.utils.MLog;
import com.beldevio.android.appexe.utils.NotificationUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Launcher activity. Its static self is set in onCreate and returned by getSelf, so callers only
 * get an instance after onCreate has run.
 */
public class AppExeMain extends FragmentActivity {
    /** Starts BugReportActivity with the stack trace of an uncaught exception, then hands it on. */
    private static class BugReportStarter implements Thread.UncaughtExceptionHandler {
        /**
         * Application context, used to start the report screen because the failing activity may no
         * longer be usable.
         */
        private final Context context;
        /**
         * Handler that ran before this one, or null. It receives each exception after the report
         * screen has been started.
         */
        private final Thread.UncaughtExceptionHandler before;

        BugReportStarter(Context context, Thread.UncaughtExceptionHandler before) {
            this.context = context;
            this.before = before;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            // The trace is turned into text so it can travel to the report screen as an Intent
            // string extra.
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through a non-activity
            // context.
            context.startActivity(new Intent(context, BugReportActivity.class)
                    .putExtra(BugReportActivity.STACKTRACE, trace.toString())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Passing the exception on lets the earlier handler, typically the platform default,
            // finish the crash as it normally would.
            if (before != null)
                before.uncaughtException(thread, e);
        }
    }

    public static final String DEVELOPMENT_VERSION = "ART Release Date 05.01.2018";
    /**
     * Request code sent with the single batched permission request in checkAndRequestPermissions.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCOUNTS = 1;
    /**
     * Most recently created instance, set in onCreate. It is null until the first onCreate.
     */
    private static AppExeMain self;
    /**
     * Set in onCreate: true when the display was at 90 or 270 degrees at creation, otherwise
     * false.
     */
    public static boolean Orientationcheck = false;
    /**
     * Set in onCreate: "landscape" for 90 or 270 degrees, "portrait" for any other rotation.
     */
    public static String OrientationString;
    /**
     * Set to true on each onCreate.
     */
    public static boolean RELEASE = false;

    public static String REGISTRATIONID = "dummy_data";
    public static boolean APPEXE_NPE = true;

    /**
     * The three manager singletons are cached by onCreate's setup block and used by the
     * screen-building methods.
     */
    private PageMgr pageMgr;
    private AppMgr appMgr;
    private ActionMgr actMgr;

    /**
     * Root view built by displayMainScreen, or the error screen. It stays null until one is built,
     * and GetLatestVersion tests for null to decide whether startup still has to run.
     */
    private ViewGroup mainScreen;
    private RelativeLayout splashscreen;
    /**
     * Guards the manager setup in onCreate and is set true once that setup has finished.
     */
    private boolean isInit = false;
    /**
     * Contents of the last scan result. It is null when the scanner returned nothing.
     */
    public static String qRCodeResult = null;

    /**
     * Modified time of the installed package file. It is compared with the stored
     * "lastmodifiedApp" value to detect the first launch after an install or update.
     */
    static long installedLastModifiedApp;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private String regId;

    /**
     * Set when setup in onCreate throws. Later, onResume, onPause, onDestroy and onKeyDown skip
     * their media, database and page work.
     */
    private boolean appErrorStatus = false;
    /**
     * currentVersion comes from this package's PackageInfo and latestVersion from the store page.
     * Both are compared as floats in GetLatestVersion.
     */
    String currentVersion, latestVersion;
    /**
     * Update dialog shown by showUpdateDialog.
     */
    Dialog dialog;
    /**
     * Performs the startup sequence. Any exception from the orientation step onward ends in the
     * generic error screen with appErrorStatus set, and no page is built.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exception that nothing catches shows the crash report screen, then goes on to the
        // handler that was there before (the one this replaces when the activity is made again).
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        if (before instanceof BugReportStarter)
            before = ((BugReportStarter) before).before;
        Thread.setDefaultUncaughtExceptionHandler(new BugReportStarter(getApplicationContext(), before));
        // Lifts StrictMode checks on this thread, so the disk and network work done on the UI
        // thread during startup is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try{
            ApplicationInfo appInfo;
            PackageManager packageManager = getPackageManager();
            // Reads the source file of the package with this fixed id. If the lookup fails, the
            // exception is swallowed and installedLastModifiedApp keeps its earlier value, which
            // is 0 in a fresh process.
            appInfo = packageManager.getApplicationInfo("com.beldevio.android.appexe.appmillennial2021.p3", 0);
            String appFile = appInfo.sourceDir;
            installedLastModifiedApp = new File(appFile).lastModified(); // Epoch Time
        }
        catch (Exception e) {
        }
        // Activity-private preferences. They hold the "lastmodifiedApp" time used below.
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Starts the store version check in the background. If the store version is not newer, its
        // result runs allFeatureOfCreateMethods only when the steps below built no main screen and
        // did not fail.
        getCurrentVersion();

        /*
         * For Request Permission
         * */
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is asynchronous and its return value is ignored, so startup goes on
            // before the user answers.
            checkAndRequestPermissions();
        }


        Config.LOGGING = false;

        RELEASE = true;

        self = this;
        // The window pans, rather than resizes, when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setHardwareAcceleration();

        }

        try {
            // For request orientation

            OrientationString = "portrait";
            // Locks the activity to the rotation it started in. For example, ROTATION_270 gives
            // reverse landscape with Orientationcheck true, and ROTATION_180 gives reverse
            // portrait with OrientationString left at "portrait".
            int config = getWindowManager().getDefaultDisplay().getRotation();

            if (config == Surface.ROTATION_90) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Orientationcheck = true;
                OrientationString = "landscape";
            } else if (config == Surface.ROTATION_270) {// For 270
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                Orientationcheck = true;
                OrientationString = "landscape";
            } else if (config == Surface.ROTATION_180) {// For 180
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                Orientationcheck = false;
            } else {// for 0 or other
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Orientationcheck = false;
            }


            // Settings are loaded from "GenApp.plist" first, because AppMgr is initialized with
            // their "mainfile" entry. setDeviceActions runs after ActionMgr.initialize.
            if (!isInit) {

                DeviceProperty.getDeviceProperty().initialize(this);
                SettingProvider.getSettingProvider().initialize(this,new NSString("GenApp.plist"));
                // The cast throws if "mainfile" is not a string, and the outer catch then shows
                // the error screen.
                NSString mainfile = (NSString) SettingProvider.getSettingProvider().getInitialSettings().objectForKey("mainfile");

                appMgr = AppMgr.getAppMgr();
                appMgr.initialize(this, mainfile);

                pageMgr = PageMgr.getPageMgr();
                pageMgr.initialize(this);

                ObjectMgr.getObjectMgr().initialize(this);
                actMgr = ActionMgr.getActionMgr();
                actMgr.initialize();

                appMgr.setDeviceActions();

                CommMgr.getCommMgr().initialize(self);

                /*
                 * Notification manager
                 */
                if (AppMgr.getAppMgr().isGcmRequired()) {

                    // On "registrationComplete" it subscribes to the "global" messaging topic.
                    mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // checking for type intent filter
                            if (intent.getAction().equals("registrationComplete")) {
                                // gcm successfully registered
                                // now subscribe to `global` topic to receive app
                                // wide notifications
                                FirebaseMessaging.getInstance().subscribeToTopic("global");

                            } else if (intent.getAction().equals("pushNotification")) {
                                // new push notification is received

                                String message = intent.getStringExtra("message");

                            }
                        }
                    };
                    // One receiver serves both actions. onPause unregisters it, and onResume
                    // registers it again.
                    LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));

                    LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("pushNotification"));
                    // clear notifications in the notification bar
                    NotificationUtils.clearNotifications(getApplicationContext());

                }
                isInit = true;

                SpotDatabaseManager.getInstance().initialize();
                PagePlistManager.getInstance().initialize();
                // Replaces the rotation lock set above with the orientation configured for the
                // app.
                setRequestedOrientation(DeviceScreenProperty.getDeviceScreenProperty().getApplicationOrientationForApp());
            }


            MediaManager.setCameraInstantiated(false);

            // The splash screen stays as the content view until createPages swaps in mainScreen.
            splashscreen = appMgr.getSplashScreen();
            setContentView(splashscreen);


            // Posting defers the screen definition update until after the splash has been set as
            // the content view, to a later turn of the UI thread's message queue.
            splashscreen.post(new Runnable() {
                @Override
                public void run() {
                    DeviceScreenProperty.getDeviceScreenProperty().updateDeviceScreenDefinition();

                }
            });


            // The stored time differs on the first run after an install or update. For example, a
            // stored default of 0 differs from any real file time. commit writes it at once, so a
            // later launch sees the new value.
            if (installedLastModifiedApp != sharedPref.getLong("lastmodifiedApp", 0)) {
                editor.putLong("lastmodifiedApp", installedLastModifiedApp);
                editor.commit();


                // With no access key required, the terminal is registered once per install or
                // update, with a callback that does nothing. With a key required, the registration
                // further down builds the pages in its callback instead.
                if (!CommMgr.getCommMgr().isCommServerNeedsAccessKey()) {
                    final RemoteActionsCallback callback = new RemoteActionsCallback() {
                        @Override
                        public void commMgrCallback(CommHandler.serverResponse serverresponse) {
                        }
                    };

                    CommMgr.getCommMgr().terminalRegistration(callback);
                }


                // Runs before createPages so that a remote page definition is copied locally
                // before the pages are built from it.
                downloadPages();
                if (AppMgr.getAppMgr().isApplicationPermitted()) {

                    // With an access key required and a connection available, the pages are built
                    // only after the registration answers. Otherwise they are built straight away.
                    if (CommMgr.getCommMgr().isCommServerNeedsAccessKey() && AppMgr.getAppMgr().getInternetConnectionStatus()) {
                        RemoteActionsCallback callback = new RemoteActionsCallback() {
                            @Override
                            public void commMgrCallback(CommHandler.serverResponse serverresponse) {
                                createPages();
                            }
                        };

                        CommMgr.getCommMgr().terminalRegistration(callback);
                    } else {
                        createPages();
                    }

                } else {
                    // Error screen variant 1 is shown when the app is not permitted.
                    mainScreen = appMgr.getErrorScreen((byte) 1);
                    setContentView(mainScreen);
                }
            } else {
                // Same steps as the first-launch branch, without the extra registration.
                downloadPages();

                if (AppMgr.getAppMgr().isApplicationPermitted()) {
                    if (CommMgr.getCommMgr().isCommServerNeedsAccessKey() && AppMgr.getAppMgr().getInternetConnectionStatus()) {
                        RemoteActionsCallback callback = new RemoteActionsCallback() {
                            @Override
                            public void commMgrCallback(CommHandler.serverResponse serverresponse) {
                                createPages();
                            }
                        };

                        CommMgr.getCommMgr().terminalRegistration(callback);
                    } else {
                        createPages();
                    }
                } else {
                    mainScreen = appMgr.getErrorScreen((byte) 1);
                    setContentView(mainScreen);
                }
            }


        } catch (Exception e) {
            // Any setup failure lands here.
            MLog.printStackTrace(e);

            appErrorStatus = true;
            setContentView(AppMgr.getErrorScreen(this));
        }

    }

    // Hardware accelerated
    @TargetApi(11)
    public void setHardwareAcceleration() {
        // Sets the window's hardware acceleration flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

    }


    /**
     * Repeats the permission check and the registration-then-build step of onCreate, without
     * downloading pages.
     */
    public void delayedInit() {

        if (AppMgr.getAppMgr().isApplicationPermitted()) {

            if (CommMgr.getCommMgr().isCommServerNeedsAccessKey() && AppMgr.getAppMgr().getInternetConnectionStatus()) {
                RemoteActionsCallback callback = new RemoteActionsCallback() {
                    @Override
                    public void commMgrCallback(CommHandler.serverResponse serverresponse) {
                        createPages();
                    }
                };

                CommMgr.getCommMgr().terminalRegistration(callback);
            } else {
                createPages();
            }

        } else {
            mainScreen = appMgr.getErrorScreen((byte) 1);
            setContentView(mainScreen);
        }

    }

    /**
     * Returns the instance last set in onCreate, which may be one that has since been destroyed.
     */
    public static AppExeMain getSelf() {
        return self;
    }

    /**
     * Builds and shows the main screen 300 ms later. new Handler() binds to the looper of the
     * thread that calls createPages.
     */
    private void createPages() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // If displayMainScreen builds nothing, the splash stays visible, but
                // mIsSystemInitializing is still cleared below.
                displayMainScreen();
                if (mainScreen != null) {
                    setContentView(mainScreen);
                    appMgr.mIsSystemInitializing = false;
                    AppSharedPrefs.set( AppMgr.getAppMgr().getApplicationContext(), "appstate", "appcurrentstate", "appstatus_foreground");

                    // Initialization actions run only after the main screen has become the content
                    // view.
                    if (ActionMgr.getActionMgr().getInitializeActionsCount() > 0) {
                        appMgr.executeInitailizingActions(actMgr.getInitializeActions());
                    }
                }

                appMgr.mIsSystemInitializing = false;

            }
        }, 300);
    }

    /**
     * Chooses the page source from the application type. Type 0 passes the whole tab array with
     * index 0. Types 1 and 2 pass the "deffile" dictionary of the first tab together with the
     * type. Any other type leaves mainScreen as it was.
     */
    protected void displayMainScreen() {

        int layoutType = appMgr.getApplicationType();

        switch (layoutType) {

            case 0: {
                NSArray tabs = appMgr.getTabDefs();
                mainScreen = pageMgr.createPage(tabs, 0, true);
                break;

            }

            case 1:
            case 2: {

                NSArray viewpage = appMgr.getTabDefs();
                NSObject[] toppage = viewpage.getArray();
                NSDictionary deffile = (NSDictionary) ((NSDictionary) toppage[0]).objectForKey("deffile");
                mainScreen = pageMgr.createPage(deffile, layoutType, true);
                break;
            }

        }

    }

    /**
     * Only the first tab's "deffile" is checked. A download starts only when a connection is
     * available and its "srcLocation" equals "remoteFile", ignoring case.
     */
    private void downloadPages() {
        if (appMgr.getInternetConnectionStatus()) {
            NSArray tabArray = appMgr.getTabDefs();
            if (tabArray != null && tabArray.count() > 0) {

                NSObject[] tabs = tabArray.getArray();
                NSDictionary temp = (NSDictionary) ((NSDictionary) tabs[0]).objectForKey("deffile");

                if (temp.objectForKey("srcLocation").toString().equalsIgnoreCase("remoteFile")) {

                    AsyncDownload download = new AsyncDownload();

                    // The thread pool is used on API 11 and up because GetLatestVersion runs on
                    // the serial executor. Sharing that executor would hold the download behind
                    // the store request while the UI thread waits below.
                    if (android.os.Build.VERSION.SDK_INT >= 11)
                        download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, temp);
                    else
                        download.execute(temp);

                    // block until the remote page file has been fetched
                    while (download.isWaiting()) {
                    }
                }

            }
        }
    }

    /**
     * The receiver is unregistered before both filters are registered again, so repeated resumes
     * leave one registration per action.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mRegistrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("pushNotification"));
        }
        // A non-empty page list means startup built pages. If the application context lookup
        // throws, the state is written through this activity instead.
        if (!PageMgr.getPageMgr().getPages().isEmpty()) {
            try {
                AppSharedPrefs.set( AppMgr.getAppMgr().getApplicationContext(), "appstate", "appcurrentstate", "appstatus_foreground");
            } catch (Exception ee) {
                AppSharedPrefs.set( this, "appstate", "appcurrentstate", "appstatus_foreground");
            }
            if (!appErrorStatus) {
                MediaManager.getMediaManager().refreshVideoPlayers();
            }
        }
    }

    /**
     * Clears the "distance" and "duration" entries of "CommSettings" and marks the app as in the
     * background. Without a setup error, it also closes the database and pauses media. Any
     * exception is swallowed, so the remaining steps after it are skipped.
     */
    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences sett;
        try {

            sett = getSelf().getSharedPreferences("CommSettings", 0);

            SharedPreferences.Editor ComSettingsEditor = sett.edit();
            ComSettingsEditor.putString("distance", "");
            ComSettingsEditor.putString("duration", "");
            ComSettingsEditor.commit();


            // Matches the registration made in onCreate and onResume when messaging is required.
            if (appMgr.isGcmRequired())
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);

            AppSharedPrefs.set( AppMgr.getAppMgr().getApplicationContext(), "appstate", "appcurrentstate", "appstatus_background");

            if (!appErrorStatus) {
                DBMgr.getDBMgr().closeDB();
                MediaManager.getMediaManager().pauseMediaOnApplicationPause();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Marks the app as terminated and, without a setup error, releases pages, media, database,
     * timers and GPS through cleanUp. Exceptions are swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            AppSharedPrefs.set( AppMgr.getAppMgr().getApplicationContext(), "appstate", "appcurrentstate", "appstatus_terminated");

            if (!appErrorStatus) {
                cleanUp();
            }

        } catch (Exception ee) {

        }
    }

    /**
     * Handles three request codes: 100 for a picked image, 1000 for a picked file to upload, and
     * 49374, whose results IntentIntegrator parses. Every branch reads the target view, page and
     * action sets left in static ActionMgr fields by the action that opened the other screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 100: {
                if (data != null) {
                    try {
                        // The full-size bitmap is loaded first. An IOException runs the failure
                        // actions in actndic2.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                        if (bitmap != null) {
                            Uri selectedImageURI = data.getData();
                            File imageFile = null;


                            try {
                                // The file path comes from the MediaStore DATA column. A file over
                                // 2 MB is scaled to one sixth per side: a 3 MB, 4000x3000 photo
                                // becomes 666x500. Smaller files get a same-size copy.
                                imageFile = new File(getRealPathFromURI(selectedImageURI));
                                double bytes = imageFile.length();
                                double kilobytes = (bytes / 1024);
                                double megabytes = (kilobytes / 1024);

                                if (megabytes > 2)
                                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, false);
                                else
                                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);


                            } catch (Exception x) {
                                // no usable file: skip the EXIF rotation below
                                imageFile = null;

                                // Without a usable file, the size of the decoded bitmap decides
                                // instead. Above 4 MB it is cut to one third per side: 4000x3000
                                // at 4 bytes per pixel is about 45.8 MB, giving 1333x1000.
                                double bytes = bitmap.getByteCount();

                                double kilobytes = (bytes / 1024);
                                double megabytes = (kilobytes / 1024);
                                if (megabytes > 4)
                                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3, false);
                                else
                                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                            }

                            if (imageFile != null) {
                                try {

                                    ExifInterface exif = new ExifInterface(imageFile.getPath());
                                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                            ExifInterface.ORIENTATION_UNDEFINED);

                                    // Rotates by the EXIF orientation. Undefined orientation gives
                                    // 180 degrees on manufacturer "LGE" and 0 elsewhere. Other
                                    // values, such as normal or flipped, leave the bitmap as it
                                    // is.
                                    switch (orientation) {
                                        case ExifInterface.ORIENTATION_ROTATE_90:
                                            bitmap = ContProperty.RotateBitmap(bitmap, 90);
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_180:
                                            bitmap = ContProperty.RotateBitmap(bitmap, 180);
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_270:
                                            bitmap = ContProperty.RotateBitmap(bitmap, 270);
                                            break;
                                        case ExifInterface.ORIENTATION_UNDEFINED: {
                                            if (Build.MANUFACTURER.equalsIgnoreCase("LGE")) {
                                                bitmap = ContProperty.RotateBitmap(bitmap, 180);
                                            } else {
                                                bitmap = ContProperty.RotateBitmap(bitmap, 0);
                                            }
                                            break;
                                        }

                                    }
                                } catch (Exception e) {

                                }
                            }

                            Drawable d = new BitmapDrawable(getResources(), bitmap);
                            // getClass equality means only an exact MobImageView receives the
                            // image and runs the success actions in actndic1. For any other view
                            // type, no actions run.
                            if (ActionMgr.mView1.getClass().equals(MobImageView.class)) {
                                MobImageView imView = (MobImageView) ActionMgr.mView1;
                                imView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                imView.setImage(ActionMgr.filename, d, ActionMgr.page);
                                ActionHandler action = new ActionHandler(ActionMgr.actndic1);
                                action.executeAllActions();
                            }
                        } else {
                            // A null bitmap counts as failure.
                            ActionHandler action = new ActionHandler(ActionMgr.actndic2);
                            action.executeAllActions();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ActionHandler action = new ActionHandler(ActionMgr.actndic2);
                        action.executeAllActions();
                    }
                } else if (resultCode == 0) {
                    Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
                    ActionHandler action = new ActionHandler(ActionMgr.actndic2);
                    action.executeAllActions();
                }
                break;
            }
            // Copies the picked file and uploads the copy. On a failed copy, the "error" actions
            // under retDictForSE's "actions" run, and break leaves the switch without uploading.
            case (1000): {
                if (data != null) {
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    // The upload is named "file_" plus a yyyyMMdd_HHmmss timestamp.
                    // The picker answers with a content Uri, not a file path: its bytes are copied
                    // to a cache file, which is uploaded.
                    String pdfPath = new File(getCacheDir(), "file_" + timeStamp + ".pdf").getPath();
                    try {
                        MobUtils.save(getContentResolver().openInputStream(data.getData()), new File(pdfPath));
                    } catch (Exception e) {
                        MLog.printStackTrace(e);
                        NSArray actions = (NSArray) ((NSDictionary) (ActionMgr.retDictForSE.objectForKey("actions"))).objectForKey("error");
                        new ActionHandler(actions).executeAllActions();
                        break;
                    }
                    //save the file in remote.
                    ActionMgr.getActionMgr().savePdfInRemote(pdfPath, MobCamera.makeurlForImageUpload(), ActionMgr.retDictForSE, "file_" + timeStamp, ActionMgr.mView1);
                } else if (resultCode == 0) {
                    Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
                    NSArray actions = (NSArray) ((NSDictionary) (ActionMgr.retDictForSE.objectForKey("actions"))).objectForKey("error");

                    ActionHandler action = new ActionHandler(actions);

                    action.executeAllActions();
                }
                break;
            }

            // A null parse result finishes this activity.
            case 49374: {
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

                if (scanResult == null) finish();
                else {
                    qRCodeResult = scanResult.getContents();
                    // Null contents, as when the scan is cancelled, run the failure actions (no rescan).
                    if (qRCodeResult != null) {

                        // A return of -1 means the scanned text could not be set on the target
                        // view. When multiScanFlag is "true", the scanner is reopened and the
                        // failure actions run as well.
                        int val = Property.setMainProperty(ActionMgr.mView1, qRCodeResult, ActionMgr.page);

                        if (val == -1) {
                            if (ActionMgr.multiScanFlag.equalsIgnoreCase("true")) {
                                ActionMgr.integrator = new IntentIntegrator(getSelf());
                                ActionMgr.integrator.initiateScan();
                            }
                            // setting the scanned text failed
                            ActionHandler actionhandler = new ActionHandler(ActionMgr.actndic2);
                            actionhandler.executeAllActions();

                            break;
                        } else {
                            try {
                                // A successful set marks the current page's database data as not
                                // updated. Failures here are ignored.
                                MobUtils.getCurrentPageLayout().setDBPageDataNotUpdated();
                            } catch (Exception e) {
                            }
                        }
                        // This point is reached only with a non-null result whose contents were
                        // non-null above, so the success actions run. With multiScanFlag "true",
                        // another scan then starts.
                        if (scanResult != null) {
                            if (scanResult.getContents() == null) {

                                ActionHandler actionhandler = new ActionHandler(ActionMgr.actndic2);
                                actionhandler.executeAllActions();
                            } else {

                                ActionHandler actionhandler = new ActionHandler(ActionMgr.actndic1);

                                actionhandler.executeAllActions();

                                if (ActionMgr.multiScanFlag.equalsIgnoreCase("true")) {
                                    ActionMgr.integrator = new IntentIntegrator(getSelf());
                                    ActionMgr.integrator.initiateScan();
                                }

                            }
                        } else {
                            super.onActivityResult(requestCode, resultCode, data);
                        }
                    } else new ActionHandler(ActionMgr.actndic2).executeAllActions();

                }
                break;
            }
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        // Defers entirely to the default behavior.
        super.onActivityReenter(resultCode, data);

    }

    /**
     * Without a setup error, the back key is always reported as handled, so back never closes the
     * activity. Other keys, and all keys after a setup error, get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean status = false;
        if (!appErrorStatus) {

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (pageMgr.getCurrentNode() != null && pageMgr.getCurrentNode().getParent() != null) {

                }
                status = true;

            } else
                status = super.onKeyDown(keyCode, event);

        } else {
            status = super.onKeyDown(keyCode, event);
        }
        return status;
    }


    /**
     * Releases what the app holds: the page list, media, the database, timers, and GPS if it is
     * running. It is called from onDestroy only when setup succeeded.
     */
    public void cleanUp() {
        PageMgr.getPageMgr().getPages().clear();
        MediaManager.getMediaManager().releaseMediaManager();
        DBMgr.getDBMgr().closeDB();
        AppMgr.getAppMgr().getTimerMgr().clearTimers();
        if (LocationMgr.getLocMgr().getGPSStatus())
            LocationMgr.getLocMgr().stopGPS();
    }




    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Each configuration change this activity handles itself puts the window into fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }


    /**
     * Turns logging on and, when the app is permitted, shows the splash again and takes the same
     * registration-then-build path as startup, without downloading pages.
     */
    void debugMode() {

        Config.LOGGING = true;


        if (AppMgr.getAppMgr().isApplicationPermitted()) {

            splashscreen = appMgr.getSplashScreen();
            setContentView(splashscreen);

            if (CommMgr.getCommMgr().isCommServerNeedsAccessKey() && AppMgr.getAppMgr().getInternetConnectionStatus()) {
                RemoteActionsCallback callback = new RemoteActionsCallback() {
                    @Override
                    public void commMgrCallback(CommHandler.serverResponse serverresponse) {
                        createPages();
                    }
                };
                CommMgr.getCommMgr().terminalRegistration(callback);
            } else {
                createPages();
            }

        } else {
            mainScreen = appMgr.getErrorScreen((byte) 1);
            setContentView(mainScreen);
        }

    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Encodes the bitmap as JPEG at quality 100 into memory. Separately, insertImage adds it
        // to the media store under the title "Title", and the returned string is parsed as the
        // Uri.
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row. In onActivityResult, any exception from here sends
     * the image through the byte-count scaling path with no EXIF rotation.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
        try {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns true below API 23, or when the context or the list is null. Otherwise it returns
     * false at the first permission not granted: with CAMERA granted and CALL_PHONE denied, the
     * result is false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /*
     * For Permission Request
     * */


    private boolean checkAndRequestPermissions() {
        // Collects every one of the nine permissions that is not granted into a single request. It
        // returns false when a request was made and true when all were already granted.
        int permissionCAMERA = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int getAccounts = ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS);
        int ACCESS_NETWORK_STATE = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_NETWORK_STATE);
        int RECEIVE_SMS = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECEIVE_SMS);
        int READ_SMS = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS);
        int CALL_PHONE = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE);
        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);


        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionCAMERA != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA);
        }

        if (getAccounts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.GET_ACCOUNTS);
        }
        if (ACCESS_NETWORK_STATE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (RECEIVE_SMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.RECEIVE_SMS);
        }
        if (READ_SMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_SMS);
        }
        if (CALL_PHONE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CALL_PHONE);
        }
        if (ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST_ACCOUNTS);
            return false;
        }


        return true;

    }

    /**
     * Reads this package's versionName, then starts the store check on the serial AsyncTask
     * executor. The comparison and any follow-up happen later, in onPostExecute.
     */
    private void getCurrentVersion() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo = pm.getPackageInfo(this.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        currentVersion = pInfo.versionName;

        new GetLatestVersion().execute();

    }

    /**
     * Fetches the store's version string in the background and, on the UI thread, either shows the
     * update dialog or runs the deferred startup.
     */
    private class GetLatestVersion extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {

                // Fetches the store page with Jsoup and takes the text of the first element whose
                // itemprop is "softwareVersion". Any failure, including no such element, leaves
                // latestVersion null.
                Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=com.beldevio.android.appexe.appmillennial2021.p3").get();
                latestVersion = doc.getElementsByAttributeValue("itemprop", "softwareVersion")
                        .first()
                        .text();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The empty JSONObject only satisfies the return type. onPostExecute works from
            // latestVersion.
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (latestVersion != null) {
                // Versions are compared as floats. For example, current "2.0" and store "2.1" show
                // the dialog, unless the activity is finishing, and startup is not run from here.
                if (Float.parseFloat(currentVersion) < Float.parseFloat(latestVersion)) {
                    if (!AppExeMain.this.isFinishing()) {
                        showUpdateDialog();
                    }
                } else if (mainScreen == null && !appErrorStatus) {
                    allFeatureOfCreateMethods();
                }
            } else {
                // With no store version, nothing more is done here.
                super.onPostExecute(jsonObject);
            }
        }
    }

    /**
     * Shows a non-cancelable dialog whose single button opens the store details page for the fixed
     * package id through a market: Uri.
     */
    private void showUpdateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("A New Update is Available");
        builder.setPositiveButton("Update",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.beldevio.android.appexe.appmillennial2021.p3")));
                        dialog.dismiss();
                    }
                });

        builder.setCancelable(false);

        dialog = builder.show();
    }

    /**
     * Runs the download and then the same permission and registration-then-build step as onCreate.
     */
    private void allFeatureOfCreateMethods() {
        downloadPages();

        if (AppMgr.getAppMgr().isApplicationPermitted()) {
            if (CommMgr.getCommMgr().isCommServerNeedsAccessKey() && AppMgr.getAppMgr().getInternetConnectionStatus()) {
                RemoteActionsCallback callback = new RemoteActionsCallback() {
                    @Override
                    public void commMgrCallback(CommHandler.serverResponse serverresponse) {
                        createPages();
                    }
                };
                CommMgr.getCommMgr().terminalRegistration(callback);
            } else {
                createPages();
            }
        } else {
            mainScreen = appMgr.getErrorScreen((byte) 1);
            setContentView(mainScreen);
        }
    }

    /**
     * Copies the remote page definition given as its single argument. downloadPages polls
     * isWaiting until the copy has been attempted.
     */
    private class AsyncDownload extends AsyncTask<NSDictionary, Void, Void> {

        // volatile: the UI thread spins on it in downloadPages while doInBackground clears it
        public volatile boolean isWaiting;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the calling thread before execute returns, so the flag is
            // already true when downloadPages starts polling.
            isWaiting = true;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs on the UI thread, which cannot reach it while downloadPages is spinning.
            // That is why doInBackground also clears the flag.
            isWaiting = false;
        }

        public boolean isWaiting() {
            return isWaiting;
        }

        @Override
        protected Void doInBackground(NSDictionary... files) {

            try {
                // Resolves the page dictionary to a local file and copies it as the page plist. A
                // missing file is only printed.
                File file = MobUtils.parseFileDict_V2(AppMgr.getAppMgr().getApplicationContext(), files[0]);

                appMgr.copyPagePlist(file);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Clearing the flag here ends the spin in downloadPages as soon as the background work
            // returns normally.
            isWaiting = false;
            return null;
        }

    }


    /**
     * Tracks a one-second wait on a separate thread through the waiting flag.
     */
    class RegistrationTimer {

        boolean waiting = true;

        public void run() {

            // The latch is local and only this thread counts it down, so the await always ends
            // through its one-second timeout.
            final CountDownLatch latch = new CountDownLatch(2);

            Thread native_thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    waiting = true;

                    try {
                        latch.await(1L, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The flag is cleared after about one second, or earlier if the thread is
                    // interrupted.
                    waiting = false;
                    latch.countDown();
                }
            });
            native_thread.start();
        }
    }

}
