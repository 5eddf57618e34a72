package com.beldevio.android.appexe.core;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.beldevio.android.appexe.UIParts.variable.AppExeGlobalVariables;
import com.beldevio.android.appexe.utils.MLog;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 *
 * This is the class which handles the GPS management.
 *
 *
 */
public class LocationMgr {

		//=========================================================================================================================================================================
		// Constants.
		//=========================================================================================================================================================================
		private static final String CHANGELOCATION = "ChangeLocation";

		private static final String DETECTCHANGESIGNIFICANTLOCATION	= "detectChangeSignificantLocation";

		private static final String STARTSIGNIFICANTLOCATION = "startSignificantLocation";

		private static final String ALREADYSTARTED = "alreadyStarted";

		private static final String NOTSTARTED = "notStarted";

		private static final String STOPSIGNIFICANTLOCATION = "stopSignificantLocation";

		private double longitude;
		private double latitude;
		private double altitude;
		private double gpsSpeed;
		private double mlongitude;
		private double mlatitude;
		Date d;
		SimpleDateFormat sdf;
		private Date gpsDate;
		private boolean isRunning;
		private LocationManager locationManager;
		private Location loc;
		private Boolean flag= false;
		private LocationListener locationListener;
		private LocationListener netLocationListener;
		private Context contx;
		private gpsActions mActions;
		private String address;
		 public static int count;
		
		/**
		 * Type codes for displayDialog. Any other value shows the area title.
		 */
		private static final int LOCATION = 0;
		private static final int REGION   = 1;
		private HashMap<String, PendingIntent> pIntentMap = new HashMap<String, PendingIntent>();
		/**
		 * Singleton. initialize must run before the start, stop or action methods, because
		 * mActions and locationManager stay null until then.
		 */
		private static final LocationMgr fINSTANCE = new LocationMgr();		

