/*
 * An IonAlert button listener that dismisses the dialog, passing true to dismissWithAnimation.
 */
package com.selvitro.backgroundcapturecamera;

import id.ionbit.ionalert.IonAlert;

public class CancelDismissListener implements IonAlert.ClickListener {

    @Override
    public void onClick(IonAlert sDialog) {

        sDialog.dismissWithAnimation(true);
    }
}
