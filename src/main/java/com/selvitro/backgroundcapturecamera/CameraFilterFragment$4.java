/*
 * Polls the bound camera service once a second and mirrors its state in the filter fragment's
 * record button and status text. Each run asks the service for a timestamp DTO and merges its
 * state into the fragment's shared mainServiceState. Local stopping states are held until the
 * service has left the state being stopped. The views are then updated from the merged state, and
 * the runnable reposts itself on the fragment's handler at the end of every run, even when no
 * activity is attached.
 */
package com.selvitro.backgroundcapturecamera;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampDTO;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;

public final class CameraFilterFragment$4 implements Runnable {
    /**
     * Fragment whose act, service binding, state object and views are read and written on each
     * tick.
     */
    public final /* synthetic */ CameraFilterFragment fragment;

    public CameraFilterFragment$4(CameraFilterFragment cameraFilterFragment) {
        this.fragment = cameraFilterFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.fragment.act == null) {
            // The activity is fetched lazily. While act stays null, the tick does nothing but
            // reschedule.
            this.fragment.act = this.fragment.getActivity();
        }
        if (this.fragment.act != null) {
            // Default used when no service is bound: an empty time and NotConneted, which the
            // merge below always copies into the local state.
            MainServiceTimeStampDTO tempMainServiceTimeStampDTO = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);
            if (this.fragment.mShouldUnbind.get() && this.fragment.mBoundService != null) {
                tempMainServiceTimeStampDTO = this.fragment.mBoundService.getTimestamp();
            }
            // A local Recording_Stopping is kept while the service still reports Recording, and
            // Listening_Snapshot_Stopping while it still reports Listening_Snapshot. For example,
            // local Recording_Stopping with service Recording leaves the local state untouched
            // until the service reports something else.
            if ((this.fragment.mainServiceState.mEnmState != MainServiceTimeStampEnum.MainServiceState.Recording_Stopping || tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.Recording) && (this.fragment.mainServiceState.mEnmState != MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Stopping || tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot)) {
                // MotionDetection_Stopping is held the same way while the service reports
                // MotionDetection or Recording_Motion_Detection. Any other local state simply
                // takes the service's state.
                if (this.fragment.mainServiceState.mEnmState != MainServiceTimeStampEnum.MainServiceState.MotionDetection_Stopping) {
                    this.fragment.mainServiceState.mEnmState = tempMainServiceTimeStampDTO.mEnmState;
                } else if (tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.MotionDetection && tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection) {
                    this.fragment.mainServiceState.mEnmState = tempMainServiceTimeStampDTO.mEnmState;
                }
            }
            // No view is touched while the local state is MotionDetection_Init and the service
            // reports NotConneted, so the views keep what they last showed.
            if (this.fragment.mainServiceState.mEnmState != MainServiceTimeStampEnum.MainServiceState.MotionDetection_Init || tempMainServiceTimeStampDTO.mEnmState != MainServiceTimeStampEnum.MainServiceState.NotConneted) {
                if (this.fragment.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording) {
                    this.fragment.btnRecordCamera.setEnabled(true);
                    this.fragment.btnRecordCamera.setText("Stop");
                    this.fragment.btnRecordCamera.setPressed(true);
                    this.fragment.txtRecordingFilter.setText(tempMainServiceTimeStampDTO.mTime);
                } else if (this.fragment.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot) {
                    // The text is set only when empty, so a status already on screen is not
                    // overwritten on each tick.
                    if (this.fragment.txtRecordingFilter.getText().equals("")) {
                        this.fragment.txtRecordingFilter.setText("Image Capturing");
                    }
                } else if (this.fragment.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection || (tempMainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection || tempMainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection_Init)) {
                    if (tempMainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection) {
                        this.fragment.txtRecordingFilter.setText(tempMainServiceTimeStampDTO.mTime);
                    }
                } else if (this.fragment.mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init) {
                    // Back in preview, the status text is cleared and the button returns to Start.
                    this.fragment.txtRecordingFilter.setText("");
                    this.fragment.btnRecordCamera.setEnabled(true);
                    this.fragment.btnRecordCamera.setText("Start");
                }
            }
        }
        // Poll the service state again in one second
        this.fragment.handler.postDelayed(this, 1000L);
    }
}
