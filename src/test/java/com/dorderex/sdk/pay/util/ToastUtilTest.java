/*
 * Checks that showCustomToast styles its toast by type. For ERROR, SUCCESS and WARNING it expects
 * the text, a matching background and a left icon, each compared by the resource id its drawable
 * was created from. A type outside these, 9 here, is expected to show the text with no background
 * and no icon.
 */
package com.dorderex.sdk.pay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorderex.sdk.pay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    @Test
    public void eachResultShowsItsBackgroundAndIcon() {
        Context context = RuntimeEnvironment.getApplication();
        int[][] styles = {
                {ToastUtil.ERROR, R.drawable.ca_pay_bg_red, R.drawable.ca_pay_icon_error},
                {ToastUtil.SUCCESS, R.drawable.ca_pay_bg_green, R.drawable.ca_pay_icon_true},
                {ToastUtil.WARNING, R.drawable.ca_pay_bg_orange, R.drawable.ca_pay_icon_warning}};
        for (int[] style : styles) {
            ToastUtil.showCustomToast(context, style[0], "text " + style[0]);
            View view = ShadowToast.getLatestToast().getView();
            TextView text = view.findViewById(R.id.tv_toast_text);
            assertEquals("text " + style[0], text.getText().toString());
            assertEquals(style[1], shadowOf(view.findViewById(R.id.bg_toast).getBackground()).getCreatedFromResId());
            // Index 0 of getCompoundDrawables is the left drawable, where the icon is expected.
            assertEquals(style[2], shadowOf(text.getCompoundDrawables()[0]).getCreatedFromResId());
        }

        ToastUtil.showCustomToast(context, 9, "plain");
        View view = ShadowToast.getLatestToast().getView();
        assertNull(view.findViewById(R.id.bg_toast).getBackground());
        assertNull(((TextView) view.findViewById(R.id.tv_toast_text)).getCompoundDrawables()[0]);
    }
}
