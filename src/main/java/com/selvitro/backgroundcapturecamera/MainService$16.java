package com.selvitro.backgroundcapturecamera;

/**
 * Custom-model download check: holds the service for its success listener
 * ($16$$ExternalSyntheticLambda0), which stores whether the model is downloaded.
 */
public final class MainService$16 {
    public final MainService this$0;

    public MainService$16(MainService mainService) {
        this.this$0 = mainService;
    }
}
