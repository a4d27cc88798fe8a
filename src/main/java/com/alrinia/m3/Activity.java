/*
 * Hands the base GPActivity fixed keys for MRGS, Flurry and IS through overridden getters, and
 * reports device memory read from ActivityManager.MemoryInfo. Both memory queries log any
 * exception and return 0, so callers cannot tell a failure apart from a zero reading.
 */
package com.alrinia.m3;

import android.app.ActivityManager;
import android.os.Build;

import com.GHL.Log;
import com.sellevan.common.GPActivity;

public class Activity extends GPActivity
{
    private final String mrgs_appId = "YOUR_MRGS_APP_ID";
    private final String mrgs_appSecret = "YOUR_MRGS_APP_SECRET";

    @Override  protected String get_MRGS_appId()     { return mrgs_appId;     }
    @Override  protected String get_MRGS_appSecret() { return mrgs_appSecret; }

    @Override  protected String get_Flurry_appKey() { return "YOUR_FLURRY_APP_KEY"; }

    @Override  public String get_IS_appKey() { return "not-used"; }

    /**
     * Returns the memory currently available to the system, in bytes, as reported by availMem.
     */
    public long getFreeMemory() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return mi.availMem;
        }
        catch(Exception e){
            Log.e("getFreeMemory: ", e.toString());
        }
        return 0;
    }

    public long getTotalMemory() {
        try {
            long totalMem = 0;
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // The totalMem field exists only from API 16 (Jelly Bean), so older devices keep the
            // initial 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                totalMem = mi.totalMem;
            return totalMem;
        }
        catch(Exception e){
            Log.e("getTotalMemory: ", e.toString());
        }
        return 0;
    }
}
