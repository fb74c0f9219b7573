/*
 * Copies the six stream switch states into preferences as booleans through one editor, commits
 * synchronously, then cancels the dialog; each if/else stores exactly the switch's isChecked()
 * value.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

/** Saves the chosen stream settings and closes the dialog. */
public final class StreamSaveClickListener implements View.OnClickListener {
    public final BabyPreferencesStreamAlertDialog owner;
    public final Dialog dialog;

    public StreamSaveClickListener(BabyPreferencesStreamAlertDialog owner,Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Batching all puts on one editor means none is visible until commit() below; an exception
        // before it leaves every key unchanged.
        final SharedPreferences.Editor editor = owner.mSharedPreferences.edit();
        if (owner.switchVideo.isChecked())
            editor.putBoolean("SwitchWebRTCVideo",true);
        else
            editor.putBoolean("SwitchWebRTCVideo",false);
        if (owner.switchAudio.isChecked())
            editor.putBoolean("SwitchWebRTCAudio",true);
        else
            editor.putBoolean("SwitchWebRTCAudio",false);
        if (owner.switchAudioBlockIncoming.isChecked())
            editor.putBoolean("SwitchWebRTCAudioBlockIncoming",true);
        else
            editor.putBoolean("SwitchWebRTCAudioBlockIncoming",false);
        if (owner.switchData.isChecked())
            editor.putBoolean("SwitchWebRTCData",true);
        else
            editor.putBoolean("SwitchWebRTCData",false);
        // This key and the level-control key below are also written by CodecSaveClickListener, so
        // whichever dialog saves last decides both values.
        if (owner.switchAudioNoProcessing.isChecked())
            editor.putBoolean("SwitchWebRTCNoAudioProcessing",true);
        else
            editor.putBoolean("SwitchWebRTCNoAudioProcessing",false);
        if (owner.switchAudioLevelControl.isChecked())
            editor.putBoolean("SwitchWebRTCEnableLevelControl",true);
        else
            editor.putBoolean("SwitchWebRTCEnableLevelControl",false);
        // commit() writes synchronously, so the flags are stored before cancel() closes the
        // dialog.
        editor.commit();
        dialog.cancel();
    }
}
