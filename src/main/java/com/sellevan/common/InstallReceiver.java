/*
 * Saves the extras of a received broadcast so the app can read them later. Each extra that reads
 * as text goes into a JSON object, which is stored under STORAGE_KEY in the default shared
 * preferences. getData returns that JSON string, and clearData removes it.
 */
package com.sellevan.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReceiver extends BroadcastReceiver {

    public static final String STORAGE_KEY = "InstallReceiver-data";

    private static final String TAG = "InstallReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Log.i(TAG,"onReceive");
        try {
            if (extras != null) {
                Log.i(TAG,"Extras:");
                Set<String> ks = extras.keySet();
                for (String k : ks) {
                    Log.e(TAG, k + " -> " + extras.get(k));
                }
                JSONObject res = new JSONObject();
                // getCharSequence returns null for values that are not text, so those keys are
                // left out.
                for (String k : ks) {
                    try {
                        CharSequence seq = extras.getCharSequence(k);
                        if (seq != null) {
                            res.put(k, seq);
                        }
                    } catch (JSONException inner) {
                    }
                }
                // commit writes before returning. Each broadcast with extras replaces the whole
                // stored value, while one without extras leaves the old value in place.
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString(STORAGE_KEY, res.toString())
                        .commit();
            } else {
                Log.e(TAG, "Extras are null");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.toString());
        }
    }

    /**
     * Returns "" when nothing is stored or reading fails.
     */
    public static String getData(Context context) {
        String data = "";
        try {
            data = PreferenceManager.getDefaultSharedPreferences(context).getString(STORAGE_KEY, "");
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.toString());
        }
        return data;
    }

    public static void clearData(Context context) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .remove(STORAGE_KEY)
                    .commit();
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.toString());
        }
    }

}
