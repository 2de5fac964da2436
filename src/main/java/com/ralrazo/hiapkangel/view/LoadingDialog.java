/*
 * Wraps a themed dialog that shows a loading layout with an optional message. The constructor only
 * inflates the layout and finds the text view. LoadingDialogImpl.onCreate reads message and
 * cancelable on the first show(), so they should be set before then.
 */
package com.ralrazo.hiapkangel.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralrazo.hiapkangel.R;
import com.ralrazo.hiapkangel.util.DensityUtils;
import com.ralrazo.hiapkangel.util.IoUtils;

public class LoadingDialog {

    private Dialog dialog;
    private int dialogWidth;
    private int padding;

    String message;
    /**
     * Defaults to false, so unless setCancelable(true) is called, neither the back key nor an
     * outside touch closes the dialog.
     */
    boolean cancelable;
    View contentView;
    TextView messageView;

    public LoadingDialog(Context context) {
        dialog = new LoadingDialogImpl(this, context, R.style.PopupDialogNormal);

        contentView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);

        messageView = (TextView) contentView.findViewById(R.id.loading_text_view);

        dialogWidth = IoUtils.getScreenWidth(context);
        padding = DensityUtils.dipToPx(context, 30.0F);
    }

    public LoadingDialog setMessage(String message) {
        // Null or empty messages are ignored, keeping the layout's own text.
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
        }
        return this;
    }

    public LoadingDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        dialog.show();

    }

    public void dismiss(){
        dialog.dismiss();
    }
}
