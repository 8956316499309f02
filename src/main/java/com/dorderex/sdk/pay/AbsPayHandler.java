/*
 * Shared base for payment handlers: it holds the configuration, resolves the in-app and
 * subscription SKU lists, and owns the service object that verification waits on. init must run
 * first, since the toast helpers, getString and verification all read config. Restores consume
 * in-app purchases, then merge the consumed results with subscription purchases into a JSON list
 * of order id and SKU pairs passed to the caller's listener. Verification waits for the service to
 * bind, then sends the signed purchase data and signature in a GET request whose outcome goes to
 * the listener.
 */
package com.dorderex.sdk.pay;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dorderex.sdk.common.JsonUtils;
import com.dorderex.sdk.common.Log;
import com.dorderex.sdk.common.ResBox;
import com.dorderex.sdk.common.UniversalTools;
import com.dorderex.sdk.pay.base.PayHandler;
import com.dorderex.sdk.pay.http.HttpMethod;
import com.dorderex.sdk.pay.http.HttpTask;
import com.dorderex.sdk.pay.http.RequestEntity;
import com.dorderex.sdk.pay.model.PurchaseResult;
import com.dorderex.sdk.pay.model.RestoreResult;
import com.dorderex.sdk.pay.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pay action abstract class
 */
public abstract class AbsPayHandler implements PayHandler {

    /**
     * FAILED, SUCCESS and CANCEL double as the toast style passed to ToastUtil; RESTORE is passed
     * as the request type when consuming restored purchases.
     */
    public static final int RESULT_FAILED = 0;

    public static final int RESULT_SUCCESS = 1;

    public static final int RESULT_CANCEL = 2;

    public static final int RESULT_RESTORE = 3;

    protected DorderexPayConfig config;

    protected List<String> moreItemSkus;

    protected List<String> moreSubsSkus;

    protected CAService dorderexService;

    @Override
    public void init(DorderexPayConfig config) {
        // Subclasses read config through the toast helpers, getString and verify, so init has to
        // run before them.
        this.config = config;

        // 尝试从 xml 获取 sku 配置
        moreItemSkus = getItemSkus(config);
        moreSubsSkus = getSubsSkus(config);

        // The service is created only once, so a repeated init keeps the existing instance even if
        // the new config differs.
        if(dorderexService== null)
            dorderexService = new CAService(config);
    }

    private List<String> getItemSkus(DorderexPayConfig config) {
        List<String> skus = getSkus(config.getContext(), "item_skus");
        // A string-array resource takes precedence; the config list is used only when the resource
        // list is reported empty, and if that is also null the resource result is kept.
        if (UniversalTools.isEmptyList(skus) && config.getItemSkus() != null) {
            skus = config.getItemSkus();
        }

        return skus;
    }

    private List<String> getSubsSkus(DorderexPayConfig config) {
        List<String> skus = getSkus(config.getContext(), "subs_skus");
        if (UniversalTools.isEmptyList(skus) && config.getSubsSkus() != null) {
            skus = config.getSubsSkus();
        }

        return skus;
    }

    private List<String> getSkus(Context context, String skusArrayName) {
        List<String> skus = null;
        try {
            // A missing resource or any other failure is logged and yields null, which lets the
            // callers fall back to the config lists.
            int resourceId = ResBox.getResourceId(context, "array", skusArrayName);
            String[] array = context.getResources().getStringArray(resourceId);
            skus = Arrays.asList(array);
        } catch (Exception e) {
            Log.e("DorderexPay", skusArrayName + " is not configured");
        }
        return skus;
    }

    protected void showErrorToast(String message) {
        if (TextUtils.isEmpty(message)) {
            // A null or empty message falls back to the SDK's generic payment-failed string.
            ToastUtil.showCustomToast(config.getContext(), RESULT_FAILED, config.getContext().getString(R.string.ca_pay_failed_pay));
        } else {
            ToastUtil.showCustomToast(config.getContext(), RESULT_FAILED, message);
        }
    }

    protected String getString(String key) {
        // The string is looked up by name under the package "com.dorderex.sdk.pay", not under the
        // host application's package.
        return config.getContext().getString(ResBox.getResId("com.dorderex.sdk.pay", "string", key));
    }

    protected void showSuccessToast(String message) {
        ToastUtil.showCustomToast(config.getContext(), RESULT_SUCCESS, message);
    }

    protected void showWarningToast(String message) {
        ToastUtil.showCustomToast(config.getContext(), RESULT_CANCEL, message);
    }

    /**
     * A null listener means the result is dropped silently.
     */
    protected void setFinished(boolean isSuccess, String result, DorderexPay.OnRequestFinishedListener listener) {
        if (listener != null) {
            listener.onFinished(isSuccess, result);
        }
    }

