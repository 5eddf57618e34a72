package com.beldevio.android.appexe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.beldevio.android.appexe.core.AppExeMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Calendar;
import java.util.List;

/**
 * Location, sensors and timers on the app definition in src/test/apps/map, whose
 * DeviceDefs append to the label "log" (GPS started/stopped, the accelerometer mode, alarm,
 * countdown, lap) and set "out" on a location change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceTest {
    private AppExeMain main;

    private String text(int i) {
        return AppRun.texts(main).get(i);
    }

    /** Runs one action the way a tap runs its actions; params as key, value pairs. */
    private static void run(String method, Object... params) {
        AppRun.run(AppRun.action(method, params));
        AppRun.idle(500);
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * startGPS, fixes set the location variables and run ChangeLocation; stopGPS. The host
     * phone finds its place by the network (Robolectric reports the GPS setting off).
     */
    @Test
    public void gps() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        main = AppRun.start("map");
        ShadowLocationManager lm = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(35.5, 139.5));
        run("startGPS");
        assertEquals(List.of("at 35.5,139.5 (Address: Not Available)", "-started;"),
                AppRun.texts(main).subList(0, 2));
        lm.simulateLocation(LocationManager.NETWORK_PROVIDER, fix(35.6, 139.6));
        AppRun.idle(500);
        assertEquals("at 35.6,139.6 (Address: Not Available)", text(0));
        // the map shows the current position while the GPS runs
        run("openCurrentPosition", "name", "map");
        assertEquals(List.of("null@35.6,139.6"), MapTest.markers(main));
        run("closeCurrentPosition", "name", "map");
        assertEquals(List.of(), MapTest.markers(main));
        run("stopGPS");
        assertEquals("-started;stopped;", text(1));
        lm.simulateLocation(LocationManager.NETWORK_PROVIDER, fix(35.7, 139.7));
        AppRun.idle(500);
        assertEquals("at 35.6,139.6 (Address: Not Available)", text(0));
        // GPS turned on after start: startGPS, also with a distance, listens to GPS fixes
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        run("startGPS");
        assertEquals("-started;stopped;started;", text(1));
        lm.simulateLocation(LocationManager.GPS_PROVIDER, fix(35.8, 139.8));
        AppRun.idle(500);
        assertTrue(text(0).startsWith("at 35.8,139.8"));
        run("stopGPS");
        run("startGPS", "distance", "5");
        assertEquals("-started;stopped;started;stopped;started;", text(1));
        lm.simulateLocation(LocationManager.GPS_PROVIDER, fix(35.9, 139.9));
        AppRun.idle(500);
        assertTrue(text(0).startsWith("at 35.9,139.9"));
    }

    private static final float[] REST = {0f, 0f, 9.8f};
    private static final float[] JOLT = {500f, 500f, 9.8f};

    /** One accelerometer reading after the 100 ms the modes wait between readings. */
    private void move(Sensor sensor, float[] values) throws InterruptedException {
        Thread.sleep(120);
        ShadowSensorManager sm = shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE));
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
        AppRun.idle(100);
    }

    /** Each accelerometer mode runs its DeviceDefs action; start and stop of gyroscope and compass. */
    @Test
    public void accelerometer() throws Exception {
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(acc);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        main = AppRun.start("map");
        String log = "-";
        boolean jolt = true;
        for (String mode : new String[] {"Shake", "Shock", "Silent", "slightlyMoved", "Moved"}) {
            run("startAccelerometer", mode, true);
            if (mode.equals("Shake")) {
                // the first reading is only the one the next is measured against
                move(acc, REST);
            }
            move(acc, jolt ? JOLT : REST);
            jolt = !jolt;
            log += mode + ";";
            assertEquals(log, text(1));
            run("stopAccelerometer");
        }
        // a slight move is no shake; a stopped mode hears nothing
        run("startAccelerometer", "Shake", true);
        move(acc, new float[] {500.5f, 500f, 9.8f});
        run("stopAccelerometer");
        move(acc, REST);
        assertEquals(log, text(1));
        // the gyroscope and the compass run an accelerometer mode with them
        ShadowSensorManager sm = shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE));
        run("startGyroscope", "Moved", true);
        assertEquals(2, sm.getListeners().size());
        move(acc, REST);
        run("stopGyroscope");
        run("startCompass", "Shake", true);
        assertEquals(2, sm.getListeners().size());
        move(acc, JOLT);
        run("stopCompass");
        assertEquals(0, sm.getListeners().size());
        assertEquals(log + "Moved;Shake;", text(1));
    }

    /** setAlarm on the days given, setCountDown, setLapTime, stopTimer; the wait indicator. */
    @Test
    public void timers() throws Exception {
        main = AppRun.start("map");
        ShadowAlarmManager am = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        run("setAlarm", "name", "wake", "time", "12:15pm", "repeat", "MON");
        run("setAlarm", "name", "nap", "time", "12:05am", "repeat", "ONCE");
        List<ShadowAlarmManager.ScheduledAlarm> alarms = am.getScheduledAlarms();
        assertEquals(2, alarms.size());
        ShadowAlarmManager.ScheduledAlarm wake = alarms.get(0).interval > 0 ? alarms.get(0) : alarms.get(1);
        ShadowAlarmManager.ScheduledAlarm nap = alarms.get(0) == wake ? alarms.get(1) : alarms.get(0);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(wake.triggerAtTime);
        assertEquals(List.of(Calendar.MONDAY, 12, 15, 7 * AlarmManager.INTERVAL_DAY),
                List.of(c.get(Calendar.DAY_OF_WEEK), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), wake.interval));
        assertTrue(wake.triggerAtTime > now && wake.triggerAtTime <= now + 7 * AlarmManager.INTERVAL_DAY + AlarmManager.INTERVAL_HOUR);
        c.setTimeInMillis(nap.triggerAtTime);
        assertEquals(List.of(0, 5, 0L), List.of(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), nap.interval));
        assertTrue(nap.triggerAtTime > now && nap.triggerAtTime <= now + AlarmManager.INTERVAL_DAY + AlarmManager.INTERVAL_HOUR);
        // the phone fires the alarm: its receiver runs DeviceDefs.Timer.Alarm
        wake.operation.send();
        AppRun.idle(100);
        assertEquals("-alarm;", text(1));
        run("stopTimer", "name", "wake");
        assertEquals(1, am.getScheduledAlarms().size());
        assertEquals(nap.operation, am.getScheduledAlarms().get(0).operation);
        // of a WeekDay and a WeekEnd alarm, only one runs on any day
        run("setAlarm", "name", "work", "time", "8:00", "repeat", "WeekDay");
        run("setAlarm", "name", "rest", "time", "10:00", "repeat", "WeekEnd");
        for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) {
            if (!a.operation.equals(nap.operation)) {
                a.operation.send();
            }
        }
        AppRun.idle(100);
        assertEquals("-alarm;alarm;", text(1));

        run("setCountDown", "name", "egg", "time", "00:00:02");
        AppRun.idle(1400);
        assertEquals("-alarm;alarm;", text(1));
        AppRun.idle(200);
        assertEquals("-alarm;alarm;countdown;", text(1));
        run("setLapTime", "name", "lap", "alarmLap", "1");
        AppRun.idle(2600);
        run("stopTimer", "name", "lap");
        AppRun.idle(3000);
        assertEquals("-alarm;alarm;countdown;lap;lap;lap;", text(1));

        run("startWaitIndicator", "message", "Loading", "time", "2");
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(AppRun.texts(wait.getWindow().getDecorView()).contains("Loading"));
        AppRun.idle(1600);
        assertFalse(wait.isShowing());
        run("startWaitIndicator", "message", "Loading", "time", "60");
        run("stopWaitIndicator");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
