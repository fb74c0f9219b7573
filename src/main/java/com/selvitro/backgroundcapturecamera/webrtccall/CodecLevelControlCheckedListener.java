/*
 * Relabels the level-control switch as enabled or disabled on each toggle; nothing is stored until
 * CodecSaveClickListener saves the switch state.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.widget.CompoundButton;

public final class CodecLevelControlCheckedListener implements CompoundButton.OnCheckedChangeListener {

        public final BabyPreferencesCodecAlertDialog owner;

        public CodecLevelControlCheckedListener(BabyPreferencesCodecAlertDialog owner) {
            this.owner = owner;
        }

        @Override
        public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The label is set on owner.switchAudioLevelControl, not on compoundButton, so the
            // button argument is ignored.
            if (b)
            {
                owner.switchAudioLevelControl.setText("Audio level control:enabled");
            }
            else{
                owner.switchAudioLevelControl.setText("Audio level control:disabled");
            }

        }
    }
