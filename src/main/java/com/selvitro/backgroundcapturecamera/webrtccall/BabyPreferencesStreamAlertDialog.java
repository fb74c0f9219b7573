/*
 * Holds the preferences and the stream dialog's six switches, whose checked states
 * StreamSaveClickListener copies into preferences on save; the fields stay null until assigned
 * elsewhere.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.content.SharedPreferences;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class BabyPreferencesStreamAlertDialog {
	public SharedPreferences mSharedPreferences;
	public SwitchMaterial switchVideo;
	public SwitchMaterial switchAudio;
	public SwitchMaterial switchAudioBlockIncoming;
	public SwitchMaterial switchData;
	public SwitchMaterial switchAudioNoProcessing;
	public SwitchMaterial switchAudioLevelControl;

}
