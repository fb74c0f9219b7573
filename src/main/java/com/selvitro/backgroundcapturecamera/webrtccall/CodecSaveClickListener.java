/*
 * Copies the codec dialog's three spinner positions and three switch states into preferences
 * through one editor, commits synchronously, then cancels the dialog.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

/** Saves the chosen codec settings and closes the dialog. */
public final class CodecSaveClickListener implements View.OnClickListener {
    public final BabyPreferencesCodecAlertDialog owner;
    public final Dialog dialog;

    public CodecSaveClickListener(BabyPreferencesCodecAlertDialog owner,Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        final SharedPreferences.Editor editor = owner.mSharedPreferences.edit();
        // Stored as zero-based positions, not item text: choosing the third item saves 2, so
        // reordering a spinner's items changes what the saved values mean.
        editor.putInt("SpinnerWebRTCVideoCodec",owner.spin1.getSelectedItemPosition());
        editor.putInt("SpinnerWebRTCAudioCodec",owner.spin2.getSelectedItemPosition());
        editor.putInt("SpinnerWebRTCAudioBitRate",owner.spin3.getSelectedItemPosition());
        // This key is also written by StreamSaveClickListener, so whichever dialog saves last sets
        // it; the level-control key below is shared the same way.
        if (owner.switchAudioNoProcessing.isChecked())
            editor.putBoolean("SwitchWebRTCNoAudioProcessing",true);
        else
            editor.putBoolean("SwitchWebRTCNoAudioProcessing",false);
        if (owner.switchAudioLevelControl.isChecked())
            editor.putBoolean("SwitchWebRTCEnableLevelControl",true);
        else
            editor.putBoolean("SwitchWebRTCEnableLevelControl",false);
        if (owner.switchHardwareAcc.isChecked())
            editor.putBoolean("switchWebRTCHardwareAcc",true);
        else
            editor.putBoolean("switchWebRTCHardwareAcc",false);
        editor.commit();
        dialog.cancel();
    }
}
