/*
 * Static helpers for screen geometry and asset text. Bar heights come from the system's own dimen
 * resources. The real and visible sizes read the Activity held by BTDeviceSDK, so BTDeviceSDK must
 * have an Activity before those two are called. The other methods take their context as an
 * argument.
 */
package com.platform.device.feature.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;

import com.platform.device.feature.BTDeviceSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Bar heights, screen sizes and asset reading for BTDeviceSDK and the manufacturer classes.
 */
public class DeviceTools {

    /**
     * 状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimen(activity, "status_bar_height");
    }

    /**
     * 底部导航高度
     */
    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimen(activity, "navigation_bar_height");
    }

    // 0 when the system has no such dimen.
    private static int getSystemDimen(Activity activity, String name) {
        Resources res = activity.getResources();
        // The "android" package is searched, so the size is the platform's value in pixels; an id
        // of 0 means the dimen is absent.
        int resourceId = res.getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 读取assets中的文件
     *
     * @return 文件内容，读取失败时为空字符串
     */
    public static String getJsonFile(Context context, String assetPath) {
        try {
            InputStream is = context.getAssets().open(assetPath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len;
            // Reads in 1 KB chunks until -1 marks the end of the stream, holding the whole file in
            // memory.
            while ((len = is.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }
            is.close();
            // The bytes are decoded as UTF-8 only after all of them are read, so a multi-byte
            // character split across chunks still comes out whole.
            return bos.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, such as a missing asset, is printed and falls through to an empty
            // string, so callers cannot tell a missing file from an empty one.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 屏幕真实分辨率（含状态栏和导航栏），取自BTDeviceSDK的Activity
     */
    public static Point getScreenRealSize() {
        Point p = new Point();
        // getRealSize includes the system bars, unlike the getSize call in getScreenDisplaySize.
        BTDeviceSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getRealSize(p);
        return p;
    }

    /**
     * 应用窗口可见区域的大小
     */
    public static Point getScreenShotSize() {
        Rect rect = new Rect();
        // The visible frame leaves out areas covered by system windows, so it can shrink while
        // they are shown.
        BTDeviceSDK.getInstance().getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return new Point(rect.width(), rect.height());
    }

    /**
     * 屏幕显示分辨率（去除系统栏）
     */
    public static Point getScreenDisplaySize(Activity activity) {
        Point p = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(p);
        return p;
    }
}
