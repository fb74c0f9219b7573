/*
 * Static wrapper that sets whether a job requires the battery not to be low.
 */
package com.selvitro.backgroundcapturecamera;

import android.app.job.JobInfo;

public final class JobBatteryHelper {
    public static void setRequiresBatteryNotLow(JobInfo.Builder builder, boolean condition) {
        builder.setRequiresBatteryNotLow(condition);
    }
}
