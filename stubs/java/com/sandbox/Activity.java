// Stand-in for the game engine's base activity (com.sandbox.Activity): loads the native game
// library and runs the game's work on one long-lived game thread.
package com.sandbox;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Activity extends android.app.Activity {
    private static final String TAG = "sandbox";
    private static final ExecutorService GAME_THREAD =
            Executors.newSingleThreadExecutor(r -> new Thread(r, "game"));
    private static boolean s_library_loaded = false;

    protected void ensureLoadLibrary() {
        synchronized (Activity.class) {
            if (!s_library_loaded) {
                System.loadLibrary("game");
                s_library_loaded = true;
                Log.i(TAG, "library loaded");
            }
        }
    }

    public void runOnGameThread(Runnable runnable) {
        GAME_THREAD.execute(runnable);
    }

    public void onError(Exception exc) {
        Log.e(TAG, "onError: " + exc);
    }
}
