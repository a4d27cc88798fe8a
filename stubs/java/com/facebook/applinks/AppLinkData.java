// Stand-in for the Facebook SDK's AppLinkData: the deferred app link is what only a test's or run's
// own call sets; the fetch answers on a background thread, null when there is none.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class AppLinkData {
    private static Uri s_deferred_target;

    private final Uri m_target;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private AppLinkData(Uri target) {
        m_target = target;
    }

    public static synchronized void setDeferredAppLink(Uri target) {
        s_deferred_target = target;
    }

    public Uri getTargetUri() {
        return m_target;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        final Uri target;
        synchronized (AppLinkData.class) {
            target = s_deferred_target;
        }
        new Thread(() -> {
            handler.onDeferredAppLinkDataFetched(target == null ? null : new AppLinkData(target));
            Log.i("AppLinkData", "fetched " + target);
        }, "AppLinkData").start();
    }
}
