/*
 * Turns a confirmed date picker choice into a jump of CalendarActivity to the picked day, with the
 * flag false; cancel and dismiss are ignored.
 */
package com.ralrazo.hiapkangel.activity;

import com.ralrazo.hiapkangel.view.DatePickerPopup;

import java.util.Calendar;

/**
 * Confirm jumps to the picked date; cancel and dismiss need nothing more.
 */
class DatePickerListener implements DatePickerPopup.OnDateSelectListener {

    final CalendarActivity owner;

    DatePickerListener(CalendarActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DatePickerPopup popup) {
    }

    @Override
    public void onConfirm(DatePickerPopup popup, int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        // Calendar.set takes a 0-based month, so the month is read that way here; the hour, minute
        // and second stay those of the moment of the tap.
        date.set(year, month, day);
        owner.jumpToDate(date, false);
    }

    @Override
    public void onCancel(DatePickerPopup popup) {
    }
}
