/*
 * Turns server replies, delivered as Android Messages, into serverResponse objects and passes each
 * one to the listener waiting for it. handleMessage picks a parser by msg.arg1, takes the handle
 * name from msg.arg2 and the reply text from msg.obj. Each parser reads the JSON "ret" field (ACK
 * or NACK) and the "retdic" payload, then a per-request step applies side effects such as storing
 * keys through CommMgrUtil, filling page data or updating a camera view. Two maps hold one-shot
 * listeners keyed by handle name: action listeners (sendMsgCB) and database listeners (callbacks).
 * A caller gets a free name from getUniqeHandleName, registers its listener under it, and the
 * request's Message must carry the same number in arg2; upload replies go to ActionMgr instead of
 * a map listener.
 */
package com.beldevio.android.appexe.core.CommServerProtocol;

import android.os.Handler;
import android.os.Message;

import com.dd.plist.NSDictionary;
import com.beldevio.android.appexe.UIParts.MobCamera;
import com.beldevio.android.appexe.UIParts.listeners.RemoteActionsCallback;
import com.beldevio.android.appexe.UIParts.listeners.RemoteDBCallBackListener;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.AppSharedPrefs;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * No constructor is declared, so the inherited no-argument Handler constructor binds this handler
 * to the Looper of the thread that creates it, and handleMessage with everything it calls runs on
 * that thread.
 */
