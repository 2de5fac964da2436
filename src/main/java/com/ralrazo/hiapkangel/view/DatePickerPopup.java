/*
 * Bottom-sheet date picker with year, month and day wheels whose day labels carry lunar day text.
 * The constructor inflates the layout, wires the three wheels to onValueChanged, fills the year
 * and month lists and selects today. PickerDialog loads those lists and the selected date into the
 * wheels when the dialog is first shown. Changing the year or month rebuilds the day list for that
 * month and trims the selected day, and every change refreshes the lunar summary line. Confirm and
 * cancel taps arrive in onClick and are reported to the OnDateSelectListener.
 */
package com.ralrazo.hiapkangel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralrazo.hiapkangel.R;
import com.ralrazo.hiapkangel.lunar.LunarCalendar;
import com.ralrazo.hiapkangel.model.PickerItem;
import com.ralrazo.hiapkangel.util.CalendarUtil;
import com.ralrazo.hiapkangel.util.IoUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DatePickerPopup implements View.OnClickListener, TinyNumberPicker.OnValueChangeListener {

    /**
     * Today's date, captured once at construction; formatDayLabel marks the matching day as today.
     * The month is zero-based, as in Calendar.
     */
    private int todayYear;
    private int todayMonth;
    private int todayDay;

    CharSequence title;
    CharSequence cancelText;
    CharSequence confirmText;
    boolean cancelable;
    View contentView;
    int dialogWidth;

    TextView titleView;
    TextView confirmButton;
    TextView cancelButton;
    private TextView lunarInfoView;

    /**
     * Selected date; month is zero-based (0 = January) and day is the day of the month.
     */
    int year, month, day;

    TinyNumberPicker yearPicker;
    TinyNumberPicker monthPicker;
    TinyNumberPicker dayPicker;

    /**
     * Items shown by each wheel; PickerDialog sizes the wheels from these lists, so they must be
     * filled before the first show().
     */
    List<PickerItem> years = new ArrayList<>();
    List<PickerItem> months = new ArrayList<>();
    List<PickerItem> days = new ArrayList<>();
    OnDateSelectListener listener;

    private Dialog dialog;

    public DatePickerPopup(Context context) {
        dialog = new PickerDialog(this, context, R.style.PopupDialogAlertPick);

        Calendar c = Calendar.getInstance();
        todayYear = c.get(Calendar.YEAR);
        todayMonth = c.get(Calendar.MONTH);
        todayDay = c.get(Calendar.DAY_OF_MONTH);

        contentView = LayoutInflater.from(context).inflate(R.layout.alert_time_picker_dialog, null);

        titleView = (TextView) contentView.findViewById(R.id.popup_title_text);
        lunarInfoView = (TextView) contentView.findViewById(R.id.popup_lunar_info_text);
        confirmButton = (TextView) contentView.findViewById(R.id.popup_button_confirm);
        cancelButton = (TextView) contentView.findViewById(R.id.popup_button_cancel);

        yearPicker = (TinyNumberPicker) contentView.findViewById(R.id.popup_content_wheel_year);
        monthPicker = (TinyNumberPicker) contentView.findViewById(R.id.popup_content_wheel_month);
        dayPicker = (TinyNumberPicker) contentView.findViewById(R.id.popup_content_wheel_day);
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);

        cancelable = true;

        dialogWidth = IoUtils.getScreenWidth(context);

        // 199 years, 1901 to 2099 inclusive, each labelled like 2024年.
        populateYears(1901, 2099);
        populateMonths();

        // Fills the day list for the current month, so PickerDialog has items for the day wheel.
        setDate(todayYear, todayMonth, todayDay);
    }

    public void populateYears(int start, int end) {
        // Does nothing when start is greater than end; otherwise replaces the list with one item
        // per year, whose value is the year itself.
        if (start <= end) {
            if (years == null) {
                years = new ArrayList<>();
            }
            years.clear();
            for (int i = start; i <= end; i++) {
                years.add(new PickerItem(formatValue(i, 0), i));
            }
        }
    }

    private void populateMonths() {
        if (months == null) {
            months = new ArrayList<>();
        }
        months.clear();
        for (int i = 1; i <= 12; i++) {
            // Labels are one-based (01月 to 12月) while values are zero-based to match
            // Calendar.MONTH, which is why PickerDialog selects month + 1.
            months.add(new PickerItem(formatValue(i, 1), i - 1));
        }
    }

    private void populateDays(int start, int end) {
        if (start <= end) {
            if (days == null) {
                days = new ArrayList<>();
            }
            days.clear();
            Calendar calendar = Calendar.getInstance();
            // Starts from the year and month fields, so they must be set before this call;
            // stepping with add() gives each label the real date of its day.
            calendar.set(year, month, start);
            for (int i = start; i <= end; i++) {
                days.add(new PickerItem(formatDayLabel(calendar), i));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    private String formatDayLabel(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String label;
        if (todayYear == year && todayMonth == month && todayDay == day) {
            // Today's label replaces the lunar text, for example 05日 今天.
            label = String.format(Locale.getDefault(), "%02d日 今天", day);
        } else {
            String lunar = CalendarUtil.getLunarDayText(calendar);
            label = String.format(Locale.getDefault(), "%02d日 %s", day, lunar);
        }
        return label;
    }

    private void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;

        // Uses the fields just set, so the assignments above must come first.
        populateDays(1, LunarCalendar.getSolarMonthDays(this.year, this.month));
    }

    public void setCalendar(Calendar c) {
        if (c != null) {
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

            // Updates only the fields and the day list; the wheels take these values when
            // PickerDialog.onCreate runs.
            populateDays(1, LunarCalendar.getSolarMonthDays(year, month));
        }
    }

    public void setListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onValueChanged(TinyNumberPicker picker, int oldVal, int newVal) {
        // A year or month change alters the number of days, so it rebuilds the day list; a day
        // change only needs the lunar line. Exceptions are printed and swallowed inside this wheel
        // callback.
        if (picker == yearPicker) {
            try {
                year = newVal;
                refreshDays();
                updateLunarText();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (picker == monthPicker) {
            try {
                month = newVal;
                refreshDays();
                updateLunarText();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (picker == dayPicker) {
            try {
                day = newVal;
                updateLunarText();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshDays() {
        populateDays(1, LunarCalendar.getSolarMonthDays(year, month));
        // Keeps the day within the new month: if day is 31 and the month now has 30 items, day
        // becomes 30.
        day = Math.min(day, days.size());
        // Wheel positions are indexes 0 to size - 1. After the range is set, the new labels are
        // installed and a redraw is requested with postInvalidate.
        dayPicker.setMaxValue(days.size() - 1);
        dayPicker.setMinValue(0);
        dayPicker.setDisplayedValues(days);
        dayPicker.postInvalidate();
    }

    /**
     * When solarToLunar returns null, only the lunar day text is shown.
     */
    final void updateLunarText() {
        if (lunarInfoView != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            String lunarDay = CalendarUtil.getLunarDayText(calendar);
            String text = "";
            int[] lunarArray = LunarCalendar.solarToLunar(year, month, day);
            if (lunarArray != null) {
                // The text reads as the lunar year name, then 年, then the formatted lunar date, a
                // space and the lunar day text.
                text = LunarCalendar.getLunarYearName(lunarArray[0]) + "年" +
                        LunarCalendar.formatLunarDate(lunarArray);
                text += " " + lunarDay;
            } else {
                text += lunarDay;
            }
            lunarInfoView.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popup_button_confirm) {
            dialog.dismiss();

            if (listener != null) {
                // month is zero-based here, as in Calendar.
                listener.onConfirm(this, year, month, day);
            }

        } else if (v.getId() == R.id.popup_button_cancel) {
            // cancel() also dismisses, so the listener receives onDismiss through
            // PickerDismissListener as well as onCancel; the confirm path's dismiss() triggers
            // onDismiss too.
            dialog.cancel();

            if (listener != null) {
                listener.onCancel(this);
            }
        }
    }

    public void show() {
        // Exceptions thrown while showing are printed and swallowed.
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 gives a four-digit year with 年 (2024 → 2024年), 1 a two-digit month with 月 (3 → 03月),
     * 2 a two-digit day with 日 (7 → 07日), and any other type the bare two-digit number.
     * PickerDialog selects wheel items by these labels.
     */
    static String formatValue(int value, int type) {
        String label;
        if (type == 0) {
            label = String.format(Locale.getDefault(), "%04d年", value);
        } else if (type == 1) {
            label = String.format(Locale.getDefault(), "%02d月", value);
        } else if (type == 2) {
            label = String.format(Locale.getDefault(), "%02d日", value);
        } else {
            label = String.format(Locale.getDefault(), "%02d", value);
        }
        return label;
    }

    /**
     * Callbacks for the popup; onDismiss comes from PickerDismissListener and the other two from
     * onClick.
     */
    public interface OnDateSelectListener {

        void onDismiss(DatePickerPopup popup);

        void onConfirm(DatePickerPopup popup, int year, int month, int day);

        void onCancel(DatePickerPopup popup);

    }
}
