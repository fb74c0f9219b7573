package com.selvitro.backgroundcapturecamera.Receivers;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.selvitro.backgroundcapturecamera.BVRApplication;
import com.selvitro.backgroundcapturecamera.Settings.RepeatPreferencesFragment;

import java.util.Calendar;

/**
 * Re-arms the daily alarm after a reboot when chkActivateAlarm is set, because AlarmManager alarms
 * do not survive a reboot.
 */
public class BootService extends IntentService
{
    public final String TAG = "backgroundcapturecameraTAG";

    public BootService()
    {
        super("BootService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            boolean bIsAlarmActive = prefs.getBoolean("chkActivateAlarm", false);

                if (bIsAlarmActive == true)
                {
                    int clockHour, clockMin, clockDuration;

                    clockMin = prefs.getInt("clockMin", 0);
                    clockHour = prefs.getInt("clockHour", 0);
                    clockDuration = prefs.getInt("clockDuration", 0);

                    AlarmManager alarmManager = (AlarmManager) (getApplication().getSystemService(Context.ALARM_SERVICE));
                    Intent startAlarmIntent = new Intent(getApplication(), AlarmReceiver.class);
                    // the chosen mode's start, as AlarmReceiver re-arms it (Snapshot, Record, Motion detect)
                    int type = prefs.getInt("clockSpinnerType", 0);
                    startAlarmIntent.setAction(RepeatPreferencesFragment.ALARM_START_ACTIONS[type > 0 && type < 3 ? type : 0]);
                    PendingIntent broadcastAlarmStartRecord = PendingIntent.getBroadcast(BVRApplication.context, 5001, startAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    Calendar CalStartsTime = Calendar.getInstance();

                    // This builds today's local date at clockHour:clockMin:00.000.
                    CalStartsTime.setTimeInMillis(System.currentTimeMillis());
                    CalStartsTime.set(Calendar.HOUR_OF_DAY, clockHour);
                    CalStartsTime.set(Calendar.MINUTE, clockMin);
                    CalStartsTime.set(Calendar.SECOND, 0);
                    CalStartsTime.set(Calendar.MILLISECOND, 0);

                    //is alarm time set for tomorrow? if it's set for earlier time then this time- then add to +1 day
                    if (CalStartsTime.getTimeInMillis() < (System.currentTimeMillis())) {
                        // Example: at 22:00 with clockHour 7 and clockMin 30, today's 07:30 has
                        // passed, so 86400000 ms (24 h) moves it to tomorrow at 07:30. Across a
                        // daylight-saving change, this fixed 24 h shifts the local time by an
                        // hour.
                        CalStartsTime.setTimeInMillis(CalStartsTime.getTimeInMillis() + (long) (86400000L));//1000*60*60*24, add a day
                    }

                    Intent stopAlarmIntent = new Intent(BVRApplication.context, AlarmReceiver.class);
                    stopAlarmIntent.setAction("com.selvitro.backgroundcapturecamera.action.StopAndKill");
                    // Request code 5002 plus the StopAndKill action identify this PendingIntent.
                    // FLAG_UPDATE_CURRENT reuses an existing one, so repeated boots leave a single
                    // alarm.
                    PendingIntent broadcastAlarmStopRecording =PendingIntent.getBroadcast(BVRApplication.context, 5002, stopAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    // The start alarm rings at the start time; the stop alarm clockDuration minutes
                    // later (none when clockDuration is 0).
                    long stopAt = CalStartsTime.getTimeInMillis() + clockDuration * 60000L;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC,CalStartsTime.getTimeInMillis(),broadcastAlarmStartRecord);
                        if (clockDuration > 0)
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, stopAt, broadcastAlarmStopRecording);
                    }
                    else
                    {
                        alarmManager.setExact(AlarmManager.RTC,CalStartsTime.getTimeInMillis(), broadcastAlarmStartRecord);
                        if (clockDuration > 0)
                            alarmManager.setExact(AlarmManager.RTC, stopAt, broadcastAlarmStopRecording);
                    }

                        String s1 = String.valueOf(clockHour);
                        String s2 = String.valueOf(clockMin);
                        String s3 = String.valueOf(clockDuration);
                        String s4 = String.valueOf(CalStartsTime.getTimeInMillis());

                        Toast.makeText(getApplication().getApplicationContext(), "BCC - recording was re-scheduled after boot", Toast.LENGTH_LONG).show();
                }
        }
        catch(Exception e)
        {
            // Any failure is only logged and the service finishes; nothing is retried.
            String sErrorMsg="BootService::"+e.toString();
            Log.e(TAG,sErrorMsg);
        }
    }
}