		/**
		 * Initializes the location manager and the listener used for location updates.
		 * 
		 * @param context The instance of the current activity.
		 */
		public void initialize(Context context) {
			// contx is assigned first because displayGpsStatus below reads it. A running
			// registration is removed before isRunning is reset.
			contx = context;
			if (isRunning && locationManager != null) {
				if (locationListener != null) locationManager.removeUpdates(locationListener);
				if (netLocationListener != null) locationManager.removeUpdates(netLocationListener);
			}
			locationListener = null;
			netLocationListener = null;
			mActions = new gpsActions();
			isRunning=false;
			locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);	
			// Seeds the coordinates from the last known fix, preferring GPS over network. With no
			// fix at all, the fields stay at their previous values, which are zero on first use.
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(location==null){
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			if (location != null) {
				MLog.d("LocationMgr","Location manager location is not null");
				MLog.d("LocationMgr","Location manager location lat : "+location.getLatitude());
				MLog.d("LocationMgr","Location manager location long : "+location.getLongitude());
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				gpsSpeed = location.getSpeed();
				// The address is passed empty here because no geocoding is done during initialize.
				AppExeGlobalVariables.getInstance().updateGlobalVariablesLocationManager(location.getLatitude(), location.getLongitude(), location.getSpeed(),new Date(location.getTime()), location.getAltitude(),"");
			} else {
				MLog.d("LocationMgr","Location manager location is null"); }
			// The GPS setting at this moment decides which of the two listeners is built. Only one
			// of locationListener and netLocationListener is ever non-null after initialize, and
			// the choice is not revisited later.
			flag = displayGpsStatus();

			if(flag){
				locationListener = new LocationListener() {
					public void onLocationChanged(Location location) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						gpsSpeed = location.getSpeed();
						altitude = location.getAltitude();
						// Reverse geocoding runs only when online. Offline, address is set to a
						// fixed placeholder string.
						if(AppMgr.getAppMgr().getInternetConnectionStatus()==true){
							Geocoder gcd = new Geocoder(AppMgr.getAppMgr().getApplicationContext(), AppMgr.getAppMgr().getSystemLocale());
							List<Address> addresses = null;
							try {
								// Asks for at most one result, so only index 0 is ever read.
								addresses = gcd.getFromLocation(latitude,longitude, 1);
							} catch (IOException e) {
								
								MLog.printStackTrace(e);
							}
							// If getFromLocation threw, addresses is still null. The resulting
							// NullPointerException is caught, and address keeps its previous
							// value.
							try
							{
								if (addresses.size() > 0) 
								{
									// Format is "addressLine0,subAdminArea". A null sub-admin area
									// is appended as the text "null".
									address = addresses.get(0).getAddressLine(0)+","+addresses.get(0).getSubAdminArea();
								}
							}
							catch(java.lang.IndexOutOfBoundsException ex)
							{
								MLog.printStackTrace(ex);

							}
							catch(NullPointerException ex)
							{
								MLog.printStackTrace(ex);
							}
						}else{
							address=" Not Available, Not Connected to internet ";
						}
						// Globals are updated on every fix, including when geocoding failed and
						// address is stale.
						AppExeGlobalVariables.getInstance().updateGlobalVariablesLocationManager(location.getLatitude(), location.getLongitude(), location.getSpeed(),new Date(location.getTime()), location.getAltitude(),address);
						fixed(location);
					}

					public void onStatusChanged(String provider, int status, Bundle extras) { }

					public void onProviderEnabled(String provider) { }

					public void onProviderDisabled(String provider) { }
				};

			}else{
				netLocationListener= new LocationListener() {
					public void onLocationChanged(Location location) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						gpsSpeed = location.getSpeed();
						altitude = location.getAltitude();
						if(AppMgr.getAppMgr().getInternetConnectionStatus()==true){
							try
							{
								// This listener geocodes with contx and the default locale, while
								// the GPS listener uses the application context and the system
								// locale.
								Geocoder gcd = new Geocoder(contx, Locale.getDefault());
								List<Address> addresses;

								addresses = gcd.getFromLocation(latitude,longitude, 1);
								if (addresses.size() > 0) 
								{
									address = addresses.get(0).getAddressLine(0)+","+addresses.get(0).getSubAdminArea();
								}
							}
							catch(java.lang.IndexOutOfBoundsException ex)
							{

								MLog.printStackTrace(ex);
							}
							catch(NullPointerException ex)
							{
								MLog.printStackTrace(ex);
							} catch (IOException e) {
								
								MLog.printStackTrace(e);
							}
						}else{
							address="Not Available, Not connected to internet.";
						}
						AppExeGlobalVariables.getInstance().updateGlobalVariablesLocationManager(location.getLatitude(), location.getLongitude(), location.getSpeed(),new Date(location.getTime()), location.getAltitude(),address);
						fixed(location);
					}

					public void onStatusChanged(String provider, int status, Bundle extras) { }

					public void onProviderEnabled(String provider) { }

					public void onProviderDisabled(String provider) { }
				};
			}
		}


		/**
		 * Method used by other classes to get the instance of this
		 * gps manager.
		 * 
		 * @return the gps manage instance.
		 */
		public static LocationMgr getLocMgr() 
		{
			return fINSTANCE;
		}


		/**
		 * Method used to start the gps manger.
		 * 
		 * @param distance The minimum distance between location updates
		 * @return  The execution sucess or failure.
		 */
		public int startmGPS(float distance) 
		{
			// -1 unless a provider is found without an exception. count is reset here and
			// incremented once per call when a manager exists.
			int result = -1;
			count=0;
			if (isRunning) 
			{
				// alreadyStarted actions fire here when already running, and again after
				// registration below.
				if (mActions.isDetecting(ALREADYSTARTED)) 
				{
					ActionMgr.getActionMgr().executeActionsThread(mActions.getAction(ALREADYSTARTED), 1);
				}
			}
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			if(locationManager!=null)
			{
				count++;
				try{
					if (locationListener != null||netLocationListener != null) 
					{
						// enabledOnly is false, so a provider is returned even if it is disabled.
						// null means the device reports no matching provider.
						String bestProvider = locationManager.getBestProvider(criteria, false);
						{
							if(bestProvider!=null)
							{

								if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
								{
									// minTime is 0 ms and distance is the minimum move in metres.
									// GPS wins over network. If neither is enabled, nothing is
									// registered, but isRunning is still set to true.
									locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, distance, locationListener != null ? locationListener : netLocationListener);
								} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
									locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, distance, netLocationListener);
								}
								isRunning = true;
								if (mActions.isDetecting(ALREADYSTARTED)) {
									ActionMgr.getActionMgr().executeActionsThread(mActions.getAction(ALREADYSTARTED), 1);
								}
								loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								if(loc==null){
									loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
								}
								if (loc != null) 
								{
										latitude = loc.getLatitude();
										longitude = loc.getLongitude();

									altitude = loc.getAltitude();
									sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
									d = new Date(loc.getTime());
									gpsDate = d;
									gpsSpeed = loc.getSpeed();
								}

								// ChangeLocation actions fire at the start and from the listeners
								// on each fix.
								if (mActions.isDetecting(CHANGELOCATION)) 
								{
									ActionMgr.getActionMgr().executeActionsThread(mActions.getAction(CHANGELOCATION), 1);
								}
								result = 1;
							} 
							else 
							{
								if (mActions.isDetecting(NOTSTARTED)) {
									ActionMgr.getActionMgr().executeActionsThread(mActions.getAction(NOTSTARTED), 1);
								}
							}
						}
					}
				}
				catch(Exception e)
				{
					// Any failure above returns -1 after showing the toast.
					Toast.makeText(AppExeMain.getSelf(), "Your location is not available, please try again.",Toast.LENGTH_SHORT).show();
					result = -1;
				}
			}
			else
			{
				String bestProvider = locationManager.getBestProvider(criteria, false);
				locationManager.requestLocationUpdates(bestProvider,400, 1, locationListener);
				result = 1;
			}
			return result;
		}

		/**
		 * Method used to start the gps manger.
		 * 
		 * @return  The execution sucess or failure.
		 */
		public int startGPS() 
		{
			if (isRunning) 
			{
				if (mActions.isDetecting(ALREADYSTARTED)) 
				{
					ActionMgr.getActionMgr().executeActionsThread(mActions.getAction(ALREADYSTARTED), 1);
				}
			}
			// Default criteria, unlike startmGPS, which asks for fine accuracy and low power.
			Criteria criteria = new Criteria();
			if(locationManager!=null &&(locationListener != null ||netLocationListener != null) ){
				String bestProvider = locationManager.getBestProvider(criteria, false);
				if(bestProvider!=null){

					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						// Updates at most every 20000 ms (20 s) and only after a move of at least
						// 1 m.
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000, 1, locationListener != null ? locationListener : netLocationListener);
					} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 1, netLocationListener);
					}
					isRunning = true;
					if (mActions.isDetecting(ALREADYSTARTED)) {
						ActionMgr.getActionMgr().executeActionsThread(mActions.getAction(ALREADYSTARTED), 1);
					}
					loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if(loc==null){
						loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
					if (loc != null) {
						latitude = loc.getLatitude();
						longitude = loc.getLongitude();
						altitude = loc.getAltitude();
						sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
						d = new Date(loc.getTime());
						gpsDate = d;
						gpsSpeed = loc.getSpeed();
						// Geocodes the last known fix right away. An empty result gives "Address:
						// Not Available". An exception leaves the previous address.
						if(AppMgr.getAppMgr().getInternetConnectionStatus()==true)
						{
							try
							{
								Geocoder gcd = new Geocoder(AppMgr.getAppMgr().getApplicationContext(), Locale.getDefault());
								List<Address> addresses;
								addresses = gcd.getFromLocation(loc.getLatitude(),loc.getLongitude(), 1);
								if (addresses.size() > 0) 
								{
									address = addresses.get(0).getAddressLine(0)+","+addresses.get(0).getSubAdminArea();
								}
								else
								{

									address = "Address: Not Available";
								}
							}
							catch(IndexOutOfBoundsException ex)
							{

								ex.printStackTrace();
							}
							catch(NullPointerException ex)
							{
								ex.printStackTrace();
							}
							catch(IOException ex)
							{
								ex.printStackTrace();
							}
						}else{
							address="Not Available, Not connected to internet.";
						}
					}
					if (mActions.isDetecting(CHANGELOCATION)) {
						ActionMgr.getActionMgr().executeActionsThread(mActions.getAction(CHANGELOCATION), 1);
					}
					return 1;
				} else {
					if (mActions.isDetecting(NOTSTARTED)) {
						ActionMgr.getActionMgr().executeActionsThread(mActions.getAction(NOTSTARTED), 1);
					}
				}
			}
			// Reached when the manager or both listeners are missing, or no provider exists.
			// notStarted actions run only in the no-provider case.
			return -1;
		}


		/**
		 * Method used to stop the gps agent from detecting.
		 * 
		 * @return result of the execution.
		 */
		public int stopGPS() 
		{
			if (isRunning) 
			{	
				// Removes whichever single listener initialize created.
				if (locationListener != null) {
					locationManager.removeUpdates(locationListener);
				} else if (netLocationListener != null) {
					locationManager.removeUpdates(netLocationListener);
				}
				isRunning = false;
				// notStarted actions run on both paths. The return value tells them apart: 1 if
				// updates were running, -1 otherwise.
				if (mActions.isDetecting(NOTSTARTED)) 
				{
					ActionMgr.getActionMgr().executeActionsThread(mActions.getAction(NOTSTARTED), 1);
				}
				return 1;
			} 
			else 
			{
				if (mActions.isDetecting(NOTSTARTED)) 
				{
					ActionMgr.getActionMgr().executeActionsThread(mActions.getAction(NOTSTARTED), 1);
				}
				return -1;
			}
		}


		/**
		 * Method used to display the GPS status. This method is used internally to decide 
		 * whether to use network or gps providers.
		 * 
		 * @return Whether the gps is on or off.
		 */
		public Boolean displayGpsStatus() {
			// Reads the system GPS setting, not whether updates are registered. getGPSStatus
			// reports the latter.
			boolean locationStatus = Settings.Secure.isLocationProviderEnabled(contx.getContentResolver(), LocationManager.GPS_PROVIDER);
			if(locationStatus)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		/**
		 * Setter method used to set the latitude. 
		 * 
		 * @param lat the required latitude.
		 */
		public void setLatitude(double lat) {
			latitude = lat;
		}
		
		/**
		 * Setter method used to set the longitude. 
		 * 
		 * @param longi the required longitude.
		 */
		public void setLongitude(double longi) {
			longitude = longi;
		}
		
		
		/**
		 * Getter method used to get the latitude.
		 * 
		 * @return double The current latitude.
		 */
		public double getLatitude() {
			return latitude;
		}
		
		/**
		 * Getter method used to get the longitude.
		 * 
		 * @return double The current longitude.
		 */
		public double getLongitude() {
			return longitude;
		}
		
		/**
		 * Getter method used to get the altitude.
		 * 
		 * @return double The current altitude.
		 */
		public double getAltitude() {
			return altitude;
		}
		
		/**
		 * Getter method used to get the gps date.
		 * 
		 * @return Date the current date.
		 */
		/** Each fix also dates __GPSDATE__ and runs the ChangeLocation actions. */
		private void fixed(Location location) {
			gpsDate = new Date(location.getTime());
			if (mActions.isDetecting(CHANGELOCATION)) {
				ActionMgr.getActionMgr().executeActionsThread(mActions.getAction(CHANGELOCATION), 1);
			}
		}

		public Date getgpsDate() {
			return gpsDate;
		}
		
		/**
		 * Getter method used to get the gps speed.
		 * 
		 * @return double the current speed.
		 */
		public double getgpsSpeed() {
			return gpsSpeed;
		}
		
		/**
		 * Getter method used to get the address.
		 * 
		 * @return String the current address.
		 */
		public String getaddress(){
			return address;
		}
		
		/**
		 * Method used to get the status of the GPS.
		 * 
		 * @return boolean whether the gps is on or off.
		 */
		public boolean getGPSStatus() {
			// True after a start call found a provider, even if no provider was enabled to
			// register with.
			return isRunning;
		}
		
		//=========================================================================================================================================================================
		// Set the Actions to be performed on the GPS Events.
		//=========================================================================================================================================================================
		/**
		 * Method used to set the different actions that should be performed on the GPS events.
		 * 
		 * @param actions The NSDictionary containing the actions.
		 */
		public void setGPSActions(NSDictionary actions)
		{
			// A null dictionary is ignored. Keys missing from a later dictionary keep their
			// earlier actions.
			if (actions != null) 
			{
				mActions.setActions(actions);
			}
		}

		//=========================================================================================================================================================================
		// get The Actions to be performed on the GPS Events.
		//=========================================================================================================================================================================
		/**
		 * This is the inner class which contains the details of the different
		 * gps events and their corresponding actions.
		 *
		 */
		private class gpsActions 
		{
			private NSArray notStarted;
			private NSArray alreadyStarted;
			private NSArray stopSignificantLocation;
			private NSArray startSignificantLocation;
			private NSArray detectChangeSignificantLocation;
			private NSArray ChangeLocation;

			/**
			 * Method used to set the different actions for the gps for corresponding events.
			 * 
			 * @param actions The NSDictionary containing the actions.
			 */
			public void setActions(NSDictionary actions) 
			{
				// Keys match case-insensitively, and unknown keys are skipped. Each value must be
				// an NSArray, or the cast throws ClassCastException.
				String[] keys = actions.allKeys();
				for (String key : keys) 
				{
					if (key.equalsIgnoreCase(NOTSTARTED)) 
					{
						notStarted = (NSArray) actions.objectForKey(key);
					}
					else if (key.equalsIgnoreCase(ALREADYSTARTED)) 
					{
						alreadyStarted = (NSArray) actions.objectForKey(key);
					}
					else if (key.equalsIgnoreCase(STOPSIGNIFICANTLOCATION)) 
					{
						stopSignificantLocation = (NSArray) actions.objectForKey(key);
					}
					else if (key.equalsIgnoreCase(STARTSIGNIFICANTLOCATION)) 
					{
						startSignificantLocation = (NSArray) actions.objectForKey(key);
					}
					else if (key.equalsIgnoreCase(DETECTCHANGESIGNIFICANTLOCATION)) 
					{
						detectChangeSignificantLocation = (NSArray) actions.objectForKey(key);
					}
					else if (key.equalsIgnoreCase(CHANGELOCATION)) 
					{
						ChangeLocation = (NSArray) actions.objectForKey(key);
					}					
				}
			}

			/**
			 * Method used to get the details of actions based on the key specified.
			 * 
			 * @param key The key corresponding to the action.
			 * @return NSArray.
			 */
			public NSArray getAction(String key) 
			{
				// Unknown keys return null, the same as a known key with no actions set.
				if (key.equalsIgnoreCase(NOTSTARTED)) 
				{
					return notStarted;
				}
				else if (key.equalsIgnoreCase(ALREADYSTARTED)) 
				{
					return alreadyStarted;
				}
				else if (key.equalsIgnoreCase(STOPSIGNIFICANTLOCATION)) 
				{
					return stopSignificantLocation;
				}
				else if (key.equalsIgnoreCase(STARTSIGNIFICANTLOCATION)) 
				{
					return startSignificantLocation;
				}
				else if (key.equalsIgnoreCase(DETECTCHANGESIGNIFICANTLOCATION)) 
				{
					return detectChangeSignificantLocation;
				}
				else if (key.equalsIgnoreCase(CHANGELOCATION)) 
				{
					return ChangeLocation;
				}
				else
				{
					return null;
				}
			}

			/**
			 * Method used to know whether there are any actions set for the given location event.
			 * 
			 * @param key The key corresponding to the action.
			 * @return boolean.
			 */
			public boolean isDetecting(String key) 
			{
				// True once an array is set for the key, even if it is empty, so an empty array
				// still triggers executeActionsThread.
				if (key.equalsIgnoreCase(NOTSTARTED)) 
				{
					return (notStarted != null) ? true : false;

				}
				else if (key.equalsIgnoreCase(ALREADYSTARTED)) 
				{
					return (alreadyStarted != null) ? true : false;

				}
				else if (key.equalsIgnoreCase(STOPSIGNIFICANTLOCATION)) 
				{
					return (stopSignificantLocation != null) ? true : false;
				}
				else if (key.equalsIgnoreCase(STARTSIGNIFICANTLOCATION)) 
				{
						return (startSignificantLocation != null) ? true : false;
				}
				else if (key.equalsIgnoreCase(DETECTCHANGESIGNIFICANTLOCATION)) 
				{
					return (detectChangeSignificantLocation != null) ? true : false;
				}
				else if (key.equalsIgnoreCase(CHANGELOCATION)) 
				{
					return (ChangeLocation != null) ? true : false;
				}
				return false;
			}
		}
		
		
		//=========================================================================================================================================================================
		// Helper functions.
		//=========================================================================================================================================================================

		/**
		 * Shows a dialog with the given location or region information.
		 * 
		 * @param type LOCATION, REGION or any other value for an area.
		 * @param place The text to show.
		 */
		private static void displayDialog(int type, String place) {
			// Built on the application context, not an activity.
			Context context = AppMgr.getAppMgr().getApplicationContext();
			final Dialog dlg = new Dialog(context);
			if (type == LOCATION) {
				dlg.setTitle("Location Info");
			} else if (type == REGION) {
				dlg.setTitle("Region Info");
			} else {
				dlg.setTitle("Area Info");
			}
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			// A null place is replaced by a fixed message. The text is the same for every type,
			// and only the title changes.
			if (place == null) {
				place = "GPS cannot detect your current location";
			}
			TextView regionName = new TextView(context);
			if (type == LOCATION) {
				regionName.setText(place);
			} else if (type == REGION) {
				regionName.setText(place);
			} else {
				regionName.setText(place);
			}
			regionName.setPadding(MobUtils.dp(5), MobUtils.dp(5), MobUtils.dp(5), MobUtils.dp(5));
			ll.addView(regionName);
			Button btn = new Button(context);
			btn.setText("OK");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			btn.setPadding(MobUtils.dp(5), MobUtils.dp(5), MobUtils.dp(5), MobUtils.dp(5));
			ll.addView(btn);
			dlg.setContentView(ll);
			dlg.show();
		}
		
		/**
		 * Receiver which shows a toast with the action of every broadcast it receives.
		 *
		 */
		public class broadcast extends BroadcastReceiver {

			/**
			 * Method used to check whether the broadcast is received by this class .
			 * 
			 * @param c The Current Context.
			 * @param i The  intent that is to be received.
			 */
			@Override
			public void onReceive(Context c, Intent i) {
				// The action may be null, and it then appears as "null" in the toast text.
				String intentAction = i.getAction();
				String sRx = "Broadcast received:"+intentAction;
				Toast.makeText(c, sRx, Toast.LENGTH_SHORT).show();
			}
		}

}
