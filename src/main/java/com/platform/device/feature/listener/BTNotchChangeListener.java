package com.platform.device.feature.listener;

/**
 * Told by BTDeviceSDK when the notch state is first known and whenever it flips.
 */
public interface BTNotchChangeListener {

    /**
     * @param isHide true--刘海被隐藏，false--刘海显示
     */
    void onChange(boolean isHide);
}
