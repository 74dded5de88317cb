/*
 * Turns each change in vertical scroll offset into an up or down call on one optional listener.
 */
package com.branefen.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A WebView that reports the direction of each vertical scroll to its listener.
 */
public class WebView extends android.webkit.WebView {
    private OnScrollListener listener;

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    /**
     * The scroll position growing means the page moves on down (onScrollDown); shrinking means
     * back up (onScrollUp).
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the base WebView keeps its own scroll handling whatever the
        // listener does.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        // Equal offsets, as after a horizontal-only scroll, report nothing.
        if (t > oldt) {
            listener.onScrollDown();
        } else if (t < oldt) {
            listener.onScrollUp();
        }
    }

    public interface OnScrollListener {
        void onScrollUp();

        void onScrollDown();
    }
}
