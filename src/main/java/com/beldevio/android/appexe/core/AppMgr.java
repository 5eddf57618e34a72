/*
 * Loads the app definition plist once at start-up and turns it into app-wide settings held by this
 * eager singleton. initialize needs an Activity context and must run before anything else. It
 * parses the plist, then runs setup steps in a fixed order: stored status and type, builder type,
 * database tables, localization, the base URL stored in the "CommSettings" preferences, window and
 * tab-bar styling, and device kind. Later callers read the results through getters, build splash
 * and error screens from the same dictionary, queue actions on ActionMgr's handler, and open other
 * apps through chooser intents. Status and app type are also kept in the "SytemSettings"
 * preferences, so the plist only decides them when no value is stored there.
 */
package com.beldevio.android.appexe.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.MobAlertDialog;
import com.beldevio.android.appexe.UIParts.variable.AppExeGlobalVariables;
import com.beldevio.android.appexe.core.devicesettings.DeviceScreenProperty;
import com.beldevio.android.appexe.core.media.ImageManager;
import com.beldevio.android.appexe.utils.Config;
import com.beldevio.android.appexe.utils.MLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.Locale;

public final class AppMgr {
    /**
     * Static, and null until getSplashScreen finds a "Platform" key in the chosen screen
     * definition.
     */
    public static String platform ;
    private float screenDensity;
    private float scaledDensity;
    private boolean mIsPhone;
    private NSDictionary mainADFDict;
    private int tabtintcolor;
    private String mAppVersion;
    /**
     * Holds -1 when no status is stored and the plist gave none, 0 for development and 1 for
     * release; canRunOnDevice and getStringAppState read it.
     */
    private int mAppState;
    /**
     * Written only by verifyMacHashDevice: 1 lets canRunOnDevice pass even in development state,
     * and -1 marks a missing or unmatched device entry.
     */
    private int mAppHashState;
    /**
     * Persisted under the "APPTYPE" key, so a non-zero type survives relaunches without rereading
     * the plist.
     */
    private int mAppType;
    private String mTitle;
    public int indexValue;
    private boolean mFcmRegistrationRequired = false;
    private String mDeviceType;
    private Locale mSystemLocale;

    public int getBuilderType() {
        return builderType;
    }

    /**
     * Returns the scheme-and-host form that initializeBaseURL stores under "BaseURL", or the empty
     * string if nothing has been stored yet.
     */
    public String getAppInstanceURL() {
        String pref = context.getSharedPreferences("CommSettings", 0).getString("BaseURL", "");
        return pref;
    }

    /**
     * Must run after the plist is parsed. With no plist, or with both "projectbuilder" and
     * "availableScreens" present, the app counts as NEWPAGEEDITOR. Otherwise it is a wizard build,
     * and isApplicationPermitted then enforces the device-type rule.
     */
    private void setBuilderType() {
        if (mainADFDict == null) {
            builderType = NEWPAGEEDITOR;
        } else if (mainADFDict.containsKey("projectbuilder") && mainADFDict.containsKey("availableScreens")) {
            builderType = NEWPAGEEDITOR;
        } else {
            builderType = BUILDERWIZARD;
        }
    }

    /**
     * Defaults to 0, which is BUILDERWIZARD, until setBuilderType assigns it during initialize.
     */
    public int builderType;
    public static final int BUILDERWIZARD = 0;
    public static final int NEWPAGEEDITOR = 1;

    private String mProjectName;



    /**
     * Reports the static flag below, which starts as false.
     */
    public static boolean GETDEVSTATUS() {
        return _FLAG_DEV28_;
    }

    /**
     * The instance exists from class load, but its fields stay unset until initialize is called
     * with a context.
     */
    public static AppMgr getAppMgr() {
        return fINSTANCE;
    }
    /**
     * Set to true at the start of initialize; nothing in this class sets it back.
     */
    public boolean mIsSystemInitializing;

    private String language;

    private String apptitle;

    private NSDictionary localization;

    public TimerMgr timer;

    /**
     * A Configuration orientation constant captured once in initialize; later rotations do not
     * update it.
     */
    public int mAppOrientation;
    private boolean mIsOnline;
    private boolean mIsTabBarHidden;
    private Context context;
    public String orientation;
    public int screenSize;
    public NSArray actions;

