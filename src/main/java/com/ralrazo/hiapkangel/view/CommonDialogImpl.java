/*
 * Platform dialog that renders a CommonDialog. On creation it installs the owner's inflated view,
 * sizes the window, copies the owner's texts into the views and routes button clicks back to the
 * owner. It also applies the owner's cancelable flag to outside touches and the back key.
 */
package com.ralrazo.hiapkangel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

class CommonDialogImpl extends Dialog {

    final CommonDialog owner;

    CommonDialogImpl(CommonDialog owner, Context context, int theme) {
        super(context, theme);
        this.owner = owner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(owner.contentView);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Leaves padding on each side; for example, a 1080 px screen with padding of 90 px gives
        // 1080 - 180 = 900 px.
        lp.width = owner.dialogWidth - owner.padding * 2;
        getWindow().setAttributes(lp);

        owner.titleView.setText(owner.titleText);

        owner.messageView.setText(owner.message);

        owner.confirmView.setText(owner.confirmText);
        owner.cancelView.setText(owner.cancelText);

        owner.confirmView.setOnClickListener(owner);
        owner.cancelView.setOnClickListener(owner);

        setCanceledOnTouchOutside(owner.cancelable);
        setOnDismissListener(new CommonDismissListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !owner.cancelable) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
