package com.dorderex.sdk.common;

/**
 * The SDK's log over android.util.Log; messages below the level set are not written.
 */
public class Log {

    private static final String TAG = "DorderexPay";

    private static int level = android.util.Log.VERBOSE;

    /**
     * @param logLevel an android.util.Log level; 5 (WARN) keeps warnings and errors only
     */
    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (level <= android.util.Log.DEBUG) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (level <= android.util.Log.WARN) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (level <= android.util.Log.ERROR) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }
}
