/*
 * Copies every motion switch state and both spinner positions into preferences through one editor,
 * commits synchronously, then cancels the dialog. The phone and webcam flags were already
 * committed by their checked listeners on each toggle; writing them again here gives the same
 * values.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

/** Saves the chosen motion settings and closes the dialog. */
public final class MotionSaveClickListener implements View.OnClickListener {
    public final BabyPreferencesMotionAlertDialog owner;
    public final Dialog dialog;

    public MotionSaveClickListener(BabyPreferencesMotionAlertDialog owner,Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        final SharedPreferences.Editor editor = owner.mSharedPreferences.edit();
        if (owner.switchMotionPhone.isChecked())
            editor.putBoolean("SwitchWebRTCMotionPhone",true);
        else
            editor.putBoolean("SwitchWebRTCMotionPhone",false);
        if (owner.switchMotionWebcam.isChecked())
            editor.putBoolean("SwitchWebRTCMotionWebcam",true);
        else
            editor.putBoolean("SwitchWebRTCMotionWebcam",false);
        if (owner.switchSnap.isChecked())
            editor.putBoolean("SwitchWebRTCSnapshot2",true);
        else
            editor.putBoolean("SwitchWebRTCSnapshot2",false);
        // Unlike the codec dialog's ints, these positions are saved as strings, so position 2
        // becomes "2"; readers must use getString, since getInt on a string value throws
        // ClassCastException.
        editor.putString("listOpenCVDetectionMode",String.valueOf(owner.spin1.getSelectedItemPosition()));
        editor.putString("listWebRTCSnapTimeout",String.valueOf(owner.spinSnapTimeout.getSelectedItemPosition()));
        if (owner.switchMotionSaveToLocal.isChecked())
            editor.putBoolean("SwitchWebRTCMotionSaveToLocal",true);
        else
            editor.putBoolean("SwitchWebRTCMotionSaveToLocal",false);
        if (owner.switchRemoteMotionSaveToLocal.isChecked())
            editor.putBoolean("SwitchWebRTCRemoteMotionSaveToLocal",true);
        else
            editor.putBoolean("SwitchWebRTCRemoteMotionSaveToLocal",false);
        if (owner.switchMotionSoundAlarm.isChecked())
            editor.putBoolean("SwitchWebRTCMotionSoundAlarm",true);
        else
            editor.putBoolean("SwitchWebRTCMotionSoundAlarm",false);
        // commit() returns only after the write, so the values are stored before cancel() closes
        // the dialog and any cancel listener runs.
        editor.commit();
        dialog.cancel();
    }
}
