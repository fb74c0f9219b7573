/*
 * Clears the processed-image view and the text overlay, skipping any that is null, and only logs
 * exceptions; because it touches views it has to run on the UI thread.
 */
package com.selvitro.backgroundcapturecamera;

public final class MainService$61 implements Runnable{
        public final MainService mainService;

        public MainService$61(MainService mainService) {
            this.mainService = mainService;
        }

        @Override
        public void run() {
            MainService m = mainService;
            try {
                if (m.imgprocessed!=null) {
                    m.imgprocessed.setImageBitmap(null);
                }
                if (m.txtoverlay!=null) {
                    m.txtoverlay.setText("");
                }
            } catch (Exception e) {
                m.AppendLogError(e.toString());
            }
        }
    }
