// Stand-in for the MRGS SDK's MRGSMetrics: logs each metric and purchase.
package ru.mail.mrgservice;

import android.util.Log;

public class MRGSMetrics {
    private static final String TAG = "MRGSMetrics";

    public static void addMetric(int metricType, int level, int score, int objectId) {
        Log.i(TAG, "addMetric " + metricType + " " + level + " " + score + " " + objectId);
    }

    public static void addPurchase(String skuDetails, String purchase, String signature) {
        Log.i(TAG, "addPurchase " + skuDetails + " " + purchase + " " + signature);
    }
}
