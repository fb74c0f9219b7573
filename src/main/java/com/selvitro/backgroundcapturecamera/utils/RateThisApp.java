package com.selvitro.backgroundcapturecamera.utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Both dates are taken when the class loads, so elapsed days count from that moment.
 */
public final class RateThisApp {
    public static Config sConfig = new Config(7, 10);
    public static final Date mInstallDate = new Date();
    public static final Date mAskLaterDate = new Date();

    /**
     * A launch-times value of zero or less shows the dialog at once. Otherwise both elapsed checks
     * use mCriteriaInstallDays. With Config(7, 10) that means 7 days after class load.
     */
    public static boolean shouldShowRateDialog() {
        if (sConfig.mCriteriaLaunchTimes <= 0) return true;
        return (new Date().getTime() - mInstallDate.getTime() >= TimeUnit.DAYS.toMillis(sConfig.mCriteriaInstallDays)
                && new Date().getTime() - mAskLaterDate.getTime() >= TimeUnit.DAYS.toMillis(sConfig.mCriteriaInstallDays));
    }

    public static final class Config {
        public final int mCriteriaInstallDays;
        public final int mCriteriaLaunchTimes;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            mCriteriaInstallDays = criteriaInstallDays;
            mCriteriaLaunchTimes = criteriaLaunchTimes;
        }
    }
}
