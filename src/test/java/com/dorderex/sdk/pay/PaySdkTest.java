/*
 * Shared base for the pay SDK tests under Robolectric. Before each test it clears the DorderexPay
 * singleton, starts a local PayServer with three skus, points UrlContainer at it through a system
 * property and sets up a ShopActivity; after each test it stops the server and clears the
 * property. Tests call init to configure the SDK, openPayPage to purchase and build the started
 * pay activity, and returnToShop to deliver its result. Result.await and await drive the main
 * looper while HTTP answers arrive on other threads.
 */
package com.dorderex.sdk.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorderex.stub.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * An app's shop activity that uses the SDK against the pay server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PaySdkTest {

    /**
     * The only subscription sku; init passes it through setSubsSkus, and restore is expected to
     * leave it unconsumed.
     */
    static final String VIP = "vip_month";

    PayServer server;
    ShopActivity shop;

    /**
     * Forwards each activity result to the SDK singleton, which is how returnToShop's RESULT_OK
     * reaches a purchase's listener.
     */
    public static class ShopActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            DorderexPay.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

    static class Result implements DorderexPay.OnRequestFinishedListener {
        /**
         * Stays null until onFinished runs. Asserting on it unboxes it, so such an assert fails
         * with a NullPointerException if the listener never ran.
         */
        Boolean isSuccess;
        String result;

        @Override
        public void onFinished(boolean isSuccess, String result) {
            this.isSuccess = isSuccess;
            this.result = result;
        }

        Result await() {
            PaySdkTest.await(() -> isSuccess != null);
            return this;
        }
    }

    @Before
    public void startServer() throws Exception {
        // the SDK is a singleton that an app inits once
        Field pay = DorderexPay.class.getDeclaredField("pay");
        pay.setAccessible(true);
        pay.set(null, null);
        server = new PayServer().addSku("gem_60", "60 Gems", "6.00", "A pile of gems")
                .addSku("gem_300", "300 Gems", "30.00", "A chest of gems")
                .addSku(VIP, "VIP", "25.00", "A month of VIP");
        // start gives the http base URL on a free local port, and UrlContainer reads it from this
        // property.
        System.setProperty(UrlContainer.HOST_PROPERTY, server.start());
        shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(UrlContainer.HOST_PROPERTY);
    }

    DorderexPay init() {
        return DorderexPay.init(DorderexPayConfig.createDefault(shop)
                .setSubsSkus(Arrays.asList(VIP))
                .setPlatformInfo(new PlatformInfo().setDorderexInfo(1001, "official store")));
    }

    static void await(BooleanSupplier done) {
        // Runs up to 1000 rounds of idling the main looper and sleeping 10 ms, so it waits about
        // 10 seconds before the final assert fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Purchases the sku and opens the pay page that the purchase starts. */
    ActivityController<CAPayActivity> openPayPage(String sku, Result result) {
        init().purchase(shop, sku, result);
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase is expected to start the pay activity from the shop. That intent is taken
        // from the shop's shadow to build and fully set up the activity.
        return Robolectric.buildActivity(CAPayActivity.class, shadowOf(shop).getNextStartedActivity()).setup();
    }

    /** Hands the page's result back to the shop, as Android does with the SDK's request. */
    void returnToShop(Result result) {
        ShadowActivity shopShadow = shadowOf(shop);
        // Waits for the SDK's IntentSender request from the shop, then answers it with RESULT_OK
        // and no data under the same request code.
        await(() -> shopShadow.getLastIntentSenderRequest() != null);
        shopShadow.callOnActivityResult(shopShadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        result.await();
    }

    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }
}
