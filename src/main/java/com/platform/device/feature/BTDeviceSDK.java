/*
 * Keeps one shared, process-wide object that, once init is given an activity, its root view and a
 * listener, puts the window into edge-to-edge fullscreen mode, caches the status and navigation
 * bar heights, picks a manufacturer-specific strategy object from Build.MANUFACTURER and reads a
 * bottomDanger flag from the JSON file platform/device.json through DeviceTools. Later queries for
 * resolution, cutout state and the top, bottom, left and right unsafe extents go through that
 * strategy object and are adjusted for the current orientation and a fixed list of model codes. A
 * global layout listener on the decor view recomputes whether the cutout is hidden and reports
 * changes to the listener. Most queries read state set by init, so init must run first.
 */
package com.platform.device.feature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.platform.device.feature.listener.BTNotchChangeListener;
import com.platform.device.feature.manufacturer.BTAsus;
import com.platform.device.feature.manufacturer.BTDeviceFather;
import com.platform.device.feature.manufacturer.BTGoogle;
import com.platform.device.feature.manufacturer.BTHuawei;
import com.platform.device.feature.manufacturer.BTLenovo;
import com.platform.device.feature.manufacturer.BTLg;
import com.platform.device.feature.manufacturer.BTMeizu;
import com.platform.device.feature.manufacturer.BTNokia;
import com.platform.device.feature.manufacturer.BTNubia;
import com.platform.device.feature.manufacturer.BTOnePlus;
import com.platform.device.feature.manufacturer.BTOppo;
import com.platform.device.feature.manufacturer.BTSamsung;
import com.platform.device.feature.manufacturer.BTSharp;
import com.platform.device.feature.manufacturer.BTSony;
import com.platform.device.feature.manufacturer.BTVivo;
import com.platform.device.feature.manufacturer.BTXiaomi;
import com.platform.device.feature.tools.BTDisplayCutout;
import com.platform.device.feature.tools.DeviceTools;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"DefaultLocale", "NewApi"})
public class BTDeviceSDK {
    public static final String VERSION = "1.2.0";//版本号
    // Created eagerly; the manufacturer classes reach the activity, orientation and bar heights
    // back through this instance, so it is shared by the whole SDK.
    private static BTDeviceSDK instance = new BTDeviceSDK();
    private Activity mActivity;
    private View mView;
    private BTDeviceFather mDeviceFather;
    // Read once per init from DeviceTools; the manufacturer classes use these cached values rather
    // than querying again.
    private int statusBarHeight;
    private int navigationBarHeight;
    // 0 until the first layout callback, then 1 while the cutout is hidden and 2 while it is not.
    private int notchState;
    private BTNotchChangeListener mListener;
    // Set from the JSON file's bottomDanger key; it gates both getBottomDangerHeight and
    // getRightDangerWidth.
    private boolean isBottomDanger;
    // The layout listener last added, removed again when init runs a second time.
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public static BTDeviceSDK getInstance() {
        return instance;
    }

    public void init(Activity activity, View view, BTNotchChangeListener listener) {
        this.mActivity = activity;
        this.mView = view;
        this.mListener = listener;
        // The bar heights are cached before the manufacturer object exists because its methods,
        // such as the resolution and notch-size code, read them through the singleton.
        statusBarHeight = DeviceTools.getStatusBarHeight(mActivity);
        navigationBarHeight = DeviceTools.getNavigationBarHeight(mActivity);
        // The cutout insets used by isHideNotch and the notch sizes are read through
        // BTDisplayCutout, which is set up from this view here.
        BTDisplayCutout.init(view);
        doDisplayCutoutMode(mActivity);
        setSystemUiVisibility();
        initObserver();
        initDeviceFather();
        getBottomDanger();
    }

    public void getBottomDanger() {
        // optBoolean gives false when the key is absent, so a file without bottomDanger turns the
        // bottom and right extents off.
        String data = DeviceTools.getJsonFile(mActivity, "platform/device.json");
        try {
            JSONObject jo = new JSONObject(data);
            isBottomDanger = jo.optBoolean("bottomDanger");
        } catch (JSONException e) {
            // If parsing fails, isBottomDanger keeps its previous value, which is false before the
            // first successful read.
            e.printStackTrace();
        }
    }

    public Activity getActivity() {
        return this.mActivity;
    }

    public void onResume() {

    }

    /**
     * 屏幕方向
     */
    public int getOrientation() {
        return mActivity.getResources().getConfiguration().orientation;
    }

