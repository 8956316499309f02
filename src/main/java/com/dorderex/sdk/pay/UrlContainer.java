package com.dorderex.sdk.pay;

/**
 * The pay server's URLs. The system property {@value #HOST_PROPERTY} (e.g. http://127.0.0.1:8080)
 * points them all at another server, for runs and tests.
 */
public class UrlContainer {

    public static final String HOST_PROPERTY = "dorderex.pay.host";

    private static final String RELEASE_HOST = "https://pay.dorderex.com";
    private static final String DEBUG_HOST = "https://paytest.dorderex.com";

    private static String getHost(boolean debug) {
        return System.getProperty(HOST_PROPERTY, debug ? DEBUG_HOST : RELEASE_HOST);
    }

    public static String getPayUrl(boolean debug) {
        return getHost(debug) + "/payment/index";
    }

    /**
     * Ends in '?': the caller appends the params.
     */
    public static String getErrorUrl(boolean debug) {
        return getHost(debug) + "/payment/error?";
    }

    public static String getDetailsUrl(boolean debug) {
        return getHost(debug) + "/payment/details";
    }

    public static String getRestoreUrl(boolean debug) {
        return getHost(debug) + "/payment/restore";
    }

    public static String getConsumeUrl(boolean debug) {
        return getHost(debug) + "/payment/consume";
    }

    public static String getCheckUrl(boolean debug) {
        return getHost(debug) + "/payment/check";
    }

    public static String getVerifyUrl(boolean debug) {
        return getHost(debug) + "/payment/verify";
    }
}
