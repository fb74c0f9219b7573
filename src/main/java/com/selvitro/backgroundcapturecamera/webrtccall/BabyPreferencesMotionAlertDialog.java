/*
 * Holds the preferences and the motion dialog's widgets for the Motion listeners: the two checked
 * listeners keep switchMotionPhone and switchMotionWebcam from both being on, and the save
 * listener reads every field. Fields start null.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.content.SharedPreferences;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class BabyPreferencesMotionAlertDialog {
	public SharedPreferences mSharedPreferences;
	public SwitchMaterial switchMotionPhone;
	public SwitchMaterial switchMotionWebcam;
	public SwitchMaterial switchMotionSaveToLocal;
	public SwitchMaterial switchRemoteMotionSaveToLocal;
	public SwitchMaterial switchMotionSoundAlarm;
	public SwitchMaterial switchSnap;
	public AppCompatSpinner spin1;
	public AppCompatSpinner spinSnapTimeout;
}
