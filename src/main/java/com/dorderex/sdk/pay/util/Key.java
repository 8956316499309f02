/*
 * Constant keys shared across the SDK, grouped by prefix (EXTRA_, ID_NAME_, URL_, EXTRA_PAY_).
 * Interface fields are implicitly public static final, so a class can implement Key to use them
 * unqualified.
 */
package com.dorderex.sdk.pay.util;

public interface Key {
    String EXTRA_GID = "game_id";
    String EXTRA_CHANNEL = "channel";
    String EXTRA_LANG = "language";
    String EXTRA_PKG = "package";
    String EXTRA_DEBUG = "debug";//调试
    String EXTRA_TOKEN = "token";
    String EXTRA_SKU = "sku";

    String ID_NAME_ITEM_SKU = "item_skus";
    String ID_NAME_SUBS_SKU = "subs_skus";

    /**
     * Unlike the other members, this is an int value rather than a key string.
     */
    int OS_ANDROID = 1;
    String ID_NAME_GOOGLE_KEY = "google_key";
    String URL_GID = "gid";
    String URL_CHANEL = "cnl";
    String URL_LANG = "lg";

    String URL_OS = "os";
    String URL_IMEI = "imei";

    String URL_ORDER = "order";
    String URL_RECEIPT = "receipt";
    String URL_SIGN = "sign";
    String URL_TOKEN = "tk";
    String URL_OID = "oid";
    String URL_SKU = "sku";

    String EXTRA_PAY_RESULT_PARAMS = "pay_params";
    String EXTRA_PAY_RESULT_ORDER = "pay_order";
    String EXTRA_PAY_STATUS_CODE = "pay_code";
}
