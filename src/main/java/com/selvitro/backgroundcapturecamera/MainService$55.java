/*
 * Decides what to restart when a recording split time is reached, based on MainService's
 * ServiceState. In state 30 it restarts proximity listening, or else motion detection, or else a
 * fresh start-and-record. In state 130 it restarts motion detection, and other states do nothing.
 * Each restart builds an Intent with an action string and passes it with the background handler to
 * BabyMonitorHelper.postStartCommand.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.Intent;


public final class MainService$55 implements Runnable{
    public final MainService mainService;

    public MainService$55(MainService mainService) {
        this.mainService = mainService;
    }

    @Override
    public void run() {
        //atomic means finished split when reached
        MainService m = mainService;
        if (m.ServiceState == 30) {
            m.AppendLogDebug("MainService::onInfo::Atomic::Split time arrived::14643");
            // Proximity mode takes precedence over motion-triggered recording.
            if (m.IsProximitySensor) {
                //restart listening
                if (m.mBackgroundHandler!=null) {
                    Intent i = new Intent();
                    m.AppendLogDebug("MainService::oninfo::Listen:Line 10189");
                    i.setAction("com.selvitro.backgroundcapturecamera.action.StartListening");
                    // This drops every pending callback and message on the handler before the
                    // restart is posted.
                    m.mBackgroundHandler.removeCallbacksAndMessages(null);
                    BabyMonitorHelper.postStartCommand(m, i, m.mBackgroundHandler);
                }
            } else {
                if (m.VideoRecordingStartedAlreadyFromMotionDetection) {
                    //restart motion detection
                    if (m.mBackgroundHandler!=null) {
                        m.AppendLogDebug("MainService::oninfo::Listen:Line 10197");
                        //after first motion detected reset minuteRecording
                        m.RecordedInMin=0;
                        if (m.detector!=null) {
                            m.detector.IsSetMovement();
                        }
                        Intent i = new Intent();
                        m.AppendLogDebug("MainService::MotionDetectionVideoReocrding::oninfo::MOTION DETECTED:Line 10280");
                        i.setAction("com.selvitro.backgroundcapturecamera.action.StartMotionDetection");
                        //remove all messages
                        m.mBackgroundHandler.removeCallbacksAndMessages(null);
                        BabyMonitorHelper.postStartCommand(m, i, m.mBackgroundHandler);
                    }
                } else {
                    //-----------start and record
                    Intent i = new Intent();
                    i.setAction("com.selvitro.backgroundcapturecamera.action.StartAndRecord");
                    // In this branch the queue is not cleared, and nothing is posted when the
                    // handler is null.
                    if (m.mBackgroundHandler!=null) {
                        BabyMonitorHelper.postStartCommand(m, i, m.mBackgroundHandler);
                    }
                }
            }
        } else if (m.ServiceState == 130) {
            //restart the motion detector
            m.AppendLogDebug("MainService::onInfo::Atomic::Split time arrived::14682");
            // State 130 always goes back to motion detection after zeroing RecordedInMin, without
            // checking the proximity or motion flags.
            m.RecordedInMin=0;
            Intent i = new Intent();
            i.setAction("com.selvitro.backgroundcapturecamera.action.StartMotionDetection");
            if (m.mBackgroundHandler!=null) {
                m.mBackgroundHandler.removeCallbacksAndMessages(null);
                BabyMonitorHelper.postStartCommand(m, i, m.mBackgroundHandler);
            }
        }
    }
}
