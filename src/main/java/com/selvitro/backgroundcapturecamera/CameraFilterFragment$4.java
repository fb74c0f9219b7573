package com.selvitro.backgroundcapturecamera;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampDTO;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;

public final class CameraFilterFragment$4 implements Runnable {
    public final /* synthetic */ CameraFilterFragment this$0;

    public CameraFilterFragment$4(CameraFilterFragment cameraFilterFragment) {
        this.this$0 = cameraFilterFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.this$0.act == null) {
            this.this$0.act = this.this$0.getActivity();
        }
        if (this.this$0.act != null) {
            // Stays NotConneted unless the service is bound, so an unbound fragment reads as not
            // connected.
            MainServiceTimeStampDTO tempMainServiceTimeStampDTO = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);
            if (this.this$0.mShouldUnbind.get() && this.this$0.mBoundService != null) {
                tempMainServiceTimeStampDTO = this.this$0.mBoundService.getTimestamp();
            }
            // A local "stopping" state is kept while the service still reports the running state
            // it stops. This keeps the UI from flipping back to running before the stop completes.
            if ((this.this$0.mainServiceState.mEnmState != MainServiceTimeStampEnum.MainServiceState.Recording_Stopping || tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.Recording) && (this.this$0.mainServiceState.mEnmState != MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Stopping || tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot)) {
                // MotionDetection_Stopping is held while the service reports MotionDetection or
                // Recording_Motion_Detection.
                if (this.this$0.mainServiceState.mEnmState != MainServiceTimeStampEnum.MainServiceState.MotionDetection_Stopping) {
                    this.this$0.mainServiceState.mEnmState = tempMainServiceTimeStampDTO.mEnmState;
                } else if (tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.MotionDetection && tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection) {
                    this.this$0.mainServiceState.mEnmState = tempMainServiceTimeStampDTO.mEnmState;
                }
            }
            // While motion detection is starting and the service is not yet connected, the UI is
            // left untouched.
            if (this.this$0.mainServiceState.mEnmState != MainServiceTimeStampEnum.MainServiceState.MotionDetection_Init || tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.NotConneted) {
                if (this.this$0.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording) {
                    this.this$0.btnRecordCamera.setEnabled(true);
                    this.this$0.btnRecordCamera.setText("Stop");
                    this.this$0.btnRecordCamera.setPressed(true);
                    this.this$0.txtRecordingFilter.setText(tempMainServiceTimeStampDTO.mTime);
                } else if (this.this$0.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot) {
                    // Sets the label only when the text is empty, so existing text is kept.
                    if (this.this$0.txtRecordingFilter.getText().equals("")) {
                        this.this$0.txtRecordingFilter.setText("Image Capturing");
                    }
                } else if (this.this$0.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection || (tempMainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection || tempMainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection_Init)) {
                    if (tempMainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection) {
                        this.this$0.txtRecordingFilter.setText(tempMainServiceTimeStampDTO.mTime);
                    }
                } else if (this.this$0.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init) {
                    this.this$0.txtRecordingFilter.setText("");
                    this.this$0.btnRecordCamera.setEnabled(true);
                    this.this$0.btnRecordCamera.setText("Start");
                }
            }
        }
        // Poll the service state again in one second
        this.this$0.handler.postDelayed(this, 1000L);
    }
}
