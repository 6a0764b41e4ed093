/*
 * Runs PurchasesManager with the Smeshariki billing assistant over the IabHelper state that
 * TestStore controls, against a catalog synced from VodServer. setUp resets the store, syncs, sets
 * the subscription articles, builds an Activity and records update_purchase and update_prices
 * broadcasts. Each test configures the store before start(), buys or restores, and then checks
 * Product rows and the cache. tearDown destroys the manager and resets the store so no static
 * state reaches the next test.
 */
package com.pelvevan.vod_engine.purchase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.pelvevan.kikoriki.TestApp;
import com.pelvevan.kikoriki.providers.tables.Product;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.vod_engine.googleinapp.SmesharikiGoogleBillingAssistant;
import com.pelvevan.vod_engine.googleinapp.util.TestStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PurchasesManagerTest {

    private static final String SERIE = "com.pelvevan.kikoriki.serie1002";
    private static final String MONTHLY = "com.pelvevan.kikoriki.subs.monthly";

    private Activity activity;
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestApp.init();
        TestStore.reset();
        TestApp.sync();
        // Articles 120–125 are the ones getActiveSubscription considers.
        CacheUtils.getInstance().setSubscriptions(Arrays.asList(120, 121, 122, 123, 124, 125));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("update_purchase");
        filter.addAction("update_prices");
        activity.registerReceiver(receiver, filter);
        PurchasesManager.getInstance().setGoogleBillingAssistant(new SmesharikiGoogleBillingAssistant());
    }

    @After
    public void tearDown() {
        PurchasesManager.getInstance().onDestroy();
        TestStore.reset();
    }

    private void start() {
        PurchasesManager.getInstance().start(activity, "key", Arrays.asList(SERIE, MONTHLY));
    }

    private String[] product(int id) {
        // The columns are read by name, and row index 0 is status, 1 verifyKey, 2 time_end_mc, 3
        // inapp_price and 4 currency_code.
        Cursor cursor = activity.getContentResolver().query(Product.CONTENT_URI, Product.ALL_COLUMNS, "product_id = " + id, null, null);
        cursor.moveToFirst();
        String[] row = {cursor.getString(cursor.getColumnIndex("status")), cursor.getString(cursor.getColumnIndex("verifyKey")),
                cursor.getString(cursor.getColumnIndex("time_end_mc")), cursor.getString(cursor.getColumnIndex("inapp_price")),
                cursor.getString(cursor.getColumnIndex("currency_code"))};
        cursor.close();
        return row;
    }

    private boolean bought(int id) {
        // Status is compared as text with the BUYED ordinal.
        return String.valueOf(Product.ProductStatus.PRODUCT_STATUS_BUYED.ordinal()).equals(product(id)[0]);
    }

    @Test
    public void unpaidPurchaseLeavesTheProductNotBought() throws Exception {
        start();
        PurchasesManager.getInstance().purchase(SERIE, null);
        // No broadcast comes to wait for, so the test waits a fixed 300 ms and then drains the
        // main looper.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // The product stays at status "0" with no verify key.
        assertEquals("0", product(1002)[0]);
        assertNull(product(1002)[1]);
        assertTrue(!broadcasts.contains("update_purchase"));
    }

    @Test
    public void paidEpisodeIsVerifiedByTheServer() {
        TestStore.setPaid(true);
        start();
        PurchasesManager.getInstance().purchase(SERIE, null);
        TestApp.await(() -> broadcasts.contains("update_purchase"));
        assertTrue(bought(1002));
        // The verify key the server returns for product 1002 starts with KEY-1002.
        assertTrue(product(1002)[1].startsWith("KEY-1002"));
        assertTrue(CacheUtils.getInstance().getArticleById(1002).getProductItem().isBuyed());
    }

    @Test
    public void paidSubscriptionIsCheckedByTheServer() {
        TestStore.setPaid(true);
        start();
        PurchasesManager.getInstance().purchaseSubscription(MONTHLY);
        // Waits until the server-checked expiry is stored and is not zero.
        TestApp.await(() -> product(120)[2] != null && !"0".equals(product(120)[2]));
        assertTrue(bought(120));
        // Whole days left until expiry, e.g. 30 days minus a few milliseconds divided by
        // 86,400,000 gives 29; so a monthly term gives 29 or 30.
        long days = (Long.parseLong(product(120)[2]) - System.currentTimeMillis()) / (24 * 60 * 60 * 1000L);
        assertTrue(days >= 29 && days <= 30);
        // The cache must come to report an active subscription.
        TestApp.await(() -> CacheUtils.getInstance().getActiveSubscription() != null);
    }

    @Test
    public void ownedPurchaseIsRestoredAndPricesAreStoredAtStart() {
        TestStore.own(SERIE, "inapp");
        // Prices are in micros, so 149990000 means 149.99 RUB.
        TestStore.price(SERIE, 149990000L, "RUB");
        TestStore.price(MONTHLY, 299000000L, "RUB");
        start();
        TestApp.await(() -> broadcasts.contains("update_prices") && broadcasts.contains("update_purchase"));
        assertTrue(bought(1002));
        assertEquals("149990000", product(1002)[3]);
        // Product 120 is the monthly subscription's product, so its row gets that SKU's currency.
        assertEquals("RUB", product(120)[4]);
    }
}
