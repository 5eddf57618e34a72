/*
 * Turns Android sensor readings into lists of actions from plist dictionaries and hands those
 * lists to ActionMgr, using one shared singleton. initialize must run first: it fetches the sensor
 * service, picks default sensors and builds one listener per accelerometer mode, plus a gyroscope
 * listener and a compass (orientation) listener. Callers set the action tables with setAccActions
 * and setCompActions. startAccelerometer picks a mode from a dictionary's keys and registers that
 * mode's listener, which runs its detector only while an action array is configured for the mode.
 * Static running flags link the start and stop methods, and starting or stopping the gyroscope or
 * compass also starts or stops an accelerometer mode through retActions.
 */
package com.beldevio.android.appexe.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.beldevio.android.appexe.utils.MLog;

public class SensorMgr {
	
	/**
	 * Eager singleton returned by getSensorMgr; most fields are static, so every caller sees the
	 * same managers, sensors, listeners and flags.
	 */
	private static final SensorMgr fINSTANCE = new SensorMgr();
	/**
	 * Serves Shake mode, the gyroscope and the compass; initialize treats a non-null value as
	 * proof of an earlier initialization.
	 */
	private static SensorManager mSensorManager;
	/**
	 * Each of these holds the sensor service for one accelerometer mode (Shock, Silent,
	 * slightlyMoved, Moved), so each mode registers and unregisters on its own manager.
	 */
	private static SensorManager mShockManager;
	private static SensorManager mSilentManager;
	private static SensorManager mSliteManager;
	private static SensorManager mMovedManager;
	private static Sensor mAccelerometer;

	/**
	 * Default accelerometer for each mode, looked up through that mode's manager.
	 */
	private static Sensor mShockAccelerometer;
	private static Sensor mSilentAccelerometer;
	private static Sensor mSliteAccelerometer;
	private static Sensor mMovedAccelerometer;
	
	private static Sensor mGyroscope;
	private static Sensor mCompass;

	/**
	 * One listener per mode; unregistering one leaves the others attached.
	 */
	private static SensorEventListener mAccelerometerListener;
	private static SensorEventListener mShockAccelerometerListener;
	private static SensorEventListener mSilentAccelerometerListener;
	private static SensorEventListener mSliteAccelerometerListener;
	private static SensorEventListener mMovedAccelerometerListener;
	private static SensorEventListener mGyroscopeListener;
	private static SensorEventListener mCompassListener;

	/**
	 * Both action tables are recreated by initialize, so actions set before a re-initialize are
	 * dropped.
	 */
	private compassActions compActions;
	private accelerometerActions accActions;
	
	Context context;
	
	/**
	 * Set from registerListener's result when Shake mode starts.
	 */
	static private boolean accRunning;

	/**
	 * Set from registerListener's result when Shock mode starts (see startAccelerometer).
	 */
	static private boolean shakeRunning;
	
	static private boolean silentRunning;
	
	static private boolean sliteRunning;
	
	static private boolean movedRunning;
	
	/**
	 * Angular speed above which the gyroscope axis is normalised; nothing shown assigns it, so it
	 * keeps Java's default of 0.0 and any nonzero speed is normalised.
	 */
	private double EPSILON;
	static private boolean gyroRunning;
	static private boolean compassRunning;
	
	/**
	 * Time of the previous gyroscope event in nanoseconds, held as a float; 0 means no previous
	 * sample, so the first event only primes it.
	 */
	private float timestamp;
	/**
	 * Delta rotation quaternion written by the gyroscope listener as [x, y, z, w].
	 */
	private final double[] deltaRotationVector = new double[4];
	/**
	 * Converts nanoseconds to seconds, e.g. 20,000,000 ns * 1e-9 = 0.02 s.
	 */
	private static final float NS2S = 1.0f / 1000000000.0f;
	
