// Stand-in for the game engine's Java log (com.GHL.Log): writes to android.util.Log under the caller's tag.
package com.GHL;

public class Log {
    public static void d(String tag, String msg) { android.util.Log.d(tag, msg); }

    public static void i(String tag, String msg) { android.util.Log.i(tag, msg); }

    public static void e(String tag, String msg) { android.util.Log.e(tag, msg); }
}
