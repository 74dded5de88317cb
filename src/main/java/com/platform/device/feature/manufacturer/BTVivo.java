/*
 * Manufacturer strategy that decides cutout support and hidden state by comparing the real screen
 * size with the screenshot size and the cached bar heights, falling back to a system feature flag
 * read through reflection when the platform config string reports no cutout. Notch sizes not given
 * by the base inset logic are derived as fixed fractions of the status bar height. A fixed list of
 * model codes gets special handling in landscape.
 */
package com.platform.device.feature.manufacturer;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;

import com.platform.device.feature.BTDeviceSDK;
import com.platform.device.feature.tools.DeviceTools;

import java.lang.reflect.Method;

public class BTVivo extends BTDeviceFather {

    private String TAG = "BTVivo";

    /**
     * 获得屏幕分辨率
     */
    @Override
    public Point getResolution() {
        int realHeigth = BTDeviceSDK.getInstance().getStatusBarHeight();
        int bottomHeigth = BTDeviceSDK.getInstance().getNavigationBarHeight();
        Point pReal = DeviceTools.getScreenRealSize();
        Point pShot = DeviceTools.getScreenShotSize();
        // When the real long side exceeds the screenshot's long side by exactly status bar plus
        // navigation bar, the activity's display size is used instead; e.g. real 2340, screenshot
        // 2180 and bars 80+80 match.
        if (pReal.x > pReal.y) {
            int x = pShot.x > pShot.y ? pShot.x : pShot.y;
            if ((pReal.x - x) == (realHeigth + bottomHeigth)) {
                pReal = DeviceTools.getScreenDisplaySize(BTDeviceSDK.getInstance().getActivity());
            }
        } else {
            int x = pShot.x > pShot.y ? pShot.x : pShot.y;
            if ((pReal.y - x) == (realHeigth + bottomHeigth)) {
                pReal = DeviceTools.getScreenDisplaySize(BTDeviceSDK.getInstance().getActivity());
            }
        }
        return pReal;
    }

    /**
     * 是否支持刘海屏
     */
    @Override
    public boolean isSupportNotch() {
        try {
            // The platform config string is checked first, so reflection is only tried when it
            // reports no cutout.
            if (super.isSupportNotch()) {
                return true;
            }
            // 通过反射调用 FtFeature.isFeatureSupport 查询特性 0x20
            Class<?> mClass = Class
                    .forName("android.util.FtFeature");
            Method[] methods = mClass.getDeclaredMethods();
            Method method = null;
            for (Method method2 : methods) {
                if (method2.getName().equalsIgnoreCase(
                        "isFeatureSupport")) {
                    method = method2;
                    break;
                }
            }
            // The first declared method whose name matches case-insensitively is called
            // statically; any failure on the way ends in the catch blocks below and gives false.
            return (boolean) method.invoke(null, 0x00000020);

        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getFeature ClassNotFoundException");
        } catch (Exception e) {
            Log.e(TAG, "getFeature Exception");
        }
        return false;
    }

    /**
     * 刘海屏是否被隐藏
     */
    @Override
    public boolean isHideNotch() {

        boolean is = false;
        // This goes through BTDeviceSDK.getResolution, which calls this class's getResolution and
        // then orders x and y by orientation.
        Point pReal = BTDeviceSDK.getInstance().getResolution();
        Point pShot = DeviceTools.getScreenShotSize();

        int realLen = pReal.x > pReal.y ? pReal.x : pReal.y;
        int shorLen = pShot.x > pShot.y ? pShot.x : pShot.y;

        int diffLen = realLen - shorLen;
        int statusHeigth = BTDeviceSDK.getInstance().getStatusBarHeight();
        is = (diffLen == statusHeigth || diffLen == statusHeigth + 1 || diffLen == statusHeigth - 1);

        if (!is) {//横屏长度只差73
            // In landscape a miss is overturned only for the listed model codes with a difference
            // of exactly 73; in portrait a miss stays false.
            if (BTDeviceSDK.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                boolean isVIVO_Y67M = false;
                String model = Build.MODEL;
                if (model.contains("V1824") || model.contains("V1914") || model.contains("V1916") || model.contains("V1922") ||
                        model.contains("V1936") || model.contains("V1981") || model.contains("V1986A")) {
                    isVIVO_Y67M = true;
                }
                if (isVIVO_Y67M && (diffLen == 73)) {
                    is = true;
                } else {
                    is = false;
                }
            }
        }
        return is;
    }

    /**
     * 刘海宽度
     */
    @Override
    public int getNotchWidth() {
        if (isSupportNotch() && !isHideNotch()) {
            int statusHeigth = BTDeviceSDK.getInstance().getStatusBarHeight();
            // Status bar height times 100/32 with integer division, e.g. 80 gives 250.
            return statusHeigth * 100 / 32;
        }
        return 0;
    }

    /**
     * 刘海高度
     */
    @Override
    public int getNotchHeigth() {
        int heigth = 0;
        if (isSupportNotch() && !isHideNotch()) {
            // The base inset value is tried first; if it is 0, e.g. below API 28, this falls back
            // to 27/32 of the status bar, so 80 gives 67.
            heigth = super.getNotchHeigth();
            if (heigth == 0) {
                int statusHeigth = BTDeviceSDK.getInstance().getStatusBarHeight();
                heigth = statusHeigth * 27 / 32;
            }
        }
        return heigth;
    }

    /*
     * 底部高度
     */
    @Override
    public int getBottomDangerHeigth() {
        if (isSupportNotch() && !isHideNotch()) {
            int statusHeigth = BTDeviceSDK.getInstance().getStatusBarHeight();
            // Ignores the insets and returns 24/32 of the status bar height, e.g. 80 gives 60,
            // without the base class's cap of 100.
            return statusHeigth * 24 / 32;
        }
        return 0;
    }
}
