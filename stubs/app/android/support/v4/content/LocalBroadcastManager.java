// Stands in for android.support.v4.content.LocalBroadcastManager of the Android support library
// (v4), which is served only as an AAR. Only the members the app calls. Nothing in the app sends a
// local broadcast, so no receiver would ever be called: the manager keeps no receivers.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class LocalBroadcastManager {

    private static final LocalBroadcastManager INSTANCE = new LocalBroadcastManager();

    public static LocalBroadcastManager getInstance(Context context) {
        return INSTANCE;
    }

    private LocalBroadcastManager() {
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
    }
}
