package com.dorderex.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its callback when its size changes, and whether the soft keyboard
 * is shown: its height is then below the full height it had at this width.
 */
public class ResizeView extends RelativeLayout {

    private int fullWidth;
    private int fullHeight;
    private OnLayoutCallBack callBack;

    public ResizeView(Context context) {
        super(context);
    }

    public ResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutCallBack(OnLayoutCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // a new width is a new orientation, whose full height is not known yet
            if (r - l != fullWidth) {
                fullWidth = r - l;
                fullHeight = 0;
            }
            fullHeight = Math.max(fullHeight, b - t);
            if (callBack != null) {
                callBack.onLayout(b - t < fullHeight, l, t, r, b);
            }
        }
    }

    public interface OnLayoutCallBack {
        void onLayout(boolean isShow, int l, int t, int r, int b);
    }
}
