/*
 * An activity that shows the pref_activity_main layout. Its static block turns night mode off for
 * the whole app once, when the class loads, before its first instance is created.
 */
package com.selvitro.backgroundcapturecamera;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class PrefMainActivity extends AppCompatActivity {

    static {
        // Set the night mode before any activity is created
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_activity_main);
    }
}