    // Ten taps on the error screen icon open the developer mode prompt
    View.OnClickListener debugListener = new View.OnClickListener() {
        // One counter is shared by every view this listener is attached to, so taps on different
        // error screens add up toward ten.
        int ctr = 0;

        @Override
        public void onClick(View v) {
            ctr++;
            if (ctr == 10) {
                // Builds the dialog on the stored context, which has to be an Activity for the
                // dialog window to show.
                final AlertDialog.Builder dlg = new AlertDialog.Builder(AppMgr.getAppMgr().getApplicationContext());
                dlg.setTitle("DEVMODE");
                final EditText tv = new EditText(AppMgr.getAppMgr().getApplicationContext());
                tv.setId(200);
                tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                dlg.setView(tv);
                dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The typed text goes through MobUtils.createUIid and is compared with a
                        // fixed value. Only a match switches the main activity into debug mode;
                        // any other input just closes the dialog.
                        if (MobUtils.createUIid(tv.getText().toString()) == 16544448) {
                            AppExeMain.getSelf().debugMode();
                        }
                    }
                });
                dlg.show();
                // Resetting after the dialog opens means that every further tenth tap shows the
                // prompt again.
                ctr = 0;
            }
        }
    };

    /**
     * Private so the only instance is the static one returned by getAppMgr.
     */
    private AppMgr() {
    }
    private static final AppMgr fINSTANCE = new AppMgr();
    private static boolean _FLAG_DEV28_ = false;

    /**
     * Casts the stored context to Activity and takes the window token from a fixed view id in the
     * main activity. Any exception, such as when that view is missing and the lookup returns null,
     * is logged instead of being thrown.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) ((Activity) this.context)
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(AppExeMain.getSelf().findViewById(703710).getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            MLog.printStackTrace(e);
        }
    }

    /**
     * Saves the context first because every later step reads this.context, and creates the timer
     * before setDeviceActions can use it.
     */
    public void initialize(Context context__, NSString adf) {
        this.context = context__;
        this.timer = new TimerMgr();
        this.mIsSystemInitializing = true;

        AppExeGlobalVariables.getInstance().initialize();
        LocationMgr.getLocMgr().initialize(this.context);

        this.scaledDensity = this.context.getResources().getDisplayMetrics().scaledDensity;
        this.screenDensity = this.context.getResources().getDisplayMetrics().density;
        this.mSystemLocale = context.getResources().getConfiguration().locale;
        this.mAppOrientation = context.getResources().getConfiguration().orientation;

        // Stays offline until the connectivity check at the end, so nothing reads a stale value
        // during setup.
        this.mIsOnline = false;
        // A parse failure is swallowed and leaves mainADFDict null. The steps below that check for
        // null skip their work, but setApplicationType and initializeDatabase read the dictionary
        // directly and so need a successful parse.
        try {
            mainADFDict = (NSDictionary) (PropertyListParser.parse(this.context.getFileStreamPath(SettingProvider.getSettingProvider()
                    .loadBundleFilePath(adf, new NSString("plist"), false).toString())));
        } catch (Exception e) {
        }
        // The order matters: the status and type steps read and write the preferences before the
        // other steps, and setBuilderType needs the parsed plist. DeviceScreenProperty is set up
        // last, so getSplashScreen must only be called after initialize returns.
        setupApplicationStatus();
        setApplicationType();
        setBuilderType();
        initializeDatabase();
        initializeLocalization();
        initializeBaseURL();
        setupStatusBar();
        setupTabBar();
        setupDeviceStatus();
        this.mIsOnline = isOnline();

        DeviceScreenProperty.getDeviceScreenProperty().initialize(mainADFDict);
    }

    /**
     * The flag is only set from "pushNotification" in the first-run branch of
     * setupApplicationStatus and is false otherwise.
     */
    public boolean isGcmRequired() {
        return this.mFcmRegistrationRequired;
    }

    /**
     * Decides mAppHashState. A null MAC gives -1. A MAC in the short fixed list gives 1 and turns
     * logging on. Release state gives 1. Otherwise the "Deviceids" entries are scanned, comparing
     * the MD5 of the MAC with each "hashedmac", ignoring case.
     */
    @Deprecated
    private void verifyMacHashDevice() {
        String macAddress = DeviceProperty.getDeviceProperty().getMacAddress();
        if (macAddress == null) {
            mAppHashState = -1;
        } else {
            if (macAddress.equalsIgnoreCase("00:00:5E:00:53:01") || macAddress.equalsIgnoreCase("00:00:5E:00:53:02")
                    || macAddress.equalsIgnoreCase("00:00:5E:00:53:03")) {
                mAppHashState = 1;
                Config.LOGGING = true;
            } else {
                if (mAppState > 0) {
                    mAppHashState = 1;
                } else {
                    if (mainADFDict.containsKey("Deviceids")) {
                        NSArray Depdevicesio = (NSArray) mainADFDict.objectForKey("Deviceids");
                        NSObject[] devices = Depdevicesio.getArray();

                        if (devices != null && devices.length > 0) {
                            String hashedDeviceMAC = MobUtils.md5(macAddress);
                            NSDictionary device;
                            String hashedPlistMAC;
                            // The scan stops at the first match (1) or at the first entry without
                            // "hashedmac" (-1). If no entry matches, or "Deviceids" is absent,
                            // mAppHashState keeps its earlier value.
                            for (NSObject object : devices) {
                                if (object != null) {
                                    device = (NSDictionary) object;
                                    hashedPlistMAC = MobUtils.getString(device, "hashedmac");
                                    if (hashedPlistMAC == null) {
                                        mAppHashState = -1;
                                        break;
                                    }
                                    if (hashedPlistMAC.equalsIgnoreCase(hashedDeviceMAC)) {
                                        mAppHashState = 1;
                                        break;
                                    }
                                }
                            }
                        } else {
                            mAppHashState = -1;
                        }

                    }
                }

            }
        }
    }

    /**
     * Each element must be an NSArray action. It is wrapped in a freshly obtained Message with
     * arg1 set to 1 and posted to ActionMgr's handler, so the actions run later on that handler's
     * thread in the order they were sent, not inside this call.
     */
    public void executeInitailizingActions(NSArray requestedActions) {
        NSObject[] actions = requestedActions.getArray();
        Message message;
        for (NSObject action : actions) {
            message = Message.obtain();
            message.obj = (NSArray) action;
            message.arg1 = 1;
            ActionMgr.getActionMgr().getActionProcCall().sendMessage(message);
        }
    }

    /**
     * Posts messages exactly as executeInitailizingActions does, one per page action, with arg1
     * set to 1.
     */
    public void executePageInitailizingActions(NSArray requestedActions) {
        NSObject[] actions = requestedActions.getArray();
        Message message;
        for (NSObject action : actions) {
            message = Message.obtain();
            message.obj = (NSArray) action;
            message.arg1 = 1;
            ActionMgr.getActionMgr().getActionProcCall().sendMessage(message);
        }

    }

    /**
     * An existing genappdb.db is reused only when the stored "lastmodifiedApp" stamp equals
     * AppExeMain.installedLastModifiedApp. Otherwise checkGenAppDB prepares the file again, and
     * DBMgr is initialized only if that succeeds.
     */
    private void initializeDatabase() {
        File dbfile = this.context.getFileStreamPath("genappdb.db");
        SharedPreferences sharedPref = AppExeMain.getSelf().getPreferences(Context.MODE_PRIVATE);
        if (dbfile.exists() && AppExeMain.installedLastModifiedApp == sharedPref.getLong("lastmodifiedApp", 0)) {
            DBMgr.getDBMgr().initialize(this.context);
        } else {
            if (checkGenAppDB(this.context)) {
                DBMgr.getDBMgr().initialize(this.context);
            }
        }

        // Setup local tables
        NSArray TableDefs = (NSArray) mainADFDict.objectForKey("TableDefs");
        // "TableDefs" must be present because count() is called on it without a check. Entries
        // without "tablename" are skipped, and a repeated name replaces the earlier entry's
        // fields.
        if (TableDefs.count() > 0) {
            NSDictionary dbtables = new NSDictionary();
            NSObject[] tables = TableDefs.getArray();
            NSDictionary oldtable;
            for (NSObject table : tables) {
                oldtable = (NSDictionary) table;
                if (oldtable.containsKey("tablename")) {
                    dbtables.put(((NSString) oldtable.objectForKey("tablename")).toString(),
                            (NSArray) oldtable.objectForKey("fields"));
                }
            }
            if (dbtables.count() > 0) {
                DBMgr.getDBMgr().setLocalTableDefinition(dbtables);
            }
        }

        // Setup Remote tables
        NSArray RemoteTableDefs = (NSArray) mainADFDict.objectForKey("RemoteTableDefs");
        if (RemoteTableDefs.count() > 0) {
            NSDictionary dbtables = new NSDictionary();
            NSObject[] tables = RemoteTableDefs.getArray();
            NSDictionary oldtable;
            NSDictionary authenticateServiceNames = new NSDictionary();
            for (NSObject table : tables) {
                oldtable = (NSDictionary) table;
                if (oldtable.containsKey("tablename")) {
                    dbtables.put(((NSString) oldtable.objectForKey("tablename")).toString(),
                            (NSArray) oldtable.objectForKey("fields"));
                    // Tables whose "servicename" is set and differs, ignoring case, from the
                    // built-in service name get an auth entry. For example, {tablename: orders,
                    // servicename: S} with no "auth_type" maps S to "OAuth2".
                    if((MobUtils.getString(oldtable,"servicename")!=null &&  !"Beldevio".equalsIgnoreCase(MobUtils.getString(oldtable,"servicename")))){
                        if (oldtable.containsKey("auth_type"))
                            authenticateServiceNames.put(MobUtils.getString(oldtable, "servicename"),new NSString(MobUtils.getString(oldtable,"auth_type")));
                        else
                            authenticateServiceNames.put(MobUtils.getString(oldtable, "servicename"),new NSString("OAuth2"));
                    }
                }
            }

            // The auth map is passed on only together with the table definitions, so a list with
            // no named tables sets neither.
            if (dbtables.count() > 0) {
                DBMgr.getDBMgr().setRemoteTableDefinition(dbtables);
                DBMgr.getDBMgr().setPluginServiceAuth(authenticateServiceNames);
            }
        }
        // The contact and calendar tables are set up on every start, whether or not any table
        // definitions were found.
        DBMgr.getDBMgr().initializeContactTable();
        DBMgr.getDBMgr().initializeCalendarTable();
    }

    /**
     * Builds the file name as apptitle_language.plist; for example, title "Shop" and language "fr"
     * give "Shop_fr.plist". A missing title becomes the literal "null" prefix. Any failure leaves
     * localization null, and then getLocalStringValue returns its keys unchanged.
     */
    private void initializeLocalization() {
        this.language = Locale.getDefault().getLanguage();
        this.apptitle = MobUtils.getString(SettingProvider.getSettingProvider().getInitialSettings(), "apptitle");
        this.apptitle = this.apptitle != null ? this.apptitle : "null";
        NSString file = null;
        try {
            file = SettingProvider.getSettingProvider().loadBundleFilePath(
                    new NSString(this.apptitle + "_" + this.language + ".plist"), true);
        } catch (Exception e) {
        }

        if (file != null) {
            try {
                localization = (NSDictionary) PropertyListParser.parse(this.context.getFileStreamPath(file.toString()));
            } catch (Exception e) {
            }
        }
    }

    private void initializeBaseURL() {

        // The projectid block below also reads "projectstate" and "BaseURL" without null checks,
        // so a plist with "projectid" needs both keys.
        if (mainADFDict != null && mainADFDict.count() > 0) {
            if (mainADFDict.containsKey("projectid")) {
                String projectState;
                SharedPreferences ComSettings = this.context.getSharedPreferences("CommSettings", 0);
                Editor ComSettingsEditor = ComSettings.edit();
                ComSettingsEditor.putString("projectid", ((NSNumber) mainADFDict.objectForKey("projectid")).toString());
                // "production" counts as release. Every other value, whatever its case, is stored
                // as "development".
                if (mainADFDict.objectForKey("projectstate").toString().equalsIgnoreCase("release")
                        || mainADFDict.objectForKey("projectstate").toString().equalsIgnoreCase("production")) {
                    projectState = "release";
                } else {
                    projectState = "development";
                }

                if (mainADFDict.objectForKey("releaseversion") != null) {
                    ComSettingsEditor.putString("releaseversion", mainADFDict.objectForKey("releaseversion")
                            .toString());
                }

                ComSettingsEditor.putString("projectstate", projectState);

                // "gBaseURL" keeps the full address exactly as configured, while "BaseURL" below
                // keeps only the scheme and host.
                ComSettingsEditor.putString("gBaseURL", mainADFDict.objectForKey("BaseURL").toString());

                if (mainADFDict.objectForKey("version") != null) {
                    ComSettingsEditor.putString("version", mainADFDict.objectForKey("version").toString());
                }

                // commit writes synchronously, so the values are on disk before the later blocks
                // open their own editors on the same preferences file.
                ComSettingsEditor.commit();
            }

            if (mainADFDict.containsKey("version")) {
                SharedPreferences ComSettings = this.context.getSharedPreferences("CommSettings", 0);
                Editor ComSettingsEditor = ComSettings.edit();
                ComSettingsEditor.putString("versionApp", mainADFDict.objectForKey("version").toString());
                ComSettingsEditor.commit();
            }

            if (mainADFDict.containsKey("BaseURL")) {
                SharedPreferences ComSettings = this.context.getSharedPreferences("CommSettings", 0);
                Editor ComSettingsEditor = ComSettings.edit();

                String baseURL = ((NSString) mainADFDict.objectForKey("BaseURL")).toString();
                StringBuilder stringBuilder = new StringBuilder(baseURL);
                stringBuilder.toString();
                URI uri = null;
                try {
                    uri = new URI(baseURL);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                if (uri != null) {
                    String host = uri.getHost();
                    String scheme = uri.getScheme();
                    baseURL = (scheme != null ? scheme : "http") + "://" + host;
                }
                ComSettingsEditor.putString("BaseURL", baseURL);
                ComSettingsEditor.commit();

                String baseURL_temp= ((NSString) mainADFDict.objectForKey("BaseURL")).toString();
                StringBuilder stringBuilderTemp = new StringBuilder(baseURL_temp);

            }

            if (mainADFDict.containsKey("ProjectName")) {
                // A key that exists but has no string value becomes the literal text "null", not a
                // Java null.
                this.mProjectName = MobUtils.getString(mainADFDict, "ProjectName");
                this.mProjectName = this.mProjectName != null ? this.mProjectName : "null";
            }

            if (mainADFDict.containsKey("Title")) {
                this.mTitle = MobUtils.getString(mainADFDict, "Title");
                this.mTitle = this.mTitle != null ? this.mTitle : "null";
            }

        }

    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Follows defaultPageStyle > pageControl > systemstatusbar. true forces a non-fullscreen
     * window and false makes it fullscreen. If any level is missing, the window flags are left
     * alone. This needs the context to be an Activity.
     */
    private void setupStatusBar() {
        if (mainADFDict != null && mainADFDict.count() > 0) {
            if (mainADFDict.containsKey("defaultPageStyle")) {
                if (((NSDictionary) mainADFDict.objectForKey("defaultPageStyle")).containsKey("pageControl")) {
                    if (((NSDictionary) ((NSDictionary) mainADFDict.objectForKey("defaultPageStyle"))
                            .objectForKey("pageControl")).containsKey("systemstatusbar")) {
                        boolean status = ((NSNumber) ((NSDictionary) ((NSDictionary) mainADFDict
                                .objectForKey("defaultPageStyle")).objectForKey("pageControl"))
                                .objectForKey("systemstatusbar")).boolValue();

                        if (status) {
                            ((Activity) this.context).getWindow().setFlags(
                                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                        } else {
                            ((Activity) this.context).getWindow().setFlags(
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

                        }
                    }
                }
            }
        }

    }

    public int getTabTintColor() {
        return tabtintcolor;
    }

    private void setupTabBar() {
        NSDictionary tint;
        if (mainADFDict != null && mainADFDict.count() > 0) {
            if (mainADFDict.containsKey("defaultPageStyle")) {
                if (((NSDictionary) mainADFDict.objectForKey("defaultPageStyle")).containsKey("pageControl")) {
                    if (((NSDictionary) ((NSDictionary) mainADFDict.objectForKey("defaultPageStyle"))
                            .objectForKey("pageControl")).containsKey("tabbar")) {
                        // Reads the lowercase "tabbar" flag under pageControl. The tint below
                        // comes from a separate "tabBar" dictionary, so the two settings are found
                        // in different places.
                        this.mIsTabBarHidden = ((NSNumber) ((NSDictionary) ((NSDictionary) mainADFDict
                                .objectForKey("defaultPageStyle")).objectForKey("pageControl")).objectForKey("tabbar"))
                                .boolValue();
                    }
                }
            }
        }
        if (mainADFDict != null && mainADFDict.count() > 0) {
            if (mainADFDict.containsKey("defaultPageStyle")) {
                if (((NSDictionary) mainADFDict.objectForKey("defaultPageStyle")).containsKey("tabBar")) {
                    if (((NSDictionary) ((NSDictionary) mainADFDict.objectForKey("defaultPageStyle"))
                            .objectForKey("tabBar")).containsKey("tintColor")) {
                        tint = ((NSDictionary) ((NSDictionary) ((NSDictionary) mainADFDict.objectForKey("defaultPageStyle"))
                                .objectForKey("tabBar")).objectForKey("tintColor"));
                        // parseColorDict falls back to black. If no tint is configured at all,
                        // tabtintcolor stays 0.
                        if (tint != null)
                            tabtintcolor = MobUtils.parseColorDict(tint, Color.BLACK);
                    }
                }
            }
        }

    }

    public boolean isTabBarHidden() {
        return mIsTabBarHidden;
    }

    public boolean getDeviceTypePhone() {
        return mIsPhone;
    }

    /**
     * Treats any device with a telephony radio type as a phone. mDeviceType stays null when the
     * plist has no "devicetype".
     */
    private void setupDeviceStatus() {
        TelephonyManager telephonyManager = ((TelephonyManager) this.context
                .getSystemService(Context.TELEPHONY_SERVICE));

        if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            mIsPhone = true;
        } else {
            mIsPhone = false;
        }
        if (mainADFDict != null && mainADFDict.count() > 0) {
            if (mainADFDict.containsKey("devicetype")) {
                mDeviceType = ((NSString) mainADFDict.objectForKey("devicetype")).toString();
            }
        }

    }

    /**
     * True when the status is release or when verifyMacHashDevice recorded a match.
     */
    @Deprecated
    public boolean canRunOnDevice() {
        return (mAppState == 1 || mAppHashState == 1);
    }

    /**
     * Hides the keyboard for whichever view has focus and does nothing when no view has it, unlike
     * hideKeyboard, which always targets one fixed view.
     */
    public void hideKeypad() {
        // Check if no view has focus:
        View view = AppExeMain.getSelf().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) AppExeMain.getSelf().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void setupApplicationStatus() {
        SharedPreferences sysSettings = this.context.getSharedPreferences("SytemSettings", 0);
        // A missing key reads as -1, which is what triggers the first-run branch below. Stored
        // values are only 0 or 1, so the cast to byte keeps them.
        mAppState = (byte) sysSettings.getInt("APPDEVSTATUS", -1); // 0 for
        // dev & 1 for
        // release
        if (mAppState == -1) {
            // Everything in this branch, including the push flag, version and push key, is read
            // only when no status is stored. On later launches mAppVersion stays null and the push
            // flag stays false.
            if (mainADFDict != null && mainADFDict.count() > 0) {
                if (mainADFDict.containsKey("projectstate")) {
                    String projectState = MobUtils.getString(mainADFDict, "projectstate");
                    if (projectState == null)
                        projectState = "development";

                    if (projectState.equalsIgnoreCase("release") || projectState.equalsIgnoreCase("production")) {
                        context.getSharedPreferences("SytemSettings", Context.MODE_PRIVATE).edit()
                                .putInt("APPDEVSTATUS", 1).commit();
                        mAppState = 1;
                    } else {
                        context.getSharedPreferences("SytemSettings", Context.MODE_PRIVATE).edit()
                                .putInt("APPDEVSTATUS", 0).commit();
                        mAppState = 0;
                    }
                }

                if (mainADFDict.containsKey("pushNotification")) {
                    // Only the exact text "1", ignoring case, turns FCM registration on; any other
                    // value turns it off.
                    if (MobUtils.getString(mainADFDict, "pushNotification").equalsIgnoreCase("1"))
                        this.mFcmRegistrationRequired = true;
                    else
                        this.mFcmRegistrationRequired = false;
                }

                if (mainADFDict.containsKey("version")) {
                    mAppVersion = MobUtils.getString(mainADFDict, "version");
                } else {
                    mAppVersion = "INVALID";
                }

                try {
                    // Copies the push server key into "CommSettings" only when both push keys
                    // exist; any failure is ignored.
                    if (mainADFDict.containsKey("projectNumber") && mainADFDict.containsKey("AndroidPNapiKey")) {
                        SharedPreferences ComSettings = this.context.getSharedPreferences("CommSettings", 0);
                        Editor ComSettingsEditor = ComSettings.edit();
                        String pushNotiServerKey = ((NSString) mainADFDict.objectForKey("AndroidPNapiKey")).toString();
                        ComSettingsEditor.putString("pushnotiserverkey", pushNotiServerKey);
                        ComSettingsEditor.commit();
                    }
                } catch (Exception e) {
                }

            }
        }

    }

    public String getAppVersion() {
        return this.mAppVersion;
    }


    /**
     * Returns false if the "genappdb.db" asset cannot be opened or any I/O step fails. Otherwise
     * it copies the internal-storage genappdb.db into the app's databases directory and returns
     * true.
     */
    public boolean checkGenAppDB(Context context) {
        AssetManager assets = context.getResources().getAssets();
        try {
            InputStream istrm = assets.open("genappdb.db");
            // Opening the output creates the internal file if it is absent, so the copy step below
            // always finds a source file.
            FileOutputStream ostrm = context.openFileOutput("genappdb.db", Context.MODE_PRIVATE);
            istrm.close();
            ostrm.close();
            SettingProvider.getSettingProvider().loadBundleFilePath(new NSString("genappdb"), new NSString("db"), false);
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        // Creating the databases directory can fail harmlessly when it already exists; the copy
        // that follows reports real failures.
        new File(context.getApplicationInfo().dataDir + "/databases/").mkdir();
        File src = context.getFileStreamPath("genappdb.db");
        File dst = new File(context.getApplicationInfo().dataDir + "/databases/genappdb.db");
        try {
            MobUtils.copy(src, dst, context);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Copies the given page plist, keeping its file name, into a "pages" directory under the app
     * data directory. It returns false after logging an I/O error.
     */
    public boolean copyPagePlist(File file) {
        new File(context.getApplicationInfo().dataDir + "/pages/").mkdir();
        File dst = new File(context.getApplicationInfo().dataDir + "/pages/" + file.getName());
        try {
            MobUtils.copy(file, dst, context);
        } catch (IOException e) {
            MLog.printStackTrace(e);
            return false;
        }
        return true;
    }

    /**
     * Returns the "Tabs" array, or null when the plist has none.
     */
    public NSArray getTabDefs() {
        return (NSArray) mainADFDict.objectForKey("Tabs");
    }

    /**
     * Because 0 is both the default and the tab-based value, a tab-based app re-reads "Type" on
     * every launch, while types 1 to 3 are taken from the preferences once stored.
     */
    private void setApplicationType() {
        SharedPreferences sysSettings = this.context.getSharedPreferences("SytemSettings", 0);
        mAppType = (byte) sysSettings.getInt("APPTYPE", 0); // 0 for
        // tabbase
        // 1 for
        // viewbase
        // 2 for
        // navbase
        // 3 for
        // splitviewbase
        if (mAppType == 0) {
            // Inside this branch mAppType is already 0, so an unknown type and "debugmode" both
            // end at 0, and neither is written back.
            if (mainADFDict.containsKey("Type")) {

                String type = ((NSString) mainADFDict.objectForKey("Type")).toString();
                if (type.equalsIgnoreCase("ViewBase") == true) {
                    this.context.getSharedPreferences("SytemSettings", Context.MODE_PRIVATE).edit()
                            .putInt("APPTYPE", 1).commit();
                    mAppType = 1;
                } else if (type.equalsIgnoreCase("TabBase") == true) {
                    this.context.getSharedPreferences("SytemSettings", Context.MODE_PRIVATE).edit()
                            .putInt("APPTYPE", 0).commit();
                    mAppType = 0;
                } else if (type.equalsIgnoreCase("NavigationBase") == true) {
                    this.context.getSharedPreferences("SytemSettings", Context.MODE_PRIVATE).edit()
                            .putInt("APPTYPE", 2).commit();
                    mAppType = 2;
                } else if (type.equalsIgnoreCase("SplitViewBase") == true) {
                    this.context.getSharedPreferences("SytemSettings", Context.MODE_PRIVATE).edit()
                            .putInt("APPTYPE", 3).commit();
                    mAppType = 3;
                } else {
                    // "debugmode" leaves the type unchanged
                    if (type.equalsIgnoreCase("debugmode") == false) {
                        mAppType = 0;
                    }

                }
            } else {
                mAppType = 0;
            }
        }

    }

    public int getApplicationType() {
        return mAppType;
    }

    /**
     * Uses the target screen index from DeviceScreenProperty, and compares sizes by adding height
     * and width. When no splash image can be loaded, it builds a fallback screen with the app
     * icon, title and a wait message.
     */
    public RelativeLayout getSplashScreen() {
        boolean isValid=false;
        RelativeLayout splashscreen = new RelativeLayout(this.context);
        splashscreen.setGravity(Gravity.CENTER);
        splashscreen.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        splashscreen.setBackgroundColor(Color.WHITE);
        ImageView img = new ImageView(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        img.setLayoutParams(layoutParams);
        img.setId(7);
        NSDictionary screenDef;
        NSArray availableScreens = (NSArray) mainADFDict.objectForKey("availableScreens");
        int index = DeviceScreenProperty.getDeviceScreenProperty().getTargetIndex();
        int screenSize = DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight() + DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth();

        // An index of -1 means no screen definition matched, so the fallback screen is built.
        if (index == -1) {
            // failure case
            isValid=false;
        } else {
            screenDef = (NSDictionary) availableScreens.objectAtIndex(index);
            if (screenDef.containsKey("Platform")) {
                platform = MobUtils.getString(screenDef, "Platform");
            }

            // "SplashIcon" can be an array of candidates, whose entries are file dictionaries or
            // plain names, or a single name. Each form has its own selection rule below.
            if (screenDef.containsKey("SplashIcon")) {
                if (screenDef.objectForKey("SplashIcon").getClass().equals(NSArray.class)) {
                    NSObject[] splashIcons = ((NSArray) screenDef.objectForKey("SplashIcon")).getArray();
                    NSDictionary s_iconDict = null;
                    String s_screen = "";
                    if (splashIcons != null && splashIcons.length > 0) {

                        int lastsize = 0;
                        int goodindex = 0;
                        int tempsize;
                        int imagesize;
                        // Picks the candidate whose width+height is closest to the screen's sum
                        // and stops early on an exact match. For a screen sum of 3000 and
                        // candidates of 2000, 3100 and 3000, the differences are 1000, 100 and 0,
                        // so index 2 is chosen at the break.
                        for (int ctr = 0; ctr < splashIcons.length; ctr++) {
                            if (splashIcons[ctr].getClass().equals(NSDictionary.class)) {
                                s_iconDict = (NSDictionary)splashIcons[ctr];
                                s_screen = MobUtils.getString(s_iconDict, "filename");
                            }else if (splashIcons[ctr].getClass().equals(NSString.class)) {
                                s_screen = String.valueOf((NSString)splashIcons[ctr]);
                            }

                                //Getting exact size of an image if exists and return the value.
                                imagesize = getImageSize(s_screen);
                                tempsize = 0;

                                if (screenSize > imagesize) {
                                    tempsize = screenSize - imagesize;

                                } else if (screenSize < imagesize) {
                                    tempsize = imagesize - screenSize;


                                }

                                if (tempsize == 0) {
                                    goodindex = ctr;
                                    break;
                                }

                                if (lastsize == 0) {
                                    lastsize = tempsize;

                                } else {
                                    if (lastsize > tempsize) {
                                        lastsize = tempsize;
                                        goodindex = ctr;

                                    }
                                }

                            }
                        // Reads the winning entry again, because s_screen still holds whichever
                        // candidate the loop examined last.
                        if (splashIcons[goodindex].getClass().equals(NSDictionary.class)) {
                            s_iconDict = (NSDictionary)splashIcons[goodindex];
                            s_screen = MobUtils.getString(s_iconDict, "filename");
                        } else if (splashIcons[goodindex].getClass().equals(NSString.class)) {
                            s_screen = String.valueOf((NSString)splashIcons[goodindex]);
                        }

                        if (!s_screen.equalsIgnoreCase("")) {
                            NSDictionary imagedict = new NSDictionary();
                            // The name must contain a dot: file[0] becomes the base name and
                            // file[1] the extension. Later dots are ignored, so "a.b.png" gives
                            // "a" and "b".
                            String[] file = s_screen.split("\\.");
                            imagedict.put("filename", new NSString(file[0]));
                            imagedict.put("fileext", new NSString(file[1]));
                            imagedict.put("srcLocation", new NSString("bundle"));
                            Drawable splash = ImageManager.getImageMgr().GetImage(imagedict);

                            if (splash != null) {
                                isValid = true;
                                img.setBackgroundDrawable(splash);
                            } else {
                                isValid = false;
                            }
                        } else {
                            isValid = false;
                        }
                    } else {
                        isValid = false;
                    }


                } else if (screenDef.objectForKey("SplashIcon").getClass().equals(NSString.class)) {
                    // Walks every screen definition that has a splash image. It keeps only images
                    // that fit inside the device in both width and height, and scores each by its
                    // unused width plus unused height.
                    if (availableScreens != null) {
                        LinkedList<ScreenDefinations> screendef = new LinkedList<ScreenDefinations>();
                        int device_width = DeviceScreenProperty.getDeviceScreenProperty().getDeviceWidth();
                        int device_height = DeviceScreenProperty.getDeviceScreenProperty().getDeviceHeight();
                        int device_area = device_height * device_width;
                        for (int i = 0; i < availableScreens.count(); i++) {
                            NSDictionary splashDict = (NSDictionary) availableScreens.objectAtIndex(i);
                            if (splashDict.containsKey("SplashIcon")) {
                                int splash_width, splash_height, splash_area, splash_sum = 0;

                                String splashIcon = MobUtils.getString(splashDict, "SplashIcon");
                                splash_width = Integer.parseInt(MobUtils.getString(splashDict, "width"));
                                splash_height = Integer.parseInt(MobUtils.getString(splashDict, "height"));
                                splash_area = splash_height * splash_width;
                                device_area = device_height * device_width;
                                if (splash_area <= device_area && splash_height <= device_height
                                        && splash_width <= device_width) {
                                    // For a 1080x1920 device, a 720x1280 image scores 360+640=1000
                                    // and a 1080x1800 image scores 0+120=120. The smaller score is
                                    // the tighter fit.
                                    splash_sum = (device_width - splash_width) + (device_height - splash_height);

                                    screendef.add(new ScreenDefinations(splashIcon, splash_sum));
                                }
                                if (screendef.isEmpty()) {
                                    continue;
                                }
                                // The new ScreenDefinations is used only as the comparator. The
                                // sort runs in descending order of score, so the last element is
                                // the tightest fit found so far.
                                Collections.sort(screendef, new ScreenDefinations(splashIcon, splash_sum));
                                splashIcon = screendef.get(screendef.size() - 1).getSplashIcon();
                                NSDictionary imagedict = new NSDictionary();
                                String[] file = splashIcon.split("\\.");
                                imagedict.put("filename", new NSString(file[0]));
                                imagedict.put("fileext", new NSString(file[1]));
                                imagedict.put("srcLocation", new NSString("local"));
                                Drawable splash = ImageManager.getImageMgr().GetImage(imagedict);
                                if (splash != null) {
                                    isValid = true;
                                }
                                // The image is reset on every qualifying definition, so the pick
                                // made after the last one is what shows. Once any load succeeds,
                                // isValid stays true.
                                img.setBackgroundDrawable(splash);

                            }
                        }

                    } else {
                        isValid = false;
                    }
                } else {
                    isValid = false;
                }


            }
        }

        // A splash image fills the screen. The fallback wraps the icon and lays out the title to
        // its right, the wait text below it and, outside release builds, a build label under the
        // wait text.
        if (isValid) {
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            splashscreen.addView(img);
        } else {
            Drawable AppIcon;
            try {
                AppIcon = loadAppIcon();

                if (AppIcon == null) {
                    img.setBackgroundResource(R.drawable.ic_launcher);
                } else {
                    img.setImageDrawable(AppIcon);
                }
            } catch (FileNotFoundException e) {
                img.setBackgroundResource(R.drawable.ic_launcher);
            } catch (OutOfMemoryError e) {
                new MobAlertDialog(this.context, "System Error",
                        "Sorry, The application is trying to open a picture file that is not supported by your Android Device.")
                        .show();
            }
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
           splashscreen.addView(img);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            TextView appTitle = new TextView(this.context);
            appTitle.setText(MobUtils.getString(mainADFDict, "Title"));
            appTitle.setTextSize(25);
            appTitle.setTextColor(Color.BLACK);
            params.addRule(RelativeLayout.RIGHT_OF, img.getId());
            splashscreen.addView(appTitle, params);

            TextView tv = new TextView(this.context);
            tv.setText("Please Wait..");
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(25);
            // The fixed id lets the build label below anchor itself under this text.
            tv.setId(1010);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.BELOW, img.getId());

            splashscreen.addView(tv, params1);

            if(!AppExeMain.RELEASE){
                TextView version = new TextView(this.context);
                version.setText("ART Release Date 05.01.2018");
                version.setTextColor(Color.BLACK);
                version.setTextSize(14);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.BELOW, tv.getId());
                splashscreen.addView(version, params2);
            }

            splashscreen.setGravity(Gravity.CENTER);
        }

        return splashscreen;
    }

    // Splash icon candidate; the comparator sorts by descending splash_sum, so the best fit ends up last
    public class ScreenDefinations implements Comparator<ScreenDefinations> {
        private int splash_sum;
        private String splashIcon;

        public String getSplashIcon() {
            return splashIcon;
        }

        public void setSplashIcon(String splashIcon) {
            this.splashIcon = splashIcon;
        }

        public int getSplash_sum() {
            return splash_sum;
        }

        public void setSplash_sum(int splash_sum) {
            this.splash_sum = splash_sum;
        }

        public ScreenDefinations(String splashIcon, int splash_sum) {
            this.splashIcon = splashIcon;
            this.splash_sum = splash_sum;
        }

        @Override
        public int compare(ScreenDefinations s1, ScreenDefinations s2) {
            // Returns 1 when s1's score is smaller, so larger scores sort first and the smallest
            // ends up last.
            return s1.getSplash_sum() < s2.getSplash_sum() ? 1 : -1;
        }
    }

    /**
     * Opens the plist's "AppIcon" file and decodes it into a Drawable, closing the stream in
     * finally even when decoding throws. Callers show the launcher icon when it returns null or
     * when the file is not found.
     */
    private Drawable loadAppIcon() throws FileNotFoundException {
        InputStream in = MobUtils.getFileInputStream(this.context,
                (NSDictionary) mainADFDict.objectForKey("AppIcon"), false);
        try {
            return Drawable.createFromStream(in, "src");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    MLog.printStackTrace(e);
                }
            }
        }
    }

    /**
     * If the file is not in internal storage yet, asks SettingProvider to fetch it from the
     * bundle, and returns -1 on its "filenotfound" or "ioerror" answers. Decoding bounds only
     * reads the size without allocating pixels, so a 1080x1920 image returns 3000.
     */
    private int getImageSize(String filename) {
        String path;
        if (!this.context.getFileStreamPath(filename).exists()) {
            path = SettingProvider.getSettingProvider().loadBundleFilePath(filename, true).toString();
            if (path.equalsIgnoreCase("filenotfound") || path.equalsIgnoreCase("ioerror"))
                return -1;
        }
        path = this.context.getFileStreamPath(filename).getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        return width + height;
    }

    /**
     * Routes the "DeviceDefs" sub-dictionaries to the sensor, location and timer managers. The
     * timer exists only after initialize, so this must be called after it.
     */
    public void setDeviceActions() {
        if (mainADFDict.containsKey("DeviceDefs")) {
            NSDictionary DeviceDefs = (NSDictionary) mainADFDict.objectForKey("DeviceDefs");
            if (DeviceDefs.containsKey("Accelerometer")) {
                SensorMgr.getSensorMgr().setAccActions((NSDictionary) DeviceDefs.objectForKey("Accelerometer"));
            }
            if (DeviceDefs.containsKey("GPS")) {
                LocationMgr.getLocMgr().setGPSActions((NSDictionary) DeviceDefs.objectForKey("GPS"));
            }
            if (DeviceDefs.containsKey("Timer")) {
                timer.setAlarmAction((NSDictionary) DeviceDefs.objectForKey("Timer"));
            }
        }

    }

    /**
     * Returns the key itself when the language captured at initialize is English, when no
     * localization file was loaded, or when the key has no translation.
     */
    public String getLocalStringValue(String string) {
        if (localization != null && !language.equalsIgnoreCase("en") && localization.containsKey(string)) {
            return MobUtils.getString(localization, string);
        } else {
            return string;
        }
    }

    /**
     * A network that is still connecting does not count; only an active, connected network makes
     * this return true.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {

            if (cm.getActiveNetworkInfo().isConnected()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Checks connectivity again and refreshes the cached flag, which initialize otherwise sets
     * only once.
     */
    public boolean getInternetConnectionStatus() {
        this.mIsOnline = isOnline();
        return this.mIsOnline;
    }

    public String getApplicationName() {
        return this.apptitle;
    }

    public Context getApplicationContext() {
        return this.context;
    }

    /**
     * Page-editor builds are always permitted. Wizard builds need "devicetype" set to "both" or
     * matching the hardware; for example, "tablet" on a device with a telephony radio returns
     * false.
     */
    public boolean isApplicationPermitted() {
        if (getAppMgr().getBuilderType() == AppMgr.NEWPAGEEDITOR || mDeviceType.equalsIgnoreCase("both")
                || (mDeviceType.equalsIgnoreCase("phone") && this.mIsPhone)
                || (mDeviceType.equalsIgnoreCase("tablet") && !this.mIsPhone)) {
            return true;
        } else {
            return false;
        }
    }

    public int getIndexValue() {
        return this.indexValue;
    }

    public int getScreenSize() {
        return this.screenSize;
    }

    /**
     * Error type 1 shows the device-kind mismatch message and type 2 the unregistered-device
     * message. Any other value leaves the message empty. The icon gets the debug listener, so ten
     * taps on it open the developer prompt.
     */
    public RelativeLayout getErrorScreen(byte errortype) {
        RelativeLayout splashscreen = new RelativeLayout(this.context);
        splashscreen.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        splashscreen.setBackgroundColor(Color.WHITE);

        ImageView img = new ImageView(this.context);
        img.setId(7);
        Drawable AppIcon;
        try {
            AppIcon = loadAppIcon();
            if (AppIcon == null) {
                img.setBackgroundResource(R.drawable.ic_launcher);
            } else {
                img.setImageDrawable(AppIcon);
            }
        } catch (FileNotFoundException e) {
            img.setBackgroundResource(R.drawable.ic_launcher);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        splashscreen.addView(img);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        img.setOnClickListener(debugListener);

        TextView appTitle = new TextView(this.context);
        appTitle.setText(((NSString) mainADFDict.objectForKey("Title")).toString());
        appTitle.setTextSize(25);
        appTitle.setTextColor(Color.BLACK);
        params.addRule(RelativeLayout.RIGHT_OF, img.getId());
        splashscreen.addView(appTitle, params);
        TextView tv = new TextView(this.context);
        tv.setId(8);
        TextView macAddress = new TextView(this.context);
        // For type 1 a message is set only when the device really mismatches, such as a phone with
        // devicetype "tablet". If the types agree, the text stays blank.
        if (errortype == 1) {

            if (this.mIsPhone) {
                if (mDeviceType.equalsIgnoreCase("tablet"))
                    tv.setText("This application cannot be run on phones");
            } else {
                if (mDeviceType.equalsIgnoreCase("phone"))
                    tv.setText("This application cannot be run on tablets");
            }
        } else if (errortype == 2) {
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("ja")) {
                tv.setText("このアプリケーションはまだ開発途上であり、デバイス登録ができていないのでこのデバイスでは起動できません。\n \nテスト段階のアプリのテストをするには、コンソールからこのデバイスの MACアドレスを最初に登録してください。");
            } else {
                tv.setText("This Application is still on development state and cannot be run on this device.\n \nFirst register this device on the console to use this device for your testing.");
            }
            // With a known MAC, the address is shown on its own line. Without one, the message is
            // replaced by a prompt to turn on Wi-Fi and restart, in Japanese when that is the
            // system language.
            if ((DeviceProperty.getDeviceProperty().getMacAddress() != null && DeviceProperty.getDeviceProperty()
                    .getMacAddress().length() > 0)) {
                macAddress.setText("\nMAC : " + DeviceProperty.getDeviceProperty().getMacAddress());
            } else {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("ja")) {
                    tv.setText("テストアプリを動かすには WiFi(無線LAN) をオンにする必要があります。WiFi(無線LAN)を有効にし、このアプリケーションを再起動して下さい。");
                } else {
                    tv.setText("\n Please turn ON your device's WIFI and restart this application.");
                }
            }
            macAddress.setTextColor(Color.BLACK);
            macAddress.setTextSize(25);
        }

        tv.setTextColor(Color.BLACK);
        tv.setTextSize(25);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.BELOW, img.getId());
        splashscreen.addView(tv, params1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.BELOW, tv.getId());
        // The MAC view is always added, and it is simply empty for error types other than 2.
        splashscreen.addView(macAddress, params2);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.BELOW, tv.getId());

        splashscreen.setGravity(Gravity.CENTER);

        // The grey-white-grey gradient replaces the plain white background set earlier.
        GradientDrawable bgcolor = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.GRAY, Color.WHITE,
                Color.GRAY });
        bgcolor.setAlpha(255);
        ImageManager.setBackgroundDrawable(splashscreen, bgcolor);

        return splashscreen;
    }

    /**
     * Needs only a context and none of the singleton's state, so it can be shown when initialize
     * failed. The image view gets no drawable, and the message is in Japanese or English depending
     * on the system language.
     */
    public static RelativeLayout getErrorScreen(Context context) {
        RelativeLayout splashscreen = new RelativeLayout(context);
        splashscreen.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        splashscreen.setBackgroundColor(Color.WHITE);

        ImageView img = new ImageView(context);
        img.setId(7);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        splashscreen.addView(img);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(context);
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ja")) {
            tv.setText("アプリケーションでは、エラーが発生しました。これはすべての時間を発生した場合は このアプリケーションを再インストールするか、または開発者に連絡してください。");
        } else {

            tv.setText("Application has encountered an error, If this happens all the time."
                    + "Please re-install this application or contact the developer.");
        }

        tv.setTextColor(Color.BLACK);
        tv.setTextSize(25);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.BELOW, img.getId());
        splashscreen.addView(tv, params1);

        splashscreen.setGravity(Gravity.CENTER);

        GradientDrawable bgcolor = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.GRAY, Color.WHITE,
                Color.GRAY });
        bgcolor.setAlpha(255);
        ImageManager.setBackgroundDrawable(splashscreen, bgcolor);

        return splashscreen;
    }

    /**
     * The first keyword found in the URI picks the branch, so a URI containing two keywords takes
     * the earlier one. Each branch starts a chooser with request code 1 only when some activity
     * can handle the intent. It returns 1 after a launch and -1 otherwise.
     */
    public int launchApplication(String uri) throws Exception {
        int status = -1;
        if (uri.contains("youtube")) {
            // Load the direct Url
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // This branch always opens a fixed web address, not the URI that was passed in.
            intent.setData(Uri.parse("http://www.youtube.com"));
            String title = "select an application";
            Intent chooser = Intent.createChooser(intent, title);
            if (intent.resolveActivity(this.context.getPackageManager()) != null) {
                AppExeMain.getSelf().startActivityForResult(chooser, 1);
                status = 1;
            }
        } else if (uri.contains("skype")) {
            Intent skype_intent = new Intent(Intent.ACTION_VIEW);
            // Pinning the class name means the intent resolves only when that exact component is
            // installed; otherwise the method returns -1.
            skype_intent.setClassName("com.skype.raider", "com.skype.raider.Main");
            skype_intent.setData(Uri.parse(uri));
            String title = "select an application";
            Intent chooser = Intent.createChooser(skype_intent, title);
            if (skype_intent.resolveActivity(this.context.getPackageManager()) != null) {
                AppExeMain.getSelf().startActivityForResult(chooser, 1);
                status = 1;
            }
        } else if (uri.contains("calshow")) {
            // Opens a calendar event editor prefilled with a fixed title, description, and start
            // and end times one hour apart, ignoring the rest of the URI.
            Intent calender_intent = new Intent(Intent.ACTION_EDIT);
            calender_intent.setType("vnd.android.cursor.item/event");
            calender_intent.putExtra("title", "Check Time");
            calender_intent.putExtra("description", "Some description");

            Calendar calendar = new GregorianCalendar(2013, 0, 31, 13, 30);
            Calendar calendar1 = new GregorianCalendar(2013, 0, 31, 14, 30);

            calender_intent.putExtra("beginTime", calendar.getTimeInMillis());
            calender_intent.putExtra("endTime", calendar1.getTimeInMillis());

            String title = "select an application";
            Intent chooser = Intent.createChooser(calender_intent, title);
            if (calender_intent.resolveActivity(this.context.getPackageManager()) != null) {
                AppExeMain.getSelf().startActivityForResult(chooser, 1);
                status = 1;
            }

        } else if (uri.contains("facebook")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Tries the app's own URI scheme first, then the given URI. It returns -1 as soon as
            // neither resolves and never reaches the status assignment.
            intent.setData(Uri.parse("fb:"));
            String title = "select an application";
            Intent chooser = Intent.createChooser(intent, title);
            if (intent.resolveActivity(this.context.getPackageManager()) != null) {
                AppExeMain.getSelf().startActivityForResult(chooser, 1);
            } else {
                intent.setData(Uri.parse(uri));
                chooser = Intent.createChooser(intent, title);
                if (intent.resolveActivity(this.context.getPackageManager()) != null) {
                    AppExeMain.getSelf().startActivityForResult(chooser, 1);
                } else {
                    return -1;
                }
            }

            status = 1;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            String title = "select an application";
            Intent chooser = Intent.createChooser(intent, title);
            if (intent.resolveActivity(this.context.getPackageManager()) != null) {
                AppExeMain.getSelf().startActivityForResult(chooser, 1);
                status = 1;
            }

        }

        return status;
    }

    /**
     * Returns -1, 0 or 1 as described for mAppState.
     */
    public int getAppState() {
        return mAppState;
    }

    public String getStringAppState() {
        // Anything other than 1, including the unknown -1, is reported as "development".
        return (mAppState == 1 ? "release" : "development");
    }

    public TimerMgr getTimerMgr() {
        return this.timer;
    }

    public float getSystemFontDensity() {
        // The font scale captured once in initialize, so later changes to the system font size are
        // not picked up.
        return this.scaledDensity;
    }

    public float getScreenDensity() {
        return this.screenDensity;
    }

    public String getProjectName() {
        return (mProjectName);
    }

    public Locale getSystemLocale() {
        return mSystemLocale;
    }
}
