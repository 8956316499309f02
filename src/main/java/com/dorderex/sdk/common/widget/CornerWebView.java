package com.dorderex.sdk.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A WebView drawn inside a rounded rectangle, with a loading dialog of its own.
 */
public class CornerWebView extends WebView {

    private final Path clipPath = new Path();
    private Dialog loadingDialog;

    public CornerWebView(Context context) {
        super(context);
    }

    public CornerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clips the drawing to a width x height rectangle whose corners have that radius.
     */
    public void setRadius(int width, int height, int radius) {
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        int count = canvas.save();
        if (!clipPath.isEmpty()) {
            // the canvas scrolls with the page, the clip stays on the view
            canvas.translate(getScrollX(), getScrollY());
            canvas.clipPath(clipPath);
            canvas.translate(-getScrollX(), -getScrollY());
        }
        super.draw(canvas);
        canvas.restoreToCount(count);
    }

    public void showDialog(int themeResId) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getContext(), themeResId);
            loadingDialog.setContentView(new ProgressBar(getContext()));
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
