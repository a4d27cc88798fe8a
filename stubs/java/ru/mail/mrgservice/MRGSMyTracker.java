// Stand-in for the MRGS SDK's MRGSMyTracker: logs the tracked events and flushes.
package ru.mail.mrgservice;

import android.util.Log;

public class MRGSMyTracker {
    private static final String TAG = "MRGSMyTracker";
    private static final MRGSMyTracker s_instance = new MRGSMyTracker();

    public static MRGSMyTracker getInstance() {
        return s_instance;
    }

    public void trackRegistrationEvent() {
        Log.i(TAG, "trackRegistrationEvent");
    }

    public void trackLoginEvent() {
        Log.i(TAG, "trackLoginEvent");
    }

    public void flush() {
        Log.i(TAG, "flush");
    }
}
