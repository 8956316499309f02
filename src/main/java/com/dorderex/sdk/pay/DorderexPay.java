/*
 * Public entry point of the payment SDK, kept as a single instance created by init. Each public
 * call checks its input and checks that CAPayCreater yields a handler. It then delegates to that
 * handler and answers the listener with (false, "") when a check fails. handleActivityResult and
 * onDestroy pass a null listener, so their failed checks are silent.
 */
package com.dorderex.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dorderex.sdk.common.Log;
import com.dorderex.sdk.common.UniversalTools;

import java.util.Arrays;

/**
 * 瘋蚁支付客户端
 */
public class DorderexPay {
    private static DorderexPay pay;

    private CAPayCreater creater;

    /**
     * 初始化支付服务
     * @param config
     * @return 支付实例
     * @see {@link DorderexPayConfig}
     */
    public static DorderexPay init(DorderexPayConfig config) {
        // Only the first init creates the instance; later calls return it and ignore their config.
        synchronized (DorderexPay.class) {
            if (pay == null) {
                pay = new DorderexPay(config);
            }
        }
        return pay;
    }

    /**
     * 必须在 {@link #init} 方法调用后才可调用此方法
     * @return 支付实例
     */
    public static DorderexPay getInstance() {
        if (pay == null) {
            // Thrown when getInstance is called before init.
            throw new IllegalArgumentException("DorderexPay must be init with config before using");
        }
        return pay;
    }

    private DorderexPay(DorderexPayConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("DorderexPayConfig must not be null");
        }
        // Choosing the concrete payment handler is left to CAPayCreater.
        creater = new CAPayCreater(config);
    }

    /**
     * 发起支付
     * @param activity 当前活动页，支付Activity将基于此开启新窗口
     * @param sku 待购买商品编号
     * @param listener 回调，用于获取支付结果
     * @see OnRequestFinishedListener
     */
    public void purchase(Activity activity, String sku, OnRequestFinishedListener listener) {
        // A null or empty sku fails immediately, without reaching the handler.
        if (TextUtils.isEmpty(sku)) {
            returnError(listener);
        } else if (verifyHandler(listener)) {
            creater.getHandler().purchase(activity, sku, listener);
        }
    }

    /**
     * 查询商品
     * @param listener 回调，用于获取商品信息
     * @param skus 待查询的商品编号
     * @see OnRequestFinishedListener
     */
    public void querySkuDetails(OnRequestFinishedListener listener, String... skus) {
        if (UniversalTools.isEmptyArray(skus)) {
            Log.e("DorderexPay", "sku is empty");
            returnError(listener);
        } else if (verifyHandler(listener)) {
            // The varargs array is wrapped as a fixed-size list and passed to the handler.
            creater.getHandler().queryInventory(Arrays.asList(skus), listener);
        }
    }

    /**
     * 恢复购买
     * @param listener 回调，用于获取恢复的商品信息
     * @see OnRequestFinishedListener
     */
    public void restore(OnRequestFinishedListener listener) {
        if (verifyHandler(listener)) {
            creater.getHandler().repurchase(listener);
        }
    }

    /**
     * 将 onActivityResult 收到的结果转交给支付处理器
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (verifyHandler(null)) {
            creater.getHandler().handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 在 {@link Activity#onDestroy()} 方法中调用此方法来执行清理工作
     */
    public void onDestroy() {
        if (verifyHandler(null)) {
            creater.getHandler().dispose();
        }
    }

    /**
     * A null listener is allowed and simply receives nothing.
     */
    private void returnError(OnRequestFinishedListener listener) {
        if (listener != null) {
            listener.onFinished(false, "");
        }
    }

    /**
     * Returns false and reports failure when there is no creater or it yields no handler.
     */
    private boolean verifyHandler(OnRequestFinishedListener listener) {
        boolean valid = true;
        if (creater == null || creater.getHandler() == null) {
            valid = false;
            returnError(listener);
        }
        return valid;
    }

    /**
     * 支持的支付平台，初始化时需要设置
     */
    public enum PayPlatform {
        DORDEREX, GOOGLE
    }

    /**
     * 支付结果回调
     */
    public interface OnRequestFinishedListener {

        /**
         * 请求完成
         * @param isSuccess 是否成功
         * @param result 如果成功，返回数据，否则返回空
         */
        void onFinished(boolean isSuccess, String result);

    }
}
