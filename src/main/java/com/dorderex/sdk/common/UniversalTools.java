/*
 * Static helpers used across the SDK: null-tolerant emptiness and membership checks, network
 * state, a device identifier, package lookup, the default locale's language, and turning an
 * implicit service intent into an explicit one for a given package. Each takes the Context it
 * needs and keeps no state of its own.
 */
package com.dorderex.sdk.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class UniversalTools {

    public static boolean isEmptyList(List<?> list) {
        // Null counts as empty, so callers need no separate null check.
        return list == null || list.isEmpty();
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * A null list contains nothing.
     */
    public static boolean listContainsItem(List<String> list, String item) {
        return list != null && list.contains(item);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager or an active network, the device is reported offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The IMEI, or Settings.Secure.ANDROID_ID where the phone gives none.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception here is only logged, such as the SecurityException thrown when the
            // phone-state permission is not granted; deviceId then stays null and the fallback
            // below takes over.
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            Log.w("DorderexPay", "no device id: " + e.toString());
        }
        // Covers both a thrown exception and an IMEI that came back null or empty.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package data, because only whether the name resolves
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * @return the explicit intent of the service in packageName that answers implicitIntent, null if there is none
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent, String packageName) {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (services != null) {
            for (ResolveInfo info : services) {
                // The first matching service wins when the package offers several.
                if (info.serviceInfo.packageName.equals(packageName)) {
                    // Copies the implicit intent so its action, data and extras are kept, then
                    // pins it to that one component.
                    Intent explicitIntent = new Intent(implicitIntent);
                    explicitIntent.setComponent(new ComponentName(packageName, info.serviceInfo.name));
                    return explicitIntent;
                }
            }
        }
        return null;
    }
}
