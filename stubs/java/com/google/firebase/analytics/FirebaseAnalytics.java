// Stand-in for Firebase Analytics: logs the collection switch, the user id and each event with its typed values.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class FirebaseAnalytics {
    private static final String TAG = "Firebase";
    private static FirebaseAnalytics s_instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (s_instance == null) s_instance = new FirebaseAnalytics();
        return s_instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.i(TAG, "collection " + (enabled ? "enabled" : "disabled"));
    }

    public void setUserId(String id) {
        Log.i(TAG, "userId " + id);
    }

    /** Logs "event NAME key=value:Type ..." with the keys in order. */
    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder("event " + name);
        for (String key : new TreeSet<>(params.keySet())) {
            Object value = params.get(key);
            line.append(' ').append(key).append('=').append(value).append(':').append(value.getClass().getSimpleName());
        }
        Log.i(TAG, line.toString());
    }
}
