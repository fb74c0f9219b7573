package com.selvitro.backgroundcapturecamera;

/**
 * Battery power management levels, ordered from None up to Strict.
 */
public enum Constants$BatteryPowerManagement {
    None,
    Minimal,
    Normal,
    Strict,
}
