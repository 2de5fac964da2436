/*
 * Platform dialog behind DatePickerPopup. Its onCreate, run on the first show(), places the
 * owner's view at the bottom of the screen at full width, applies any non-empty title and button
 * texts and routes clicks to the owner. It then loads the owner's year, month and day lists and
 * the selected date into the three wheels before refreshing the lunar line. The back key and
 * outside touches close it only when the owner is cancelable.
 */
package com.ralrazo.hiapkangel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

class PickerDialog extends Dialog {

    final DatePickerPopup owner;

    PickerDialog(DatePickerPopup owner, Context context, int theme) {
        super(context, theme);
        this.owner = owner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(owner.contentView);

        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = owner.dialogWidth;
        getWindow().setAttributes(lp);

        // Empty texts keep whatever the layout defines.
        if (!TextUtils.isEmpty(owner.title)) {
            owner.titleView.setText(owner.title);
        }

        if (!TextUtils.isEmpty(owner.confirmText)) {
            owner.confirmButton.setText(owner.confirmText);
        }

        if (!TextUtils.isEmpty(owner.cancelText)) {
            owner.cancelButton.setText(owner.cancelText);
        }
        owner.confirmButton.setOnClickListener(owner);
        owner.cancelButton.setOnClickListener(owner);

        setCanceledOnTouchOutside(owner.cancelable);
        setOnDismissListener(new PickerDismissListener(this));

        // Each wheel spans indexes 0 to size - 1 over its item list; for example, 199 years give 0
        // to 198.
        owner.yearPicker.setMaxValue(owner.years.size() - 1);
        owner.yearPicker.setMinValue(0);
        owner.yearPicker.setDisplayedValues(owner.years);

        owner.monthPicker.setMaxValue(owner.months.size() - 1);
        owner.monthPicker.setMinValue(0);
        owner.monthPicker.setDisplayedValues(owner.months);

        owner.dayPicker.setMaxValue(owner.days.size() - 1);
        owner.dayPicker.setMinValue(0);
        owner.dayPicker.setDisplayedValues(owner.days);

        // Selection is by label, so these calls pass formatValue's output; the month is shifted to
        // its one-based label, so month 2 selects 03月.
        owner.yearPicker.setValue(DatePickerPopup.formatValue(owner.year, 0));
        owner.monthPicker.setValue(DatePickerPopup.formatValue(owner.month + 1, 1));
        owner.dayPicker.setValue(DatePickerPopup.formatValue(owner.day, 2));

        // Runs after the wheels are set, so the lunar line reflects the selected date.
        owner.updateLunarText();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !owner.cancelable) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
