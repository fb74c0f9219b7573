/*
 * Polls the bound camera service once a second and keeps the main fragment's preview mode and
 * controls in step with what the service reports. Each run merges the service's state into the
 * shared mainServiceState, holding local stopping states until the service leaves the state being
 * stopped. It switches the fragment into motion-detection or recording mode when previewModeEnm
 * does not match. It then sets the record, snapshot, audio, motion, pause and flash controls and
 * the overlay text for the merged state, and reposts itself on the fragment's handler after every
 * run.
 */
package com.selvitro.backgroundcapturecamera;

import android.os.Build;
import android.view.View;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampDTO;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;

public final class CameraMainServiceFragment$27 implements Runnable {
    /**
     * Fragment whose activity, binding, state object, preview mode and controls each tick reads
     * and changes.
     */
    public final /* synthetic */ CameraMainServiceFragment fragment;

    public CameraMainServiceFragment$27(CameraMainServiceFragment cameraMainServiceFragment) {
        this.fragment = cameraMainServiceFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.fragment.act == null) {
            // Fetched lazily. Without an activity, the tick skips all work except rescheduling.
            this.fragment.act = this.fragment.getActivity();
        }
        if (this.fragment.act != null) {
            // Fallback when unbound: an empty time and NotConneted, which the merge then copies
            // into the local state.
            MainServiceTimeStampDTO tempMainServiceTimeStampDTO = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);
            if (this.fragment.mShouldUnbind.get() && this.fragment.mBoundService != null) {
                tempMainServiceTimeStampDTO = this.fragment.mBoundService.getTimestamp();
            }
            // Recording_Stopping and Listening_Snapshot_Stopping survive while the service still
            // reports Recording or Listening_Snapshot, so a stop in progress is not replaced by an
            // earlier state. For example, local Listening_Snapshot_Stopping with service
            // Listening_Snapshot leaves the local state as it is.
            if ((this.fragment.mainServiceState.mEnmState != MainServiceTimeStampEnum.MainServiceState.Recording_Stopping || tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.Recording) && (this.fragment.mainServiceState.mEnmState != MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Stopping || tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot)) {
                // MotionDetection_Stopping is kept while the service reports MotionDetection or
                // Recording_Motion_Detection. Every other local state takes the service's state.
                if (this.fragment.mainServiceState.mEnmState != MainServiceTimeStampEnum.MainServiceState.MotionDetection_Stopping) {
                    this.fragment.mainServiceState.mEnmState = tempMainServiceTimeStampDTO.mEnmState;
                } else if (tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.MotionDetection && tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection) {
                    this.fragment.mainServiceState.mEnmState = tempMainServiceTimeStampDTO.mEnmState;
                }
            }
            if (this.fragment.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init && (tempMainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording || tempMainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Init)) {
                this.fragment.SetRecordingMode();
            }
            // Mode setup runs only when previewModeEnm does not already match the merged state.
            // Motion detection is checked first and recording second.
            if (this.fragment.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection && this.fragment.previewModeEnm != CameraMainServiceFragment.PreviewMode.Motion) {
                this.fragment.SetMotionDetectionMode();
            } else if (this.fragment.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording && this.fragment.previewModeEnm != CameraMainServiceFragment.PreviewMode.Record) {
                this.fragment.SetRecordingMode();
            }
            // Controls are left alone while the local state is MotionDetection_Init and the
            // service reports NotConneted, so they keep what they last showed.
            if (this.fragment.mainServiceState.mEnmState != MainServiceTimeStampEnum.MainServiceState.MotionDetection_Init || tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.NotConneted) {
                if (this.fragment.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording) {
                    this.fragment.btnRecordCamera.setEnabled(true);
                    this.fragment.btnRecordCamera.setText("Stop");
                    this.fragment.btnRecordCamera.setPressed(true);
                    // Pause is shown only on API 24 and up.
                    if (this.fragment.btnPause.getVisibility() == View.GONE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        this.fragment.btnPause.setVisibility(View.VISIBLE);
                    }
                    // The flash control is shown only when IsShowFlashIcon is set; the other
                    // branches below hide it.
                    if (this.fragment.IsShowFlashIcon) {
                        this.fragment.btnFlashLight.setVisibility(View.VISIBLE);
                    }
                    this.fragment.txtOverlay.setText(tempMainServiceTimeStampDTO.mTime);
                } else if (this.fragment.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot) {
                    // On the first tick in snapshot mode, the empty overlay gets its status text
                    // and pause and flash are hidden. Later ticks find the text set and switch the
                    // snapshot button to its stop label instead.
                    if (this.fragment.txtOverlay.getText().equals("")) {
                        this.fragment.txtOverlay.setText("Image Capturing");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.fragment.btnPause.getVisibility() == View.VISIBLE) {
                            this.fragment.btnPause.setVisibility(View.GONE);
                        }
                        this.fragment.btnFlashLight.setVisibility(View.GONE);
                    } else {
                        this.fragment.btnSnapshotCamera.setText(this.fragment.mContext.getResources().getString(R.string.camera_button_snapshot_stop));
                        this.fragment.btnSnapshotCamera.setEnabled(true);
                        this.fragment.btnSnapshotCamera.setPressed(true);
                    }
                } else if (this.fragment.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.AudioSensor) {
                    // Audio sensing only relabels its button as Stop. The overlay, pause and flash
                    // are left as they were.
                    this.fragment.btnAudioSensor.setText("Stop");
                    this.fragment.btnAudioSensor.setEnabled(true);
                    this.fragment.btnAudioSensor.setPressed(true);
                } else if (this.fragment.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection || (tempMainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection || tempMainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection_Init)) {
                    this.fragment.btnMotionDetectionCamera.setText(this.fragment.mContext.getResources().getString(R.string.camera_button_motiondetect_stop));
                    this.fragment.btnMotionDetectionCamera.setEnabled(true);
                    this.fragment.btnMotionDetectionCamera.setPressed(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.fragment.btnPause.getVisibility() == View.VISIBLE) {
                        this.fragment.btnPause.setVisibility(View.GONE);
                    }
                    // Elapsed time is shown only while motion has started a recording; plain
                    // MotionDetection leaves the overlay text alone.
                    if (tempMainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection) {
                        this.fragment.txtOverlay.setText(tempMainServiceTimeStampDTO.mTime);
                    }
                    this.fragment.btnFlashLight.setVisibility(View.GONE);
                } else if (this.fragment.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init) {
                    // Returning to preview resets the buttons through SetButtonsPreviewMode,
                    // clears the overlay and hides pause and flash.
                    this.fragment.SetButtonsPreviewMode();
                    this.fragment.txtOverlay.setText("");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.fragment.btnPause.getVisibility() == View.VISIBLE) {
                        this.fragment.btnPause.setVisibility(View.GONE);
                    }
                    this.fragment.btnFlashLight.setVisibility(View.GONE);
                }
            }
        }
        // Poll the service state again in one second
        this.fragment.handler.postDelayed(this, 1000L);
    }
}
