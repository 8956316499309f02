/*
 * Drives the pay page that a gem_60 purchase opens, using Robolectric shadows. Each test calls the
 * page's WebViewClient, WebChromeClient and JS-bridge methods directly, then checks the intents,
 * dialogs, toasts, layout sizes and listener result they leave. openPage runs before every test,
 * so each test starts from a freshly set-up page and a Result whose listener has not yet been
 * called. The helpers follow, press and latestDialogMessage stand for the WebView following a
 * link, a tap on the newest AlertDialog's button, and reading that dialog's text.
 */
package com.dorderex.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The pay page's own paths, on a page that a purchase of gem_60 opened.
 */
public class CAPayActivityTest extends PaySdkTest {

    /**
     * A WeChat scheme link. The tests expect the page to hand it to an app, or to show the install
     * dialog where no app takes it.
     */
    private static final String WECHAT_LINK = "weixin://wap/pay?prepayid=1";

    private Result result;
    private ActivityController<CAPayActivity> controller;
    private CAPayActivity page;
    private WebView webView;

    /**
     * The server inherited from PaySdkTest is started before this runs, so the purchase behind the
     * page reaches a live server.
     */
    @Before
    public void openPage() {
        result = new Result();
        controller = openPayPage("gem_60", result);
        page = controller.get();
        webView = page.findViewById(R.id.webView);
    }

    /**
     * Calls the page's own WebViewClient as the WebView does when a link is followed. A true
     * return means the page dealt with the URL itself instead of letting the WebView load it.
     */
    private boolean follow(String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Draining the main looper after the click lets a dismiss, a started activity or a toast
     * posted by the button finish before the caller asserts.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void walletLinkOpensTheWalletOrOffersItsDownload() {
        // The alipays link is expected to be handled by the page and sent out unchanged as the
        // data of an ACTION_VIEW intent.
        assertTrue(follow("alipays://platformapi/startapp?saId=10000007"));
        Intent wallet = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wallet.getAction());
        assertEquals("alipays://platformapi/startapp?saId=10000007", wallet.getDataString());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);

