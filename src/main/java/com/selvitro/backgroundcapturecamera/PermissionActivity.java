package com.selvitro.backgroundcapturecamera;

import android.content.Intent;
import android.database.DataSetObservable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

public class PermissionActivity extends AppCompatActivity {

    public ViewPager2 vpPager;

    @Override
    public final void onBackPressed() {
        // vpPager is assigned in onCreate, so this relies on onCreate having run.
        if (vpPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            vpPager.setCurrentItem(vpPager.getCurrentItem() - 1);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        vpPager = findViewById(R.id.viewpager);

        // Requires a theme with an action bar; otherwise getSupportActionBar returns null.
        getSupportActionBar().setTitle(R.string.wizardtitle);

        Intent callerIntent = getIntent();
        callerIntent.getAction();
        // The caller must supply a "TYPE" extra, or the equals call below throws.
        String packType = callerIntent.getStringExtra("TYPE");
        packType.equals("INIT");

        getSupportFragmentManager();
        new DataSetObservable();
    }
}
