/*
 * Opens HuangLiDetailActivity for CalendarActivity.selectedDate when the almanac panel is tapped;
 * the date travels as epoch milliseconds.
 */
package com.ralrazo.hiapkangel.activity;

import android.view.View;

/**
 * A tap on the almanac panel opens the almanac of the selected date.
 */
class HuangliViewClickListener implements View.OnClickListener {

    final CalendarActivity owner;

    HuangliViewClickListener(CalendarActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        HuangLiDetailActivity.start(owner, owner.selectedDate);
    }
}
