// Stand-in for the MyTracker SDK's internal tracker that plugin events are handed to: logs the event, then runs the completion.
package com.my.tracker.a;

import android.util.Log;

public class a {
    public void a(String eventName, String payload, boolean needWaitForOpenInstall, boolean needWaitForDeepLink,
                  Runnable completion) {
        Log.i("MyTracker", "event " + eventName + " " + payload + " " + needWaitForOpenInstall + " " + needWaitForDeepLink);
        if (completion != null) completion.run();
    }
}
