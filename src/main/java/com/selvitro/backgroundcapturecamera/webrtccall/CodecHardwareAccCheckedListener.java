/*
 * Relabels the hardware switch as it toggles; the flag itself is saved only by
 * CodecSaveClickListener.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.widget.CompoundButton;

public final class CodecHardwareAccCheckedListener implements CompoundButton.OnCheckedChangeListener {

        public final BabyPreferencesCodecAlertDialog owner;

        public CodecHardwareAccCheckedListener(BabyPreferencesCodecAlertDialog owner) {
            this.owner = owner;
        }

        @Override
        public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Reads owner.switchHardwareAcc, not compoundButton, so it relabels that switch
            // whichever button it is attached to.
            if (b) {
                owner.switchHardwareAcc.setText("Hardware compression");
            }
            else{
                owner.switchHardwareAcc.setText("Software compression");
            }

        }
    }
