package com.selvitro.backgroundcapturecamera.Receivers;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selvitro.backgroundcapturecamera.MainService;

import java.util.Calendar;

/**
 * Takes the alarm broadcasts and hands each action to MainService. Start actions first re-arm the
 * split alarm, and each hand-off is covered by a partial wake lock of up to 30 s.
 */
public class AlarmReceiver extends BroadcastReceiver
{
    public final String TAG = "BVRUltimateTAG";

    /**
     * Each case creates this only while it is still null and releases it after starting the
     * service.
     */
    public PowerManager.WakeLock screenWakeLock;
    public Context mContext=null;

    /**
     * Re-arms the next split alarm if the alarm feature is on, and returns whether it is on.
     * Callers start MainService only on true. A ClockSplit of 0 or less schedules nothing but
     * still returns true.
     */
    static public boolean ReschduleAlarms(Context cont)
    {
        boolean bAlarmActive=false;
        //do we have recording alarms and if so -is alarm activated?
          SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);

        // Split interval in minutes; 0 means no repeating alarm.
        int ClockSplit 		= sharedPrefs.getInt("ClockSplit",0); //in minutes

        int clockHour 		= sharedPrefs.getInt("clockHour", 0);
        int clockMin 		= sharedPrefs.getInt("clockMin"	, 0);

        bAlarmActive 		= sharedPrefs.getBoolean("chkActivateAlarm", false);

