/*
 * Defines the contract a payment backend implements: it is set up from a DorderexPayConfig and
 * then queries products, starts, restores and consumes purchases, and releases itself. Each
 * asynchronous outcome is reported through the DorderexPay.OnRequestFinishedListener passed in.
 */
package com.dorderex.sdk.pay.base;

import android.app.Activity;
import android.content.Intent;

import com.dorderex.sdk.pay.DorderexPay;
import com.dorderex.sdk.pay.DorderexPayConfig;
import com.dorderex.sdk.pay.model.PurchaseResult;

import java.util.List;

/**
 * 支付接口
 */
public interface PayHandler {

    /**
     * Fields declared in an interface are implicitly public static final, so every implementer
     * sees this log tag.
     */
    static final String TAG = "DorderexPay";

    void init(DorderexPayConfig payConfig);

    void queryInventory(List<String> list, DorderexPay.OnRequestFinishedListener requestFinishedListener);

    void purchase(Activity activity, String sku, DorderexPay.OnRequestFinishedListener requestFinishedListener);

    void repurchase(DorderexPay.OnRequestFinishedListener requestFinishedListener);

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void consume(int code, List<PurchaseResult> list, DorderexPay.OnRequestFinishedListener requestFinishedListener);

    void dispose();
}
