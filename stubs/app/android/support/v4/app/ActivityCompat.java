// Stands in for android.support.v4.app.ActivityCompat of the Android support library (v4),
// which is served only as an AAR. Only the members the app calls, done with the framework's own
// runtime-permission calls (API 23+).
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    /**
     * Asks the user for the permissions; the answer comes back in the activity's
     * onRequestPermissionsResult with the same request code.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
