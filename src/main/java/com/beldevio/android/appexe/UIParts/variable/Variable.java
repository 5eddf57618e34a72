/*
 * Replaces system tokens such as "__NOW__", "__LAT__" or "__BASEURL__" inside a string with
 * device, location and saved-setting values, and holds a named value that pushes each change to a
 * listener. isSystemVariable reports whether a string holds any known token.
 * getDataFromSystemVariable then strips the brackets and replaces tokens in a fixed order, reading
 * the "CommSettings" shared preferences, the location manager and the device. Any exception during
 * substitution makes the result null.
 */
package com.beldevio.android.appexe.UIParts.variable;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dd.plist.NSDictionary;
import com.beldevio.android.appexe.UIParts.MobMap2;
import com.beldevio.android.appexe.UIParts.supportclass.DateFormatOutput;
import com.beldevio.android.appexe.core.AppExeMain;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.DeviceProperty;
import com.beldevio.android.appexe.core.LocationMgr;
import com.beldevio.android.appexe.utils.MLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;

public class Variable {
	private String variableName;
	private String variableValue;
	private boolean usingVariable = false;
	/**
	 * Shared by all callers; whatever was last stored here is what "__ERR_MSG__" expands to.
	 */
	public static String errorMsg = "";
	private UpdateVariableListener listener;
	/**
	 * The listener is called on every setVariableValue, so it must not be null.
	 */
	public Variable(String variablename, UpdateVariableListener listener){
		this.variableName = variablename;
		usingVariable = true;
		this.listener = listener;
	}

	/**
	 * Storing a value pushes it to the listener at once, even when it has not changed.
	 */
	public void setVariableValue(String value) {
		this.variableValue = value;
		updateViewFromVariable();
	}
	
	public String getVariableValue(){
		return this.variableValue;
	}
	
	public String getVariableName(){
		return this.variableName;
	}
	
	public void updateViewFromVariable() {
		listener.update(variableValue);
	}