         if(bAlarmActive==true)
        {
            if(ClockSplit>0)
            {
                AlarmManager        alarmSplit = (AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
                Intent              intentSplit = new Intent(cont, AlarmReceiver.class);

                int clockSpinnerType= sharedPrefs.getInt("clockSpinnerType", 0);
                // The action chosen here decides which onReceive case runs when the alarm fires.
                // Unknown values fall to the snapshot action through default.
                switch(clockSpinnerType)
                {
                    default:
                    case 0://'Snapshot'

                        intentSplit.setAction("com.selvitro.backgroundcapturecamera.action.StartAndSnapshotListenerContinuousSnapshoting");
                        break;

                    case 1://'Record'

                        intentSplit.setAction("com.selvitro.backgroundcapturecamera.action.AlarmStartAndRecord");
                        break;
                    case 2://'Motion detect
                        intentSplit.setAction("com.selvitro.backgroundcapturecamera.action.AlarmStartAndMotionDetect");
                        break;
                }


                // BootService also uses 5001 for an AlarmStartAndRecord broadcast. With the same
                // action, both calls yield one PendingIntent, so setting either alarm replaces the
                // other.
                int REQ_CLOCK_START=5001;
                PendingIntent PendingSplit = PendingIntent.getBroadcast(cont, REQ_CLOCK_START,intentSplit, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Calendar CalSplit = Calendar.getInstance();

                // Example: ClockSplit 15 gives 15*60*1000 = 900000 ms, so the next alarm is 15
                // minutes from now.
                long ClockSplitMs=ClockSplit*60*1000;//in milliseconds
                CalSplit.setTimeInMillis(System.currentTimeMillis()+ClockSplitMs);

                // From API 23, setExactAndAllowWhileIdle still fires during Doze, and plain
                // setExact does not. RTC alarms do not wake a sleeping device.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    alarmSplit.setExactAndAllowWhileIdle(AlarmManager.RTC, CalSplit.getTimeInMillis(), PendingSplit);
                }
                else
                {
                    alarmSplit.setExact(AlarmManager.RTC, CalSplit.getTimeInMillis(),PendingSplit);
                }

                CalSplit.getTimeInMillis();

            }//end-reschedule a split
        }

        return bAlarmActive;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
         // A null intent is ignored.
         if (intent == null) return;

        this.mContext=context;

        // A null action becomes "", which matches no case, so the broadcast is ignored. Switching
        // on a null String would throw NullPointerException.
        String sAction="";
        if(intent.getAction()!=null)
            sAction=intent.getAction();

        switch (sAction)
        {
            case "com.selvitro.backgroundcapturecamera.action.AlarmStartAndRecord":
            {
                try
                {
                    // The split alarm is re-armed before the service is started, so the next one
                    // is queued even if the start below throws.
                    if(AlarmReceiver.ReschduleAlarms(this.mContext))//reset split alarm
                    {
                        if (null == screenWakeLock)
                        {
                            // The wake lock tag is replaced with "LocationManagerService" only on
                            // devices whose manufacturer string is exactly "Huawei",
                            // case-sensitive.
                            String LOCATION_TAG = "com.example.BCC:Alarm";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                if (Build.MANUFACTURER.equals("Huawei")) {
                                    LOCATION_TAG = "LocationManagerService";
                                }
                            }
                            screenWakeLock = ((PowerManager) (mContext.getSystemService(Context.POWER_SERVICE))).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCATION_TAG);
                            if (!screenWakeLock.isHeld()) {
                                // The 30 s timeout frees the lock by itself if the release below
                                // is never reached, for example when the start call throws.
                                screenWakeLock.acquire(30000L);
                            }
                        }

                        /*Call for MainService - with Record command*/
                        Intent mServiceIntent = new Intent(mContext, MainService.class);
                        mServiceIntent.setAction("com.selvitro.backgroundcapturecamera.action.AlarmStartAndRecord");
                        // From API 26, a service started from the background needs
                        // startForegroundService, and MainService must then call startForeground
                        // promptly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            mContext.getApplicationContext().startForegroundService(mServiceIntent);
                        else
                            mContext.getApplicationContext().startService(mServiceIntent);
                        // Released right after the start request, so the lock only covers handing
                        // the intent over.
                        if (screenWakeLock != null) {
                            screenWakeLock.release();
                        }
                    }
                }
                catch(Exception e)
                {
                    e.toString();
                }
                break;
            }
            case "com.selvitro.backgroundcapturecamera.action.AlarmStartAndMotionDetect":
            {
                try {
                    if(AlarmReceiver.ReschduleAlarms(this.mContext))//reset split alarm
                    {
                        if (null == screenWakeLock)
                        {
                            String LOCATION_TAG = "com.example.BCC:Alarm";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                if (Build.MANUFACTURER.equals("Huawei")) {
                                    LOCATION_TAG = "LocationManagerService";
                                }
                            }

                            screenWakeLock = ((PowerManager) (mContext.getSystemService(Context.POWER_SERVICE))).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCATION_TAG);
                            if (!screenWakeLock.isHeld()) {
                                screenWakeLock.acquire(30000L);
                            }
                        }

                        // The inner try makes sure the wake lock is released even when starting
                        // the service throws.
                        try {
                            Intent mServiceIntent = new Intent(mContext, MainService.class);
                            mServiceIntent.setAction("com.selvitro.backgroundcapturecamera.action.StartMotionDetection");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                mContext.getApplicationContext().startForegroundService(mServiceIntent);
                            else
                                mContext.getApplicationContext().startService(mServiceIntent);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        } finally {
                            if (screenWakeLock != null) {
                                screenWakeLock.release();
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    e.toString();
                }
                break;
            }
            // Unlike the alarm cases, this one neither re-arms the split alarm nor checks
            // chkActivateAlarm.
            case "com.selvitro.backgroundcapturecamera.action.StartListening":
            {
                try
                {
                    if (null == screenWakeLock)
                    {
                        String LOCATION_TAG = "com.example.BCC:Alarm";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            if (Build.MANUFACTURER.equals("Huawei"))
                            {
                                LOCATION_TAG = "LocationManagerService";
                            }
                        }
                        screenWakeLock = ((PowerManager) (mContext.getSystemService(Context.POWER_SERVICE))).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCATION_TAG);
                        if (!screenWakeLock.isHeld()) {
                            screenWakeLock.acquire(30000L);
                        }
                    }

                    Intent mServiceIntent = new Intent(mContext, MainService.class);
                    mServiceIntent.setAction("com.selvitro.backgroundcapturecamera.action.StartListening");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        mContext.getApplicationContext().startForegroundService(mServiceIntent);
                    else
                        mContext.getApplicationContext().startService(mServiceIntent);
                    if (screenWakeLock != null)
                    {
                        screenWakeLock.release();
                    }
                }
                catch(Exception e)
                {
                    e.toString();
                }
                break;
            }
            case "com.selvitro.backgroundcapturecamera.action.StartAndSnapshotListenerContinuousSnapshoting":
            {
                try
                {
                    if(AlarmReceiver.ReschduleAlarms(this.mContext)==true)
                    {
                        if (null == screenWakeLock) {
                            String LOCATION_TAG = "com.example.BCC:Alarm";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                if (Build.MANUFACTURER.equals("Huawei")) {
                                    LOCATION_TAG = "LocationManagerService";
                                }
                            }
                            screenWakeLock = ((PowerManager) (mContext.getSystemService(Context.POWER_SERVICE))).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCATION_TAG);
                            if (!screenWakeLock.isHeld()) {
                                screenWakeLock.acquire(30000L);
                            }
                        }

                        /*Call for MainService - with Snapshot + Rechedule command*/
                        try {
                            Intent mServiceIntent = new Intent(mContext, MainService.class);
                            mServiceIntent.setAction("com.selvitro.backgroundcapturecamera.action.StartAndSnapshotListenerContinuousSnapshoting");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                mContext.getApplicationContext().startForegroundService(mServiceIntent);
                            else
                                mContext.getApplicationContext().startService(mServiceIntent);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        } finally {
                            if (screenWakeLock != null) {
                                screenWakeLock.release();
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    e.toString();
                }
                break;
            }
            // Both stop actions turn the alarm feature off, so later ReschduleAlarms calls return
            // false and re-arm nothing. Alarms already queued still fire.
            case "com.selvitro.backgroundcapturecamera.action.StopAndKill":
            case "com.selvitro.backgroundcapturecamera.action.AlarmStopAndKill":
            {
                Intent mServiceIntent = new Intent(mContext, MainService.class);

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                boolean bIsAlarmActive = sharedPrefs.getBoolean("chkActivateAlarm", false);
                if(bIsAlarmActive==true)
                {
                    // commit() writes synchronously, so the flag is stored before the service is
                    // told to stop.
                    sharedPrefs.edit().putBoolean("chkActivateAlarm", false).commit();
                }
                try {
                    if (null == screenWakeLock)
                    {
                        String WAKE_TAG = "com.example.BCC:CancelAlarm";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            if (Build.MANUFACTURER.equals("Huawei"))
                            {
                                WAKE_TAG = "LocationManagerService";
                            }
                        }

                        screenWakeLock = ((PowerManager) (mContext.getSystemService(Context.POWER_SERVICE))).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_TAG);
                        if (!screenWakeLock.isHeld())
                        {
                            screenWakeLock.acquire(30000L);
                        }
                    }

                    ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                    // From API 26 getRunningServices lists only the caller's own services, which
                    // still covers MainService. The stop is sent only if MainService is running,
                    // so a stop alarm never starts the service just to kill it.
                    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
                    {
                        if (MainService.class.getName().equals(service.service.getClassName()))
                        {
                            mServiceIntent.setAction("com.selvitro.backgroundcapturecamera.action.AlarmStopAndKill");

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                mContext.getApplicationContext().startForegroundService(mServiceIntent);
                            else
                                mContext.getApplicationContext().startService(mServiceIntent);
                            break;
                        }
                    }

                    // Wake locks are reference counted. Releasing one whose 30 s timeout has
                    // already expired would throw, which the isHeld check prevents.
                    if ((null != screenWakeLock)&&(true==screenWakeLock.isHeld()))
                    {
                        screenWakeLock.release();
                    }
                }
                catch(Exception e)
                {
                    e.toString();
                }

            }
        }
    }
}
