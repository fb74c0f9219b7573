package com.selvitro.backgroundcapturecamera;

/**
 * Target storage locations where captured files can be saved.
 */
public enum Constants$FileSaveLocation {
    Regular,
    Removable,
    InternalHidden,
    ExternalMediaStore,
    Download,
}
