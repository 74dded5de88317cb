package com.platform.device.feature.manufacturer;

/**
 * Uses BTDeviceFather's notch queries unchanged.
 */
public class BTHuawei extends BTDeviceFather {
}
