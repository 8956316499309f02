/*
 * Hosts a web payment page in a WebView, sized as a centred dialog or full screen, and hands the
 * outcome back through a static PaymentHandler. onCreate reads the launch extras, lays out the
 * views and loads the pay server page with those extras as query parameters. The page calls back
 * through the JS bridge: it records the chosen platform, asks to resize, and posts the result.
 * shouldOverrideUrlLoading sends wallet-scheme links to the wallet apps and other hosts to outside
 * apps. finish either forwards mResultCode and mResultData to the handler or, after an app jump
 * with no posted result, asks the handler to check the order first.
 */
package com.dorderex.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorderex.sdk.common.Log;
import com.dorderex.sdk.common.ScreenUtil;
import com.dorderex.sdk.common.UniversalTools;
import com.dorderex.sdk.common.widget.CornerWebView;
import com.dorderex.sdk.common.widget.ResizeView;
import com.dorderex.sdk.pay.http.HttpHelper;
import com.dorderex.sdk.pay.official.base.JSInterface;
import com.dorderex.sdk.pay.official.util.Util;
import com.dorderex.sdk.pay.util.Key;
import com.dorderex.sdk.pay.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener, JS bridge object and layout callback, so the page and
 * the views share its fields.
 */
public class CAPayActivity extends Activity implements
        View.OnClickListener, JSInterface, ResizeView.OnLayoutCallBack {

    private static final String TAG = "DorderexPay";

    private static final String HOST_WECHAT_PAY = "wx.tenpay.com";
    private static final String DOWNLOAD_WECHAT_URL = "http://weixin.qq.com/d";
    private static final String DOWNLOAD_ALIPAY_URL = "https://d.alipay.com";

    private static final String SCHEME_WECHAT = "weixin";
    private static final String SCHEME_ALIPAY = "alipay";
    private static final String SCHEME_ALIPAYS = "alipays";
    private static final String JS_INTERFACE_NAME = "CAPay";
    private static final String PATH_CA_PAYMENT_CONFIRM = "/payment/confirm";

    private ImageView ivClose;
    private ResizeView parentView;
    private CornerWebView mWebView;

    private String token;
    private String channel;
    private boolean isDebug;
    private int language;
    private int gameId;
    private String mSku;
    private String clickParam;
    private boolean isFillScreen = false;
    private boolean isTaskTop = false;
    /**
     * Stays RESULT_CANCELED until a wallet app launches or the page posts a result; isContinue and
     * finish both branch on it.
     */
    private int mResultCode = RESULT_CANCELED;
    private Intent mResultData = null;
    /**
     * Set by close and setPayResult; once true, finish delivers the result instead of asking for
     * an order check.
     */
    private boolean isResult  = false;

    /**
     * Static, so the caller sets it before the activity exists; onDestroy clears it, and while it
     * is null finish just closes.
     */
    private static PaymentHandler paymentHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ca_pay_activity_pay_web);

        isTaskTop = true;

        initData();

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        parentView = findViewById(R.id.parent);
        parentView.setOnLayoutCallBack(this);
        mWebView   = findViewById(R.id.webView);

        // keep current size
        wrapContent();

        initWeb();
    }

    /**
     * 获取SDK初始化参数
     */
    private void initData() {
        mSku = getIntent().getStringExtra("sku");
        language = getIntent().getIntExtra("language", 1);
        gameId = getIntent().getIntExtra("game_id", 0);
        channel = getIntent().getStringExtra("channel");
        token = getIntent().getStringExtra("token");
        // With no extras, language is 1, game id 0 and debug true, and the debug flag selects
        // which pay and error URLs are used.
        isDebug = getIntent().getBooleanExtra("debug", true);
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("JavascriptInterface")
    private void initWeb() {
        // Exposes every @JavascriptInterface method of this activity to page script as the object
        // named by JS_INTERFACE_NAME.
        mWebView.addJavascriptInterface(this, JS_INTERFACE_NAME);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext(),
                        android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.ca_pay_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (isContinue(result)) {
                                    result.confirm();
                                }
                            }
                        })
                        .setCancelable(false)
                        .show();
                // Returning true tells the WebView the app shows the dialog itself; the page's
                // script waits until result is confirmed or cancelled, which is why the dialog
                // cannot be dismissed without a button.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext(),
                        android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.ca_pay_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                result.confirm();
                            }
                        })
                        .setNegativeButton(getString(R.string.ca_pay_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .show();
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Uri uri = Uri.parse(url);
                Log.d(TAG, "start loading, scheme=" + uri.getScheme() +
                        ", host=" + uri.getHost() + ", path=" + uri.getPath() +
                        ", query=" + uri.getQuery());

                // Only the confirm path shows the WebView's dialog; onPageFinished dismisses it
                // for any page.
                if (PATH_CA_PAYMENT_CONFIRM.equals(uri.getPath())) {
                    mWebView.showDialog(R.style.Theme_Dorderex_Transparent_Dialog);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "loading url=" + url);

                boolean isLoaded = false;
                Uri uri = Uri.parse(url);

                // When isTaskTop is false, isLoaded stays false and the WebView loads every URL
                // itself.
                if (isTaskTop) {
                    if (uri.getScheme().equals(SCHEME_ALIPAYS) ||
                            uri.getScheme().equals(SCHEME_ALIPAY)) {
                        // alipay
                        isLoaded = alipay(url);
                    } else if (HOST_WECHAT_PAY.equals(uri.getHost())) {
                        // wechat in web
                    } else if (uri.getScheme().equals(SCHEME_WECHAT)) {
                        // wechat
                        isLoaded = wechatPay(url);
                    } else if (isPayServerPage(uri)) {
                        view.loadUrl(url);
                        isLoaded = true;
                    } else {
                        // other sites open outside this WebView, away from the JS bridge
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (Exception e) {
                            Log.w(TAG, "no app opens url=" + url);
                        }
                        // Returning true keeps the WebView from loading the URL, whether or not an
                        // outside app took it.
                        isLoaded = true;
                    }
                }

                return isLoaded;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "end loading");

                mWebView.dismissDialog();
            }

            @Override
            public void onReceivedError(WebView view,
                                        WebResourceRequest request, WebResourceError error) {
                // only the page itself failing closes it, not an image or icon on it
                if (request.isForMainFrame()) {
                    close();
                }
                super.onReceivedError(view, request, error);
            }
        });

        // Runs after both clients are set, so the first page load already goes through them.
        loadUrl();
    }

    /**
     * Decides whether an alert may simply confirm. Only when the page has reported a platform
     * choice and no app jump has succeeded yet does it check for the "weixin" app; if missing,
     * checkAppInstalled shows the download prompt, the alert is cancelled and the pay page reloads
     * from scratch, and false stops the caller from confirming the same result twice.
     */
    private boolean isContinue(JsResult result){
        if(!TextUtils.isEmpty(clickParam) && mResultCode==RESULT_CANCELED){
            boolean isInstalled = checkAppInstalled(SCHEME_WECHAT);
            if(!isInstalled){
                result.cancel();
                loadUrl();
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the page is on the pay server, whose pages alone may use the JS bridge.
     */
    private boolean isPayServerPage(Uri uri) {
        // Comparing scheme and authority (user info, host and port) means a page on the same host
        // but another port or scheme does not count as the pay server.
        Uri payPage = Uri.parse(UrlContainer.getPayUrl(isDebug));
        return TextUtils.equals(payPage.getScheme(), uri.getScheme())
                && TextUtils.equals(payPage.getAuthority(), uri.getAuthority());
    }

    /**
     * 加载H5支付页面
     */
    private void loadUrl() {
        // The page reads these back as lg, sku, gid, cnl and imei; the values come from the same
        // getters the page can also call on the bridge.
        Map<String, Object> params = new HashMap<>();
        params.put("lg", getLanguageCode());
        params.put("sku", mSku);
        params.put("gid", getGameId());
        params.put("cnl", getChannel());
        params.put("imei", getDeviceId_2());

        String url = String.format("%s?%s",
                UrlContainer.getPayUrl(isDebug), HttpHelper.toUrlEncodedFormParams(params));

        Log.d(TAG, "url==" + url);

        mWebView.loadUrl(url);
    }

    /**
     * 支付宝支付
     */
    private boolean alipay(String url) {
        fillScreen();
        return gotoPay(url, "支付宝", DOWNLOAD_ALIPAY_URL);
    }

    /**
     * 微信支付
     */
    private boolean wechatPay(String url) {
        return gotoPay(url, "微信", DOWNLOAD_WECHAT_URL);
    }

    /**
     * 跳转 第三方客户端 支付
     */
    private boolean gotoPay(String url, String platformName, String downloadUrl) {
        // startActivity throws when no installed app handles the scheme, which drops to the catch
        // and shows the install prompt instead.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);

            // Marks the payment as handed off once the app has launched; finish uses this together
            // with clickParam to ask for an order check.
            mResultCode = RESULT_OK;

            if(url.startsWith(SCHEME_WECHAT)){
                fillScreen();

                if(!TextUtils.isEmpty(clickParam)){
                    // Reloads the page the platform choice reported, with the app URL appended as
                    // the jump value; Uri.encode turns its ":" and "/" into "%3A" and "%2F", so
                    // the whole URL stays one query value.
                    mWebView.loadUrl(clickParam + "&jump=" + Uri.encode(url));
                }else{
                    mWebView.loadUrl(getPayErrorUrl());
                }
            }

        } catch (Exception e) {
            download(platformName, downloadUrl);
        }

        // Always true, so the WebView never tries to load the app scheme itself, even after the
        // install prompt.
        return true;
    }

    /**
     * 提示安装客户端并跳转下载
     */
    private void download(String platformName, String downloadUrl) {
        Util.gotoDownload(this,
                String.format("未检测到%s客户端，请安装后重试。", platformName),
                getString(R.string.ca_pay_download),
                getString(R.string.ca_pay_cancel), downloadUrl);
    }

    /**
     * Builds the error page URL from game id and device id; the encoded parameters are appended to
     * the error base URL with no separator added here.
     */
    private String getPayErrorUrl(){
        Map<String, Object> params = new HashMap<>();
        params.put("gid", getGameId());
        params.put("imei", UniversalTools.getDeviceId(this));
        return UrlContainer.getErrorUrl(isDebug) + HttpHelper.toUrlEncodedFormParams(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the static handler so it is not used once this activity is gone.
        paymentHandler = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            finish();
        }
    }

    @Override
    public void onLayout(boolean isShow, int l, int t, int r, int b) {
        // Re-applies the current mode when ResizeView reports isShow, so a new layout pass keeps
        // the chosen size.
        if (isShow) {
            if (isFillScreen) {
                fillScreen();
            } else {
                wrapContent();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only full screen is re-applied here, since device width and height change with rotation.
        if (isFillScreen) {
            fillScreen();
        }
    }

    @Override
    public void finish() {

        if(paymentHandler != null){

            // After a jump to a wallet app with a reported platform and no posted result, the
            // activity stays open and the handler checks the order named by the "oid" query
            // parameter of clickParam; when the handler later calls close on this bridge, isResult
            // becomes true and the next finish takes the else branch.
            if(mResultCode==RESULT_OK && !TextUtils.isEmpty(clickParam) && !isResult){
                Uri uri = Uri.parse(clickParam);
                paymentHandler.checkPayResult(uri.getQueryParameter("oid"), this);

            }else{
                paymentHandler.handleIntent(mResultCode, mResultData);
                super.finish();
            }
        }else{
            super.finish();
        }
    }

    @Override
    @android.webkit.JavascriptInterface
    public void close() {
        Log.d(TAG, "onClose...");
        // Setting isResult first makes finish deliver the stored result rather than start an order
        // check.
        isResult = true;
        finish();
    }

    @Override
    @android.webkit.JavascriptInterface
    public void showToast(int resultCode, String msg) {
        ToastUtil.showCustomToast(this, resultCode, msg);
    }

    @Override
    @android.webkit.JavascriptInterface
    public void fillScreen() {
        // The flag is set at once, before the posted layout change runs, so onLayout and
        // onConfigurationChanged already see the new mode.
        isFillScreen = true;
        // the page calls this on the JS bridge's thread, and views change on the UI thread only
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout bodyLayout = findViewById(R.id.layout_content);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bodyLayout.setLayoutParams(params);
                mWebView.setLayoutParams(params);

                int width = ScreenUtil.getDeviceWidth(CAPayActivity.this);
                int height = ScreenUtil.getDeviceHeight(CAPayActivity.this);
                // A radius of 0 gives square corners across the whole device size.
                mWebView.setRadius(width, height, 0);
            }
        });
    }

    @Override
    @android.webkit.JavascriptInterface
    public void wrapContent() {
        isFillScreen = false;
        // as fillScreen, on the UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns width in size[0] and height in size[1]; in landscape they are swapped,
                // so sizes {W, H} become width H and height W.
                int[] size = ScreenUtil.getSpecifiesDialogSize(CAPayActivity.this, 0.9074f, 0.3958f);
                int width = size[0];
                int height = size[1];
                if (CAPayActivity.this.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    width = size[1];
                    height = size[0];
                }

                RelativeLayout bodyLayout = findViewById(R.id.layout_content);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                bodyLayout.setLayoutParams(params);

                // The dialog form keeps rounded corners using the ca_pay_toast_radius dimension.
                mWebView.setRadius(width, height,
                        CAPayActivity.this.getResources().getDimensionPixelOffset(R.dimen.ca_pay_toast_radius));
            }
        });
    }

    @Override
    @android.webkit.JavascriptInterface
    public int getGameId() {
        return gameId;
    }

    @Override
    @android.webkit.JavascriptInterface
    public int getLanguageCode() {
        return language;
    }

    @Override
    @android.webkit.JavascriptInterface
    public String getAccessToken() {
        return token;
    }

    @Override
    @android.webkit.JavascriptInterface
    public String getChannel() {
        return channel;
    }

    @Override
    @android.webkit.JavascriptInterface
    public String getDeviceId_2() {
        return UniversalTools.getDeviceId(this);
    }

    @Override
    @android.webkit.JavascriptInterface
    public int getOS() {
        return Key.OS_ANDROID;
    }

    @Override
    @android.webkit.JavascriptInterface
    public void setPayResult(int resultCode, String orderId, String resultParams) {
        Log.d(TAG, "setPayResult,resultCode=" + resultCode +
                ",orderId=" + orderId + ",resultParams=" + resultParams);

        // Stores the result for finish to pass to PaymentHandler.handleIntent; resultCode is the
        // page's own code in the "pay_code" extra, while the activity result is always RESULT_OK.
        isResult = true;
        mResultCode = RESULT_OK;
        mResultData = new Intent();
        mResultData.putExtra("pay_code", resultCode);
        mResultData.putExtra("pay_order", orderId);
        mResultData.putExtra("pay_params", resultParams);
    }

    @Override
    @android.webkit.JavascriptInterface
    public void onClickPayPlatform(String param) {

        Log.d(TAG, "param==" + param);

        // A non-empty value turns on the install check in isContinue, the jump reload in gotoPay
        // and the order check in finish.
        clickParam = param;
    }

    @Override
    @android.webkit.JavascriptInterface
    public boolean checkAppInstalled(String platform) {
        // Any platform other than "weixin" or "alipay" keeps an empty package name, so the install
        // check runs on the empty string.
        String packageName = "";
        String appName = "";
        String url = "";

        if(platform.equals("weixin")){
            packageName = "com.tencent.mm";
            appName = "微信";
            url = DOWNLOAD_WECHAT_URL;

        }else if(platform.equals("alipay")){
            packageName = "com.eg.android.AlipayGphone";
            appName = "支付宝";
            url = DOWNLOAD_ALIPAY_URL;
        }

        boolean isInstalled = UniversalTools.isAppInstalled(this, packageName);
        if(!isInstalled){
            // Showing the download prompt here means callers need no prompt of their own when this
            // returns false.
            download(appName, url);
        }

        return isInstalled;
    }

    protected static void setPaymentHandler(PaymentHandler callback){
        paymentHandler = callback;
    }

    interface PaymentHandler{
        void handleIntent(int resultCode, Intent data);
        void checkPayResult(String orderId, JSInterface webView);
    }
}