public class CommHandler extends Handler {
    public static final String LOGTAG = "CommHandler";
    /**
     * Public and mutable; when false, both log and printStackTrace below do nothing.
     */
    public boolean COMHANDLER_LOG = true;
    /**
     * Database listeners keyed by the decimal string of a handle name; an entry is removed once
     * its result or error is delivered.
     */
    private HashMap<String, RemoteDBCallBackListener> callbacks;
    /**
     * Action listeners, keyed the same way and served by processSendMessage.
     */
    private HashMap<String, RemoteActionsCallback> sendMsgCB;
    /**
     * A null tag falls back to LOGTAG.
     */
    private void log(String tag,String msg) {
        if(COMHANDLER_LOG)
        	MLog.d(((tag == null ) ? LOGTAG : tag) , msg);    	
    }
    private void printStackTrace(Exception ex) {
        if(COMHANDLER_LOG) ex.printStackTrace();    	
    }
    /**
     * Replaces both maps with empty ones, dropping any registered listeners; this is a method, not
     * a constructor, so it runs only when called, and the set...Listeners methods create a missing
     * map themselves.
     */
    public void CommHandller() {
        callbacks = new HashMap<>();
        sendMsgCB = new HashMap<>();
    }
    /**
     * Dispatches by msg.arg1: -1 terminal registration, 0 user registration, 1 login, 5 logout, 6
     * version check, 7 send log and 8 OAuth reach action listeners; 2 and 9 are parsed as database
     * replies but also reach action listeners; 3 and 10 reach database listeners; 4 is an upload.
     * msg.obj is cast to String. Any other arg1 is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case -1:
                processTerminalRegistration(processMessage(msg.obj, msg.arg2));
                break;
            case 0:
                processUserRegistration(processMessage(msg.obj, msg.arg2));
                break;
            case 1:
                processLoginResult(processMessage(msg.obj, msg.arg2));
                break;
            case 2:
                processSendMessage(processDBResult(msg.obj, msg.arg2));
                break;
            case 3:
                databaseNumRecResult(processNumRecMessage(msg.obj, msg.arg2));
                break;
            case 4:
                // For uploads msg.what carries the view id of the MobCamera to update; the arg1
                // passed along is always 4 on this path.
                processUploadReturn(msg.arg1,msg.arg2,msg.what,msg.obj);
                break;
            case 5:
                processLogoutResult(processMessage(msg.obj, msg.arg2));
                break;

            case 6:
                processCheckVersion(processMessage(msg.obj, msg.arg2));
                break;
            case 7:
                processSendLog(processMessage(msg.obj, msg.arg2));
                break;
            case 8:
                processOAuth(processAuthenticateResponse(msg.obj, msg.arg2));
                break;
            case 9:
                processGeneralLogin(processDBResult(msg.obj, msg.arg2));
                break;
            case 10:
                databaseResult(processDBResult(msg.obj, msg.arg2));
                break;

        }
    }
    /**
     * Returns true only when the dictionary yields a non-empty name and path, ui_owner is positive
     * and the current page has a view with that id; that MobCamera then gets the path as its image
     * id.
     */
    private boolean updateCameraUI(NSDictionary retdic,int ui_owner)
    {
        boolean ret = false;
        // Only the first key that allKeys returns is read and its value is taken as the image
        // path; any further entries are ignored.
        String img_name = retdic.allKeys()[0];
        String img_path = MobUtils.getString(retdic,(img_name));
        if((img_name != null && img_name.length() > 0) && (img_path != null && img_path.length() > 0) && ui_owner > 0)
        {
            PageLayout pl = MobUtils.getCurrentPageLayout();
            if(pl != null)
            {
                MobCamera mc = (MobCamera)pl.findViewById(ui_owner);
                if(mc != null)
                {
                    mc.setImageId(img_path);
                    ret = true;
                }
            }

        }
        return ret;
    }
    /**
     * Unlike the other replies, the outcome goes to ActionMgr.actionManagerCallBack rather than to
     * a listener in sendMsgCB. Failures set actionresult to -1.
     */
    private void processUploadReturn(int requesttype, int handleName, int ui_owner, Object object) {

        serverResponse sr = new serverResponse();
        sr.handleName = handleName;
        String answer = (String) object;
        try {
                // A null answer is turned into a JSONException so it takes the shared failure path
                // below.
                if (answer == null)
                    throw new JSONException("no answer");
                // If the top-level value is not an object, no branch runs: the response is still
                // reported, with result false and error null.
                Object jsonobj = new JSONTokener(answer).nextValue();
                if (jsonobj.getClass().equals(JSONObject.class)) {
                    try {
                        JSONObject jso = (JSONObject) jsonobj;
                        String request_result = jso.getString("ret");
                        // Success needs both ACK and a "file" object that updateCameraUI can
                        // apply; e.g. {"ret":"ACK","file":{"a":"b"}} with ui_owner 0 fails with
                        // "current page is empty", since ui_owner must be positive. A "ret" other
                        // than ACK or NACK leaves result false and error null.
                        if (request_result.contentEquals("ACK"))
                        {
                            sr.result = true;
                            if(((JSONObject) new JSONTokener(answer).nextValue()).has("file"))
                            {
                                JSONObject retdic = (JSONObject)((JSONObject) new JSONTokener(answer).nextValue()).get("file");
                                NSDictionary nd = CommMgrUtil.convertJSONtoDict(retdic);
                                if(updateCameraUI(nd,ui_owner)){
                                    sr.result = true;
                                }else{
                                    sr.error = "current page is empty";
                                    sr.actionresult = -1;
                                    sr.result = false;
                                }
                            }else {
                                sr.error = "error";
                                sr.actionresult = -1;
                                sr.result = false;
                            }

                        } else if (request_result.contentEquals("NACK")) {
                            sr.error = "error";
                            sr.actionresult = -1;
                            sr.result = false;
                        }

                    } catch (JSONException jsonException) {
                        sr.error = "error";
                        sr.actionresult = -1;
                        sr.result = false;
                    }
                }

        } catch (JSONException e) {
            sr.error = "error";
            sr.actionresult = -1;
            sr.result = false;
        }

        // Reached on every path, success or failure.
        ActionMgr.getActionMgr().actionManagerCallBack(sr);
    }
    /**
     * Handles a general login reply after processDBResult: a missing response or an empty row set
     * becomes a failure with actionresult 200 and error "login error".
     */
    private void processGeneralLogin(serverResponse sr){
        if (sr==null) {
            sr = new serverResponse();
            sr.result = false;
            sr.actionresult = 200;
            sr.error = "login error";
        }
        // An ACK whose retdic lacks "rows" leaves db_retdic null and also lands here.
        if (sr.db_retdic == null || sr.db_retdic.length() <= 0) {
            sr.result = false;
            sr.actionresult = 200;
            sr.error = "login error";


        }


        if (sr.result) {
            try {
                // Only the first row is used; further rows are ignored. It becomes the data of the
                // current page.
                JSONObject logindetails = (JSONObject)sr.db_retdic.get(0);
                NSDictionary loginDetails = CommMgrUtil.convertJSONtoDict(logindetails);

                PageLayout pd = MobUtils.getCurrentPageLayout();
                pd.setPageData(loginDetails);

            } catch (JSONException e) {
                e.printStackTrace();
                sr.result = false;
                sr.actionresult = 200;
                sr.error = "login error";
            }
        }

        // The action listener is told in every case, with the failure fields set when login did
        // not succeed.
        processSendMessage(sr);

    }
    /**
     * Parses an OAuth reply. When the top-level object has "retdic", result and status become true
     * without consulting "ret", and mOAuthURL takes the first present of "code", "authorize_url"
     * and "access_token"; e.g. {"retdic":{"authorize_url":"u","access_token":"t"}} yields "u", and
     * a retdic with none of them leaves it null. Without "retdic", "ret" must be ACK. Failures set
     * numberOfRecords to -1.
     */
    private serverResponse processAuthenticateResponse(Object object, int handleName) {
        serverResponse sr = new serverResponse();
        if (object == null) {
            sr.handleName = handleName;
            sr.error = "error";
            sr.status = false;
            sr.result = false;
            sr.numberOfRecords = -1;
        } else {
            String answer = (String) object;
            log("dev", "processAuthenticateResponse answer received");
            try {
                Object jsonobj = new JSONTokener(answer).nextValue();
                if (jsonobj.getClass().equals(JSONObject.class)) {
                    try {
                        // result is set before the payload is checked; every failure branch below
                        // resets it to false.
                        sr.result = true;
                        log("dev", "processAuthenticateResponse test 1 : ");
                        if (((JSONObject) new JSONTokener(answer).nextValue()).has("retdic")) {
                            JSONObject retdic = (JSONObject)((JSONObject) new JSONTokener(answer).nextValue()).get("retdic");
                            if (retdic.has("code")) {
                                sr.mOAuthURL = retdic.getString("code");
                            }
                            else if (retdic.has("authorize_url")){
                                sr.mOAuthURL = retdic.getString("authorize_url");
                            }
                            else if (retdic.has("access_token")){
                                sr.mOAuthURL = retdic.getString("access_token");
                            }
                            sr.status = true;
                            sr.handleName = handleName;
                        } else {
                            log("dev", "processAuthenticateResponse no retdict  : ");
                            JSONObject jso = (JSONObject) jsonobj;
                            String request_result = jso.getString("ret");
                            if (request_result.contentEquals("ACK")) {
                                log("dev", "processAuthenticateResponse ACK  : ");
                                sr.status = true;
                                sr.handleName = handleName;
                            }else {
                                log("dev", "processAuthenticateResponse NACK  : ");
                                sr.numberOfRecords = -1;
                                sr.error = "error";
                                sr.status = false;
                                sr.result = false;
                            }
                        }
                    } catch (JSONException jsonException) {
                        printStackTrace(jsonException);

                        sr.numberOfRecords = -1;
                        sr.error = "error";
                        sr.status = false;
                        sr.result = false;
                    }
                } else if (!(jsonobj instanceof JSONObject)) {
                    sr.numberOfRecords = -1;
                    sr.error = "error";
                    sr.status = false;
                    sr.result = false;
                } else {
                    JSONObject jso = (JSONObject) jsonobj;
                    String request_result = jso.getString("ret");
                    if (request_result.contentEquals("ACK")) {
                        sr.status = true;
                        sr.handleName = handleName;
                    } else {
                        sr.numberOfRecords = -1;
                        sr.error = "error";
                        sr.status = false;
                        sr.result = false;
                    }
                }
            } catch (JSONException e) {
                // Reached when the first parse or a branch above threw; the answer is parsed again
                // and judged only by "ret".
                try {
                    JSONObject jso = (JSONObject)(new JSONTokener(answer).nextValue());
                    String request_result = jso.getString("ret");
                    if (request_result.contentEquals("ACK")) {
                        sr.status = true;
                        sr.handleName = handleName;
                    } else {
                        sr.numberOfRecords = -1;
                        sr.error = "error";
                        sr.status = false;
                        sr.result = false;
                    }
                } catch (JSONException jsonException) {
                    sr.numberOfRecords = -1;
                    sr.error = "error";
                    sr.status = false;
                    sr.result = false;
                }
            }
            // handleName is stamped on every non-null path, failures included.
            sr.handleName = handleName;
        }
        return sr;
    }
    /**
     * Parses a record-count reply. ACK sets result and status true and, when retdic has "count",
     * parses it as a decimal string, e.g. {"ret":"ACK","retdic":{"count":"12"}} gives 12; without
     * "count", numberOfRecords keeps its default 0. NACK, bad JSON or a non-object top level set
     * it to -1, while a "ret" other than ACK or NACK leaves result false with error null.
     */
    private serverResponse processNumRecMessage(Object object, int handleName) {
        serverResponse sr = new serverResponse();
        if (object == null) {
            sr.handleName = handleName;
            sr.error = "error";
            sr.status = false;
            sr.result = false;
            sr.numberOfRecords = -1;
        } else {
            String answer = (String) object;
            try {
                Object jsonobj = new JSONTokener(answer).nextValue();
                if (jsonobj.getClass().equals(JSONObject.class)) {
                    try {
                        JSONObject jso = (JSONObject) jsonobj;
                        String request_result = jso.getString("ret");
                        if (request_result.contentEquals("ACK")) {
                            sr.result = true;
                            if(((JSONObject) new JSONTokener(answer).nextValue()).has("retdic"))
                            {
                                JSONObject retdic = (JSONObject)((JSONObject) new JSONTokener(answer).nextValue()).get("retdic");
                                if(retdic.has("count"))
                                {
                                    sr.numberOfRecords = Integer.parseInt(retdic.getString("count"));
                                }
                            }
                            sr.status = true;
                            sr.handleName = handleName;
                        } else if (request_result.contentEquals("NACK")) {
                            sr.numberOfRecords = -1;
                            sr.error = "error";
                            sr.status = false;
                            sr.result = false;
                        }
                    } catch (JSONException jsonException) {
                        sr.numberOfRecords = -1;
                        sr.error = "error";
                        sr.status = false;
                        sr.result = false;
                    }
                } else {
                    sr.numberOfRecords = -1;
                    sr.error = "error";
                    sr.status = false;
                    sr.result = false;
                }
            } catch (JSONException e) {
                sr.numberOfRecords = -1;
                sr.error = "error";
                sr.status = false;
                sr.result = false;
            }
            sr.handleName = handleName;
        }
        return sr;
    }
    /**
     * Parses registration, login, logout, version-check and log replies. ACK copies ak, sk, rk,
     * did and userid from retdic; NACK copies retdic's code and msg into errorcode and errormsg
     * and marks failure; a missing "ret" or a non-object reply fails with error "error". On every
     * path status ends equal to result.
     */
    private serverResponse processMessage(Object object, int handleName) {
        serverResponse sr = new serverResponse();
        if (object == null) {
            sr.handleName = handleName;
            sr.error = "error";
            sr.status = false;
            sr.result = false;
        } else {
            String answer = (String) object;
            try {
                Object jsonobj = new JSONTokener(answer).nextValue();
                if (jsonobj.getClass().equals(JSONObject.class)) {
                    try {
                        JSONObject jso = (JSONObject) jsonobj;
                        String request_result = jso.getString("ret");
                        if (request_result.contentEquals("ACK"))
                        {
                            sr.result = true;
                            {
                                // an ACK without "retdic" gives the same "" defaults
                                JSONObject retdic = jso.has("retdic") ? jso.getJSONObject("retdic") : new JSONObject();
                                // Because absent keys become "", the registration steps below can
                                // store "" when the server omits a key.
                                sr.ak = retdic.has("ak") ? retdic.getString("ak") : "";
                                sr.sk = retdic.has("sk") ? retdic.getString("sk") : "";
                                sr.rk = retdic.has("rk") ? retdic.getString("rk") : "";
                                sr.did = retdic.has("did") ? retdic.getString("did") : "";
                                sr.userID = retdic.has("userid") ? retdic.getString("userid") : "";
                            }
                            sr.status = true;
                            sr.handleName = handleName;
                        } else if (request_result.contentEquals("NACK"))
                        {
                            if(((JSONObject) new JSONTokener(answer).nextValue()).has("retdic"))
                            {
                                JSONObject retdic = (JSONObject)((JSONObject) new JSONTokener(answer).nextValue()).get("retdic");
                                sr.errorcode = retdic.has("code") ? retdic.getString("code") : "";
                                sr.errormsg = retdic.has("msg") ? retdic.getString("msg") : "";
                            }
                            sr.error = "error";
                            sr.status = false;
                            sr.result = false;
                        }

                    } catch (JSONException jsonException) {
                        sr.error = "error";
                        sr.status = false;
                        sr.result = false;
                    }
                } else {
                    sr.error = "error";
                    sr.status = false;
                    sr.result = false;
                }
            } catch (JSONException e) {
                sr.error = "error";
                sr.status = false;
                sr.result = false;
            }
            sr.handleName = handleName;
        }
        return sr;
    }
    /**
     * An ACK without "retdic" is treated as a failure, as is a failed request (no object). A
     * top-level value that is not an object returns result false with error null.
     */
    private serverResponse processDBResult(Object object) {
        serverResponse sr = new serverResponse();

        String answer = (String) object;
        try {
            if (answer == null)
                throw new JSONException("no answer");
            Object jsonobj = new JSONTokener(answer).nextValue();
            if (jsonobj.getClass().equals(JSONObject.class)) {
                try {
                    JSONObject jso = (JSONObject) jsonobj;
                    String request_result = jso.getString("ret");
                    if (request_result.contentEquals("ACK")) {
                        sr.result = true;
                        if (((JSONObject) new JSONTokener(answer).nextValue()).has("retdic")) {
                            JSONObject retdic = (JSONObject)((JSONObject) new JSONTokener(answer).nextValue()).get("retdic");
                            if (retdic.has("rows")) {
                                sr.db_retdic = retdic.getJSONArray("rows");
                            }
                            // Both shared-pref entries are keyed by "servicename", so it must be
                            // present alongside "access_token", or the JSONException path below
                            // reports NORECORDSFOUND.
                            if (retdic.has("access_token")) {
                                String access_token = retdic.getString("access_token");
                                String servicename = retdic.getString("servicename");
                                AppSharedPrefs.set(AppMgr.getAppMgr().getApplicationContext(), "ext_service_codes", servicename, "notused");
                                AppSharedPrefs.set(AppMgr.getAppMgr().getApplicationContext(), "ext_service_accesstoken", servicename, access_token);
                            }
                        } else {
                            sr.error = "error";
                            sr.result = false;
                        }

                    } else if (request_result.contentEquals("NACK")) {
                        if (((JSONObject) new JSONTokener(answer).nextValue()).has("retdic")) {
                            JSONObject retdic = (JSONObject)((JSONObject) new JSONTokener(answer).nextValue()).get("retdic");
                            sr.errorcode = retdic.has("code") ? retdic.getString("code") : "";
                            sr.errormsg = retdic.has("msg") ? retdic.getString("msg") : "";
                        }
                        sr.error = "error";
                        sr.result = false;
                    }

                } catch (JSONException jsonException) {
                    printStackTrace(jsonException);
                    // Any JSON error after the reply parsed as an object, such as a missing "ret"
                    // or a "rows" that is not an array, is reported as NORECORDSFOUND rather than
                    // "error".
                    sr.error = "NORECORDSFOUND";
                    sr.result = false;
                }
            }

        } catch (JSONException e) {
            sr.error = "error";
            sr.result = false;
        }
        return sr;
    }
    /**
     * Wraps the parser and stamps the handle name so processSendMessage, processGeneralLogin or
     * databaseResult can find the listener.
     */
    private serverResponse processDBResult(Object object, int handleName) {
        log("dev","serverResponse processDBResult");
        serverResponse sr = processDBResult(object);
        sr.handleName = handleName;
        return sr;
    }

