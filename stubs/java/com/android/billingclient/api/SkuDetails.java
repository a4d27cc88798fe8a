// Stand-in for Play Billing's SkuDetails: reads Google Play's product JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String m_original_json;
    private final JSONObject m_json;

    /**
     * Accepts JSON without a product id, whereas Play Billing's constructor rejects it with
     * IllegalArgumentException.
     */
    public SkuDetails(String originalJson) throws JSONException {
        m_original_json = originalJson;
        m_json = new JSONObject(originalJson);
    }

    public String getOriginalJson() { return m_original_json; }

    public String getSku() { return m_json.optString("productId"); }

    public String getTitle() { return m_json.optString("title"); }

    public long getPriceAmountMicros() { return m_json.optLong("price_amount_micros"); }

    public String getPriceCurrencyCode() { return m_json.optString("price_currency_code"); }
}