	/**
	 * Latest azimuth in degrees from the orientation sensor.
	 */
	private float mAzimuth;
	/**
	 * Sector index, clockwise from 0 = North to 7 = North West, or -1 when no direction matches.
	 */
	private int currentHeading = 0;
	   
	
	/**
	 * Must be set before startGyroscope or startCompass, since both pass it to startAccelerometer,
	 * which reads its keys.
	 */
	public NSDictionary retActions;
	/**
	 * Holds the last key read by startAccelerometer, which selects the mode.
	 */
	private String vValue;
	
	/**
	 * Must run before any start or stop method, since every manager, sensor and listener is
	 * created here. Calling it again unregisters existing listeners and resets the running
	 * flags. Each mode gets its own listener so that unregistering one leaves the others
	 * attached.
	 */
	public void initialize(Context ctx){
		
		this.context=ctx;
		// A non-null manager means an earlier initialize ran; its listeners are unregistered so
		// they stop firing before the fields are replaced.
		if(mSensorManager!=null){
			mSensorManager.unregisterListener(mAccelerometerListener);
			mShockManager.unregisterListener(mShockAccelerometerListener);
			mSilentManager.unregisterListener(mSilentAccelerometerListener);
			mSliteManager.unregisterListener(mSliteAccelerometerListener);
			mMovedManager.unregisterListener(mMovedAccelerometerListener);
			mSensorManager.unregisterListener(mGyroscopeListener);
			mSensorManager.unregisterListener(mCompassListener);
		}
		// Flags restart at false because no listener stays registered after the step above.
		accRunning=false;
		shakeRunning=false;
		silentRunning=false;
		sliteRunning=false;
		movedRunning=false;
		gyroRunning=false;
		compassRunning=false;
		// Fresh action objects hold no arrays, so every isDetecting check returns false until
		// setAccActions or setCompActions is called again.
		accActions=new accelerometerActions();
		compActions=new compassActions();
		
		// Initialise the sensor managers
		mSensorManager = (SensorManager) context.getSystemService(context.SENSOR_SERVICE);
		mShockManager =(SensorManager) context.getSystemService(context.SENSOR_SERVICE);
		mSilentManager =(SensorManager) context.getSystemService(context.SENSOR_SERVICE);
		mSliteManager =(SensorManager) context.getSystemService(context.SENSOR_SERVICE);
		mMovedManager =(SensorManager) context.getSystemService(context.SENSOR_SERVICE);

		// Get the default sensor for the accelerometers
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mShockAccelerometer = mShockManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSilentAccelerometer = mSilentManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSliteAccelerometer = mSliteManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mMovedAccelerometer = mMovedManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		// Each mode listener gates its detector on isDetecting, so a registered mode with no
		// configured array ignores its events.
		mShockAccelerometerListener =new SensorEventListener() {
			
			@Override
			public void onSensorChanged(SensorEvent event) {
				
				if(accActions.isDetecting("Shock"))
					accActions.onShock(event);
				
			}
			
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				
				
			}
		};
		