    /**
     * serverResponse is an inner class, so code outside needs an instance of this handler to
     * create one; this method gives that access.
     */
    public serverResponse createserverResponse() {
        return new serverResponse();
    }

    /**
     * Forwards the parsed reply as is; the result check has no body, so success and failure both
     * just go to the action listener.
     */
    private void processCheckVersion(serverResponse sr) {
        if (sr.result) {
        }

        processSendMessage(sr);

    }

    /**
     * Same as processCheckVersion: the reply goes to the action listener unchanged.
     */
    private void processSendLog(serverResponse sr) {
        if (sr.result) {
        }
        processSendMessage(sr);
    }

    /**
     * On success stores ak and clears the CommMgr flag that an access key is still needed; the
     * listener is told either way.
     */
    private void processTerminalRegistration(serverResponse sr) {
        if (sr.result) {
            // update access key
            CommMgrUtil.getInstance().updateComSetting("ak", sr.ak);
            CommMgr.getCommMgr().mNeedsAccessKey = false;

        }

        //call back to action manager

        processSendMessage(sr);

    }

    /**
     * On success stores rk and the user id from the reply; the listener is told either way.
     */
    private void processUserRegistration(serverResponse sr) {
        if (sr.result) {
            CommMgrUtil.getInstance().updateComSetting("rk", sr.rk);
            CommMgrUtil.getInstance().updateComSetting("userid", sr.userID);

        }

        processSendMessage(sr);

    }
    /**
     * loginstatus is written for every reply, false on failure, while sk is replaced only on
     * success.
     */
    private void processLoginResult(serverResponse sr) {
        CommMgrUtil.getInstance().updateComSetting("loginstatus", sr.result);
        if (sr.result) {
            CommMgrUtil.getInstance().updateComSetting("sk", sr.sk);

        }

        processSendMessage(sr);

    }

