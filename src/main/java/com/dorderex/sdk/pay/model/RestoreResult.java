/*
 * Holds one restored purchase: its order id and its sku.
 */
package com.dorderex.sdk.pay.model;

public class RestoreResult {

    public String orderId;

    public String sku;
}
