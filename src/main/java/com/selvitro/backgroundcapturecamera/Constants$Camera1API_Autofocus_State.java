package com.selvitro.backgroundcapturecamera;

/**
 * Autofocus progress states used with the legacy Camera1 API.
 */
public enum Constants$Camera1API_Autofocus_State {
    None,
    Init,
    Preview,
    Processing,
}
