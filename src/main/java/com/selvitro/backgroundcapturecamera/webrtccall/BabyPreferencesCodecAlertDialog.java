/*
 * Holds the preferences and the codec dialog's widgets so the Codec listeners can read and relabel
 * them; every field is null until code outside this class assigns it.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.content.SharedPreferences;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class BabyPreferencesCodecAlertDialog {
	public SharedPreferences mSharedPreferences;
	public SwitchMaterial switchAudioLevelControl;
	public SwitchMaterial switchAudioNoProcessing;
	public SwitchMaterial switchHardwareAcc;
	public AppCompatSpinner spin1;
	public AppCompatSpinner spin2;
	public AppCompatSpinner spin3;
}
