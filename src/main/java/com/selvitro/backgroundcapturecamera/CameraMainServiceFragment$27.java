package com.selvitro.backgroundcapturecamera;

import android.os.Build;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampDTO;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;

public final class CameraMainServiceFragment$27 implements Runnable {
    public final /* synthetic */ CameraMainServiceFragment this$0;

    public CameraMainServiceFragment$27(CameraMainServiceFragment cameraMainServiceFragment) {
        this.this$0 = cameraMainServiceFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.this$0.act == null) {
            this.this$0.act = this.this$0.getActivity();
        }
        if (this.this$0.act != null) {
            // Falls back to NotConneted when the service is not bound.
            MainServiceTimeStampDTO tempMainServiceTimeStampDTO = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);
            if (this.this$0.mShouldUnbind.get() && this.this$0.mBoundService != null) {
                tempMainServiceTimeStampDTO = this.this$0.mBoundService.getTimestamp();
            }
            // Local "stopping" states are held while the service still reports the running state
            // they stop, so the buttons do not revert until the stop takes effect.
            if ((this.this$0.mainServiceState.mEnmState != MainServiceTimeStampEnum.MainServiceState.Recording_Stopping || tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.Recording) && (this.this$0.mainServiceState.mEnmState != MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Stopping || tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot)) {
                // MotionDetection_Stopping is held while the service reports MotionDetection or
                // Recording_Motion_Detection.
                if (this.this$0.mainServiceState.mEnmState != MainServiceTimeStampEnum.MainServiceState.MotionDetection_Stopping) {
                    this.this$0.mainServiceState.mEnmState = tempMainServiceTimeStampDTO.mEnmState;
                } else if (tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.MotionDetection && tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection) {
                    this.this$0.mainServiceState.mEnmState = tempMainServiceTimeStampDTO.mEnmState;
                }
            }
            if (this.this$0.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init && (tempMainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording || tempMainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Init)) {
                this.this$0.SetRecordingMode();
            }
            // The mode switches only when previewModeEnm differs, so each Set*Mode call runs once
            // per transition rather than on every tick.
            if (this.this$0.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection && this.this$0.previewModeEnm != CameraMainServiceFragment.PreviewMode.Motion) {
                this.this$0.SetMotionDetectionMode();
            } else if (this.this$0.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording && this.this$0.previewModeEnm != CameraMainServiceFragment.PreviewMode.Record) {
                this.this$0.SetRecordingMode();
            }
            // Skipped while motion detection is starting before the service connects.
            if (this.this$0.mainServiceState.mEnmState != MainServiceTimeStampEnum.MainServiceState.MotionDetection_Init || tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.NotConneted) {
                if (this.this$0.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording) {
                    this.this$0.btnRecordCamera.setEnabled(true);
                    this.this$0.btnRecordCamera.setText("Stop");
                    this.this$0.btnRecordCamera.setPressed(true);
                    // Pause is shown only on API 24 and up. Here 8 is View.GONE and 0 is
                    // View.VISIBLE.
                    if (this.this$0.btnPause.getVisibility() == 8 && Build.VERSION.SDK_INT >= 24) {
                        this.this$0.btnPause.setVisibility(0);
                    }
                    if (this.this$0.IsShowFlashIcon) {
                        this.this$0.btnFlashLight.setVisibility(0);
                    }
                    this.this$0.txtOverlay.setText(tempMainServiceTimeStampDTO.mTime);
                } else if (this.this$0.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot) {
                    // On the first snapshot tick the overlay is empty, so this sets the label and
                    // hides pause and flash. Later ticks show the stop label on the snapshot
                    // button.
                    if (this.this$0.txtOverlay.getText().equals("")) {
                        this.this$0.txtOverlay.setText("Image Capturing");
                        if (Build.VERSION.SDK_INT >= 24 && this.this$0.btnPause.getVisibility() == 0) {
                            this.this$0.btnPause.setVisibility(8);
                        }
                        this.this$0.btnFlashLight.setVisibility(8);
                    } else {
                        this.this$0.btnSnapshotCamera.setText(this.this$0.mContext.getResources().getString(R.string.camera_button_snapshot_stop));
                        this.this$0.btnSnapshotCamera.setEnabled(true);
                        this.this$0.btnSnapshotCamera.setPressed(true);
                    }
                } else if (this.this$0.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.AudioSensor) {
                    this.this$0.btnAudioSensor.setText("Stop");
                    this.this$0.btnAudioSensor.setEnabled(true);
                    this.this$0.btnAudioSensor.setPressed(true);
                } else if (this.this$0.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection || (tempMainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection || tempMainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection_Init)) {
                    this.this$0.btnMotionDetectionCamera.setText(this.this$0.mContext.getResources().getString(R.string.camera_button_motiondetect_stop));
                    this.this$0.btnMotionDetectionCamera.setEnabled(true);
                    this.this$0.btnMotionDetectionCamera.setPressed(true);
                    if (Build.VERSION.SDK_INT >= 24 && this.this$0.btnPause.getVisibility() == 0) {
                        this.this$0.btnPause.setVisibility(8);
                    }
                    if (tempMainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection) {
                        this.this$0.txtOverlay.setText(tempMainServiceTimeStampDTO.mTime);
                    }
                    this.this$0.btnFlashLight.setVisibility(8);
                } else if (this.this$0.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init) {
                    // Back in preview, this restores the buttons, clears the overlay text, and
                    // hides pause and flash.
                    this.this$0.SetButtonsPreviewMode();
                    this.this$0.txtOverlay.setText("");
                    if (Build.VERSION.SDK_INT >= 24 && this.this$0.btnPause.getVisibility() == 0) {
                        this.this$0.btnPause.setVisibility(8);
                    }
                    this.this$0.btnFlashLight.setVisibility(8);
                }
            }
        }
        // Poll the service state again in one second
        this.this$0.handler.postDelayed(this, 1000L);
    }
}
