package com.dorderex.sdk.common;

import android.content.Context;

/**
 * Finds resource ids by name.
 */
public class ResBox {

    /**
     * @return the id of the resource in the app's package, 0 if there is none
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * @return the int field name of the class packageName.R$type, 0 if there is none
     */
    public static int getResId(String packageName, String type, String name) {
        try {
            return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
        } catch (Exception e) {
            Log.e("ResBox", packageName + ".R." + type + "." + name + " is not found");
            return 0;
        }
    }
}
