/*
 * Carries an owner and a target day so a jump can run later, after the current callback has
 * finished, calling jumpToDate with the flag true.
 */
package com.ralrazo.hiapkangel.activity;

import java.util.Calendar;

/**
 * Pages to a day of another month once onDateSelected has returned.
 */
class JumpToDateTask implements Runnable {

    final CalendarActivity owner;
    final Calendar day;

    JumpToDateTask(CalendarActivity owner, Calendar day) {
        this.owner = owner;
        this.day = day;
    }

    @Override
    public void run() {
        owner.jumpToDate(day, true);
    }
}
