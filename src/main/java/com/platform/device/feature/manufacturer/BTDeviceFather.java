/*
 * Default strategy for cutout queries: whether a cutout exists comes from the platform's built-in
 * cutout config string, while whether it is hidden and how big it is come from the BTDisplayCutout
 * safe insets on the edges facing the current orientation. The activity and orientation are read
 * back through the BTDeviceSDK singleton, so these methods only work after init. Subclasses
 * override single queries and may call these versions as fallbacks.
 */
package com.platform.device.feature.manufacturer;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.platform.device.feature.BTDeviceSDK;
import com.platform.device.feature.tools.BTDisplayCutout;
import com.platform.device.feature.tools.DeviceTools;

public abstract class BTDeviceFather {

    /**
     * 是否支持刘海屏
     */
    public boolean isSupportNotch() {
        // True only when the android config_mainBuiltInDisplayCutout string resource exists and is
        // non-empty; any exception during the lookup, such as no activity yet, gives false.
        boolean is = false;
        try {
            Resources res = BTDeviceSDK.getInstance().getActivity().getResources();
            int resourceId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = res.getString(resourceId);
            }
            is = (spec != null) && !TextUtils.isEmpty(spec);
        } catch (Exception e) {
            Log.e("", "getFeature Exception");
        }
        return is;
    }

    /**
     * 刘海屏是否被隐藏
     *
     * @return true--隐藏了，false--没有隐藏
     */
    public boolean isHideNotch() {
        boolean is = false;
        // Hidden means both insets across the current orientation are zero or less: top and bottom
        // in portrait, left and right in landscape or an undefined orientation.
        int orientation = BTDeviceSDK.getInstance().getOrientation();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int topInset = BTDisplayCutout.getSafeInsetTop();
            int bottomInset = BTDisplayCutout.getSafeInsetBottom();
            is = (topInset <= 0 && bottomInset <= 0);
        } else {
            int leftInset = BTDisplayCutout.getSafeInsetLeft();
            int rightInset = BTDisplayCutout.getSafeInsetRight();
            is = (leftInset <= 0 && rightInset <= 0);
        }
        return is;
    }

    /**
     * 刘海宽度
     */
    public int getNotchWidth() {
        return 0;
    }

    /**
     * 刘海高度
     */
    public int getNotchHeigth() {
        int heigth = 0;
        // Takes the larger of the two opposing insets, e.g. top 88 and bottom 0 gives 88; it is 0
        // when there is no cutout, when it is hidden, or below API 28.
        if (isSupportNotch() && !isHideNotch() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (BTDeviceSDK.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                int topInset = BTDisplayCutout.getSafeInsetTop();
                int bottomInset = BTDisplayCutout.getSafeInsetBottom();
                heigth = (topInset <= bottomInset) ? bottomInset : topInset;
            } else {
                int leftInset = BTDisplayCutout.getSafeInsetLeft();
                int rightInset = BTDisplayCutout.getSafeInsetRight();
                heigth = (leftInset <= rightInset) ? rightInset : leftInset;
            }
        }
        return heigth;
    }

    /**
     * 底部高度
     */
    public int getBottomDangerHeigth() {
        // Unlike getNotchHeigth this skips the hidden check and caps the result, so insets 0 and
        // 120 give 100.
        if (isSupportNotch() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (BTDeviceSDK.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                int topInset = BTDisplayCutout.getSafeInsetTop();
                int bottomInset = BTDisplayCutout.getSafeInsetBottom();
                int heigth = (topInset <= bottomInset) ? bottomInset : topInset;
                if (heigth >= 100) {//约束 刘海值
                    heigth = 100;
                }
                return heigth;
            } else {
                int leftInset = BTDisplayCutout.getSafeInsetLeft();
                int rightInset = BTDisplayCutout.getSafeInsetRight();
                int heigth = (leftInset <= rightInset) ? rightInset : leftInset;
                if (heigth >= 100) {//约束 刘海值
                    heigth = 100;
                }
                return heigth;
            }
        }
        return 0;
    }

    /**
     * 获得屏幕分辨率
     */
    public Point getResolution() {
        return DeviceTools.getScreenRealSize();
    }

}
