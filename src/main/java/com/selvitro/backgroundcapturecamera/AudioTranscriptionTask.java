/*
 * Runnable that hands captured audio bytes to the service's transcription request. On any
 * exception it logs the error text, prints the stack trace and clears the service's Wear OS
 * loading state.
 */
package com.selvitro.backgroundcapturecamera;

public final class AudioTranscriptionTask implements Runnable {
    public final MainService service;
    public final byte[] audioBytes;

    public AudioTranscriptionTask(MainService service, byte[] audioBytes) {
        this.service = service;
        this.audioBytes = audioBytes;
    }

    @Override
    public final void run() {
        MainService s = service;
        byte[] bytes = audioBytes;

        try {
            s.requestTranscriptionAudio(bytes);
        } catch (Exception e) {
            s.AppendLogError(e.toString());
            e.printStackTrace();
            e.toString();
            s.ClearIsLoadingWearOS();
        }
    }
}
