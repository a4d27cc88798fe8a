// Stand-in for Play Billing's Purchase: reads Google Play's purchase JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String m_original_json;
    private final String m_signature;
    private final JSONObject m_json;

    public Purchase(String originalJson, String signature) throws JSONException {
        m_original_json = originalJson;
        m_signature = signature;
        m_json = new JSONObject(originalJson);
    }

    public String getOriginalJson() { return m_original_json; }

    public String getSignature() { return m_signature; }

    public String getSku() { return m_json.optString("productId"); }

    public String getOrderId() { return m_json.optString("orderId"); }
}
