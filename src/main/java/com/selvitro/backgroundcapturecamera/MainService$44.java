package com.selvitro.backgroundcapturecamera;

import android.widget.SeekBar;

public final class MainService$44 implements SeekBar.OnSeekBarChangeListener {
    public final MainService mainService;

    public MainService$44(MainService mainService) {
        this.mainService = mainService;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        MainService mainService = this.mainService;
        // Values of 10 or below change nothing and only show a toast.
        if (progress > 10) {
            mainService.motionsensetivityFromSeekbar = progress;
            mainService.motionSensetivityOpenCV = mainService.GetSensetivityOpenCV(progress);
            // commit() persists the new sensitivity synchronously before the detector threshold is
            // updated.
            mainService.mSharedPreferences.edit().putInt("settings_motionSensetivity", progress).commit();
            mainService.AppendLogDebug("MainService::GetAdjustedMotionSensetivity(progress) " + progress);
            mainService.txtseekbar.setText(String.valueOf(mainService.motionsensetivityFromSeekbar));
            // The detector threshold is derived from the raw progress, separately from the OpenCV
            // sensitivity set above.
            int adjustedMotionSensetivity = mainService.GetAdjustedMotionSensetivity$2(progress);
            mainService.detector.detector.SetThreshold(adjustedMotionSensetivity);
            return;
        }
        boolean z = MainService.IS_ACTIVITY_RUNNING;
        mainService.ToastMeShort$5("Value must be above 300");
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
