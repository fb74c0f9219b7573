package com.selvitro.backgroundcapturecamera;

import android.content.Intent;


import java.util.TimerTask;

public final class MainService$1BatteryCheckVideoTimerTask extends TimerTask {
    public final MainService mainService;

    public MainService$1BatteryCheckVideoTimerTask(MainService mainService) {
        this.mainService = mainService;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        boolean z = MainService.IS_ACTIVITY_RUNNING;
        this.mainService.AppendLogDebug("MainService::BatteryCheckVideoTimerTask");
        // Registering a null receiver returns the sticky battery status intent without subscribing
        // to updates.
        Intent batteryStatus = this.mainService.mContext.registerReceiver(null, this.mainService.battery_ifilter);
        // Stops at 3% or below, e.g. level 3 of scale 100 gives 0.03. If both extras are missing,
        // -1/-1 gives 1.0, so it does not stop.
        if ((double) batteryStatus.getIntExtra("level", -1) / batteryStatus.getIntExtra("scale", -1) <= 0.03d) {
            this.mainService.AppendLogError("MainService::batteryCheckVideoTimerTask: battery at critical level, switching off video");
            // Acts only in service state 30 and only when the background handler exists.
            if (this.mainService.ServiceState == 30) {
                if (this.mainService.mBackgroundHandler != null) {
                    MainService mainService = this.mainService;
                    mainService.ToastMe("Battery low - stop recording");
                    Intent stopRecordVideoIntent = new Intent();
                    stopRecordVideoIntent.setAction("com.selvitro.backgroundcapturecamera.action.StopRecord");
                    BabyMonitorHelper.postStartCommand(mainService, stopRecordVideoIntent, mainService.mBackgroundHandler);
                }
            }
        }
    }
}
