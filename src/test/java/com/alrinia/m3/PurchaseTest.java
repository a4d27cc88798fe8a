/*
 * Robolectric tests of the engine's purchase helper and of the plugin-event tracker. A test gives
 * the sandbox store a SKU's details, builds an IAPHelper for a started activity with delegate 11
 * and hands it Play-style purchases, idling the main looper by hand so that posted work runs at a
 * chosen point. Statistics are read back as the MRGSMetrics, AppEventsLogger and Flurry log lines,
 * in that order. The sandbox-iap log records each call the helper passes to the store.
 */
package com.alrinia.m3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.my.tracker.a.a;
import com.my.tracker.plugins.PluginEventTracker;
import com.sellevan.common.IAPHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static final String ORDER = "{\"productId\":\"SKU\",\"orderId\":\"GPA.1\"}";
    /**
     * A price of 990000 micros gives the 0.99 that the statistics lines are expected to show.
     */
    private static final String PRODUCT = "{\"productId\":\"SKU\",\"title\":\"Gems\",\"price_amount_micros\":990000,\"price_currency_code\":\"CUR\"}";

    /** The store sells the SKU; the engine's helper for the started activity. */
    private static IAPHelper helper(String sku, String currency) throws Exception {
        // The sandbox store learns the SKU's details before the helper for a fresh activity is
        // built; 11 is the delegate echoed in the sandbox-iap log.
        com.sandbox.IAPHelper.addStoreProduct(new SkuDetails(PRODUCT.replace("SKU", sku).replace("CUR", currency)));
        return new IAPHelper(Game.start(), 11);
    }

    private static Purchase purchase(String sku) throws Exception {
        return new Purchase(ORDER.replace("SKU", sku), "sig");
    }

    private static List<String> stats() {
        List<String> all = new ArrayList<>(Game.logs("MRGSMetrics"));
        all.addAll(Game.logs("AppEventsLogger"));
        all.addAll(Game.logs("Flurry"));
        return all;
    }

    @Test
    public void validPurchaseWithKnownDetailsIsCountedThenConsumed() throws Exception {
        IAPHelper helper = helper("gems", "USD");
        helper.on_query_products("inapp", Collections.singletonList("gems"));
        // Idling lets the queried details arrive before the purchase is consumed.
        shadowOf(Looper.getMainLooper()).idle();
        helper.on_consume_purchase(purchase("gems"), new JSONObject("{\"valid\":true}"));
        // Expected in order: MRGSMetrics with the product JSON, order JSON and signature, then
        // AppEventsLogger's amount, then Flurry's payment with title, SKU, count, price, currency
        // and order id.
        assertEquals(Arrays.asList("addPurchase " + PRODUCT.replace("SKU", "gems").replace("CUR", "USD") + " "
                + ORDER.replace("SKU", "gems") + " sig", "logPurchase 0.99 USD",
                "logPayment Gems gems x1 0.99 USD GPA.1 null"), stats());
        assertEquals(Arrays.asList("on_query_products inapp [gems]", "on_consume_purchase gems delegate 11"), Game.logs("sandbox-iap"));
    }

    @Test
    public void purchaseWaitsForItsDetailsFromTheStore() throws Exception {
        IAPHelper helper = helper("coins", "EUR");
        helper.on_consume_purchase(purchase("coins"), new JSONObject("{\"valid\":true}"));
        // Before the details arrive no statistics may be sent, yet the log shows the helper
        // querying the SKU itself ahead of the consume.
        assertEquals(Collections.emptyList(), stats());
        assertEquals(Arrays.asList("on_query_products inapp [coins]", "on_consume_purchase coins delegate 11"), Game.logs("sandbox-iap"));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper runs the queued details, all three statistics lines follow.
        assertEquals(3, stats().size());
        assertEquals("logPurchase 0.99 EUR", stats().get(1));
    }

    @Test
    public void purchaseWithoutDetailsWaitsWithoutQueryingAgain() throws Exception {
        IAPHelper helper = new IAPHelper(Game.start(), 11);
        shadowOf(Looper.getMainLooper()).idle();
        helper.on_consume_purchase(purchase("old"), new JSONObject("{\"valid\":true}"));
        // The store knows no "old" SKU; after one task the looper must be idle, so the missing SKU
        // is not queried again and again.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        com.sandbox.IAPHelper.addStoreProduct(new SkuDetails(PRODUCT.replace("SKU", "old").replace("CUR", "USD")));
        // The game's own query later supplies the details and releases the waiting purchase.
        helper.on_query_products("inapp", Collections.singletonList("old"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, stats().size());
    }

    @Test
    public void invalidOrFailingStatisticsStillConsume() throws Exception {
        IAPHelper helper = helper("bad", "??");
        helper.on_query_products("inapp", Collections.singletonList("bad"));
        shadowOf(Looper.getMainLooper()).idle();
        // Both valid false and a missing valid flag send no statistics, yet each purchase still
        // reaches the store.
        helper.on_consume_purchase(purchase("bad"), new JSONObject("{\"valid\":false}"));
        helper.on_consume_purchase(purchase("bad"), new JSONObject("{}"));
        assertEquals(Collections.emptyList(), stats());
        helper.on_consume_purchase(purchase("bad"), new JSONObject("{\"valid\":true}"));
        // With currency "??" only one of the three statistics lines is expected; the four sandbox
        // entries are the query and three consumes.
        assertEquals(1, stats().size());
        assertEquals(4, Game.logs("sandbox-iap").size());
    }

    @Test
    public void pluginEventsReachTheTrackerAndRunInOrder() throws Exception {
        Game.start();
        boolean[] completed = {false};
        // The completion callback is expected to have run by the time trackPluginEvent returns.
        PluginEventTracker.newTracker(new a()).trackPluginEvent("level", "{\"n\":1}", true, false, () -> completed[0] = true);
        assertEquals(Collections.singletonList("event level {\"n\":1} true false"), Game.logs("MyTracker"));
        assertTrue(completed[0]);

        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            final int n = i;
            // Each task adds its number twice, so 0,0,1,1,2,2 holds only if the tasks run one
            // after another in submission order.
            PluginEventTracker.onBackground(() -> {
                order.add(n);
                order.add(n);
                done.countDown();
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(0, 0, 1, 1, 2, 2), order);
    }
}
