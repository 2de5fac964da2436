/*
 * Lists the weeks of one month as ListView rows, each a MonthWeekView starting weekStart plus
 * seven days per row, with the row count from CalendarUtil.getWeekCount. monthFirstDay,
 * firstDayOfWeek, weekStart and rowHeight are derived together and recomputed by updateCalendars
 * and update. selectedMonth, set only by update, gates both row highlighting and the
 * DateSelectListener callback: they happen only while this adapter's month of year equals it. A
 * tap reaches onTouch through a GestureDetector, picks the day under the touch, keeps the old
 * selection's time of day, notifies the listener and redraws.
 */
package com.ralrazo.hiapkangel.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ralrazo.hiapkangel.util.CalendarUtil;
import com.ralrazo.hiapkangel.util.DensityUtils;
import com.ralrazo.hiapkangel.util.Logger;
import com.ralrazo.hiapkangel.view.MonthWeekView;

import java.util.Calendar;
import java.util.Locale;

public class WeeksAdapter extends BaseAdapter implements View.OnTouchListener {
	private Context context;

	/**
	 * First day of the week containing monthFirstDay, from CalendarUtil.getWeekStart; row 0 starts
	 * here.
	 */
	private Calendar weekStart;

	private int firstDayOfWeek;

	private Calendar monthFirstDay;

	private Calendar selectedDay;

	private DateSelectListener dateSelectedListener;

	private int rowHeight = DEFAULT_ROW_HEIGHT;

	/**
	 * Fallback row height until initCalendars computes one from the month and week start.
	 */
	private static int DEFAULT_ROW_HEIGHT = 144;

	private GestureDetector gestureDetector;

	/**
	 * -1 matches no Calendar month (0..11), so nothing is highlighted or reported before update is
	 * called.
	 */
	private int selectedMonth = -1;

	public interface DateSelectListener {
		void onDateSelected(Calendar date);
	}

	public WeeksAdapter(Context context, Calendar monthFirstDay, Calendar selectedDay) {
		this.context = context;

		initCalendars();

		// A null selectedDay keeps the first-of-month selection set by initCalendars.
		updateCalendars(monthFirstDay, selectedDay, firstDayOfWeek);
	}

	private void initCalendars() {
		gestureDetector = new GestureDetector(context, new GestureListener());

		Calendar today = Calendar.getInstance(Locale.getDefault());

		firstDayOfWeek = today.getFirstDayOfWeek();

		monthFirstDay = CalendarUtil.getMonthFirstDay(today.getTimeInMillis());

		selectedDay = (Calendar) monthFirstDay.clone();

		rowHeight = DensityUtils.getWeekRowHeight(context, monthFirstDay.getTimeInMillis(), firstDayOfWeek);

		weekStart = CalendarUtil.getWeekStart(monthFirstDay.getTimeInMillis(), firstDayOfWeek);
	}

	public void updateCalendars(Calendar monthFirstDay, Calendar selectedDay, int firstDayOfWeek) {
		// A null month is logged and leaves all state unchanged.
		if(monthFirstDay == null) {
			Logger.warn("SimpleWeeksAdapter", "firstMonthDay are null! Cannot update adapter.");
			return;
		}
		this.firstDayOfWeek = firstDayOfWeek;

		if(selectedDay != null) {
			this.selectedDay = (Calendar) selectedDay.clone();
		}
		this.monthFirstDay = CalendarUtil.getMonthFirstDay(monthFirstDay.getTimeInMillis());

		rowHeight = DensityUtils.getWeekRowHeight(context, this.monthFirstDay.getTimeInMillis(), this.firstDayOfWeek);

		weekStart = CalendarUtil.getWeekStart(this.monthFirstDay.getTimeInMillis(),
				this.firstDayOfWeek);

		refresh();
	}

	public void setSelectedDay(Calendar day) {
		int month = monthFirstDay.get(Calendar.MONTH);
		if(day == null) {
			// Null resets the selection to a copy of the month's first day.
			selectedDay = (Calendar) monthFirstDay.clone();
			if (dateSelectedListener != null && month == selectedMonth) {
				dateSelectedListener.onDateSelected(selectedDay);
			}
			return;
		}
		// The time is copied into this adapter's own Calendar, and the listener gets that same
		// instance, so later selections change a Calendar the listener may have kept.
		selectedDay.setTimeInMillis(day.getTimeInMillis());

		if (dateSelectedListener != null && month == selectedMonth) {
			dateSelectedListener.onDateSelected(selectedDay);
		}
	}

