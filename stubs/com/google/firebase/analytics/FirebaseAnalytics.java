// Stand-in for Firebase Analytics: getInstance and logEvent. An event is only written to the log;
// nothing is kept or sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String event, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + event + (params == null ? "" : " " + params));
    }
}
