// Stand-in for the MRGS SDK's MRGService: logs the service start and the activity's start and stop.
package ru.mail.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MRGService {
    private static final String TAG = "MRGService";
    private static final MRGService s_instance = new MRGService();

    public static MRGService instance() {
        return s_instance;
    }

    public static void service(Context context, MRGSServerData.MRGSServerDataDelegate delegate, String appId,
                               String appSecret) {
        Log.i(TAG, "service " + appId + " " + appSecret);
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }
}
