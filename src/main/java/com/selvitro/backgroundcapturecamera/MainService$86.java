package com.selvitro.backgroundcapturecamera;

import android.util.Log;
import android.widget.SeekBar;

/**
 * Slider for the shader filter strength. It stores the value and passes it to the renderer.
 */
public final class MainService$86 implements SeekBar.OnSeekBarChangeListener {

    public final MainService mainService;

    public MainService$86(MainService service) {
        this.mainService = service;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            // Maps progress 0..100 linearly onto 0.1..1.0. For example, 50 gives 0.55.
            float value = (progress - 0.0f) / (100.0f - 0.0f) * (1.0f - 0.1f) + 0.1f;
            // The unscaled value is stored. The filter-type scaling below only affects the
            // renderer.
            this.mainService.mSharedPreferences.edit().putFloat("opengl_progress", value).apply();
            int nAvgFilter = this.mainService.mSharedPreferences.getInt("selectedFilterType", 0);
            if (nAvgFilter == 6) {
                // Filter 6 multiplies by 5, so 50 ends up at 2.75. Filter 10 divides by 5, so 50
                // ends up at 0.11.
                value *= 5.0f;
                this.mainService.AppendLogDebug("Gamma multiply by 5  " + value);
            } else if (nAvgFilter == 10) {
                value /= 5.0f;
                this.mainService.AppendLogDebug("brightness multiply by 5  " + value);
            }

            if (
                    this.mainService.mVideoFragment.mVideoRenderer != null) {
                this.mainService.mVideoFragment.mVideoRenderer.offsetR =
                        value;
            }

            if (this.mainService.mTxtGamma != null) {
                // The label shows the raw slider position, not the mapped value.
                this.mainService.mTxtGamma.setText(String.valueOf(progress));
            }
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
