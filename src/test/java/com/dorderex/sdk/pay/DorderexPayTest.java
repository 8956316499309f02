/*
 * Checks DorderexPay's public calls against the local HTTP pay server that PaySdkTest starts
 * before each test. It covers init and getInstance, sku queries, purchases through the pay page,
 * restores and binding to a platform app's service. Each test reads the listener Result, the
 * server's recorded request params and order states, and the toasts the SDK leaves on the shop
 * activity. Network answers are waited for with Result.await, while purchases finish through
 * returnToShop delivering the shop's activity result.
 */
package com.dorderex.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.dorderex.sdk.IDorderexService;
import com.dorderex.sdk.pay.official.base.JSInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class DorderexPayTest extends PaySdkTest {

    @Test
    public void getInstanceBeforeInitThrows() {
        // PaySdkTest clears the singleton before each test, so here getInstance runs before any
        // init and must throw. After init it must give back the very instance init returned.
        try {
            DorderexPay.getInstance();
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertSame(init(), DorderexPay.getInstance());
    }

    @Test
    public void querySkuDetailsGivesEachSkuWithThePlatformInfo() throws Exception {
        Result result = new Result();
        // The server answers with an object keyed by sku, prices as strings such as "30.00" and no
        // currency. The test expects an array in the order asked, with price as a number and
        // currencyCode CNY.
        init().querySkuDetails(result, "gem_60", "gem_300");
        JSONArray skus = new JSONArray(result.await().result);
        assertTrue(result.isSuccess);
        assertEquals(2, skus.length());
        assertEquals("gem_300", skus.getJSONObject(1).getString("sku"));
        assertEquals(30.0, skus.getJSONObject(1).getDouble("price"), 0.001);
        assertEquals("CNY", skus.getJSONObject(0).getString("currencyCode"));
        // These params follow init's config: game id 1001 as gid, channel "official store" as cnl,
        // skus joined by commas, and os 1.
        Map<String, String> params = server.getLastParams("/payment/details");
        assertEquals("1001", params.get("gid"));
        assertEquals("official store", params.get("cnl"));
        assertEquals("gem_60,gem_300", params.get("sku"));
        assertEquals("1", params.get("os"));
    }

    @Test
    public void queryWithoutOrWithUnknownSkusFails() {
        Result none = new Result();
        // This is asserted without await, so a query with no skus is expected to call the listener
        // at once.
        init().querySkuDetails(none);
        assertFalse(none.isSuccess);
        Result unknown = new Result();
        // One unknown sku is expected to fail the whole query with an empty result, even though
        // the server still returns details for gem_60.
        DorderexPay.getInstance().querySkuDetails(unknown, "gem_60", "gem_9999");
        assertFalse(unknown.await().isSuccess);
        assertEquals("", unknown.result);
        server.stop();
        Result unreachable = new Result();
        DorderexPay.getInstance().querySkuDetails(unreachable, "gem_60");
        assertFalse(unreachable.await().isSuccess);
    }

    @Test
    public void purchaseOfflineShowsNetworkError() {
        // With no active network, purchase is expected to fail at once with an empty result and
        // the network-error toast; no await is needed.
        shadowOf((ConnectivityManager) shop.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Result result = new Result();
        init().purchase(shop, "gem_60", result);
        assertFalse(result.isSuccess);
        assertEquals("", result.result);
        assertEquals(shop.getString(R.string.ca_pay_network_error), toastText());
    }

    @Test
    public void paidPurchaseIsConsumedAndReturned() throws Exception {
        // Order ids count up from 1001, so this order is 1001 and is already paid before the page
        // reports on it.
        String orderId = server.createOrder("gem_60");
        server.pay(orderId);
        Result result = new Result();
        ActivityController<CAPayActivity> page = openPayPage("gem_60", result);
        WebView webView = page.get().findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The sku, game id, channel (form-encoded, so its space becomes +), language and imei are
        // expected as query params of the pay URL.
        assertTrue(url, url.startsWith(UrlContainer.getPayUrl(true) + "?"));
        for (String param : new String[]{"lg=", "sku=gem_60", "gid=1001", "cnl=official+store", "imei="}) {
            assertTrue(url, url.contains(param));
        }

        // The bridge is registered under the name CAPay. Calling setPayResult and close here plays
        // the page's script reporting status 1 and closing.
        JSInterface js = (JSInterface) shadowOf(webView).getJavascriptInterface("CAPay");
        js.setPayResult(1, orderId, "{\"sku\":\"gem_60\",\"count\":1,\"value\":6.0}");
        js.close();
        assertTrue(page.get().isFinishing());
        returnToShop(result);
        assertTrue(result.isSuccess);
        JSONObject purchase = new JSONObject(result.result);
        assertEquals(orderId, purchase.getString("orderId"));
        assertEquals(1, purchase.getInt("status"));
        // The server's consumed flag is set only by a consume request for a paid order, so this
        // shows the SDK consumed the purchase it returned.
        assertTrue(server.isConsumed(orderId));
        assertEquals(shop.getString(R.string.ca_pay_success_pay), toastText());
    }

    @Test
    public void failedOrCancelledPayResultShowsItsToast() {
        // Status 0 is expected to give the failed-pay toast and 2 the cancel toast. The order id
        // "1" matches no server order, since ids start at 1001.
        int[] statuses = {0, 2};
        int[] toasts = {R.string.ca_pay_failed_pay, R.string.ca_pay_cancel_pay};
        for (int i = 0; i < statuses.length; i++) {
            Result result = new Result();
            // The pay activity is itself the JSInterface, so its bridge methods are called on it
            // directly.
            JSInterface page = openPayPage("gem_60", result).get();
            page.setPayResult(statuses[i], "1", "{\"sku\":\"gem_60\"}");
            page.close();
            returnToShop(result);
            assertFalse(result.isSuccess);
            assertEquals(shop.getString(toasts[i]), toastText());
        }
    }

    @Test
    public void closeButtonWithoutResultCancels() {
        Result result = new Result();
        CAPayActivity page = openPayPage("gem_60", result).get();
        page.findViewById(R.id.iv_close).performClick();
        assertTrue(page.isFinishing());
        // No await or returnToShop comes before this check, so the listener is expected to run
        // from the close click itself: a close with no pay result counts as a cancel.
        assertFalse(result.isSuccess);
        assertEquals("", result.result);
        assertEquals(shop.getString(R.string.ca_pay_cancel_pay), toastText());
    }

    @Test
    public void restoreConsumesPaidInAppOrdersAndKeepsSubscriptions() throws Exception {
        String gem = server.createOrder("gem_300");
        String vip = server.createOrder(VIP);
        String unpaid = server.createOrder("gem_60");
        server.pay(gem);
        server.pay(vip);
        Result result = new Result();
        // The server's restore answer lists gem before vip in creation order, so the vip-first
        // order checked below is the SDK's own. The gem sku is consumed, while VIP, listed by init
        // as a subscription sku, stays unconsumed, as does the unpaid order.
        init().restore(result);
        JSONArray restored = new JSONArray(result.await().result);
        assertTrue(result.isSuccess);
        assertEquals(2, restored.length());
        assertEquals(vip, restored.getJSONObject(0).getString("orderId"));
        assertEquals(VIP, restored.getJSONObject(0).getString("sku"));
        assertEquals(gem, restored.getJSONObject(1).getString("orderId"));
        assertEquals("gem_300", restored.getJSONObject(1).getString("sku"));
        assertTrue(server.isConsumed(gem));
        assertFalse(server.isConsumed(vip));
        assertFalse(server.isConsumed(unpaid));

        server.stop();
        Result unreachable = new Result();
        DorderexPay.getInstance().restore(unreachable);
        // With the server stopped, restore is expected to fail and give an empty string rather
        // than an empty array.
        assertFalse(unreachable.await().isSuccess);
        assertEquals("", unreachable.result);
    }

    @Test
    public void boundPlatformAppGivesItsAccountAndOnDestroyUnbinds() {
        ComponentName platform = new ComponentName("com.dorderex.platform", "com.dorderex.platform.PayService");
        // The service is registered under the platform package with the action the SDK binds with.
        // bindService on the application then hands out this binder, whose answers differ from
        // PlatformInfo's 1001 and "official store".
        shadowOf(shop.getPackageManager()).addServiceIfNotPresent(platform);
        shadowOf(shop.getPackageManager()).addIntentFilterForService(platform, new IntentFilter("com.dorderex.android.action.service"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(platform, new IDorderexService.Stub() {
            public int getGameId() { return 2002; }
            public String getChannelId() { return "store"; }
            public int getLanguageCode() { return 1; }
            public String getAccessToken() { return "token-xyz"; }
            public int getUid() { return 7; }
        });
        DorderexPayConfig config = DorderexPayConfig.createDefault(shop).setPackageName("com.dorderex.platform")
                .setPlatformInfo(new PlatformInfo().setDorderexInfo(1001, "official store"));
        DorderexPay pay = DorderexPay.init(config);

        Result result = new Result();
        pay.restore(result);
        assertEquals("[]", result.await().result);
        assertTrue(result.isSuccess);
        // Every param here comes from the bound service (gid 2002, cnl store, lg 1, tk token-xyz),
        // not from PlatformInfo.
        Map<String, String> params = server.getLastParams("/payment/restore");
        assertEquals("2002", params.get("gid"));
        assertEquals("store", params.get("cnl"));
        assertEquals("1", params.get("lg"));
        assertEquals("token-xyz", params.get("tk"));

        pay.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records unbindService calls, so exactly one recorded connection shows that
        // onDestroy unbound once.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

        // an unbound service answers from the PlatformInfo, and binds again when asked
        CAService service = new CAService(config);
        service.bind();
        // Robolectric delivers the connection through the main looper, so each bind needs an idle
        // before getGameId reads the service rather than PlatformInfo.
        shadowOf(Looper.getMainLooper()).idle();
        service.unbind();
        assertEquals(1001, service.getGameId());
        service.bind();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2002, service.getGameId());
    }
}
