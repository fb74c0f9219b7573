package com.selvitro.backgroundcapturecamera;

import android.view.View;

import com.selvitro.backgroundcapturecamera.Camera.BVRCamera2APIManager;

public final class MainService$24 implements Runnable {
    public final MainService mainService;

    public MainService$24(MainService mainService) {
        this.mainService = mainService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            boolean z = MainService.IS_ACTIVITY_RUNNING;
            this.mainService.AppendLogDebug("SetTranspaernt");
            View view = this.mainService.opencvOverlay;
            // The overlay shows at 0.2 alpha only with OpenCV on and state 90 or 100; otherwise it
            // is set to GONE.
            if (view != null && this.mainService.IsOpenCV) {
                int state = this.mainService.ServiceState;
                if (state == 90 || state == 100) {
                    view.setVisibility(View.VISIBLE);
                    this.mainService.opencvOverlay.setAlpha(0.2f);
                } else {
                    view.setVisibility(View.GONE);
                }
            } else if (view != null) {
                view.setVisibility(View.GONE);
            }
            // Uses the default locale, so the decimal separator may be a comma. Any failure here
            // is logged by the catch below.
            String fov = "FOV:" + String.format("%.2f", Float.valueOf(BVRCamera2APIManager.GetHFOV(this.mainService.characteristics)));
            this.mainService.txtfov.setText(fov);
            this.mainService.AppendLogDebug(fov);
            // The rear FOV is shown only when both the rear text view and the rear characteristics
            // exist.
            if (this.mainService.txtfov2 != null && this.mainService.characteristicsRear != null) {
                String rearFOV = "FOV:" + String.format("%.2f", Float.valueOf(BVRCamera2APIManager.GetHFOV(this.mainService.characteristicsRear)));
                this.mainService.AppendLogDebug("REAR:" + rearFOV);
                this.mainService.txtfov2.setText(rearFOV);
            }
        } catch (Exception ex) {
            boolean z2 = MainService.IS_ACTIVITY_RUNNING;
            this.mainService.AppendLogError(ex.toString());
        }
    }
}
