/*
 * Holds MainServiceState, the state a MainServiceTimeStampDTO carries with its time text.
 */
package com.selvitro.backgroundcapturecamera.Interfaces;

public final class MainServiceTimeStampEnum {

    /**
     * Constants are referenced by their exact names as spelled here; renaming one changes name()
     * and valueOf() results, and inserting or reordering constants shifts ordinal() values, which
     * matters wherever names or ordinals are stored or compared.
     */
    public enum MainServiceState {
        Init,
        NotConneted,
        Recording,
        Recording_Init,
        Recording_Stopping,
        Stopped,
        Listening,
        Listening_Init,
        Listening_Snapshot,
        Listening_Snapshot_Init,
        Listening_Snapshot_Init_Continous_Snapshoting,
        Listening_Snapshot_Stopping,
        MotionDetection,
        MotionDetection_Init,
        MotionDetection_Stopping,
        Error,
        Recording_Pause,
        Recording_Motion_Detection,
        PreviewService_Init,
        AudioSensor,
        Recording_Motion_Detection_Init,
        Snapshot_Init,
        Silence_Sensor,
        Silence_Blackout,
        AudioRecording,
        Listening_Snapshot_Idle,
        Listening_Snapshot_PostProcess,
        Listening_Snapshot_PostProcess_MultipleSnap,
        Listening_Snapshot_PostProcess_Finished,
        MotionDetection_Single,
        MotionDetection_Snapshot,
        MotionDetection_Snapshot_Stopping,
        MotionDetection_Finished,
        Recording_Stoppping_PostProcess_Start,
        Recording_Stoppping_PostProcess_Finished,
        Recording_Stoppping_PostProcess_Error
    }
}
