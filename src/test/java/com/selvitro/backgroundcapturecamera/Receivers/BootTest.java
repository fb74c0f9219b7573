package com.selvitro.backgroundcapturecamera.Receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/** After a reboot the active schedule is armed again: the chosen mode's start at its time, the stop after its duration. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
    @Test
    public void bootRearmsTheScheduledStartAndItsStop() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("chkActivateAlarm", true)
                .putInt("clockHour", 6).putInt("clockMin", 45).putInt("clockDuration", 30).putInt("clockSpinnerType", 2).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BootService.class, started).create().get().onHandleIntent(started);

        List<ShadowAlarmManager.ScheduledAlarm> armed = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(2, armed.size());
        Intent start = shadowOf(armed.get(0).operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), start.getComponent().getClassName());
        assertEquals("the chosen mode", "com.selvitro.backgroundcapturecamera.action.AlarmStartAndMotionDetect", start.getAction());
        Calendar startsAt = Calendar.getInstance();
        startsAt.setTimeInMillis(armed.get(0).getTriggerAtMs());
        assertEquals(6, startsAt.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, startsAt.get(Calendar.MINUTE));
        long wait = armed.get(0).getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(wait + " ms", wait > 0 && wait <= 24 * 3600 * 1000L);
        assertEquals("com.selvitro.backgroundcapturecamera.action.StopAndKill",
                shadowOf(armed.get(1).operation).getSavedIntent().getAction());
        assertEquals(armed.get(0).getTriggerAtMs() + 30 * 60 * 1000L, armed.get(1).getTriggerAtMs());
    }
}
