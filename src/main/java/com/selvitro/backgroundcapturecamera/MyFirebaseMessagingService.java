package com.selvitro.backgroundcapturecamera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The cloud baby monitor (BabyMonitorFragment's "Cloud" switch, subscription only): the parent's
 * commands travel as FCM data messages to the room's topic, the room being the stored QR code.
 * The camera side of a running cloud session hands each one to MainService as the start command
 * that does it.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String KEY_COMMAND = "command";
    private static final String ACTION_PREFIX = "com.selvitro.backgroundcapturecamera.action.";

    /** The room as a topic name: characters a topic can't hold become '_'. */
    public static String TopicOf(String room) {
        return "baby_" + room.replaceAll("[^a-zA-Z0-9-_.~%]", "_");
    }

    /** The parent's side: one command (BabyRecord, BabyCaptureImage, ...) to the room's topic. */
    public static void SendCommand(String room, String command) {
        FirebaseMessaging.getInstance().send(new RemoteMessage.Builder("/topics/" + TopicOf(room))
                .addData(KEY_COMMAND, command)
                .build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String command = message.getData().get(KEY_COMMAND);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the camera side of a cloud session, which the subscription allows, takes commands.
        if (command == null || !MainService.IS_ACTIVITY_RUNNING || !prefs.getBoolean("Is_ExSUB", false)
                || !prefs.getBoolean("IsFCMBabyWifiOrCloud", false) || prefs.getBoolean("IsFCMBabyParent", false)) {
            return;
        }
        String action = ActionOf(command);
        if (action == null) {
            Log.e("BccTAG", "MyFirebaseMessagingService::Not recognize::" + command);
            return;
        }
        startService(new Intent(this, MainService.class).setAction(ACTION_PREFIX + action));
    }

    /** The start command of MainService that does what a baby command asks. */
    private static String ActionOf(String command) {
        switch (command) {
            case "BabyRecord":
            case "BabyRecordLocal":
                return "StartAndRecord";
            case "BabyStopRecording":
                return "StopRecord";
            case "BabyCaptureImage":
                return "MakeSnapshotFromCameraFragment";
            case "BabyFlipFlash":
                return "Flip";
            case "BabyMotionStart":
                return "StartMotionDetection";
            case "BabyPreview":
                return "StartPreviewService";
            case "BabyStopAndKill":
                return "StopAndKill";
            default:
                return null;
        }
    }
}
