/*
 * A capture callback for the rear camera's still capture. Every outcome, whether a completed
 * frame, a failure, an aborted sequence or a completed sequence, ends by calling
 * finishedRearCaptureLocked on MainService, so the capture flow is closed out even on errors.
 * Failures and aborts are also logged.
 */
package com.selvitro.backgroundcapturecamera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

public final class MainService$5 extends CameraCaptureSession.CaptureCallback{
        public final MainService mainService;

        public MainService$5(MainService mainService) {
            this.mainService = mainService;
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            MainService m = mainService;
            // A successful capture and its completed sequence both call this, so it can run more
            // than once for a single capture.
            m.finishedRearCaptureLocked();
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            MainService m = mainService;
            m.AppendLogDebug("MainService::Internal onCaptureFailed called");
            super.onCaptureFailed(session, request, failure);
            if (failure!=null) {
                // getReason gives the CaptureFailure reason code, such as REASON_ERROR or
                // REASON_FLUSHED.
                m.AppendLogError("Capture failed : " + failure.getReason());
            } else {
                m.AppendLogError("Capture failed : ");
            }

            m.AppendLogDebug("finishedRearCaptureLocked::Do nothing");
            //call finish capture
            m.finishedRearCaptureLocked();
        }
        @Override
        public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
            MainService m = mainService;
            m.AppendLogDebug("MainService::Internal onCaptureSequenceAborted called");
            super.onCaptureSequenceAborted(session, sequenceId);
            // An aborted sequence produces no completed or failed result, so this call is the only
            // one that finishes the capture in that case.
            m.finishedRearCaptureLocked();
        }
        @Override
        public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
            super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
            MainService m = mainService;

            m.finishedRearCaptureLocked();
            m.AppendLogDebug("MainService::Internal onCaptureSequenceCompleted called");
        }
    }
