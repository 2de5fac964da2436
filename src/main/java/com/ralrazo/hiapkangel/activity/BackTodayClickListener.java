/*
 * Sends a tap on the title bar's today button to CalendarActivity.jumpToDate, passing a fresh
 * current-time Calendar and the flag false.
 */
package com.ralrazo.hiapkangel.activity;

import android.view.View;

import java.util.Calendar;

/**
 * The title bar's button jumps back to today.
 */
class BackTodayClickListener implements View.OnClickListener {

    final CalendarActivity owner;

    BackTodayClickListener(CalendarActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.jumpToDate(Calendar.getInstance(), false);
    }
}
