/*
 * Plays the end-of-recording sound, found by name among the app's raw resources, and frees the
 * player once playback finishes.
 */
package com.selvitro.backgroundcapturecamera;

import android.media.MediaPlayer;

public final class MainService$49 implements Runnable{
        public final MainService mainService;
        public MainService$49(MainService mainService) {
            this.mainService = mainService;
        }
        @Override
        public void run() {
            MainService m = mainService;
            try {
                // getIdentifier returns 0 when no raw resource matches endRecordingSound, and then
                // nothing plays.
                int ress = m.getResources().getIdentifier(m.endRecordingSound, "raw", m.mContext.getPackageName());
                if (ress != 0) {
                    MediaPlayer mp = MediaPlayer.create(m.mContext, ress);
                    // The player is released in its completion callback because run keeps no
                    // reference to it after returning.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                }
            } catch (Exception e) {
                m.AppendLogError(e.toString());
            }
        }
    }
