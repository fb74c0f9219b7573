package com.selvitro.backgroundcapturecamera;

/**
 * Pose detection result: holds the service for the runnable ($67$1) that saves the detected frame.
 */
public final class MainService$67 {
    public final MainService mainService;

    public MainService$67(MainService mainService) {
        this.mainService = mainService;
    }
}
