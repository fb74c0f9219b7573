package com.selvitro.backgroundcapturecamera.Interfaces;

/**
 * Pairs a time string with a service state. The time is fixed at construction, while the state
 * field can be reassigned later.
 */
public final class MainServiceTimeStampDTO {

    public MainServiceTimeStampDTO(String _time, MainServiceTimeStampEnum.MainServiceState _enmstate)
    {
        mTime = _time;
        mEnmState = _enmstate;

    }
    public final java.lang.String mTime;
    public com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum.MainServiceState mEnmState;
    // Details some states carry: a text to show (stopping, post-processing, motion results),
    // the frame count and maximum of a multi-frame snapshot, and whether the torch is on.
    public String txt;
    public int cnt;
    public int cntMaxImages;
    public boolean ShouldTurnOnFlashLight;
}