    private void processLogoutResult(serverResponse sr) {
        // loginstatus turns false once the logout succeeds, and sk is replaced only then.
        CommMgrUtil.getInstance().updateComSetting("loginstatus", !sr.result);
        if (sr.result) {
            CommMgrUtil.getInstance().updateComSetting("sk", sr.sk);

        }

        processSendMessage(sr);

    }

    /**
     * Action listeners are one-shot. The entry is removed after its callback returns. If the
     * callback throws, the exception is logged and the entry is removed as well.
     */
    private void processSendMessage(serverResponse sr) {

        RemoteActionsCallback cb;
        log("dev","processSendMessage :RemoteActionsCallback  commMgrCallback "+sr.handleName);
        // The int handle name is matched as its decimal string, e.g. 42 becomes "42", the form
        // getUniqeHandleName hands out. With no listener under that name the response is dropped.
        String handlename = String.valueOf(sr.handleName);
        try {
            if (sendMsgCB != null && sendMsgCB.containsKey(handlename)) {
                cb = sendMsgCB.get(handlename);
                cb.commMgrCallback(sr);
                sendMsgCB.remove(handlename);
            }

        } catch (Exception e) {
            printStackTrace(e);
            sendMsgCB.remove(handlename);
        }
    }

    /**
     * Delivers a database reply to the listener registered under its handle name: success passes
     * the rows array, which is null when retdic had no "rows", and failure passes the whole
     * response to OnErrorCallback. The entry is removed after delivery; nothing happens if no
     * listener is registered.
     */
    public void databaseResult(serverResponse sr) {
        RemoteDBCallBackListener cb;
        String handlename;
        if (sr.result) {

            handlename = String.valueOf(sr.handleName);
            if (callbacks.containsKey(handlename)) {
                // executePoolRequest runs before the listener, and only on success with a listener
                // registered.
                CommMgrUtil.getInstance().executePoolRequest();
                cb = callbacks.get(handlename);
                cb.callbackRemoteSelect(sr.db_retdic);
                callbacks.remove(handlename);
            }


        } else {


            handlename = String.valueOf(sr.handleName);
            if (callbacks.containsKey(handlename)) {
                cb = callbacks.get(handlename);
                cb.OnErrorCallback(sr);
                callbacks.remove(handlename);
            }
        }

    }

