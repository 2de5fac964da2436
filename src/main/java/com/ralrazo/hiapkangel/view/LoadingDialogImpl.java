/*
 * Platform dialog behind LoadingDialog. On creation it installs the owner's view, copies the
 * message when one was set and applies the cancelable flag to outside touches.
 */
package com.ralrazo.hiapkangel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

class LoadingDialogImpl extends Dialog {

    final LoadingDialog owner;

    LoadingDialogImpl(LoadingDialog owner, Context context, int theme) {
        super(context, theme);
        this.owner = owner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(owner.contentView);

        if (!TextUtils.isEmpty(owner.message)) {
            owner.messageView.setText(owner.message);
        }

        setCanceledOnTouchOutside(owner.cancelable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so a non-cancelable dialog stays open; other keys
        // get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !owner.cancelable) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
