package com.selvitro.backgroundcapturecamera;

/**
 * Advertising modes, from test ads through ad-free and first run.
 */
public enum Constants$AdsStatus {
    Test,
    Real,
    AdsFree,
    FirstTime,
}
