/*
 * A Runnable that recomputes the preview transform for the stored texture size and logs any
 * exception rather than throwing it, so it can be posted to a handler.
 */
package com.selvitro.backgroundcapturecamera;

public final class MainService$48 implements Runnable{
        public final MainService mainService;

        public MainService$48(MainService mainService) {
            this.mainService = mainService;
        }

        @Override
        public void run() {
            MainService m = mainService;
            try {
                m.ConfigureAutoCameraPreviewTransform(m.textureWidth, m.textureHeight);
            } catch (Exception e) {
                m.AppendLogError(e.toString());
            }
        }
    }
