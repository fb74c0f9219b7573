/*
 * MediaRecorder error listener that logs the what and extra codes, shows a toast asking the user
 * to choose another camera, resolution or settings, and stops the service.
 */
package com.selvitro.backgroundcapturecamera;

import android.media.MediaRecorder;

import java.util.Locale;

public final class RecorderErrorListener implements MediaRecorder.OnErrorListener {

    public final MainService service;

    public RecorderErrorListener(MainService service) {
        this.service = service;
    }

    @Override
    public final void onError(final MediaRecorder mediaRecorder, final int what, final int extra) {

        MainService s = service;

        // Locale.US keeps the digits in ASCII, e.g. what 1 and extra 5 give "onErrorListen what :
        // 1 | extra 5".
        String errorMsg = String.format(Locale.US, "onErrorListen what : %d | extra %d", what, extra);
        s.AppendLogError(errorMsg);

        String camFailedMsg = "Cannot start : choose other Camera, Resolution or Settings";
        s.ToastMe(camFailedMsg);
        s.StopService();

    }

}
