/*
 * Holds one product's details and turns the price text into a float: null or empty text gives 0,
 * "4.99" gives 4.99f, and non-numeric text throws NumberFormatException.
 */
package com.dorderex.sdk.pay.model;

import android.text.TextUtils;

public class SkuResult {

    public String sku;
    public String name;
    public float price;
    public String priceStr;
    public String currencyCode;
    public String desc;

    public SkuResult(String sku, String name, String price, String priceStr, String currencyCode, String desc) {
        this.sku = sku;
        this.name = name;
        this.price = TextUtils.isEmpty(price) ? 0 : Float.parseFloat(price);
        this.priceStr = priceStr;
        this.currencyCode = currencyCode;
        this.desc = desc;
    }
}
