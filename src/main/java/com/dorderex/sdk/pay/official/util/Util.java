/*
 * Joins string items with commas and shows a confirm dialog that opens a download link in
 * whichever app handles it.
 */
package com.dorderex.sdk.pay.official.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dorderex.sdk.pay.util.ToastUtil;

import java.util.Iterator;
import java.util.List;

public class Util {

    /*
     * 将各项用逗号连接成一个字符串
     */
    public static String toUrlEncoded(List<String> parameters) {
        // Items are appended as given with no escaping, so a comma inside an item looks the same
        // as the separator; ["a","b"] gives "a,b" and an empty list gives "".
        StringBuffer strBuffer = new StringBuffer();
        Iterator<String> i = parameters.iterator();
        while (i.hasNext()) {
            String s = i.next();
            strBuffer.append(s);
            // Checking hasNext after the append puts a separator between items only, never after
            // the last one.
            if (i.hasNext()) {
                strBuffer.append(",");
            }
        }
        return (strBuffer.toString());
    }

    /**
     * Array form of the same join; with {"x","y","z"} the index check skips the comma after index
     * 2, giving "x,y,z", and an empty array gives "".
     */
    public static String toUrlEncoded(String[] parameters) {
        StringBuffer strBuffer = new StringBuffer();

        for (int i = 0; i < parameters.length; i++) {
            strBuffer.append(parameters[i]);
            if (i != parameters.length - 1) {
                strBuffer.append(",");
            }
        }

        return (strBuffer.toString());
    }

    /**
     * The negative button has no listener, so it only closes the dialog; the positive button
     * dismisses it and then sends an ACTION_VIEW intent for downloadUrl.
     */
    public static void gotoDownload(final Activity activity,
                                    String msg, String ok, String cancel, final String downloadUrl) {

        // Only exceptions raised while building or showing the dialog reach this catch. The click
        // handler runs later, outside it, so it catches its own, such as no app for the link.
        try {
            new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(msg).setPositiveButton(ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Uri.parse does not validate, so a bad link shows up only when startActivity
                    // throws, for example when no app can handle it.
                    Uri url = Uri.parse(downloadUrl);
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW", url));
                    } catch (Exception e) {
                        ToastUtil.showCustomToast(activity, ToastUtil.ERROR, "链接格式错误");
                    }
                }
            }).setNegativeButton(cancel, null).show();
        } catch (Exception e) {
            ToastUtil.showCustomToast(activity, ToastUtil.ERROR, "链接格式错误");
        }
    }
}
