/*
 * Builds a two-button confirmation dialog. The constructor inflates the layout, looks up its text
 * views and loads the default title and button texts from resources, and the fluent setters
 * replace those defaults. The fields are package-visible because CommonDialogImpl reads them in
 * its onCreate, which the platform runs on the first show(). Values set after that first show are
 * therefore not pushed to the views. Button taps come back to onClick here, which closes the
 * dialog and then notifies the listener.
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

public class CommonDialog implements View.OnClickListener {

    private Dialog dialog;

    View contentView;
    TextView titleView;
    TextView confirmView;
    TextView cancelView;
    TextView messageView;
    /**
     * setTitle sets this message body text. The header shows titleText, which is loaded from
     * resources.
     */
    CharSequence message;
    CharSequence titleText;
    CharSequence confirmText;
    CharSequence cancelText;
    boolean cancelable;
    /**
     * Full screen width in pixels; CommonDialogImpl subtracts padding from both sides of it to
     * size the window.
     */
    int dialogWidth;
    int padding;

    private OnCommonDialogListener cancelListener;
    private OnCommonDialogListener listener;
    OnCommonDialogListener dismissListener;

    public CommonDialog(Context context) {
        dialog = new CommonDialogImpl(this, context, R.style.PopupDialogNormal);

        contentView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);

        titleView = (TextView) contentView.findViewById(R.id.popup_title_text);
        confirmView = (TextView) contentView.findViewById(R.id.popup_button_confirm);
        cancelView = (TextView) contentView.findViewById(R.id.popup_button_cancel);
        messageView = (TextView) contentView.findViewById(R.id.popup_content_message_content);

        titleText = context.getString(R.string.common_button_title_string);
        confirmText = context.getString(R.string.common_button_confirm_text);
        cancelText = context.getString(R.string.common_button_cancel_text);

        cancelable = true;
        dialogWidth = IoUtils.getScreenWidth(context);
        padding = DensityUtils.dipToPx(context, 30.0F);
    }

    public CommonDialog setTitle(CharSequence title) {
        // Null or empty text is ignored, so the previous value stays; each setter returns this for
        // chaining.
        if (!TextUtils.isEmpty(title)) {
            this.message = title;
        }
        return this;
    }

    public CommonDialog setConfirmText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            confirmText = text;
        }
        return this;
    }

    public CommonDialog setListener(OnCommonDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popup_button_confirm) {
            // dismiss() also fires the dismiss listener installed in CommonDialogImpl.onCreate, so
            // dismissListener is told about a confirm as well.
            dialog.dismiss();
            if (listener != null) {
                listener.onConfirm(this);
            }
        } else if (v.getId() == R.id.popup_button_cancel) {
            // cancel() also dismisses the dialog, so dismissListener is notified on this path too.
            dialog.cancel();
            if (cancelListener != null) {
                cancelListener.onConfirm(this);
            }
        }
    }

    public void show() {
        dialog.show();

    }

    public interface OnCommonDialogListener {

        void onConfirm(CommonDialog dialog);

    }
}