    /**
     * Same pattern for count replies: success passes numberOfRecords, failure passes the response,
     * and no pool request is made.
     */
    public void databaseNumRecResult(serverResponse sr) {
        RemoteDBCallBackListener cb;
        String handlename = String.valueOf(sr.handleName);
        if (sr.result) {
            if (callbacks.containsKey(handlename)) {
                cb = callbacks.get(handlename);
                cb.callbackRemoteSelectNumberOfRecords(sr.numberOfRecords);
                callbacks.remove(handlename);
            }
        } else {

            if (callbacks.containsKey(handlename)) {
                cb = callbacks.get(handlename);
                cb.OnErrorCallback(sr);
                callbacks.remove(handlename);
            }
        }
    }

    /*
     *  oauth
     */
    private void processOAuth(serverResponse sr) {
        // OAuth replies need no side effect here and go straight to the action listener.
        processSendMessage(sr);
    }

    /**
     * Type 1 checks the action map; any other value checks the database map. A map that does not
     * exist yet counts as no match.
     */
    private boolean isHandleNameExists(String handlename, int Type) {
        boolean bExists = false;
        if (Type == 1) {
            if (sendMsgCB != null) {
                if (sendMsgCB.containsKey(handlename)) {
                    bExists = true;
                }
            }
        } else {
            if (callbacks != null) {
                if (callbacks.containsKey(handlename)) {
                    bExists = true;
                }
            }
        }

        return bExists;
    }

