/*
 * Relabels the audio-processing switch on each toggle, reading as a cancel while checked and as an
 * allow while unchecked; saving is left to CodecSaveClickListener.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.widget.CompoundButton;

public final class CodecNoProcessingCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final BabyPreferencesCodecAlertDialog owner;

    public CodecNoProcessingCheckedListener(BabyPreferencesCodecAlertDialog owner) {
        this.owner = owner;

    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Checked here becomes true under SwitchWebRTCNoAudioProcessing once the dialog is saved.
        if (b){
            owner.switchAudioNoProcessing.setText("cancel audio processing");
        }
        else{
            owner.switchAudioNoProcessing.setText("Allow audio processing");
        }
    }
}
