package com.selvitro.backgroundcapturecamera;

/**
 * The app's enums, each nested under Constants as its callers name it (Constants.AdsStatus, ...).
 */
public final class Constants {

    /**
     * Advertising modes, from test ads through ad-free and first run.
     */
    public enum AdsStatus {
        Test,
        Real,
        AdsFree,
        FirstTime,
    }

    /**
     * Battery power management levels, ordered from None up to Strict.
     */
    public enum BatteryPowerManagement {
        None,
        Minimal,
        Normal,
        Strict,
    }

    /**
     * Autofocus progress states used with the legacy Camera1 API.
     */
    public enum Camera1API_Autofocus_State {
        None,
        Init,
        Preview,
        Processing,
    }

    /**
     * Which kinds of Drive files to delete: none, images, videos, all.
     */
    public enum DriveDeleteFileTypeEnum {
        None,
        Image,
        Video,
        All,
    }

    /**
     * Target storage locations where captured files can be saved.
     */
    public enum FileSaveLocation {
        Regular,
        Removable,
        InternalHidden,
        ExternalMediaStore,
        Download,
    }

    /**
     * What a start from the preview window should begin, or nothing.
     */
    public enum StartFromPreviewWindowState {
        NotAtAll,
        Preview,
        Recording,
        Recording_SecondTime,
        Motion_Detection,
        Snap_Shotting,
    }

    /**
     * Video editor filter kinds; None means no filter is applied.
     */
    public enum VideoEditor_FilterType {

        None,
        ToneFilter,
        Brightness,
        Sepia,
        Rotate,
        BlackWhite,
        Sharpen,
        Contrast,
        WaterMark,
        GammaCorrection,
        Faster,
    }
}