	public static boolean isSystemVariable(String variable){
		if(variable == null)return false;
		// Each token is tested both as an exact bracketed name, ignoring case, and as a
		// case-sensitive substring. For example, "id=__PROJECTID__" also returns true.
		if (variable.equalsIgnoreCase("[__NOW__]") ||
				variable.contains("__NOW__") ||
				variable.equalsIgnoreCase("[__LAT__]") ||
				variable.contains("__LAT__") ||
				variable.equalsIgnoreCase("[__LONG__]") ||
				variable.contains("__LONG__") ||
				variable.equalsIgnoreCase("[__GPSSPD__]") ||
				variable.contains("__GPSSPD__") ||
				variable.equalsIgnoreCase("[__ADDRESS__]") ||
				variable.contains("__ADDRESS__") ||
				variable.equalsIgnoreCase("[__GPSDATE__]") ||
				variable.contains("__GPSDATE__") ||
				variable.equalsIgnoreCase("[__ALT__]") ||
				variable.contains("__ALT__") ||
				variable.equalsIgnoreCase("[__BASEURL__]") ||
				variable.contains("__BASEURL__") ||
				variable.equalsIgnoreCase("[__PROJECTID__]") ||
				variable.contains("__PROJECTID__") ||
				variable.equalsIgnoreCase("[__PROJECTSTATE__]") ||
				variable.contains("__PROJECTSTATE__") ||
				variable.equalsIgnoreCase("[__PATH__]") ||
				variable.contains("__PATH__") ||
				variable.equalsIgnoreCase("[__INSTANCENAME__]") ||
				variable.contains("__INSTANCENAME__") ||
				variable.equalsIgnoreCase("[__NUMREC__]") ||
				variable.contains("__NUMREC__") ||
				variable.equalsIgnoreCase("[__OS__]") ||
				variable.contains("__OS__") ||
				variable.equalsIgnoreCase("[__OSVER__]") ||
				variable.contains("__OSVER__") ||
				variable.equalsIgnoreCase("[__CLIENTID__]") ||
				variable.contains("__CLIENTID__") ||
				variable.equalsIgnoreCase("[__RANDOM__]") ||
				variable.contains("__RANDOM__") ||
				variable.equalsIgnoreCase("[__MACADDRESS__]") ||
				variable.contains("__MACADDRESS__") ||
				variable.equalsIgnoreCase("[__BLANK__]") ||
				variable.contains("__BLANK__") ||
				variable.equalsIgnoreCase("[__FILENAME__]") ||
				variable.contains("__FILENAME__") ||
				variable.equalsIgnoreCase("[__ERR_MSG__]") ||
				variable.contains("__ERR_MSG__") ||
				variable.equalsIgnoreCase("[__IMEI__]") ||
				variable.contains("__IMEI__") ||
				variable.equalsIgnoreCase("[__APPVER__]") ||
				variable.contains("__APPVER__") ||
				variable.equalsIgnoreCase("[__ROUTETIME__]")
				|| variable.contains("__ROUTETIME__") 
				|| variable.equalsIgnoreCase("[__ROUTEDISTANCE__]")
				|| variable.contains("__ROUTEDISTANCE__")){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the input with every occurrence of each known token replaced, or null when any step
	 * throws. Tokens are matched case-sensitively once the brackets are removed.
	 */
	public static String getDataFromSystemVariable(String variable, NSDictionary dict){
		try {
			// A token written as a variable ("[__OS__]") is replaced with its brackets.
			variable = variable.replaceAll("\\[(__[A-Z_]+__)\\]", "$1");
			// When "__NOW__" is present, only it is replaced; every other token in the same string
			// stays as written.
			if(variable.contains("__NOW__")){
				try{
					variable = variable.replace("__NOW__", DateFormatOutput.getDateNow());
				}catch(Exception e){
					MLog.printStackTrace(e);
					variable = null;
				}
			}else{
				// Uses the stored push-notification id, or an empty string if none is saved.
				if(variable.contains("__CLIENTID__")){
					SharedPreferences commSettings = AppMgr.getAppMgr().getApplicationContext().getSharedPreferences("CommSettings", Context.MODE_PRIVATE);
					String deviceID = commSettings.getString("pushnoti", "");
					variable = variable.replace("__CLIENTID__", deviceID);
				}
				// Location tokens are replaced only while the location manager reports GPS status
				// true; otherwise the raw token stays in the result.
				if(variable.contains("__LAT__") && LocationMgr.getLocMgr().getGPSStatus()){
					variable = variable.replace("__LAT__", Double.toString(LocationMgr.getLocMgr().getLatitude()));
				}
				if(variable.contains("__LONG__") && LocationMgr.getLocMgr().getGPSStatus()){
					variable = variable.replace("__LONG__", Double.toString(LocationMgr.getLocMgr().getLongitude()));
				}
				if(variable.contains("__ADDRESS__") && LocationMgr.getLocMgr().getGPSStatus()){
					String address = MobMap2.getLocationCityName(LocationMgr.getLocMgr().getLatitude(), LocationMgr.getLocMgr().getLongitude());
					// Without the web lookup's answer, the address the device found for the fix, if any.
					if (address == null)
						address = LocationMgr.getLocMgr().getaddress();
					// An empty string stands in when neither lookup gives an address, so replace
					// never receives null here.
					variable = variable.replace("__ADDRESS__", address != null ? address : "");
				}
				if(variable.contains("__GPSSPD__") && LocationMgr.getLocMgr().getGPSStatus()){
					variable = variable.replace("__GPSSPD__", Double.toString(LocationMgr.getLocMgr().getgpsSpeed()));
				}
				// Unlike the tokens above, fix time and altitude are replaced only when the whole
				// string is exactly the token. For example, "__ALT__" on its own is replaced, but
				// "alt=__ALT__" is not.
				if(variable.equalsIgnoreCase("__GPSDATE__") && LocationMgr.getLocMgr().getGPSStatus()){
					// Precision is minutes, formatted with the device's default locale.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
					String date = formatter.format(LocationMgr.getLocMgr().getgpsDate());
					variable = variable.replace("__GPSDATE__", date);
				}
				if(variable.equalsIgnoreCase("__ALT__") && LocationMgr.getLocMgr().getGPSStatus()){
					variable = variable.replace("__ALT__", Double.toString(LocationMgr.getLocMgr().getAltitude()));
				}
				if(variable.contains("__BASEURL__")){
					SharedPreferences commSettings = AppMgr.getAppMgr().getApplicationContext().getSharedPreferences("CommSettings", Context.MODE_PRIVATE);
					String baseurl = commSettings.getString("gBaseURL", "");
					variable = variable.replace("__BASEURL__", baseurl);
				}
				if(variable.contains("__APPVER__")){
					SharedPreferences commSettings = AppMgr.getAppMgr().getApplicationContext().getSharedPreferences("CommSettings", Context.MODE_PRIVATE);
					String projectver = commSettings.getString("version", "");
					variable = variable.replace("__APPVER__", projectver);
				}
				if(variable.contains("__PROJECTID__")){
					SharedPreferences commSettings = AppMgr.getAppMgr().getApplicationContext().getSharedPreferences("CommSettings", Context.MODE_PRIVATE);
					String projectid = commSettings.getString("projectid", "");
					variable = variable.replace("__PROJECTID__", projectid);
				}
				if(variable.contains("__PROJECTSTATE__")){
					SharedPreferences commSettings = AppMgr.getAppMgr().getApplicationContext().getSharedPreferences("CommSettings", Context.MODE_PRIVATE);
					String projectState = commSettings.getString("projectstate", "");
					variable = variable.replace("__PROJECTSTATE__", projectState);
				}
				if(variable.contains("__PATH__")){
					SharedPreferences commSettings = AppMgr.getAppMgr().getApplicationContext().getSharedPreferences("CommSettings", Context.MODE_PRIVATE);
					String url = commSettings.getString("gBaseURL", "");
					StringTokenizer tok = new StringTokenizer(url, "/");
					tok.nextToken();	//skip scheme
					tok.nextToken();	//skip host
					String path = "/";
					while(tok.hasMoreTokens()){
						String token = tok.nextToken();
						path = path + token + "/";
					}
					//remove leading and trailing slash
					path = path.length() > 1 ? path.substring(1, path.length()-1) : "";
					variable = variable.replace("__PATH__", path);
				}
				if(variable.contains("__INSTANCENAME__")){
					SharedPreferences commSettings = AppMgr.getAppMgr().getApplicationContext().getSharedPreferences("CommSettings", Context.MODE_PRIVATE);
					String url = commSettings.getString("gBaseURL", "");
					StringTokenizer tokk = new StringTokenizer(url, "/");
					tokk.nextToken();
					String instanceText = tokk.nextToken();
					variable = variable.replace("__INSTANCENAME__", instanceText);
				}
				if(variable.contains("__NUMREC__")){
					try{
						SharedPreferences commSettings = AppMgr.getAppMgr().getApplicationContext().getSharedPreferences("CommSettings", Context.MODE_PRIVATE);
						int num_count = commSettings.getInt("numrecord", 0);
						variable = variable.replace("__NUMREC__", ""+num_count);
					}catch(Exception e){
						// On failure the whole string becomes the bare token, not just the token's
						// own position.
						variable = "__NUMREC__";
					}
				}
				if(variable.contains("__RANDOM__")){
					int min = 0;
			        Random rand = new Random();
			        // nextInt(100000001) gives 0 to 100000000 inclusive, and adding min of 0 keeps
			        // that range.
			        int randomNumber = rand.nextInt(100000000 + 1) + min;
			        variable = variable.replace("__RANDOM__", ""+randomNumber);
				}
				if(variable.contains("__MACADDRESS__")){
					variable = variable.replace("__MACADDRESS__", "" + DeviceProperty.getDeviceProperty().getMacAddress());
				}
				if(variable.contains("__OS__")){
					variable = variable.replace("__OS__", "ANDROID");
				}
				// Builds text such as "android : <release> : <codename> : sdk=<level>" by finding
				// the VERSION_CODES constant equal to the running SDK level. It then replaces the
				// whole string, not just the token, dropping any replacements made above.
				if(variable.contains("__OSVER__")){
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("android : "+android.os.Build.VERSION.RELEASE);
					Field[] fields = Build.VERSION_CODES.class.getFields();
					for (Field field : fields) {
						String fieldName =  field.getName();
						int fieldValue = -1;
						try {
							// getInt ignores the object for static fields. A field that cannot be
							// read as an int stays at -1 and so never matches.
							fieldValue = field.getInt(new Object());
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						if(fieldValue == android.os.Build.VERSION.SDK_INT){
							strBuilder.append(" : "+fieldName+" : ");
							strBuilder.append( "sdk="+fieldValue);                                    
						}

					}
					variable = strBuilder.toString();
				}
				if(variable.contains("__BLANK__")){
					// Removing the token lets a string made only of "__BLANK__" become empty.
					variable = variable.replace("__BLANK__", "");
				}
				if(variable.contains("__FILENAME__")){
					SharedPreferences pref = AppMgr.getAppMgr().getApplicationContext().getSharedPreferences("CommSettings",Context.MODE_PRIVATE);
					// Like the OS version case, this replaces the whole string with the stored
					// file name.
					variable = pref.getString("fileName", "");
				}
				if (variable.contains("__ERR_MSG__")) {
					variable = variable.replace("__ERR_MSG__", errorMsg);
				}

				if(variable.contains("__IMEI__")){
					TelephonyManager tManager = (TelephonyManager) AppExeMain.getSelf().getSystemService(Context.TELEPHONY_SERVICE);
					// A null id makes replace throw, and the outer catch turns that into a null
					// result.
					String imei = tManager.getDeviceId();
					variable = variable.replace("__IMEI__", imei);
				}

				// Route distance and duration are stored strings, and become empty when not saved.
				if(variable.contains("__ROUTEDISTANCE__")){
					SharedPreferences pref = AppMgr.getAppMgr().getApplicationContext().getSharedPreferences("CommSettings",Context.MODE_PRIVATE);
					variable = variable.replace("__ROUTEDISTANCE__", 
							pref.getString("distance",""));
				}
				if(variable.contains("__ROUTETIME__")){
					SharedPreferences pref = AppMgr.getAppMgr().getApplicationContext().getSharedPreferences("CommSettings",Context.MODE_PRIVATE);
					variable = variable.replace("__ROUTETIME__",
							pref.getString("duration",""));
				}
			}
		} catch (Exception e) {
			// A failure from preferences, the tokenizer or a device call discards any partial
			// text, so the caller gets null.
			MLog.printStackTrace(e);
			variable = null;
		}
		return variable;
	}
	
}
