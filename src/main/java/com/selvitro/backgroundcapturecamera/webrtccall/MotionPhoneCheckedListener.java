/*
 * Turning the phone motion switch on turns the webcam one off, and the new phone state is
 * committed at once rather than on Save.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.widget.CompoundButton;

public final class MotionPhoneCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final BabyPreferencesMotionAlertDialog owner;

    public MotionPhoneCheckedListener(BabyPreferencesMotionAlertDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Unchecking the webcam switch fires its own listener, which stores false for it.
        if (isChecked)
            owner.switchMotionWebcam.setChecked(false);
        owner.mSharedPreferences.edit().putBoolean("SwitchWebRTCMotionPhone",isChecked).commit();

    }
}
