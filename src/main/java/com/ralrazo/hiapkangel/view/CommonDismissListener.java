/*
 * Forwards the dismissal of a CommonDialogImpl to the owning CommonDialog's dismissListener,
 * passing the owner rather than the platform dialog, and does nothing when no listener is set.
 */
package com.ralrazo.hiapkangel.view;

import android.content.DialogInterface;

class CommonDismissListener implements DialogInterface.OnDismissListener {

    final CommonDialogImpl dialog;

    CommonDismissListener(CommonDialogImpl dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog.owner.dismissListener != null) {
            this.dialog.owner.dismissListener.onConfirm(this.dialog.owner);
        }
    }
}
