package com.sellevan.common;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.flurry.android.FlurryAgent;

/**
 * The game's bridge to Flurry: the session starts with the app key once consent is given, and
 * verified purchases are logged as payments.
 */
public class FlurryApi {
    private final String m_app_key;

    public FlurryApi(String appKey) {
        m_app_key = appKey;
    }

    public void onActivityCreate(Activity activity) {
        new FlurryAgent.Builder().build(activity, m_app_key);
    }

    /**
     * One unit of the SKU at its store price, micros turned into units of its currency.
     */
    public void logPayment(Purchase purchase, SkuDetails details) {
        FlurryAgent.logPayment(details.getTitle(), purchase.getSku(), 1,
                details.getPriceAmountMicros() / 1.0E6, details.getPriceCurrencyCode(),
                purchase.getOrderId(), null);
    }
}
