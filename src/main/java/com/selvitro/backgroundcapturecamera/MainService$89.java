package com.selvitro.backgroundcapturecamera;

import android.hardware.camera2.CameraCaptureSession;

/**
 * Session callback for the rear filter preview.
 */
public final class MainService$89 extends CameraCaptureSession.StateCallback {
    public final MainService mainService;

    public MainService$89(MainService service) {
        this.mainService = service;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        this.mainService.AppendLogDebug("MainService::StartPreviewRearNew:Filter::mCameraRearDeviceStateCallback::onConfigured");
        // The open/close lock is released before the device check, so it is freed even when the
        // device was closed meanwhile.
        this.mainService.mCameraRearOpenCloseLock.release();
        // Once the device is gone, the session is neither kept nor given a repeating request.
        if (this.mainService.mCameraRearDevice2 == null) {
            return;
        }
        this.mainService.mPreviewRearSession = session;
        try {
            // The capture callback is null, so no per-frame results come back. Only the rear
            // handler drives the request.
            session.setRepeatingRequest(this.mainService.mCaptureRearRequestBuilder.build(), null, this.mainService.mBackgroundRearHandler);
        } catch (Exception e) {
            this.mainService.AppendLogError("MainService::StartPreviewRearNew::" + e);
        }
    }

    @Override
    public void onReady(CameraCaptureSession session) {
        super.onReady(session);
        this.mainService.AppendLogDebug("MainService::SessionConfiguration:Rear:Filter:3874::OnReady");
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        this.mainService.AppendLogError("MainService::onConfigureFailed:Filter:rear");
        // The lock is released on failure too, so code waiting on it is not blocked.
        this.mainService.mCameraRearOpenCloseLock.release();
        this.mainService.mPreviewRearSession = session;
        this.mainService.AppendLogError("MainService::Preview:Filter::On Configured Failed");
    }
}
