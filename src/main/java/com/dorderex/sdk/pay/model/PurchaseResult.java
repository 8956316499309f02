/*
 * Holds one purchase record and collects the order ids from a list of such records. Some fields
 * take store data, and the annotated ones map to server JSON.
 */
package com.dorderex.sdk.pay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PurchaseResult {

    public String mPackageName;
    public long mPurchaseTime;
    public int mPurchaseState;
    public String mDeveloperPayload;
    public String mToken;
    public String mOriginalJson;
    public String mSignature;
    public String mItemType;
    public boolean mIsAutoRenewing;


    @Expose
    public String item;

    @SerializedName("sku")
    @Expose
    public String mSku;
    @Expose
    public int status;
    @Expose
    public String service;
    @Expose
    public int count;
    @Expose
    @SerializedName("orderId")
    public String mOrderId;
    @Expose
    public float value;

    /**
     * Keeps the list order and any null ids; a null list gives an empty list.
     */
    public static List<String> getAllOrderId(List<PurchaseResult> purchaseResults) {
        List<String> list = new ArrayList<String>();
        if (purchaseResults != null) {
            for (PurchaseResult p : purchaseResults) {
                list.add(p.mOrderId);
            }
        }
        return list;
    }
}