	public void setOnDateSelectedListener(DateSelectListener listener) {
		this.dateSelectedListener = listener;
	}

	private void selectDayOrToday(Calendar selectedDay) {
		if(selectedDay != null) {
			setSelectedDay(selectedDay);
			return;
		}
		// Without a day, today is chosen when it falls in this month, otherwise the month's first
		// day.
		int year = monthFirstDay.get(Calendar.YEAR);
		int month = monthFirstDay.get(Calendar.MONTH);
		Calendar today = Calendar.getInstance();
		if (today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month) {
			setSelectedDay(today);
		} else {
			setSelectedDay(monthFirstDay);
		}
	}

	public void update(Calendar firstMonthDay, int firstDayOfWeek, int selectedMonth, Calendar selectedDay) {
		this.selectedMonth = selectedMonth;
		// A day from another month is dropped so this adapter falls back to today or its first
		// day.
		if(!CalendarUtil.isSameMonth(firstMonthDay, selectedDay)) {
			selectedDay = null;
		}
		// Same first day and week start mean the weeks are unchanged, so only the selection is
		// set; neither path calls notifyDataSetChanged, and the activity's refreshWeeks redraws
		// later.
		if(firstMonthDay == null
				|| (CalendarUtil.isSameDay(firstMonthDay, monthFirstDay) && this.firstDayOfWeek == firstDayOfWeek)) {
			selectDayOrToday(selectedDay);
			return;
		}
		this.firstDayOfWeek = firstDayOfWeek;

		monthFirstDay = CalendarUtil.getMonthFirstDay(firstMonthDay.getTimeInMillis());

		rowHeight = DensityUtils.getWeekRowHeight(context, firstMonthDay.getTimeInMillis(), this.firstDayOfWeek);

		weekStart = CalendarUtil.getWeekStart(monthFirstDay.getTimeInMillis(), this.firstDayOfWeek);

		selectDayOrToday(selectedDay);
	}

	protected void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return monthFirstDay == null ? 5 : CalendarUtil.getWeekCount(
				monthFirstDay.getTimeInMillis(), firstDayOfWeek);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MonthWeekView weekView;
		if (convertView != null) {
			weekView = (MonthWeekView) convertView;
		} else {
			weekView = new MonthWeekView(context);
			weekView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			weekView.setClickable(true);
			// Set only on new views; recycled rows keep their listener.
			weekView.setOnTouchListener(this);
		}

		Calendar firstWeekDay = (Calendar) weekStart.clone();
		// Example: row 2 starts 14 days after weekStart.
		firstWeekDay.add(Calendar.DATE, position * 7);

		int month = monthFirstDay.get(Calendar.MONTH);
		// Rows of a month other than selectedMonth draw with no selected day.
		if (selectedMonth != month) {
			weekView.setWeek(firstWeekDay, null, rowHeight, month);
		} else {
			weekView.setWeek(firstWeekDay, selectedDay, rowHeight, month);
		}
		weekView.invalidate();
		return weekView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// True when GestureListener claims the event, here the single tap up; otherwise false so
		// default touch handling goes on.
		if(gestureDetector.onTouchEvent(event)) {
			Calendar day = ((MonthWeekView) v).getDateAt(event.getX());
			if(day != null) {
				selectDayWithTime(day);
			}
			return true;
		}
		return false;
	}

	protected void selectDayWithTime(Calendar day) {
		// Overwrites the passed Calendar's time fields in place with those of the current
		// selection.
		day.set(Calendar.HOUR_OF_DAY, selectedDay.get(Calendar.HOUR_OF_DAY));
		day.set(Calendar.MINUTE, selectedDay.get(Calendar.MINUTE));
		day.set(Calendar.SECOND, selectedDay.get(Calendar.SECOND));

		setSelectedDay(day);

		notifyDataSetChanged();
	}

	private class GestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
	}
}
