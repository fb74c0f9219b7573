/*
 * Shows a pattern lock screen whose behaviour depends on the launching intent's action. With the
 * Validate action, each finished pattern is turned into a string and compared, ignoring case, with
 * the one saved in default preferences under the lockString key; a match returns RESULT_OK and
 * finishes, a miss marks the view wrong and toasts. With the Create action, the finished pattern
 * is saved under that key and the activity returns RESULT_OK with extra "result" set to "Created".
 * Any other action gives completed patterns no effect.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selvitro.backgroundcapturecamera.listener.PatternLockViewListener;
import com.selvitro.backgroundcapturecamera.utils.PatternLockUtils;

import java.util.ArrayList;

public class ptLockValidateActivity extends AppCompatActivity {

    public String ActionFromIntent = "";
    public SharedPreferences mSharedPreferences;
    public PtLockView ptLockView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Read once here; the listener below checks it on each completed pattern.
        ActionFromIntent = getIntent().getAction();

        setContentView(R.layout.activity_ptlock);

        ptLockView = findViewById(R.id.patternView);
        ptLockView.mPatternListeners.add(new PatternLockViewListener() {
            @Override
            public void onProgress(ArrayList progressPattern) {
                PatternLockUtils.patternToString(ptLockView, progressPattern);
            }

            @Override
            public void onComplete(ArrayList pattern) {

                if (ActionFromIntent.equals("com.selvitro.backgroundcapturecamera.action.Validate")) {
                    String savedPassword = mSharedPreferences.getString(getString(R.string.lockString), "");
                    PatternLockUtils.patternToString(ptLockView, pattern);
                    if (PatternLockUtils.patternToString(ptLockView, pattern).equalsIgnoreCase(savedPassword)) {
                        // correct pattern
                        ptLockView.setViewMode(PtLockView.CORRECT);
                        Intent returnIntent = new Intent();
                        // The caller gets RESULT_OK with an empty intent, unlike the Create
                        // branch's "result" extra.
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        // wrong pattern
                        ptLockView.setViewMode(PtLockView.WRONG);
                        ToastMe(getResources().getString(R.string.lock_pass_incorrect));
                    }
                } else if (ActionFromIntent.equals("com.selvitro.backgroundcapturecamera.action.Create")) {
                    String NewPassword = PatternLockUtils.patternToString(ptLockView, pattern);
                    ToastMe(getResources().getString(R.string.lock_pass_saved));
                    // commit writes synchronously, so the new pattern is in preferences before the
                    // result is set and the activity finishes.
                    mSharedPreferences.edit().putString(getString(R.string.lockString), NewPassword).commit();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", "Created");
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }

            }
        });
    }

    private void ToastMe(String msg) {
        try {
            // Toasts and logs the message only while the activity is not finishing; any exception
            // from showing it is swallowed.
            if (!isFinishing()) { // skip when the activity is finishing
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

                Log.e("BccTAG", msg);

            }
        } catch (Exception ex) {
            ex.toString();
        }
    }


}
