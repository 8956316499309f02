/*
 * Lets the page close or resize its window, show toasts, read the game's ids, token, channel and
 * OS, and report the pay result and the chosen platform.
 */
package com.dorderex.sdk.pay.official.base;

/**
 * What the pay page calls through the "CAPay" JavaScript interface.
 */
public interface JSInterface {

    void close();

    void showToast(int resultCode, String msg);

    void fillScreen();

    void wrapContent();

    int getGameId();

    int getLanguageCode();

    String getAccessToken();

    String getChannel();

    String getDeviceId_2();

    int getOS();

    void setPayResult(int resultCode, String orderId, String resultParams);

    void onClickPayPlatform(String param);

    boolean checkAppInstalled(String platform);
}
