/*
 * Shows a short toast centred on screen from a custom layout, choosing its background and icon by
 * the ERROR, SUCCESS or WARNING code.
 */
package com.dorderex.sdk.pay.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderex.sdk.pay.R;

public class ToastUtil {
    public static final int ERROR = 0;
    public static final int SUCCESS = 1;
    public static final int WARNING = 2;

    public static void showCustomToast(Context context, int result, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.ca_pay_view_custom_toast, null);
        TextView textView = view.findViewById(R.id.tv_toast_text);
        textView.setText(text);

        // Any code other than the three constants leaves both ids at 0, which clears the
        // background and shows no icon rather than failing.
        int bg = 0, drawable = 0;
        switch (result) {
            case ERROR: {
                bg = R.drawable.ca_pay_bg_red;
                drawable = R.drawable.ca_pay_icon_error;
                break;
            }
            case SUCCESS: {
                bg = R.drawable.ca_pay_bg_green;
                drawable = R.drawable.ca_pay_icon_true;
                break;
            }
            case WARNING: {
                bg = R.drawable.ca_pay_bg_orange;
                drawable = R.drawable.ca_pay_icon_warning;
                break;
            }
        }
        view.findViewById(R.id.bg_toast).setBackgroundResource(bg);
        // A resource id of 0 in a slot means no drawable there; the icon sits to the left of the
        // text.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);

        // makeText only creates the toast with its duration; setView then replaces the default
        // text view with the inflated layout.
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.setGravity(android.view.Gravity.CENTER, 0, 0);
        toast.show();
    }
}
