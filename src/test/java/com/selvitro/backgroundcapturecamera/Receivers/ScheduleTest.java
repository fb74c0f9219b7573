package com.selvitro.backgroundcapturecamera.Receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum.MainServiceState;
import com.selvitro.backgroundcapturecamera.MainService;
import com.selvitro.backgroundcapturecamera.MainTimePreferenceDialog;
import com.selvitro.backgroundcapturecamera.ServiceHost;
import com.selvitro.backgroundcapturecamera.Settings.RepeatPreferencesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/** A schedule set on the Repeat screen arms its alarms; the alarms start the chosen mode and stop it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class)
public class ScheduleTest {
    private static final String ACTION = "com.selvitro.backgroundcapturecamera.action.";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ServiceHost.device(app);
    }

    private static Calendar at(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    /** Rings an alarm as AlarmManager does, and returns the action MainService was then sent (null if none). */
    private String ring(ShadowAlarmManager alarms, ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(app).getNextStartedService();
        if (ServiceHost.RUNNING.containsKey(MainService.class)) {
            MainService service = (MainService) ServiceHost.RUNNING.get(MainService.class).get();
            shadowOf(service.mBackgroundHandler.getLooper()).idle();
        }
        return sent == null ? null : sent.getAction().substring(ACTION.length());
    }

    @Test
    public void scheduleArmsTheStartAndStopAlarmsAndTheyStartAndStopTheChosenMode() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RepeatPreferencesFragment repeat = new RepeatPreferencesFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, repeat).commitNow();

        // Start at 07:30 (the time picker), motion detection, again every 15 minutes, stop after an hour.
        repeat.findPreference("clockTime").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainTimePreferenceDialog picker = (MainTimePreferenceDialog) host.getSupportFragmentManager().findFragmentByTag("ClockPreferenceDialog");
        picker.mTimePicker.setHour(7);
        picker.mTimePicker.setMinute(30);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, prefs.getInt("clockHour", -1));
        assertEquals(30, prefs.getInt("clockMin", -1));
        ListPreference mode = repeat.findPreference("clockSpinnerType");
        assertTrue(mode.callChangeListener("2"));
        mode.setValue("2");
        ((SeekBarPreference) repeat.findPreference("ClockSplit")).setValue(15);
        ((SeekBarPreference) repeat.findPreference("clockDuration")).setValue(60);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertTrue("nothing is armed while the schedule is off", alarms.getScheduledAlarms().isEmpty());
        ((SwitchPreferenceCompat) repeat.findPreference("chkActivateAlarm")).performClick();
        assertTrue(prefs.getBoolean("chkActivateAlarm", false));

        List<ShadowAlarmManager.ScheduledAlarm> armed = alarms.getScheduledAlarms();
        assertEquals(2, armed.size());
        ShadowAlarmManager.ScheduledAlarm start = armed.get(0);
        ShadowAlarmManager.ScheduledAlarm stop = armed.get(1);
        Calendar startsAt = at(start.getTriggerAtMs());
        assertEquals(7, startsAt.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, startsAt.get(Calendar.MINUTE));
        assertEquals(0, startsAt.get(Calendar.SECOND));
        long wait = start.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("the next 07:30, within a day: " + wait, wait > 0 && wait <= 24 * 3600 * 1000L);
        assertEquals(start.getTriggerAtMs() + 3600 * 1000L, stop.getTriggerAtMs());
        Intent startIntent = shadowOf(start.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), startIntent.getComponent().getClassName());
        assertEquals(ACTION + "AlarmStartAndMotionDetect", startIntent.getAction());

        // The start alarm starts motion detection and arms the next start 15 minutes later.
        long rung = System.currentTimeMillis();
        assertEquals("StartMotionDetection", ring(alarms, start));
        long done = System.currentTimeMillis();
        assertTrue(MainService.IS_ACTIVITY_RUNNING);
        assertEquals(MainServiceState.MotionDetection, ((MainService) ServiceHost.RUNNING.get(MainService.class).get()).getTimestamp().mEnmState);
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(ACTION + "AlarmStartAndMotionDetect", shadowOf(next.operation).getSavedIntent().getAction());
        assertTrue(next.getTriggerAtMs() + " in 15 min",
                next.getTriggerAtMs() >= rung + 15 * 60 * 1000L && next.getTriggerAtMs() <= done + 15 * 60 * 1000L);

        // The stop alarm stops the running service and turns the schedule off.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MainService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        assertEquals("AlarmStopAndKill", ring(alarms, stop));
        assertFalse(MainService.IS_ACTIVITY_RUNNING);
        assertFalse(prefs.getBoolean("chkActivateAlarm", true));
    }
}
