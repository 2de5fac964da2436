/*
 * Shows a month calendar that pages sideways without end, a two-line title for the selected day,
 * and a huangli panel with suici, chong-sha and yi-ji text for that day. Three list views, each
 * fed by its own WeeksAdapter, are recycled through an InfinitePagerAdapter. On a page change,
 * monthOffset and currentViewIndex are recomputed, then updateWeeks gives the current, next and
 * previous months to the three adapters. Day taps come back through onDateSelected, which either
 * refreshes the title or moves the pager. updateOffsets or setCurrentPosition must run before
 * updateWeeks, which reads the state they set.
 */
package com.ralrazo.hiapkangel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrazo.hiapkangel.R;
import com.ralrazo.hiapkangel.adapter.InfinitePagerAdapter;
import com.ralrazo.hiapkangel.adapter.ViewArrayAdapter;
import com.ralrazo.hiapkangel.adapter.WeeksAdapter;
import com.ralrazo.hiapkangel.app.BaseActivity;
import com.ralrazo.hiapkangel.data.CalendarUpdater;
import com.ralrazo.hiapkangel.data.DayInfoCache;
import com.ralrazo.hiapkangel.huangli.HuangliStore;
import com.ralrazo.hiapkangel.huangli.HuangliUtil;
import com.ralrazo.hiapkangel.lunar.LunarCalendar;
import com.ralrazo.hiapkangel.net.request.ResponseCallback;
import com.ralrazo.hiapkangel.util.CalendarUtil;
import com.ralrazo.hiapkangel.view.DatePickerPopup;
import com.ralrazo.hiapkangel.view.ExpandedListView;
import com.ralrazo.hiapkangel.view.InfiniteViewPager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class CalendarActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener,
        WeeksAdapter.DateSelectListener {
    /**
     * Slot 0..2 in listViews and weeksAdapters for the shown page, taken from
     * viewPager.toRealPosition of the raw pager position.
     */
    private int currentViewIndex;

    /**
     * The three pages hold the shown month and its two neighbours; the array length also sizes
     * weeksAdapters and is the modulus used in updateWeeks.
     */
    private ListView[] listViews = new ListView[3];

    private InfiniteViewPager viewPager;
    private WeeksAdapter[] weeksAdapters = new WeeksAdapter[listViews.length];

    /**
     * Raw pager position with the offset amount included; onPageSelected returns early when the
     * new position equals it.
     */
    private int currentPagePosition;

    /**
     * CalendarUtil month index of today; monthOffset is this plus the number of months paged away
     * from today.
     */
    private int todayMonthIndex;

    private int firstDayOfWeek;

    private Calendar nowCalendar;

    /**
     * Month index of the shown page, read by getMonthStart; setCurrentPosition wraps it into
     * 0..getMonthCount()-1, while updateOffsets stores the plain sum.
     */
    private int monthOffset;

    private TextView titleDateView;
    private View titleBackTodayView;

    /**
     * Set by setupPager so a second call returns without rebuilding the pages.
     */
    private boolean initialized;

    private TextView huangliLunarDateView;
    private TextView huangliSolarDateView;
    private TextView huangliYiView;
    private TextView huangliJiView;
    private TextView huangliChongShaView;

    /**
     * Day shown in the title and highlighted; it can be the very Calendar instance a WeeksAdapter
     * holds, because onDateSelected stores the object the adapter passes.
     */
    Calendar selectedDate;

    /**
     * handleMessage reacts to the first two codes: MSG_WEEK_CHANGED is scheduled when scrolling
     * settles, MSG_LOAD_HUANGLI two seconds after onCreate.
     */
    private static final int MSG_WEEK_CHANGED = 101010;
    private static final int MSG_LOAD_HUANGLI = 102020;
    private static final int MSG_DATA_READY = 103030;

    /**
     * Handed to CalendarUpdater.requestUpdate when MSG_LOAD_HUANGLI fires.
     */
    private ResponseCallback<JSONObject> callback = new UpdateResponseCallback(this);

    @Override
    protected void handleMessage(Message msg) {
        // Other codes fall through with no action.
        switch (msg.what) {
            case MSG_WEEK_CHANGED:
                // A null day only redraws the adapters without changing their selection.
                refreshWeeks(null);
                break;
            case MSG_LOAD_HUANGLI:
                loadHuangli();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_main);

        initTitleBar();

        setClipPaddingView(findViewById(R.id.activity_title_bar));

        // initDates must precede setupPager, which reads nowCalendar and selectedDate, and
        // findViews must too, because setupPager uses viewPager.
        initDates();

        findViews();

        setupPager();

        // Requests the data update two seconds after creation, by way of handleMessage.
        sendDelayedMessage(MSG_LOAD_HUANGLI, 2000);
        sendDelayedMessage(MSG_DATA_READY, 4000);

        // The launch intent is routed last so a date link acts on a pager that is already set up;
        // the routing itself is posted to run later.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when the day has changed since nowCalendar was taken are today, the selection and
        // the pages reset to the current month.
        if (!CalendarUtil.isSameDay(nowCalendar, Calendar.getInstance())) {
            firstDayOfWeek = CalendarUtil.getFirstDayOfWeek();
            nowCalendar = Calendar.getInstance();
            selectedDate = Calendar.getInstance();
            todayMonthIndex = CalendarUtil.getMonthIndex(selectedDate);
            int pos = CalendarUtil.getMonthsBetween(nowCalendar.getTimeInMillis(), selectedDate.getTimeInMillis());
            // updateOffsets runs before updateWeeks because updateWeeks reads currentViewIndex and
            // monthOffset.
            updateOffsets(pos);
            updateWeeks();
            refreshWeeks(null);
            viewPager.setCurrentItem(pos);
        }
    }

    private void initDates() {
        firstDayOfWeek = CalendarUtil.getFirstDayOfWeek();
        nowCalendar = Calendar.getInstance();
        selectedDate = Calendar.getInstance();
        todayMonthIndex = CalendarUtil.getMonthIndex(selectedDate);

        DayInfoCache.warmUp(this);
    }

    private void loadHuangli() {
        CalendarUpdater.requestUpdate(this, callback);
    }

    private void findViews() {
        viewPager = (InfiniteViewPager) findViewById(R.id.view_pager);
        titleDateView = (TextView) findViewById(R.id.title_date_text_view);
        titleDateView.setOnClickListener(new DateTitleClickListener(this));
        titleBackTodayView = findViewById(R.id.title_back_today_view);
        titleBackTodayView.setOnClickListener(new BackTodayClickListener(this));

        huangliLunarDateView = (TextView) findViewById(R.id.huangli_lunar_date_view);
        huangliSolarDateView = (TextView) findViewById(R.id.huangli_solar_date_view);
        huangliYiView = (TextView) findViewById(R.id.huangli_yi);
        huangliJiView = (TextView) findViewById(R.id.huangli_ji);
        huangliChongShaView = (TextView) findViewById(R.id.huangli_cho);

        findViewById(R.id.huangli_view).setOnClickListener(new HuangliViewClickListener(this));
    }

    private void setupPager() {
        if(initialized) return;
        initialized = true;

        // Position in months relative to today; updateOffsets later adds the pager's offset amount
        // to get the raw position.
        final int currentPosition = CalendarUtil.getMonthsBetween(nowCalendar.getTimeInMillis(), selectedDate.getTimeInMillis());

        // Builds one list page and one WeeksAdapter per slot, each adapter starting on
        // nowCalendar's month with no day passed in and this activity as its date listener.
        for (int i = 0; i < listViews.length; ++i) {
            ExpandedListView listView = new ExpandedListView(this);
            listView.setVerticalScrollBarEnabled(false);
            listView.setDivider(null);
            listView.setDividerHeight(0);
            listView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            listViews[i] = listView;
            WeeksAdapter adapter = new WeeksAdapter(this, nowCalendar, null);
            adapter.setOnDateSelectedListener(this);
            weeksAdapters[i] = adapter;
            listViews[i].setAdapter(adapter);
        }

        ViewArrayAdapter<ListView> pagerAdapter = new ViewArrayAdapter<ListView>(this, listViews);

        // Wrapping in InfinitePagerAdapter turns the three real pages into a long run of positions
        // that reuse them by modulo.
        viewPager.setAdapterAndPosition(new InfinitePagerAdapter(pagerAdapter), currentPosition);
        viewPager.setOnPageChangeListener(this);

        updateOffsets(currentPosition);

        // updateWeeks comes after updateOffsets so the adapters get the months around the starting
        // position.
        updateWeeks();
        viewPager.setCurrentItem(currentPosition);
    }

    private void updateOffsets(int currentPosition) {
        // Example: if getOffsetAmount returns A and currentPosition is 0, the raw position is A
        // and monthOffset equals todayMonthIndex.
        currentPagePosition = currentPosition + viewPager.getOffsetAmount();
        currentViewIndex = viewPager.toRealPosition(currentPagePosition);
        monthOffset = todayMonthIndex + currentPosition;
    }

    private void handleIntent(Intent intent) {
        if(intent == null) return;

        String action = intent.getAction();
        Uri uri = intent.getData();
        post(new UriRouteTask(action, uri));
        // The posted task keeps its own Uri reference, so clearing the data only stops a later
        // read of this same Intent from routing the link again.
        intent.setData(null);
    }

    private void updateTitle() {
        int titleSize = getResources().getDimensionPixelSize(R.dimen.title_date_text_size);
        int titleExtraSize = getResources().getDimensionPixelSize(R.dimen.title_extra_text_size);
        Calendar date = selectedDate;

        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);
        int[] lunarDate = LunarCalendar.solarToLunar(year, month, day);

        String dateStr = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(date.getTime());

        String weekDayStr = CalendarUtil.getWeekDayText(date);
        String extraStr = LunarCalendar.formatLunarDate(lunarDate) + " " + weekDayStr;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(dateStr);
        // The span flags are exclusive, so the newline and second line appended next do not take
        // the title size.
        builder.setSpan(new AbsoluteSizeSpan(titleSize, false), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("\n");
        // The second line, lunar date and weekday, starts after the newline and gets the smaller
        // extra size.
        int extraStart = builder.length();
        builder.append(extraStr);
        builder.setSpan(new AbsoluteSizeSpan(titleExtraSize, false), extraStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleDateView.setText(builder);

        // INVISIBLE rather than GONE keeps the back-to-today view's space in the title bar while
        // the selected day is today.
        if(CalendarUtil.isSameDay(date, Calendar.getInstance())) {
            titleBackTodayView.setVisibility(View.INVISIBLE);
        } else {
            titleBackTodayView.setVisibility(View.VISIBLE);
        }

        int yearGanZhi = LunarCalendar.getYearGanzhiIndex(year, month, day);
        int monthGanZhi = LunarCalendar.getMonthGanzhiIndex(year, month, day);
        int dayGanZhi = LunarCalendar.toJulianDay(year, month, day);
        // Fills the suici format with the year's ganzhi name and the lunar year's zodiac animal,
        // then the month and day ganzhi names.
        String suiCi = getString(R.string.huangli_format_suici_string,
                LunarCalendar.getGanzhiName(yearGanZhi),LunarCalendar.getZodiacAnimal(lunarDate[0]),
                LunarCalendar.getGanzhiName(monthGanZhi),LunarCalendar.getGanzhiName(dayGanZhi));

        // Chong and sha text both come from dayGanZhi and are joined with no separator.
        String chongSha = HuangliUtil.getChong(dayGanZhi) + HuangliUtil.getSha(dayGanZhi);
        String huangliDate = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault()).format(date.getTime());
        String lunarDateStr = getString(R.string.drop_down_list_header_pull_text, LunarCalendar.formatLunarDate(lunarDate));
        huangliDate = huangliDate + " " + weekDayStr + "    " + suiCi;
        huangliLunarDateView.setText(lunarDateStr);
        huangliSolarDateView.setText(huangliDate);
        huangliChongShaView.setText(chongSha);

        // Java % keeps the dividend's sign, so monthGanZhi below 2 gives a negative m. Example:
        // dayGanZhi=1000 and monthGanZhi=5 give m=3, jx=997%12=1 and gz=1000%60=40.
        int m = (monthGanZhi - 2) % 12;
        int jx = (dayGanZhi - m) % 12;
        int gz = dayGanZhi % 60;
        String[] yiji = HuangliStore.queryYiJi(this, jx, gz);
        // A missing or short result leaves the yi and ji views showing their previous text.
        if(yiji == null || yiji.length < 2) return;
        // An empty entry shows 无; otherwise each dot in the list becomes two spaces.
        huangliYiView.setText(TextUtils.isEmpty(yiji[0]) ? "无" : yiji[0].replace(".", "  "));
        huangliJiView.setText(TextUtils.isEmpty(yiji[1]) ? "无" : yiji[1].replace(".", "  "));
    }

    private void refreshWeeks(Calendar selectedDay) {
        // Slots not yet built are null and skipped; with a day given, an adapter calls back
        // onDateSelected only when its month matches its selectedMonth.
        for(WeeksAdapter adapter : weeksAdapters) {
            if(adapter != null) {
                if(selectedDay != null) {
                    adapter.setSelectedDay(selectedDay);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void updateWeeks() {
        // monthOfYear goes to every adapter as selectedMonth, so only an adapter showing that
        // month of the year highlights the selection and reports it.
        Calendar month = getMonthStart();
        final int monthOfYear = month.get(Calendar.MONTH);

        // At the last month of the range the next slot wraps to January 1901 and the previous one
        // gets November 2099; slot +0 is current, +1 next, +2 previous. One Calendar is reused
        // because update reads only its time during the call.
        if(CalendarUtil.isLastMonth(month)) {
            Calendar currentMonth = Calendar.getInstance();
            currentMonth.set(2099, Calendar.DECEMBER, 1);
            weeksAdapters[currentViewIndex % weeksAdapters.length].update(
                    currentMonth, firstDayOfWeek, monthOfYear, selectedDate);
            currentMonth.set(1901, Calendar.JANUARY, 1);
            weeksAdapters[(currentViewIndex + 1) % weeksAdapters.length].update(
                    currentMonth, firstDayOfWeek, monthOfYear, selectedDate);
            currentMonth.set(2099, Calendar.NOVEMBER, 1);
            weeksAdapters[(currentViewIndex + 2) % weeksAdapters.length].update(
                    currentMonth, firstDayOfWeek, monthOfYear, selectedDate);
        } else if (CalendarUtil.isFirstMonth(month)){
            Calendar currentMonth = Calendar.getInstance();
            currentMonth.set(1901, Calendar.JANUARY, 1);
            weeksAdapters[currentViewIndex % weeksAdapters.length].update(
                    currentMonth, firstDayOfWeek, monthOfYear, selectedDate);
            currentMonth.set(1901, Calendar.FEBRUARY, 1);
            weeksAdapters[(currentViewIndex + 1) % weeksAdapters.length].update(
                    currentMonth, firstDayOfWeek, monthOfYear, selectedDate);
            currentMonth.set(2099, Calendar.DECEMBER, 1);
            weeksAdapters[(currentViewIndex + 2) % weeksAdapters.length].update(
                    currentMonth, firstDayOfWeek, monthOfYear, selectedDate);
        } else {
            // Slot +0 gets monthOffset, +1 the next month and the last slot the previous one; for
            // example currentViewIndex 1 and monthOffset 10 give slot 1 month 10, slot 2 month 11
            // and slot 0 month 9.
            for(int i = 0; i < weeksAdapters.length; ++i) {
                final int itemIndex = (currentViewIndex + i) % weeksAdapters.length;
                int currentMonthOffset;
                if(i == weeksAdapters.length - 1) {
                    currentMonthOffset = monthOffset - 1;
                } else {
                    currentMonthOffset = monthOffset + i;
                }

                WeeksAdapter adapter = weeksAdapters[itemIndex];
                if(adapter != null) {
                    adapter.update(CalendarUtil.getMonthByIndex(currentMonthOffset), firstDayOfWeek, monthOfYear, selectedDate);
                }
            }
        }
    }

    private Calendar getMonthStart() {
        return CalendarUtil.getMonthByIndex(monthOffset);
    }

    private void setCurrentPosition(final int pos) {
        currentPagePosition = pos;
        currentViewIndex = viewPager.toRealPosition(pos);
        // With month count N, a sum of -1 gives -1 % N = -1, which the check below turns into N-1,
        // the last month.
        monthOffset = (pos - viewPager.getOffsetAmount() + todayMonthIndex) % CalendarUtil.getMonthCount();
        if(monthOffset < 0) {
            monthOffset += CalendarUtil.getMonthCount();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A position already recorded by updateOffsets or an earlier call returns here so the
        // adapters are not reassigned twice.
        if(position == currentPagePosition) return;
        setCurrentPosition(position);
        updateWeeks();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When scrolling stops, one redraw runs 50 ms later; a pending one is removed first so
        // quick settles collapse into a single redraw.
        if(state == ViewPager.SCROLL_STATE_IDLE) {
            removeMessage(MSG_WEEK_CHANGED);
            sendDelayedMessage(MSG_WEEK_CHANGED, 50);
        } else {
            // Dragging or settling cancels a pending redraw so it does not run while the pages
            // move.
            removeMessage(MSG_WEEK_CHANGED);
        }
    }

    @Override
    public void onDateSelected(Calendar selectedDay) {
        // A day in the shown month only updates the title; a day of another month moves the pager
        // through a posted JumpToDateTask that carries the day.
        Calendar currentDate = getMonthStart();
        if(CalendarUtil.isSameMonth(currentDate, selectedDay)) {
            selectedDate = selectedDay;
            updateTitle();
        } else {
            post(new JumpToDateTask(this, selectedDay));
        }
    }

    public void jumpToDate(Calendar target, boolean smooth) {
        // A null target, as from a link without a valid date, does nothing.
        if(target == null) return;
        Calendar currentMonth = getMonthStart();
        if(CalendarUtil.isSameMonth(target, currentMonth)) {
            // Same month: the pager stays and the day is pushed to the adapters, whose callback
            // can reach onDateSelected and so updateTitle.
            refreshWeeks(target);
        } else {
            if(CalendarUtil.isInRange(target)) {
                selectedDate = target;
                // The month distance from today is the relative position the pager moves to,
                // computed the same way as setupPager's start.
                final int offset = CalendarUtil.getMonthsBetween(nowCalendar.getTimeInMillis(), target.getTimeInMillis());
                viewPager.setCurrentItem(offset, smooth);
            } else {
                // Dates outside 1901 to 2099 leave the pager in place and show a toast naming
                // those bounds.
                String tip = getString(R.string.query_date_out_of_range,
                         1901, 2099);
                showToast(tip);
            }
        }
    }

    final void showDatePicker() {
        DatePickerPopup datePickerPopup = new DatePickerPopup(this);
        datePickerPopup.setListener(new DatePickerListener(this));
        datePickerPopup.setCalendar(selectedDate);
        datePickerPopup.show();
    }

    private void openHuangliDetail(Calendar date) {
        HuangLiDetailActivity.start(this, date);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Routes a VIEW intent whose scheme is com.ralrazo.hiapkangel: host main, or no host, jumps to
     * the date in the link, and host huang opens the huangli detail for that date or today. Any
     * other action, scheme or host is ignored.
     */
    private class UriRouteTask implements Runnable{
        private String action;
        private Uri uri;

        UriRouteTask(String action, Uri uri) {
            this.action = action;
            this.uri = uri;
        }

        @Override
        public void run() {
            if(TextUtils.isEmpty(action)) return;
            if(!Intent.ACTION_VIEW.equals(action)
                    || uri == null) return;
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if(TextUtils.isEmpty(scheme) || !scheme.equals("com.ralrazo.hiapkangel")) return;
            host = TextUtils.isEmpty(host) ? "main" : host;
            switch (host) {
                case "main":
                    jumpToDate(parseDateFromUri(), false);
                    break;
                case "huang":
                    Calendar cal = parseDateFromUri();
                    cal = cal == null ? Calendar.getInstance() : cal;
                    openHuangliDetail(cal);
                    break;
            }
        }

        /**
         * Reads the date query parameter as year-month-day with a 1-based month, so a month part
         * of 3 becomes Calendar month 2.
         */
        private Calendar parseDateFromUri() {
            if (uri == null) return null;
            try {
                String dateStr = uri.getQueryParameter("date");
                if(TextUtils.isEmpty(dateStr)) return null;
                String[] parts = dateStr.split("-");
                if(parts.length != 3) return null;
                int year = Integer.parseInt(parts[0]);
                int month = Integer.parseInt(parts[1]);
                int date = Integer.parseInt(parts[2]);
                // Each part is bounded alone, so a day of 30 in month 2 passes and the lenient
                // default Calendar rolls it into the next month.
                if (month <= 0 || month > 12) return null;
                if (year > 2099 || year < 1901) return null;
                if (date > 31 || date < 1) return null;
                // The time of day stays the current time, because set changes only year, month and
                // day.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month - 1, date);
                return calendar;
            } catch (Exception e) {
            }
            // Non-numeric parts throw NumberFormatException, caught above, and end here as null
            // like every rejected input.
            return null;
        }
    }
}
