package com.ralrazo.hiapkangel.view;

import android.content.DialogInterface;

/**
 * Calls dismissListener.onConfirm on every dismissal, whether from a button or not.
 */
class CommonDismissListener implements DialogInterface.OnDismissListener {

    final CommonDialogImpl owner;

    CommonDismissListener(CommonDialogImpl dialog) {
        this.owner = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (owner.owner.dismissListener != null) {
            owner.owner.dismissListener.onConfirm(owner.owner);
        }
    }
}
