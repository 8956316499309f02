/*
 * Integer codes 0 to 6 naming request kinds, from the usual HTTP verbs to app and image requests.
 */
package com.dorderex.sdk.pay.http;

public interface HttpMethod {
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int PUT = 2;
    public static final int DELETE = 3;
    public static final int HEAD = 4;
    public static final int APP = 5;
    public static final int IMAGE = 6;
}
