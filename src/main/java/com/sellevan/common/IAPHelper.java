/*
 * Extends the sandbox IAP helper to report purchases the server verified to MRGS metrics, the
 * Facebook app-events logger and Flurry. A purchase is reported only once the SKU details that
 * give its price are cached. Otherwise it is parked in a set and its SKU is queried, and
 * on_query_products_complete reports it when the query finishes.
 */
package com.sellevan.common;

import com.GHL.Log;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;
import com.sandbox.Activity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import ru.mail.mrgservice.MRGSMetrics;

public class IAPHelper extends com.sandbox.IAPHelper {
    private final String TAG = "iap-mrgs";

    GPActivity m_activity;

    public IAPHelper(Activity activity, long delegate) {
        super(activity, delegate);
        // The cast requires the host activity to be a GPActivity.
        m_activity = (GPActivity)activity;
    }

    /**
     * Read and changed only while synchronized on the set itself.
     */
    private Set<Purchase> m_pending_purchase_stat = new HashSet<Purchase>();
    void add_valid_purchase(Purchase purchase) {
        Log.i(TAG, "addPurchase sku: " + purchase.getSku());
        SkuDetails details = getSkuDetails(purchase.getSku());
        // Without details the price is unknown, so the purchase is parked and its SKU is queried.
        // on_query_products_complete retries it once its details are known; until then it stays
        // parked and is not queried again.
        if (details == null) {
            Log.i(TAG, "not found skuDetails, request from store");
            synchronized (m_pending_purchase_stat) {
                m_pending_purchase_stat.add(purchase);
            }
            ArrayList<String> sku_ids = new ArrayList<String>();
            sku_ids.add(purchase.getSku());
            on_query_products("inapp", sku_ids);
            return;
        }
        String receipt = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        MRGSMetrics.addPurchase(details.getOriginalJson(), receipt, signature);
        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
        // The price is derived from micros: 990000 micros gives 0.99 in the SKU's currency code.
        logger.logPurchase(new BigDecimal(details.getPriceAmountMicros() / 1.0E6), Currency.getInstance(details.getPriceCurrencyCode()));
        m_activity.create_FlurryApi().logPayment(purchase, details);
    }

    @Override
    protected void on_query_products_complete() {
        try {
            // Take the purchases whose details are now known out under the lock, then process them
            // outside it. The others stay parked for a later query.
            Set<Purchase> purchases_to_add = new HashSet<Purchase>();
            synchronized (m_pending_purchase_stat) {
                for (Purchase purchase : m_pending_purchase_stat) {
                    if (getSkuDetails(purchase.getSku()) != null)
                        purchases_to_add.add(purchase);
                }
                m_pending_purchase_stat.removeAll(purchases_to_add);
            }
            for (Purchase purchase : purchases_to_add) {
                add_valid_purchase(purchase);
            }
        } catch (Exception exc) {
            // An error here is also passed to the activity's onError.
            Log.e(TAG, exc.toString());
            m_activity.onError(exc);
        }
    }

    @Override
    public void on_consume_purchase(Purchase purchase, JSONObject verify_resp) {
        try {
            // Only a response whose "valid" is true is reported; a missing key counts as invalid.
            if (verify_resp.optBoolean("valid", false)) {
                try {
                    add_valid_purchase(purchase);
                } catch (Exception e) {
                    Log.e(TAG, "is exception raises during add_valid_purchase.logPayment: " + e);
                }
            } else {
                Log.i(TAG, "dnt sendPaymentInfo for invalid payment, sku: " + purchase.getSku());
            }
        } catch (Exception e) {
            Log.e(TAG, "is exception raises during sendPaymentInfo: " + e);
            m_activity.onError(e);
        }
        // The base handling runs after the reporting in every case, since both blocks above catch
        // their exceptions.
        super.on_consume_purchase(purchase, verify_resp);
    }
}