    /**
     * Draws names from Math.round(Math.random() * 100), so there are 101 possible names, "0" to
     * "100"; e.g. 0.427 gives 42.7, rounded to 43. It retries until the name is free in the map
     * chosen by InterfaceType. The name is not reserved until a listener is registered under it,
     * so two calls before registration can return the same name; the two maps have separate name
     * spaces.
     */
    public String getUniqeHandleName(int InterfaceType) {
        String returnValue = "";
        while (true) {
            double rondomNumber = Math.random();
            long randomLong = Math.round(rondomNumber * 100);
            returnValue = new String(Long.toString(randomLong));
            if (!isHandleNameExists(returnValue, InterfaceType)) {
                break;
            }
        }
        return returnValue;
    }

    /**
     * Registers a database listener; an existing entry under the same name is replaced.
     */
    public void setSelectListeners(RemoteDBCallBackListener cb, String handlename) {
        if (callbacks == null) {
            callbacks = new HashMap<>();
        }
        callbacks.put(handlename, cb);

    }

    /**
     * Removes a database listener without delivering anything; unknown names are ignored.
     */
    public void removeSelectListeners(String handlename) {
        if (callbacks != null) {
            if (callbacks.containsKey(handlename)) {
                callbacks.remove(handlename);
            }
        }
    }

