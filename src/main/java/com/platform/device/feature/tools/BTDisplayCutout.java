/*
 * Static helper that answers the cutout's safe insets in pixels, using one view stored by init.
 * Each getter reads the view's root window insets afresh, so values follow rotation once the view
 * is attached. init must be called before any non-zero inset can be returned.
 */
package com.platform.device.feature.tools;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Safe insets of the display cutout, read from the root window insets of the view given to init.
 * Every inset is 0 without a cutout, before the view is attached, or below API 28.
 */
public class BTDisplayCutout {

    /**
     * Static reference, kept until init is called again.
     */
    private static View mView;

    public static void init(View view) {
        mView = view;
    }

    private static DisplayCutout getDisplayCutout() {
        // DisplayCutout exists only from API 28, so older releases stop here before touching that
        // class.
        if (mView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = mView.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    public static int getSafeInsetTop() {
        DisplayCutout cutout = getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    public static int getSafeInsetBottom() {
        DisplayCutout cutout = getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetBottom();
    }

    public static int getSafeInsetLeft() {
        DisplayCutout cutout = getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetLeft();
    }

    public static int getSafeInsetRight() {
        DisplayCutout cutout = getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetRight();
    }
}
