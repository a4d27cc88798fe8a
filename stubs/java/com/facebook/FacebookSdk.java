// Stand-in for the Facebook SDK's FacebookSdk: keeps the request-code offset of the Facebook screens.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    private static boolean s_initialized = false;
    private static int s_request_code_offset;

    public static synchronized boolean isInitialized() {
        return s_initialized;
    }

    public static synchronized void sdkInitialize(Context context, int callbackRequestCodeOffset) {
        Log.i("FacebookSdk", "sdkInitialize " + callbackRequestCodeOffset);
        s_request_code_offset = callbackRequestCodeOffset;
        s_initialized = true;
    }

    /**
     * Gives 0 before sdkInitialize, whereas the Facebook SDK first checks that it is initialized.
     */
    public static synchronized int getCallbackRequestCodeOffset() {
        return s_request_code_offset;
    }
}
