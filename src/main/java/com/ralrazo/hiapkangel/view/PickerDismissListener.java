/*
 * Forwards the dismissal of a PickerDialog to the owning DatePickerPopup's listener as onDismiss,
 * and does nothing when no listener is set.
 */
package com.ralrazo.hiapkangel.view;

import android.content.DialogInterface;

class PickerDismissListener implements DialogInterface.OnDismissListener {

    final PickerDialog dialog;

    PickerDismissListener(PickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog.owner.listener != null) {
            this.dialog.owner.listener.onDismiss(this.dialog.owner);
        }
    }
}
