package com.beldevio.android.appexe.core;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class Constants {

    public final static String NOT_USED = "notused";
    public final static int CMD_SRC_ACTIONMGR = 2;
    public final static int CHECKMARK = 2;
    public final static int DISCLOSURE = 1;
    public final static int INDICATOR = 0;
    public final static int TEXTBASEDVIEWS = 1;
    public final static int IMAGEVIEWS = 2;
    public final static int RECORD_MEDIA = 1;
    public final static String EMPTY_STRING = "";

    public final static int VIEW_LAYOUT = 1;
    public final static int TAB_LAYOUT = 0;
    public final static int NAVIGATION_LAYOUT = 2;
    public final static int SPLIT_VIEW_LAYOUT = 3;

    /** Compass directions */
    public static final int NORTH = 0;
    public static final int NORTHEAST = 1;
    public static final int EAST = 2;
    public static final int SOUTHEAST = 3;
    public static final int SOUTH = 4;
    public static final int SOUTHWEST = 5;
    public static final int WEST = 6;
    public static final int NORTHWEST = 7;

    public final static int CAL_ERROR = 0;
    public final static int CONT_ERROR = 0;
    public final static String CONTACT_ERROR = "contactError";
    public final static int CAMERA_PIC_REQUEST = 2;

    public final static int SOURCELIST = 0;
    public final static int SOURCEFREELAYOUT = 1;

    public final static int BASEVIEW = 0;
    public final static int SCROLLVIEW = 1;
    public final static int PAGESCROLLVIEW = 2;
    public final static int DBPAGESCROLLVIEW = 3;
    public final static int SPLITVIEW = 4;
    public final static int NORMALVIEW = 0;

    public static final int SELECT_IMAGE = 100;
    public static final int SELECT_PDF = 1000;	
    public static final int DEVELOPMENT = 0;
    public static final int RELEASE = 1;
    /**
     * id for base view
     */
    public static final int ID_BASEVIEW = 242;
    public static final int ID_SCROLLVIEW = 241;
    public static final int ID_MOBDBPAGES = 255;
    public static final int ID_MOBLISTVIEW = 31;

    public static final int ID_LISTCONTENT = 160;
    public static final int CMD_SRC_DBPAGES = 10;

    public static final int PAGELAYOUT_ID = 3111;

    // cmd
    public static final int CMD_REG = 0;
    public static final int CMD_LOGIN = 1;
    public static final int CMD_NUMREC = 3;
    public static final int CMD_UPLOAD = 4;
    public static final int CMD_LOGOUT = 5;
    public static final int CMD_CHKVER = 6;
    // commsetting
    public static final String COMMSETTINGS = "CommSettings";

    public static final int UNINITIALIZED = -1;
    public static final int NONE = -1;

    // result value
    public static final int ONELSE = 99;

    public static final int SUCCESS = 1;
    public static final int IGNORE = -2;
    public static final int ERROR = -1;

    // Values for result codes
    public static final int OK = 1;
    public static final int NOTOK = 0;


    public static final String BASEURL = "BaseURL";   // this is the baseurl for application.
    public static final String SYSSETTINGS = "SytemSettings";   // this is the sysytemsettings param for application.
    public static final String PROJECTNAME = "ProjectName";
    public static final String TITLE = "Title";   // the  title of application
    public static final String RELEASEVERSION = "releaseversion"; // Release version for project

    // System Settings Key
    public static final String PROJECTSTATE = "projectstate";	// set the state(dev/released) of the current project
    public static final String PROJECTID = "projectid";		// set the projectid of the current project
    public static final String PUSHNOTIFICATIONSERVERKEY = "pushnotiserverkey";	// set the server key(server key) of push notification of the current project
    public static final String PUSHNOTIFICATIONPROJECTID = "pushnotiprojectid"; // set the project id for push notification of the current project
    public static final String PUSHNOTIFICATIONID = "pushnoti"; // set the id(id) for push notification of the current project
    public static final int PUSHREGISTRATION = 0; // push notification registeration of the current project
    public static final int PUSHMESSAGE = 1; // push notification message
    public static final String GOOGLEPROJECTID = "apns_projectid"; // set the project id of the current project for google push messaging
    public static final String FILENAME = "fileName";
    public static final String GBASEURL = "gBaseURL";

    //Login paramaters
    public static final String USERLOGIN = "userlogin";
    public static final String USERID = "userid";
    public static final String EMAIL = "useremail";
    public static final String PASSWORD = "userpassword";
    public static final String REGISTRATIONKEY = "rk"; // The key receiving from the login server
    public static final String SESSIONKEY = "sk"; // The key receiving from the login server
    public static final String DEVICEID = "did";  // Unique id for the device
    public static final String ACCESSKEY = "ak"; // Access key
    public static final String APPVERSION = "version";
    public static final String CLIENTID = "clientid"; // client id received from the loginserver
    public static final String OS = "os";
    public static final String PUBLICKEY = "pk"; // The public key  for the key pair
    public static final String OAUTHCODE = "code"; // code for oauth2 authentication
    public static final String ACCESS_TOKEN = "access_token";
    public static final String NUMREC = "numrecord";

    public static final String MSGTYPE = "messageType"; // type of the message to be sent
    public static final String MSGTXT = "messagetext"; // text, to be sent to the server
    public static final int CMD_REGDEV = 12; // Device Registration
    public static final int CMD_SENDMSG = 13; // Send Message

    public static final String LOGINSTATUS = "loginstatus";
    public static final int CMD_OAUTH = 8;
    public static final int CMD_GEN_LOGIN = 9;	//Generic login
    public static final int CMD_PNSREG = 11;	//push notifacation service registration
    public static final int CMD_SNDLOG = 7;
    public static final int CMD_TERMINALREG = -1;

    /** this is the ui event */

    public static final int EVENT_UI = 1;
    public static final int EVENT_USER = 2;


    /** Default barstyles */
    public static final GradientDrawable BARSTYLE_DEFAULT = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFFAAAAAA, 0xFF7086A4});
    public static final GradientDrawable BARSTYLE_BLACK_OPAQUE = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFFAAAAAA, 0xFF000000});
    public static final GradientDrawable BARSTYLE_BLACK_TRANSLUCENT = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFFAAAAAA, Color.argb(200, 0, 0, 0)});

    public static final float SWIPE_MOTION = 6.0F;

    public final static int LAUNCH_EMAIL_CLIENT = 0;
    public final static int MEDIA_LAUNCH = 4;
    public final static int MEDIA_SEARCH = 5;
    public final static int LAUNCH_QRCODEREADER = 3;

    public static final int BTNIDSHOWMORE = 65535;

    public static final int MAXDBRECORDPERPAGE = 25;
    public static final int DELAYEDACTION = 2;

    public static final int DELAYED_SYNCH_ACTION = 3;

    public static int idForSpot = 0;

    public static final int DEBUGMODE = -99;

    public static final int TABLESTYLEPLAIN = 0;
    public static final int TABLESTYLEGROUPED= 1;

    public static final int COMPASSUNKNOWN = -1;

    public final static int PDFFILE_REQUEST = 100;

    public final static int UPLOADFILE_REQUEST = 1000;

    public final static int MAXDBRECORDSCROLLDBPAGE = 10;



    public static final int COM_ERROR_WRONGPASSWORD = 100;
    public static final int COM_ERROR_USERNOTREGISTERED = 101;
    public static final int COM_ERROR_USERNOTACTIVATED = 102;
    public static final int COM_ERROR_NOTLOGIN = 200;
    public static final int COM_ERROR_EXPIREDSESSION = 201; // expired session
    public static final int COM_ERROR_COMSERVER = 202; // Communication or server error
    public static final int COM_ERROR_DUPICATEUSER = 300; // duplicate username
}
