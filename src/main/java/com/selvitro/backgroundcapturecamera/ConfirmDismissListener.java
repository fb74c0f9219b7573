/*
 * An IonAlert button listener that dismisses the dialog, passing false to dismissWithAnimation.
 */
package com.selvitro.backgroundcapturecamera;

import id.ionbit.ionalert.IonAlert;

public class ConfirmDismissListener implements IonAlert.ClickListener {

    @Override
    public void onClick(IonAlert sDialog) {
        sDialog.dismissWithAnimation(false);
    }

}
