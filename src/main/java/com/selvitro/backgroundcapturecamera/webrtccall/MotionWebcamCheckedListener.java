/*
 * Turning the webcam motion switch on turns the phone one off, and the new webcam state is
 * committed at once rather than on Save.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.widget.CompoundButton;

public final class MotionWebcamCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final BabyPreferencesMotionAlertDialog owner;

    public MotionWebcamCheckedListener(BabyPreferencesMotionAlertDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Unchecking the phone switch fires its own listener, which stores false for it.
        if (isChecked)
            owner.switchMotionPhone.setChecked(false);
        owner.mSharedPreferences.edit().putBoolean("SwitchWebRTCMotionWebcam",isChecked).commit();

    }
}
