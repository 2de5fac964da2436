/*
 * Forwards a tap on the title's date text to CalendarActivity.showDatePicker; the listener holds
 * nothing but its owner.
 */
package com.ralrazo.hiapkangel.activity;

import android.view.View;

/**
 * A tap on the title opens the date picker.
 */
class DateTitleClickListener implements View.OnClickListener {

    final CalendarActivity owner;

    DateTitleClickListener(CalendarActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.showDatePicker();
    }
}