    /**
     * 布局全屏，延伸到刘海区域
     */
    @SuppressLint("InlinedApi")
    public void doDisplayCutoutMode(Activity activity) {
        // layoutInDisplayCutoutMode exists only from API 28; below that the window is left
        // untouched, so the fullscreen and translucent-navigation flags are not set there either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @SuppressLint("InlinedApi")
    private void setSystemUiVisibility() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 防抖动
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 全屏虚拟键显示，但不隐藏
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 全屏显示，状态栏不隐藏，不会被状态栏覆盖
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏虚拟键
                | View.SYSTEM_UI_FLAG_FULLSCREEN; // 全屏显示，状态栏和虚拟键会部分隐藏

        // IMMERSIVE_STICKY exists only from API 19, so it is added only there; the other flags
        // apply on every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        try {
            // The flags are only written when they differ from the current ones, so repeated focus
            // changes do not reset the view needlessly; any exception from the view is dropped.
            if (mView != null && mView.getSystemUiVisibility() != uiOptions)
                mView.setSystemUiVisibility(uiOptions);
        } catch (Exception e) {

        }
    }

    private void initObserver() {
        ViewTreeObserver vto = mActivity.getWindow()
                .getDecorView().getViewTreeObserver();
        vto.removeOnGlobalLayoutListener(mLayoutListener);
        // The new listener is kept in the field so that a later init can remove exactly this
        // instance before adding its own.
        vto.addOnGlobalLayoutListener(mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Example: the first layout with a hidden cutout sets 1 and calls onChange(true);
                // later layouts that are still hidden give temp 1 and no call; once insets appear
                // temp is 2, the state flips and onChange(false) fires.
                if (notchState > 0) {
                    int temp = isHideNotch() ? 1 : 2;
                    if (notchState != temp) {
                        notchState = temp;
                        mListener.onChange(notchState == 1);
                    }
                } else {
                    notchState = isHideNotch() ? 1 : 2;
                    mListener.onChange(notchState == 1);
                }
            }
        });
    }


    private void initDeviceFather() {
        // Each test is a substring check on the lower-cased name, taken in this order, so the
        // first branch that matches decides the class.
        String deviceManufacturer = Build.MANUFACTURER.toLowerCase();

        if (deviceManufacturer.contains("vivo")) {
            mDeviceFather = new BTVivo();
        } else if (deviceManufacturer.contains("oppo")) {
            mDeviceFather = new BTOppo();
        } else if (deviceManufacturer.contains("oneplus")) {
            mDeviceFather = new BTOnePlus();
        } else if (deviceManufacturer.contains("huawei")) {
            mDeviceFather = new BTHuawei();
        } else if (deviceManufacturer.contains("xiaomi")) {
            mDeviceFather = new BTXiaomi();
        } else if (deviceManufacturer.contains("lenovo") || deviceManufacturer.contains("moto")) {
            mDeviceFather = new BTLenovo();
        } else if (deviceManufacturer.contains("meizu")) {
            mDeviceFather = new BTMeizu();
        } else if (deviceManufacturer.contains("nubia")) {
            mDeviceFather = new BTNubia();
        } else if (deviceManufacturer.contains("samsung")) {
            mDeviceFather = new BTSamsung();
        } else if (deviceManufacturer.contains("sharp")) {
            mDeviceFather = new BTSharp();
        } else if (deviceManufacturer.contains("google")) {
            mDeviceFather = new BTGoogle();
        } else if (deviceManufacturer.contains("sony")) {
            mDeviceFather = new BTSony();
        } else if (deviceManufacturer.contains("asus")) {
            mDeviceFather = new BTAsus();
        } else if (deviceManufacturer.contains("lge")) {
            mDeviceFather = new BTLg();
        } else if (deviceManufacturer.contains("hmd global")) {
            mDeviceFather = new BTNokia();
        } else {//其他品牌手机
            // Any manufacturer not matched above gets an empty anonymous subclass of BTGoogle, so
            // it behaves exactly like BTGoogle.
            mDeviceFather = new BTGoogle() {
            };
        }
    }

    /**
     * 当Activity 的Window都显示初始化完毕后会调用此方法
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        // Re-applying the flags whenever focus returns keeps the fullscreen and hidden-navigation
        // state in force after the window regains focus.
        if (hasFocus) {
            setSystemUiVisibility();
        }
    }

    /**
     * 是否支持刘海屏
     */
    public boolean isSupportNotch() {
        return mDeviceFather.isSupportNotch();
    }

    /**
     * 刘海屏是否被隐藏
     */
    public boolean isHideNotch() {
        return mDeviceFather.isHideNotch();
    }

    /**
     * 刘海屏是否被隐藏
     *
     * @return true--隐藏了，false--没有隐藏
     */
    @Deprecated
    public boolean isNotchHide() {
        return isHideNotch();
    }

    /**
     * 获得屏幕分辨率
     */
    public Point getResolution() {
        // The manufacturer object may report the size in either order; x and y are swapped so the
        // longer side matches the orientation, e.g. 1080x2340 in landscape becomes 2340x1080, and
        // the returned Point itself is changed.
        Point p = mDeviceFather.getResolution();
        int orientation = getOrientation();
        if ((orientation == Configuration.ORIENTATION_PORTRAIT && p.x > p.y)
                || (orientation == Configuration.ORIENTATION_LANDSCAPE && p.x < p.y)) {
            p.set(p.y, p.x);
        }
        return p;
    }


    /**
     * 获取屏幕显示分辨率
     *
     * @return 去除heigth高度的分辨率
     */
    public Point getDisplayResolution() {
        // Only when a cutout is supported and hidden is one status-bar height taken off the long
        // side, from y in portrait and from x in landscape; e.g. 1080x2340 with an 80 px bar gives
        // 1080x2260. The listed model codes subtract a fixed 73 instead, and an undefined
        // orientation subtracts nothing.
        Point p = getResolution();
        if (isSupportNotch() && isHideNotch()) {
            int heigth = statusBarHeight;
            boolean isVIVO_Y67M = false;
            String devive = Build.MANUFACTURER.toLowerCase();
            String model = Build.MODEL;
            if (devive.contains("vivo")
                    && (model.contains("V1824") || model.contains("V1914") || model.contains("V1916") || model.contains("V1922") ||
                    model.contains("V1936") || model.contains("V1981") || model.contains("V1986A"))) {
                isVIVO_Y67M = true;
            }
            if (isVIVO_Y67M) {
                heigth = 73;
            }
            int orientation = getOrientation();
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                p.set(p.x, p.y - heigth);
            else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                p.set(p.x - heigth, p.y);
        }
        return p;
    }

    /**
     * 状态栏高度
     */
    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * 底部导航高度
     */
    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    /**
     * 顶部刘海高度
     */
    public int getTopDangerHeigth() {
        // Zero in landscape; in portrait the listed model codes get a fixed 75 and every other
        // device the manufacturer object's notch height.
        int value = 0;
        //加屏幕方向判断
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            String model = Build.MODEL;
            if (model.contains("STK-AL00") || model.contains("TEL-AN00") || model.contains("PCAM00") || model.contains("V1831A") || model.contains("PCKM00")) {//75
                value = 75;
            } else {
                value = mDeviceFather.getNotchHeigth();
            }
        }
        return value;
    }

    /**
     * 左侧刘海宽度
     */
    public int getLeftDangerWidth() {
        // Same value rules as getTopDangerHeigth, but non-zero only in landscape.
        int value = 0;
        //加屏幕方向判断
        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            String model = Build.MODEL;
            if (model.contains("STK-AL00") || model.contains("TEL-AN00") || model.contains("PCAM00") || model.contains("V1831A") || model.contains("PCKM00")) {//75
                value = 75;
            } else {
                value = mDeviceFather.getNotchHeigth();
            }
        }
        return value;
    }

    // Caches Build.MODEL in the package-visible field below on first use; the danger methods read
    // Build.MODEL directly and do not use this cache.
    public String getModel() {
        if (this.model != null)
            return this.model;
        this.model = Build.MODEL;
        return this.model;
    }

    String model = null;

    /**
     * 底部刘海高度
     */
    public int getBottomDangerHeight() {
        // Non-zero only in portrait with the JSON flag set; then the listed model codes get 75 and
        // others the manufacturer's bottom height, which the base class caps at 100.
        int value = 0;
        //加屏幕方向判断
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT
                && isBottomDanger) {
            String model = Build.MODEL;
            if (model.contains("STK-AL00") || model.contains("TEL-AN00") || model.contains("PCAM00") || model.contains("V1831A") || model.contains("PCKM00")) {//75
                value = 75;
            } else {
                value = mDeviceFather.getBottomDangerHeigth();
            }
        }
        return value;
    }

    /**
     * 右侧刘海宽度
     */

    public int getRightDangerWidth() {
        // Landscape counterpart of getBottomDangerHeight, gated by the same isBottomDanger flag
        // and returning the same bottom height value.
        int value = 0;
        //加屏幕方向判断
        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE
                && isBottomDanger) {
            String model = Build.MODEL;
            if (model.contains("STK-AL00") || model.contains("TEL-AN00") || model.contains("PCAM00") || model.contains("V1831A") || model.contains("PCKM00")) {//75
                value = 75;
            } else {
                value = mDeviceFather.getBottomDangerHeigth();
            }
        }
        return value;
    }
}
