// Stands in for android.support.v4.app.FragmentActivity of the Android support library (v4),
// which is served only as an AAR. The app's launcher activity extends it and uses nothing beyond
// the framework Activity, so it is a plain android.app.Activity here.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
