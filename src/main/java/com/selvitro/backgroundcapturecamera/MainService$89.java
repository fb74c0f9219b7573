package com.selvitro.backgroundcapturecamera;

import android.hardware.camera2.CameraCaptureSession;

/**
 * Session callback for the rear filter preview.
 */
public final class MainService$89 extends CameraCaptureSession.StateCallback {
    public final MainService service;

    public MainService$89(MainService service) {
        this.service = service;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        this.service.AppendLogDebug("MainService::StartPreviewRearNew:Filter::mCameraRearDeviceStateCallback::onConfigured");
        // The open/close lock is released before the device check, so it is freed even when the
        // device was closed meanwhile.
        this.service.mCameraRearOpenCloseLock.release();
        // Once the device is gone, the session is neither kept nor given a repeating request.
        if (this.service.mCameraRearDevice2 == null) {
            return;
        }
        this.service.mPreviewRearSession = session;
        try {
            // The capture callback is null, so no per-frame results come back. Only the rear
            // handler drives the request.
            session.setRepeatingRequest(this.service.mCaptureRearRequestBuilder.build(), null, this.service.mBackgroundRearHandler);
        } catch (Exception e) {
            this.service.AppendLogError("MainService::StartPreviewRearNew::" + e);
        }
    }

    @Override
    public void onReady(CameraCaptureSession session) {
        super.onReady(session);
        this.service.AppendLogDebug("MainService::SessionConfiguration:Rear:Filter:3874::OnReady");
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        this.service.AppendLogError("MainService::onConfigureFailed:Filter:rear");
        // The lock is released on failure too, so code waiting on it is not blocked.
        this.service.mCameraRearOpenCloseLock.release();
        this.service.mPreviewRearSession = session;
        this.service.AppendLogError("MainService::Preview:Filter::On Configured Failed");
    }
}
