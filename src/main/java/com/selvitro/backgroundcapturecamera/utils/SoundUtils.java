package com.selvitro.backgroundcapturecamera.utils;

import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class SoundUtils {
    /**
     * mute chooses the direction, and the same flags drive both muting and restoring. totalsilence
     * covers system, alarm, music and ring streams plus ringer mode. limited touches only the
     * system stream, and only when totalsilence is off. donotmute skips the solo, ringer and
     * system-mute step. full also mutes every STREAM_ constant, but only on API 23 and later.
     */
    public static boolean MuteChime(boolean mute,Service s, boolean limited, boolean totalsilence, boolean full, boolean donotmute) {
        try
        {
            AudioManager amanager = (AudioManager)s.getSystemService(Context.AUDIO_SERVICE);
            // From API 23 ADJUST_MUTE is used. The platform keeps the mute state apart from the
            // volume index, so ADJUST_UNMUTE brings back the earlier level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (mute) {
                    amanager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    if (totalsilence)
                    {
                        amanager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        amanager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_MUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        amanager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        amanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    } else if (limited)
                    {
                        amanager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }

                    if (!donotmute)
                    {
                        amanager.setStreamSolo(AudioManager.STREAM_SYSTEM, true);
                        // On API 24 and later, entering or leaving Do Not Disturb through the
                        // ringer mode needs notification policy access, or a SecurityException is
                        // thrown. The outer catch then returns false, and the later steps,
                        // including the full block, do not run.
                        amanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        amanager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                    }
                } else
                {
                    amanager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    if (totalsilence)
                    {
                        amanager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        amanager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        amanager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        amanager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    } else if (limited)
                    {
                        amanager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }

                    if (!donotmute)
                    {
                        amanager.setStreamSolo(AudioManager.STREAM_SYSTEM, false);
                        amanager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        amanager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                    }
                }


                //place all stream types in list
                if (full)
                {
                    try {
                        List<Integer> allStreamtypes = new ArrayList<>();
                        // getFields returns public fields, inherited ones included. Filtering on
                        // static int fields named STREAM_ picks up every stream constant present
                        // at runtime, not just the ones named above.
                        Field[] declaredFields = AudioManager.class.getFields();
                        for (Field field : declaredFields) {
                            if (field.getName().startsWith("STREAM_")) {

                                if (Modifier.isStatic(field.getModifiers()) && field.getType() == Integer.TYPE) {

                                    try {
                                        // The fields are static, so no receiver is needed.
                                        allStreamtypes.add(field.getInt(null));
                                    } catch (IllegalArgumentException ignored) {
                                    } catch (IllegalAccessException ignored) {
                                    }
                                }
                            }
                        }

                        for (Integer i : allStreamtypes) {
                            amanager.setStreamMute(i, mute);
                        }
                    } catch (Exception ae) {

                        Log.e("BVRUltimateTAG", ae.toString());
                    }
                }
            }
            else
            {
                // Below API 23 there is no solo, system mute or reflective full pass. Only the
                // listed streams and the ringer mode change; setStreamMute keeps each stream's
                // volume, so unmuting brings back the earlier level.
                if (mute) {
                    amanager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
                    if (totalsilence)
                    {
                        amanager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                        amanager.setStreamMute(AudioManager.STREAM_ALARM, true);
                        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                        amanager.setStreamMute(AudioManager.STREAM_RING, true);
                        amanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    } else if (limited) {
                        amanager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                    }
                } else
                {
                    amanager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                    if (totalsilence)
                    {
                        amanager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                        amanager.setStreamMute(AudioManager.STREAM_ALARM, false);
                        amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        amanager.setStreamMute(AudioManager.STREAM_RING, false);
                        amanager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    } else if (limited) {
                        amanager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                    }
                }

            }

        }
        catch (Exception ae)
        {
            // Any exception stops at the failing call, so earlier streams stay changed while the
            // method reports false.
            Log.e("BVRUltimateTAG", "Error MuteChime::" + ae.getMessage());
            return false;
        }
        return true;
    }
}