    /**
     * Wraps one purchase in a list and hands it to the list-based consume overload.
     */
    protected void consume(int requestType, PurchaseResult result, DorderexPay.OnRequestFinishedListener listener) {
        List<PurchaseResult> list = new ArrayList<>();
        list.add(result);

        consume(requestType, list, listener);
    }

    /**
     * In-app purchases are consumed first, with the subscription results merged in only inside
     * that callback; subscriptions are never consumed, so with no in-app purchases the
     * subscription list is reported directly as a success.
     */
    protected void toRestore(List<PurchaseResult> inappPurchases, final List<PurchaseResult> subsPurchases, final DorderexPay.OnRequestFinishedListener listener) {
        if (inappPurchases.size() > 0) {
            consume(RESULT_RESTORE, inappPurchases, new DorderexPay.OnRequestFinishedListener() {
                @Override
                public void onFinished(boolean success, String result) {
                    List<PurchaseResult> list = new ArrayList<>();
                    if (!UniversalTools.isEmptyList(subsPurchases)) {
                        success = list.addAll(subsPurchases);
                    }

                    // The consume result string is parsed as a JSON list of the purchases that
                    // were consumed; the final list holds subscriptions first, then these.
                    List<PurchaseResult> successes = JsonUtils.fromJson(result, new TypeToken<List<PurchaseResult>>() {
                    });
                    if (!UniversalTools.isEmptyList(successes)) {
                        list.addAll(successes);
                    }
                    setFinished(success, JsonUtils.toJson(getRestoreResults(list)), listener);
                }
            });

        } else {
            setFinished(true, JsonUtils.toJson(getRestoreResults(subsPurchases)), listener);
        }
    }

    /**
     * Keeps only order id and SKU from each purchase, in input order.
     */
    private List<RestoreResult> getRestoreResults(List<PurchaseResult> purchaseResults) {
        List<RestoreResult> restoreResults = new ArrayList<>();
        for (PurchaseResult p : purchaseResults) {
            RestoreResult restore = new RestoreResult();
            restore.orderId = p.mOrderId;
            restore.sku = p.mSku;

            restoreResults.add(restore);
        }
        return restoreResults;
    }

    /**
     * Use service to verify this purchase
     */
    protected void verify(final String signedData, final String signature, final DorderexPay.OnRequestFinishedListener listener) {
        // The request is deferred until the service is bound, because the game id comes from the
        // service.
        setServiceBoundListener(new OnServiceBoundListener() {
            @Override
            public void onBound() {
                Map<String, Object> param = new HashMap<>();
                param.put("gid", dorderexService.getGameId());
                param.put("receipt", Uri.encode(signedData));
                param.put("sign", Uri.encode(signature));
                // The receipt and signature are URI-encoded as query values, and the endpoint
                // depends on the debug flag; the listener receives the HTTP result directly.
                RequestEntity requestEntity = new RequestEntity(UrlContainer.getVerifyUrl(config.isDebug()), HttpMethod.GET, param);
                new HttpTask(config.getContext()).setFinishedListener(listener).execute(requestEntity);
            }
        });
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as a 32-character lowercase hex string, or "" if
     * MD5 or UTF-8 is unavailable.
     */
    protected String getMD5(String keyStr) {
        String mdStr = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(keyStr.getBytes("UTF-8"));
            byte[] encryption = md5.digest();

            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < encryption.length; i++) {
                // Masking with 0xFF turns a signed byte such as -5 into 251 ("fb") instead of
                // "fffffffb", and a one-digit result such as 0x0A gets a leading zero to become
                // "0a".
                if (Integer.toHexString(0xFF & encryption[i]).length() == 1) {
                    strBuf.append("0").append(Integer.toHexString(0xFF & encryption[i]));
                } else {
                    strBuf.append(Integer.toHexString(0xFF & encryption[i]));
                }
            }

            mdStr = strBuf.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }

        return mdStr;
    }

    /**
     * Creates the service if init has not done so, then runs the callback either immediately when
     * already bound or after a bind attempt completes.
     */
    protected void setServiceBoundListener(final OnServiceBoundListener listener) {
        if(dorderexService == null)
            dorderexService = new CAService(config);

        // When already bound, the callback runs synchronously on the caller's thread.
        if (dorderexService.isBind()) {
            if (listener != null) {
                listener.onBound();
            }
        } else {
            Log.d("DorderexPay", "Service is unbind, waiting...");
            // The listener is registered before bind is called, so a connection reported during
            // bind is not missed.
            dorderexService.setServiceConnectedListener(new CAService.OnServiceConnectedListener() {
                @Override
                public void onServiceConnected(boolean isConnected) {
                    Log.d("DorderexPay", "Service bind " + isConnected);
                    if (listener != null) {
                        listener.onBound();
                    }
                }
            });
            dorderexService.bind();
        }
    }

    /**
     * Callback run once the service is bound, used to defer work that needs the service.
     */
    interface OnServiceBoundListener {
        void onBound();
    }
}
