// Stand-in for the game engine's in-app purchase helper (com.sandbox.IAPHelper): a store catalogue
// that is empty unless a test's own call adds products; it answers unpaid.
package com.sandbox;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IAPHelper {
    private static final String TAG = "sandbox-iap";
    private static final Map<String, SkuDetails> s_store_catalogue = new HashMap<>();

    private final Activity m_activity;
    private final long m_delegate;
    private final Map<String, SkuDetails> m_sku_details = new HashMap<>();

    public IAPHelper(Activity activity, long delegate) {
        m_activity = activity;
        m_delegate = delegate;
    }

    /** What the store sells from now on; only a test's own call adds to it. */
    public static void addStoreProduct(SkuDetails details) {
        synchronized (s_store_catalogue) {
            s_store_catalogue.put(details.getSku(), details);
        }
    }

    public Activity getActivity() {
        return m_activity;
    }

    public SkuDetails getSkuDetails(String sku) {
        synchronized (m_sku_details) {
            return m_sku_details.get(sku);
        }
    }

    /** Asks the store for the SKUs, caches what it sells and completes later on the main thread. */
    public void on_query_products(String type, List<String> skus) {
        Log.i(TAG, "on_query_products " + type + " " + skus);
        synchronized (s_store_catalogue) {
            for (String sku : skus) {
                SkuDetails details = s_store_catalogue.get(sku);
                if (details != null) {
                    synchronized (m_sku_details) {
                        m_sku_details.put(sku, details);
                    }
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(this::on_query_products_complete);
    }

    protected void on_query_products_complete() {
    }

    public void on_consume_purchase(Purchase purchase, JSONObject verify_resp) {
        Log.i(TAG, "on_consume_purchase " + purchase.getSku() + " delegate " + m_delegate);
    }
}