        // the pay server's pages load in the page, other sites outside it
        String next = UrlContainer.getPayUrl(true) + "?step=2";
        assertTrue(follow(next));
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
        // Both links return true, so in each case the page takes the URL over; they differ only in
        // where it ends up.
        assertTrue(follow("https://example.com/terms"));
        assertEquals("https://example.com/terms", shadowOf(page).getNextStartedActivity().getDataString());
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());

        // With checkActivities on, Robolectric's startActivity throws when no activity resolves
        // the intent. The weixin link then finds no app, and the page is expected to fall back to
        // its install dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(follow(WECHAT_LINK));
        assertEquals("未检测到微信客户端，请安装后重试。", latestDialogMessage());
        // The positive button is expected to end in the error toast checked below, because
        // checkActivities still leaves nothing to resolve the follow-up intent.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("链接格式错误", toastText());
    }

    /**
     * Plays a WeChat payment through to the shop. An order is created, and paid if asked; the page
     * is told of a platform choice with a confirm URL carrying that order id; then the WeChat link
     * is followed. The followed link is expected to reload the confirm URL with the link appended
     * as an encoded jump parameter, e.g. ?oid=1001&jump=weixin%3A%2F%2Fwap%2Fpay%3Fprepayid%3D1.
     */
    private void payWithWechat(boolean paid) {
        String orderId = server.createOrder("gem_60");
        if (paid) {
            server.pay(orderId);
        }
        String confirm = UrlContainer.getPayUrl(true) + "?oid=" + orderId;
        page.onClickPayPlatform(confirm);
        assertTrue(follow(WECHAT_LINK));
        assertEquals(confirm + "&jump=" + Uri.encode(WECHAT_LINK), shadowOf(webView).getLastLoadedUrl());
        // Closing the page and returning RESULT_OK to the shop makes the listener report. The two
        // tests below expect the outcome to follow whether the server holds the order as paid.
        page.findViewById(R.id.iv_close).performClick();
        returnToShop(result);
        assertTrue(page.isFinishing());
    }

    @Test
    public void unpaidOrderAfterWechatFails() {
        payWithWechat(false);
        assertFalse(result.isSuccess);
        // An unpaid order is expected to give the failed-pay toast, unlike a close with no result
        // at all, which gives the cancel toast.
        assertEquals(shop.getString(R.string.ca_pay_failed_pay), toastText());
    }

    @Test
    public void paidOrderAfterWechatSucceeds() throws Exception {
        payWithWechat(true);
        assertTrue(result.isSuccess);
        assertEquals(shop.getString(R.string.ca_pay_success_pay), toastText());
    }

    @Test
    public void jsDialogsAnswerThePage() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<JsResult> confirmed = new ArrayList<>();
        // Only a confirm reaches this receiver here, as the later checks on cancelled results bear
        // out, so the list collects confirmed results only; a cancel is seen through the shadow's
        // wasCancelled.
        JsResult alert = new JsResult(confirmed::add);
        // Returning true tells the WebView that the page shows its own dialog for the alert; the
        // dialog's positive button then confirms it.
        assertTrue(chrome.onJsAlert(webView, "", "Paid", alert));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmed.contains(alert) && alert.getResult());

        JsResult declined = new JsResult(confirmed::add);
        chrome.onJsConfirm(webView, "", "Pay?", declined);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(declined).wasCancelled());
        JsResult accepted = new JsResult(confirmed::add);
        chrome.onJsConfirm(webView, "", "Pay?", accepted);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmed.contains(accepted) && accepted.getResult());

        // after a WeChat choice, an alert where WeChat is missing offers its download instead
        page.onClickPayPlatform(UrlContainer.getPayUrl(true) + "?oid=1");
        // The same alert text that was confirmed above is now expected to be cancelled, because
        // the WeChat choice made just before changes how the page answers it.
        JsResult blocked = new JsResult(confirmed::add);
        chrome.onJsAlert(webView, "", "Open WeChat", blocked);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(blocked).wasCancelled());
        assertFalse(confirmed.contains(blocked));
        assertEquals("未检测到微信客户端，请安装后重试。", latestDialogMessage());
    }

    /** Makes the call as the page's script does, on the JS bridge's thread. */
    private void callFromBridge(Runnable call) throws InterruptedException {
        // The params object is read before the call so that, after the bridge thread joins, the
        // check can show nothing was set from that thread. Only the idle that follows runs what
        // the call posted to the main looper.
        ViewGroup.LayoutParams before = page.findViewById(R.id.layout_content).getLayoutParams();
        Thread bridge = new Thread(call);
        bridge.start();
        bridge.join();
        // the views change on the UI thread only
        assertSame(before, page.findViewById(R.id.layout_content).getLayoutParams());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fillScreenAndWrapContentSizeThePage() throws Exception {
        View content = page.findViewById(R.id.layout_content);
        DisplayMetrics screen = page.getResources().getDisplayMetrics();
        // The opening size comes from the screen's sides, truncated to int. Width is 90.74% of the
        // shorter side and height 39.58% of the longer; a 320 by 470 pixel screen gives 290 wide
        // and 186 tall.
        int shorter = Math.min(screen.widthPixels, screen.heightPixels);
        int longer = Math.max(screen.widthPixels, screen.heightPixels);
        assertEquals((int) (shorter * 0.9074f), content.getLayoutParams().width);
        assertEquals((int) (longer * 0.3958f), content.getLayoutParams().height);

        callFromBridge(page::fillScreen);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().height);

        // After the switch to landscape, wrapContent is expected to swap the factors: width from
        // the longer side and height from the shorter. On the same 320 by 470 screen that gives
        // 186 wide and 290 tall. Taking min and max keeps shorter and longer valid in either
        // orientation.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        callFromBridge(page::wrapContent);
        assertEquals((int) (longer * 0.3958f), content.getLayoutParams().width);
        assertEquals((int) (shorter * 0.9074f), content.getLayoutParams().height);
    }

    /**
     * Builds a WebResourceRequest through a dynamic proxy. getUrl gives a fixed icon URL and
     * isForMainFrame gives mainFrame; the handler answers false to any other method.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl")
                        ? Uri.parse("https://example.com/icon.png") : mainFrame && method.getName().equals("isForMainFrame"));
    }

    @Test
    public void loadErrorClosesThePage() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An error on a request that is not for the main frame, here with a null error, is
        // expected to leave the page open.
        client.onReceivedError(webView, request(false), null);
        assertFalse(page.isFinishing());

        client.onReceivedError(webView, request(true), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "offline"; }
        });
        assertTrue(page.isFinishing());
        // assertFalse unboxes the Boolean, so it also proves the listener was called, with
        // failure, when the page closed.
        assertFalse(result.isSuccess);
    }

    @Test
    public void keyboardLayoutRefitsThePage() {
        View parent = page.findViewById(R.id.parent);
        View content = page.findViewById(R.id.layout_content);
        int wrappedWidth = content.getLayoutParams().width;
        // Laying out the parent at 470 and then at 200 high imitates a keyboard taking part of the
        // screen. In between, the content's params are replaced with 1 by 1, and the second layout
        // is expected to restore the width the page set on opening.
        parent.layout(0, 0, 320, 470);
        content.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
        parent.layout(0, 0, 320, 200);
        assertEquals(wrappedWidth, content.getLayoutParams().width);
    }
}
