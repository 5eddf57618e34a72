// Stands in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging), which
// is not served as a jar. A plain local stand-in of the push service: it reaches no server; a
// topic subscription is only noted in the log.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        Log.d(TAG, "subscribeToTopic " + topic + " (local stand-in, nothing sent)");
    }
}