		mSilentAccelerometerListener =new SensorEventListener() {
			
			@Override
			public void onSensorChanged(SensorEvent event) {
				
				if(accActions.isDetecting("Silent"))
					accActions.onSilent(event);
				
			}
			
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				
				
			}
		};
		
		mSliteAccelerometerListener =new SensorEventListener() {
			
			@Override
			public void onSensorChanged(SensorEvent event) {
				
				if(accActions.isDetecting("slightlyMoved"))
					accActions.onSlightlyMove(event);
				
			}
			
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				
				
			}
		};
		
		mMovedAccelerometerListener =new SensorEventListener() {
			
			@Override
			public void onSensorChanged(SensorEvent event) {
				
				if(accActions.isDetecting("Moved"))
					accActions.onMove(event);
				
			}
			
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				
				
			}
		};
		
		// Shake mode's listener, registered on mSensorManager.
		mAccelerometerListener = new SensorEventListener() {
			
			@Override
			public void onSensorChanged(SensorEvent event) {		
	    		
				if(accActions.isDetecting("Shake"))
					accActions.onShake(event);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				
			}
		};
		
		
		// Null on devices without a gyroscope; startGyroscope and stopGyroscope check for that.
		mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		
		// Integrates each angular rate sample over the time since the previous event into a delta
		// rotation quaternion.
		mGyroscopeListener= new SensorEventListener() {
			private float gyroX;
		    private float gyroY;
		    private float gyroZ;

			
			@Override
			public void onSensorChanged(SensorEvent event) {
					
				// Skips the integration on the first event, because dT needs a previous timestamp.
				if (timestamp != 0) {
		            // E.g. events 20,000,000 ns apart give dT = 0.02 s.
		            final float dT = (event.timestamp - timestamp) * NS2S;
		            setGyroDataX(event.values[0]);
		            setGyroDataY(event.values[1]);
		            setGyroDataZ(event.values[2]);

		            // Calculate the angular speed of the sample
		            double omegaMagnitude = Math.sqrt(gyroX * gyroX + gyroY * gyroY + gyroZ * gyroZ);
		            // Normalize the rotation vector if it's big enough to get the axis
		            if (omegaMagnitude > EPSILON) {
		                // Divides the fields in place, so the getters below then return the unit
		                // axis; e.g. rates (0, 0, 2) rad/s give magnitude 2 and axis (0, 0, 1).
		                gyroX /= omegaMagnitude;
		                gyroY /= omegaMagnitude;
		                gyroZ /= omegaMagnitude;
		            }

		            // Integrate around this axis with the angular speed by the timestep
		            // in order to get a delta rotation from this sample over the timestep
		            double thetaOverTwo = omegaMagnitude * dT/2.0f;
		            // Continuing the example: theta/2 = 2 * 0.02 / 2 = 0.02 rad, so the quaternion
		            // becomes (0, 0, sin 0.02, cos 0.02).
		            double sinThetaOverTwo = Math.sin(thetaOverTwo);
		            double cosThetaOverTwo = Math.cos(thetaOverTwo);
		            deltaRotationVector[0] = sinThetaOverTwo * getGyroDataX();
		            deltaRotationVector[1] = sinThetaOverTwo * getGyroDataY();
		            deltaRotationVector[2] = sinThetaOverTwo * getGyroDataZ();
		            deltaRotationVector[3] = cosThetaOverTwo;
		        }
		        // Updated on every event, the first included, so the next sample has a start time.
		        timestamp = event.timestamp;
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				
				
			}
			
			  // Accessors for the listener's own rate fields; they are reachable only inside this
			  // anonymous class.
			  public float getGyroDataX() {
					return gyroX;
				}


			  public float getGyroDataY() {
					return gyroY;
				}


			  public float getGyroDataZ() {
					return gyroZ;
				}


			  public void setGyroDataX(float gyroDataX) {
					this.gyroX = gyroDataX;
				}


				public void setGyroDataY(float gyroDataY) {
					this.gyroY = gyroDataY;
				}


				public void setGyroDataZ(float gyroDataZ) {
					this.gyroZ = gyroDataZ;
				}
			
		};
		
		// Orientation sensor whose values[0] is azimuth in degrees (0 to 360), values[1] pitch and
		// values[2] roll; null when the device has none.
		mCompass = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// Maps each azimuth into one of eight compass sectors and calls ChangeRelativeHeading only
		// when the sector index changes.
		mCompassListener= new SensorEventListener() {
			private float yaw;
			private float pitch;
			private float roll;

			@Override
			public void onSensorChanged(SensorEvent event) {
				
				
				
				setYaw(event.values[0]); 
                setPitch(event.values[1]);
                setRoll(event.values[2]);
                
                // Sectors: North is at most 10 or above 350, then (10,80] NE, (80,100] E,
                // (100,170] SE, (170,190] S, (190,260] SW, (260,280] W, (280,350] NW; e.g. 45
                // degrees gives index 1.
                mAzimuth =getYaw();
  			    if((mAzimuth <= 10.00) || (mAzimuth > 350)) {
  					MLog.d("You are Heading Towards", "North");
  		            // Comparing with currentHeading turns repeated readings in the same sector
  		            // into a single change.
  		            if (currentHeading != 0) {
  		 			   currentHeading = 0;
  		 			    
  		 			  ChangeRelativeHeading();
  		            }
  				}

  				else if((mAzimuth > 10.00) && (mAzimuth <= 80.00)) {
  					MLog.d("You are Heading Towards","North East");
  					if (currentHeading != 1) {
  			 			   currentHeading = 1;
  			 			 ChangeRelativeHeading();
  			 			
  			        }
  				}			

  				else if((mAzimuth > 80.00) && (mAzimuth <= 100.00)){
  					MLog.d("You are Heading Towards", "East");
  					if (currentHeading != 2) {
  			 			   currentHeading = 2;
  			 			 ChangeRelativeHeading();
  			 			
  			        }
  				}

  				else if((mAzimuth > 100.00) && (mAzimuth <= 170.00)) {
  					MLog.d("You are Heading Towards","South East");
  					if (currentHeading != 3) {
  			 			   currentHeading = 3;
  			 			 ChangeRelativeHeading();
  			 			
  			        }				
  				}	

  				else if((mAzimuth > 170.00) && (mAzimuth <= 190.00)) {
  					MLog.d("You are Heading Towards", "South");
  					if (currentHeading != 4) {
  			 			   currentHeading = 4;
  			 			 ChangeRelativeHeading();
  			 			
  			        }	
  				}			

  				else if((mAzimuth > 190.00) && (mAzimuth <= 260.00)){
  					MLog.d("You are Heading Towards", "South West");
  					if (currentHeading != 5) {
  			 			   currentHeading = 5;
  			 			 ChangeRelativeHeading();
  			 			
  			        }
  				}			

  				else if((mAzimuth > 260.00) && (mAzimuth <= 280.00)) {
  					MLog.d("You are Heading Towards", "West");
  					if (currentHeading != 6) {
  			 			   currentHeading = 6;
  			 			  ChangeRelativeHeading();
  			 			 
  			        }
  				}			

  				else if((mAzimuth > 280.00) && (mAzimuth <= 350.00)) {
  					MLog.d("You are Heading Towards","North West");
  					if (currentHeading != 7) {
  			 			   currentHeading = 7;
  			 			 ChangeRelativeHeading();
  			 			
  			        }		
  				}
  			else {
  				MLog.e("No direction detected","......");
  				if (currentHeading != -1) {
 			 			   currentHeading = -1;
 			 			 ChangeRelativeHeading();
 			 			
 			        }		
  				}
			}
			
			
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				
			}
			 public float getYaw() {
					return yaw;
				}
				public void setYaw(float yaw) {
					this.yaw = yaw;
				}
				public float getPitch() {
					return pitch;
				}
				public void setPitch(float pitch) {
					this.pitch = pitch;
				}
				public float getRoll() {
					return roll;
				}
				public void setRoll(float roll) {
					this.roll = roll;
				}
				
			
			
			public void ChangeRelativeHeading() {
				

		
				
			}
		};
	}
	
	/**
	 * Returns the singleton; initialize must still be called on it before any start method.
	 */
	public static SensorMgr getSensorMgr(){
		return fINSTANCE;
	}
	
		
	/**
	 * Reads only the key order from allKeys and ignores the values. Matching is case-insensitive,
	 * and one call starts at most one mode. Returns 1 for a known mode even if registration
	 * failed, in which case that mode's flag stays false. Returns 0 for an unknown key or an empty
	 * dictionary, since "" matches no mode. E.g. {"Moved": [...]} registers the Moved listener and
	 * sets movedRunning.
	 */
	public int startAccelerometer(NSDictionary dictionary){
		
		// The last key of the dictionary selects the detection mode
		String[] keys=dictionary.allKeys();
		// Starts empty so that, with no keys, no branch below matches.
		vValue="";
		for(String key:keys){
			vValue=key;
		}
		
		if(vValue.equalsIgnoreCase("Shake")){
			accRunning=mSensorManager.registerListener(mAccelerometerListener,mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			return 1;
		}
		else if(vValue.equalsIgnoreCase("Shock")){
			shakeRunning=mShockManager.registerListener(mShockAccelerometerListener,mShockAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			return 1;
		}
		else if(vValue.equalsIgnoreCase("Silent")){
			silentRunning=mSilentManager.registerListener(mSilentAccelerometerListener,mSilentAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			return 1;
		}
		else if(vValue.equalsIgnoreCase("slightlyMoved")){
			// slightlyMoved registers at the fastest rate, but onSlightlyMove still evaluates at
			// most about once per 100 ms.
			sliteRunning=mSliteManager.registerListener(mSliteAccelerometerListener,mSliteAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
			return 1;
		}
		else if(vValue.equalsIgnoreCase("Moved")){
			movedRunning=mMovedManager.registerListener(mMovedAccelerometerListener,mMovedAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			return 1;
		}
		else{
			return 0;
		}
		
	}
	
	/**
	 * Stops just the first running mode, checked in the order Shake, Shock, Silent, slightlyMoved,
	 * Moved, and returns 1; call it repeatedly to stop several. Returns 0 when no flag is set.
	 */
	public int stopAccelerometer(){
		if(accRunning){
			accRunning=false;
			mSensorManager.unregisterListener(mAccelerometerListener);
			return 1;
		}
		else if(shakeRunning){
			shakeRunning=false;
			mShockManager.unregisterListener(mShockAccelerometerListener);
			return 1;			
		}
		else if(silentRunning){
			silentRunning=false;
			mSilentManager.unregisterListener(mSilentAccelerometerListener);
			return 1;			
		}
		else if(sliteRunning){
			sliteRunning=false;
			mSliteManager.unregisterListener(mSliteAccelerometerListener);
			return 1;			
		}
		else if(movedRunning){
			movedRunning=false;
			mMovedManager.unregisterListener(mMovedAccelerometerListener);
			return 1;			
		}
		else
		{
			return 0;
		}		
	}
	
	
	/**
	 * Depends on initialize having created accActions.
	 */
	public void setAccActions(NSDictionary actions){
		
		accActions.setActions(actions);
		
	}
	
	/**
	 * Returns 0 when there is no gyroscope or it already runs. Otherwise it starts the retActions
	 * accelerometer mode, registers the gyroscope and returns 1; gyroRunning keeps the
	 * registration result.
	 */
	public int startGyroscope(){
		
		if((mGyroscope!=null) && (!gyroRunning))
		 {			 
			 startAccelerometer(retActions);
			 gyroRunning=mSensorManager.registerListener(mGyroscopeListener,mGyroscope, SensorManager.SENSOR_DELAY_UI);
			 return 1;
		 }
		return 0;
				
	}
	
	/**
	 * The stopAccelerometer call stops the first running mode in its own order, which may differ
	 * from the mode startGyroscope started.
	 */
	public int stopGyroscope(){
		
		if((mGyroscope!=null) && gyroRunning)
		{	
			stopAccelerometer();
			mSensorManager.unregisterListener(mGyroscopeListener);
			gyroRunning=false;
			return 1;
		}		
		return 0;
				
	}
	/**
	 * Returns -1 when the compass is already running or absent. On a start it also starts the
	 * retActions accelerometer mode and then runs any "alreadyStarted" list with flag 1. With no
	 * sensor it runs any "notStarted" list instead.
	 */
	public int startCompass(){
		if(mCompass!=null){
			if(!compassRunning){
				startAccelerometer(retActions);
				compassRunning=mSensorManager.registerListener(mCompassListener,mCompass, SensorManager.SENSOR_DELAY_UI);	
				if(compActions.isDetecting("alreadyStarted")){
					ActionMgr.getActionMgr().executeActionsThread(compActions.getAction("alreadyStarted"), 1);
				}
				return 1;
			}
			else {
				return -1;
			}
		}
		else {
			if(compActions.isDetecting("notStarted")){
				ActionMgr.getActionMgr().executeActionsThread(compActions.getAction("notStarted"), 1);
			}
			return -1;
		}
		
}
	
	/**
	 * After stopping one accelerometer mode and the compass listener, runs any "notStarted" list;
	 * returns -1 when the compass is absent or not running.
	 */
	public int stopCompass(){
		
		if((mCompass!=null)){
			if(compassRunning){
			stopAccelerometer();
			mSensorManager.unregisterListener(mCompassListener);
			compassRunning=false;
			if(compActions.isDetecting("notStarted")){
				ActionMgr.getActionMgr().executeActionsThread(compActions.getAction("notStarted"), 1);
			}	
			return 1;
			}
			else {
				return -1;
			}
		}		
		return -1;
				
	}
	
/**
 * Holds the action array for each accelerometer mode and the throttle and last-sample state, which
 * all five detectors share, so modes running together update the same lastupdate and last_x/y/z.
 */
private class accelerometerActions{
		
		/**
		 * -1 makes the first diffTime roughly the current epoch milliseconds, so the first
		 * computed speed is near zero.
		 */
		private long lastupdate =-1;
		private float last_x, last_y, last_z;
		private float x, y, z;
		/**
		 * Thresholds are in the units of the speed formula used by the on* detectors.
		 */
		private static final int SHAKE_THRESHOLD = 800 ;
		private static final int SILENT_THRESHOLD = 15 ;
		private static final int SLIGHTMOVE_THRESHOLD = 50 ;
		private static final int MOVED_THRESHOLD = 200 ;
		private static final int SHOCK_THRESHOLD = 1000 ;
		private float accelX, accelY, accelZ;
		
		private NSArray shake;
		private NSArray slightlyMoved;
		private NSArray Moved;
		private NSArray shock;
		private NSArray silent;
		
		
		public accelerometerActions(){
			accelX = 0;
			accelY = 0;
			accelZ = 0;
		}

		/**
		 * Keys match case-insensitively. Only keys present overwrite a mode's array, absent modes
		 * keep their previous array and other keys are ignored. A value that is not an NSArray
		 * makes the cast throw ClassCastException.
		 */
		public void setActions(NSDictionary actions){
			
			String[] keys=actions.allKeys();
			for(String key:keys){
				if(key.equalsIgnoreCase("Shake")){
					shake=(NSArray)actions.objectForKey(key);
			    }
				else if(key.equalsIgnoreCase("slightlyMoved")){
					slightlyMoved=(NSArray)actions.objectForKey(key);
			    }
				else if(key.equalsIgnoreCase("Moved")){
					Moved=(NSArray)actions.objectForKey(key);
			    }
				else if(key.equalsIgnoreCase("Shock")){
					shock=(NSArray)actions.objectForKey(key);
			    }
				else if(key.equalsIgnoreCase("Silent")){
					silent=(NSArray)actions.objectForKey(key);
			    }
			}
		}
		
		/**
		 * Returns null for an unknown key or an unset array.
		 */
		public NSArray getAction(String key){
			
			if(key.equalsIgnoreCase("Shake")){
					return shake;
			    }
			else if(key.equalsIgnoreCase("slightlyMoved")){
					return slightlyMoved;
			    }
			
			else if(key.equalsIgnoreCase("Moved")){
					return Moved;
			    }
			else if(key.equalsIgnoreCase("Shock")){
				return shock;
		    }
			else if(key.equalsIgnoreCase("Silent")){
				return silent;
		    }
			else{
				return null;
			}
		}
		
		/**
		 * True only when the mode's array is non-null; the listeners use this to decide whether to
		 * run a detector.
		 */
		public boolean isDetecting(String key){
			
			if(key.equalsIgnoreCase("Shake")){
				if(shake==null){
					return false;
				}
				else{
					return true;
				}
		    }
			else if(key.equalsIgnoreCase("slightlyMoved")){
				if(slightlyMoved==null){
					return false;
				}
				else{
					return true;
				}
		    }
			
			else if(key.equalsIgnoreCase("Moved")){
				if(Moved==null){
					return false;
				}
				else{
					return true;
				}
		    }
			else if(key.equalsIgnoreCase("Shock")){
				if(shock==null){
					return false;
				}
				else{
					return true;
				}
		    }
			else if(key.equalsIgnoreCase("Silent")){
				if(silent==null){
					return false;
				}
				else{
					return true;
				}
		    }
			else{
				return false;
			}
			
		}
		
		/**
		 * Ignores events less than 101 ms after the last evaluated one. Speed is |change in x+y+z|
		 * / elapsed ms * 10000; e.g. a change of 12 over 120 ms gives 1000, above 800, so the
		 * Shake list runs with flag 0, whereas the other modes pass 1.
		 */
		public void onShake(SensorEvent event) {
			long curTime = System.currentTimeMillis();
			if ((curTime - lastupdate) > 100) {
				long diffTime = (curTime - lastupdate);
				lastupdate = curTime;

				x = event.values[SensorManager.DATA_X];
				y = event.values[SensorManager.DATA_Y];
				z = event.values[SensorManager.DATA_Z];

				// Because the axes are summed with their signs, opposite changes on two axes
				// cancel and add nothing to the speed.
				float speed = Math.abs(x+y+z - last_x - last_y - last_z) / diffTime * 10000;

				MLog.d("GRAMAN", "Speed is " + speed);
				if (speed > SHAKE_THRESHOLD) {
					//on shake call back Here
					
					ActionMgr.getActionMgr().executeActionsThread(accActions.getAction("Shake"),0);
					
				}
				// Last values change only on evaluated events, so each speed compares against the
				// previous evaluated sample.
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}
		
		/**
		 * Same formula as onShake with threshold 200; runs the Moved list with flag 1.
		 */
		public void onMove(SensorEvent event) {
			long curTime = System.currentTimeMillis();
			if ((curTime - lastupdate) > 100) {
				long diffTime = (curTime - lastupdate);
				lastupdate = curTime;

				x = event.values[SensorManager.DATA_X];
				y = event.values[SensorManager.DATA_Y];
				z = event.values[SensorManager.DATA_Z];

				float speed = Math.abs(x+y+z - last_x - last_y - last_z) / diffTime * 10000;

				if (speed > MOVED_THRESHOLD) {
					//on moved call back Here
					ActionMgr.getActionMgr().executeActionsThread(accActions.getAction("Moved"),1);
				}
				
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}
		
		/**
		 * Same formula with threshold 50; runs the slightlyMoved list.
		 */
		public void onSlightlyMove(SensorEvent event) {
			long curTime = System.currentTimeMillis();
			if ((curTime - lastupdate) > 100) {
				long diffTime = (curTime - lastupdate);
				lastupdate = curTime;

				x = event.values[SensorManager.DATA_X];
				y = event.values[SensorManager.DATA_Y];
				z = event.values[SensorManager.DATA_Z];

				float speed = Math.abs(x+y+z - last_x - last_y - last_z) / diffTime * 10000;

				if (speed > SLIGHTMOVE_THRESHOLD ) {
					//on slightly moved call back Here
					ActionMgr.getActionMgr().executeActionsThread(accActions.getAction("slightlyMoved"),1);
				}
				
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}
		/**
		 * Same formula with the lowest threshold, 15, so a small change such as 0.2 over 120 ms
		 * (about 16.7) already runs the Silent list.
		 */
		public void onSilent(SensorEvent event) {
			long curTime = System.currentTimeMillis();
			if ((curTime - lastupdate) > 100) {
				long diffTime = (curTime - lastupdate);
				lastupdate = curTime;

				x = event.values[SensorManager.DATA_X];
				y = event.values[SensorManager.DATA_Y];
				z = event.values[SensorManager.DATA_Z];

				float speed = Math.abs(x+y+z - last_x - last_y - last_z) / diffTime * 10000;

				if (speed > SILENT_THRESHOLD) {
					//on silent call back Here
					ActionMgr.getActionMgr().executeActionsThread(accActions.getAction("Silent"),1);
				}
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}
		/**
		 * Same formula with threshold 1000, the highest; e.g. the 12 over 120 ms case gives
		 * exactly 1000 and does not trigger.
		 */
		public void onShock(SensorEvent event) {
			long curTime = System.currentTimeMillis();
			if ((curTime - lastupdate) > 100) {
				long diffTime = (curTime - lastupdate);
				lastupdate = curTime;

				x = event.values[SensorManager.DATA_X];
				y = event.values[SensorManager.DATA_Y];
				z = event.values[SensorManager.DATA_Z];

				float speed = Math.abs(x+y+z - last_x - last_y - last_z) / diffTime * 10000;

				MLog.d("GRAMAN2", "Speed is " + speed);
				if (speed > SHOCK_THRESHOLD) {
					//on shock call back Here
					ActionMgr.getActionMgr().executeActionsThread(accActions.getAction("Shock"),1);
				}
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}

		
		public float getAccDataX() {
			return accelX;
		}

		public void setAccDataX(float accelDataX) {
			this.accelX = accelDataX;
		}

		public float getAccDataY() {
			return accelY;
		}

		public void setAccDataY(float accelDataY) {
			this.accelY = accelDataY;
		}

		public float getAccDataZ() {
			return accelZ;
		}

		public void setAccDataZ(float accelDataZ) {
			this.accelZ = accelDataZ;
		}
	}

/**
 * Holds optional action arrays for four compass outcomes, looked up by case-insensitive key.
 */
private class compassActions{
			
			private NSArray notStarted;
			private NSArray alreadyStarted;
			private NSArray success;
			private NSArray error;
			
			public compassActions(){
				
			}
			public boolean isDetecting(String key){
				
				if(key.equalsIgnoreCase("notStarted")){
					if(notStarted==null){
						return false;
					}
					else{
						return true;
					}
			    }
				else if(key.equalsIgnoreCase("alreadyStarted")){
					if(alreadyStarted==null){
						return false;
					}
					else{
						return true;
					}
			    }
				else if(key.equalsIgnoreCase("success")){
					if(success==null){
						return false;
					}
					else{
						return true;
					}
			    }
				else if(key.equalsIgnoreCase("error")){
					if(error==null){
						return false;
					}
					else{
						return true;
					}
			    }
				else{
					return false;
				}
				
			}
			
			public NSArray getAction(String key){
				
				if(key.equalsIgnoreCase("notStarted")){
					return notStarted;
			    }
				else if(key.equalsIgnoreCase("alreadyStarted")){
					return alreadyStarted;
			    }
				else if(key.equalsIgnoreCase("success")){
					return success;
			    }
				else if(key.equalsIgnoreCase("error")){
					return error;
			    }
				else{
					return null;
				}
				
			}		
			
			
			
			

			/**
			 * Same rules as the accelerometer version: present keys overwrite, absent ones keep
			 * earlier arrays and values must be NSArray.
			 */
			public void setActions(NSDictionary actions){
				
				
				String[] keys=actions.allKeys();
				for(String key:keys){
					if(key.equalsIgnoreCase("notStarted")){
						notStarted=(NSArray)actions.objectForKey(key);
				    }
					else if(key.equalsIgnoreCase("alreadyStarted")){
						alreadyStarted=(NSArray)actions.objectForKey(key);
				    }
					
					else if(key.equalsIgnoreCase("success")){
						success=(NSArray)actions.objectForKey(key);
				    }
					else if(key.equalsIgnoreCase("error")){
						error=(NSArray)actions.objectForKey(key);
				    }
					
				}
			}
		}

/**
 * Depends on initialize having created compActions; a later initialize discards what was set here.
 */
public void setCompActions(NSDictionary actions){
	
	compActions.setActions(actions);
	
}
}
