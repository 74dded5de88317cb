package com.platform.device.feature.manufacturer;

/**
 * Uses BTDeviceFather's notch queries unchanged.
 */
public class BTNokia extends BTDeviceFather {
}
