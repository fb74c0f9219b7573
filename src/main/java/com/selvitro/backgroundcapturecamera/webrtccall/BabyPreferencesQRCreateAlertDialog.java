/*
 * Holds the preferences and the image view that QrCreateClickListener fills with a new QR bitmap.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.content.SharedPreferences;
import android.widget.ImageView;

public final class BabyPreferencesQRCreateAlertDialog {

	public SharedPreferences mSharedPreferences;
	public ImageView imageViewQrCode;
}