    /**
     * Registers an action listener, replacing any entry under the same name.
     */
    public void setActionMgrListeners(RemoteActionsCallback cb, String handlename) {
        if (sendMsgCB == null) {
            sendMsgCB = new HashMap<>();
        }
        sendMsgCB.put(handlename, cb);
    }

    /**
     * Removes an action listener; unknown names are ignored.
     */
    public void removeActionMgrListener(String handlename) {
        if (sendMsgCB != null) {
            if (sendMsgCB.containsKey(handlename)) {
                sendMsgCB.remove(handlename);
            }
        }
    }

    /**
     * Result holder filled by the parsers; fields a parser does not set keep Java defaults (false,
     * 0, null).
     */
    public class serverResponse {

        /**
         * Request number echoed from msg.arg2; its decimal string is the listener key.
         */
        public int handleName;
        public boolean result;
        public NSDictionary retdic;
        public JSONArray db_retdic;
        public JSONObject js_retdic;
        public String error;
        /**
         * -1 on upload failures and 200 on general login failures; other paths leave it 0.
         */
        public int actionresult;
        public String sk;
        public String rk;
        public String ak;
        public String did;
        /**
         * Count from a count reply; most failure paths of the count and OAuth parsers set it to
         * -1.
         */
        public int numberOfRecords;
        /**
         * Set by processMessage, processNumRecMessage and processAuthenticateResponse;
         * processDBResult never sets it, so database replies carry their outcome in result only.
         */
        public boolean status;
        public String userID;
        public String errorcode;
        public String errormsg;
        public String mOAuthURL;      //holds the "code", "authorize_url" or "access_token" field
    }

}
