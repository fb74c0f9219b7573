/*
 * A capture callback for the automatic capture path. Completion, failure, an aborted sequence and
 * a completed sequence each call finishedAutoCaptureLocked on MainService, so the capture is
 * wrapped up whatever the outcome, and only the completed sequence is logged.
 */
package com.selvitro.backgroundcapturecamera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

public final class MainService$6 extends CameraCaptureSession.CaptureCallback{
        public final MainService mainService;

        public MainService$6(MainService mainService) {
            this.mainService = mainService;
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
           MainService m = mainService;
            // Both this method and onCaptureSequenceCompleted call finishedAutoCaptureLocked, so
            // one capture can reach it twice.
            m.finishedAutoCaptureLocked();
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            MainService m = mainService;
            //call finish capture
            m.finishedAutoCaptureLocked();
        }
        @Override
        public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
            MainService m = mainService;
            super.onCaptureSequenceAborted(session, sequenceId);
            m.finishedAutoCaptureLocked();
        }
        @Override
        public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
            super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
            MainService m = mainService;
            m.finishedAutoCaptureLocked();
            m.AppendLogDebug("MainService::Internal onCaptureSequenceCompleted called");
        }
    }
