package com.selvitro.backgroundcapturecamera;

import android.hardware.camera2.CameraCaptureSession;

/**
 * Session callback for the rear filter preview.
 */
public final class MainService$89 extends CameraCaptureSession.StateCallback {
    public final MainService this$0;

    public MainService$89(MainService this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        this.this$0.AppendLogDebug("MainService::StartPreviewRearNew:Filter::mCameraRearDeviceStateCallback::onConfigured");
        // The open/close lock is released before the device check, so it is freed even when the
        // device was closed meanwhile.
        this.this$0.mCameraRearOpenCloseLock.release();
        // Once the device is gone, the session is neither kept nor given a repeating request.
        if (this.this$0.mCameraRearDevice2 == null) {
            return;
        }
        this.this$0.mPreviewRearSession = session;
        try {
            // The capture callback is null, so no per-frame results come back. Only the rear
            // handler drives the request.
            session.setRepeatingRequest(this.this$0.mCaptureRearRequestBuilder.build(), null, this.this$0.mBackgroundRearHandler);
        } catch (Exception e) {
            this.this$0.AppendLogError("MainService::StartPreviewRearNew::" + e);
        }
    }

    @Override
    public void onReady(CameraCaptureSession session) {
        super.onReady(session);
        this.this$0.AppendLogDebug("MainService::SessionConfiguration:Rear:Filter:3874::OnReady");
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        this.this$0.AppendLogError("MainService::onConfigureFailed:Filter:rear");
        // The lock is released on failure too, so code waiting on it is not blocked.
        this.this$0.mCameraRearOpenCloseLock.release();
        this.this$0.mPreviewRearSession = session;
        this.this$0.AppendLogError("MainService::Preview:Filter::On Configured Failed");
    }
}
