// Stand-in for the Flurry analytics SDK's FlurryAgent: logs the session start and each payment.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "Flurry";

    public static class Builder {
        public void build(Context context, String apiKey) {
            // Only logs the key, where Flurry's real build initializes the agent.
            Log.i(TAG, "session started, key " + apiKey);
        }
    }

    public static void logPayment(String productName, String productId, int quantity, double price,
                                  String currency, String transactionId, Map<String, String> params) {
        Log.i(TAG, "logPayment " + productName + " " + productId + " x" + quantity + " " + price + " "
                + currency + " " + transactionId + " " + params);
    }
}
