/*
 * Shows the almanac for one day that arrives as epoch milliseconds. start() packs the date into
 * the intent, and onCreate reads it back and derives the lunar date and the day number from
 * LunarCalendar.toJulianDay. It then fills the solar, lunar, 宜/忌 and 冲煞 text views. The 宜/忌 rows
 * come from HuangliStore, keyed by a 12-value index and the day's place in the 60-day cycle, d %
 * 60. 冲煞 comes from HuangliUtil using the same day number.
 */
package com.ralrazo.hiapkangel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralrazo.hiapkangel.R;
import com.ralrazo.hiapkangel.app.BaseActivity;
import com.ralrazo.hiapkangel.huangli.HuangliStore;
import com.ralrazo.hiapkangel.huangli.HuangliUtil;
import com.ralrazo.hiapkangel.lunar.LunarCalendar;
import com.ralrazo.hiapkangel.util.CalendarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The almanac of one date: solar and lunar date, 宜, 忌 and 冲煞.
 */
public class HuangLiDetailActivity extends BaseActivity {

    private static final String EXTRA_DATE = "date";

    public static void start(Context context, Calendar date) {
        Intent intent = new Intent(context, HuangLiDetailActivity.class);
        // Only the instant travels, and the receiver rebuilds it in its own default time zone.
        intent.putExtra(EXTRA_DATE, date.getTimeInMillis());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huangli_detail);

        Calendar date = Calendar.getInstance();
        // Without the extra, the default is the Calendar's own current time, so the screen shows
        // today.
        date.setTimeInMillis(getIntent().getLongExtra(EXTRA_DATE, date.getTimeInMillis()));
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);
        int[] lunarDate = LunarCalendar.solarToLunar(year, month, day);

        String solarDate = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault()).format(date.getTime());
        ((TextView) findViewById(R.id.huangli_solar_date_view)).setText(solarDate + " " + CalendarUtil.getWeekDayText(date));
        ((TextView) findViewById(R.id.huangli_lunar_date_view)).setText(
                getString(R.string.drop_down_list_header_pull_text, LunarCalendar.formatLunarDate(lunarDate)));

        // The same keys as CalendarActivity.updateTitle.
        int d = LunarCalendar.toJulianDay(year, month, day);
        int m = (LunarCalendar.getMonthGanzhiIndex(year, month, day) - 2) % 12;
        String[] yiji = HuangliStore.queryYiJi(this, (d - m) % 12, d % 60);
        // A null or short answer leaves the 宜 and 忌 views with their layout text. An empty entry
        // shows 无, and each dot between items becomes two spaces.
        if (yiji != null && yiji.length >= 2) {
            ((TextView) findViewById(R.id.huangli_yi)).setText(TextUtils.isEmpty(yiji[0]) ? "无" : yiji[0].replace(".", "  "));
            ((TextView) findViewById(R.id.huangli_ji)).setText(TextUtils.isEmpty(yiji[1]) ? "无" : yiji[1].replace(".", "  "));
        }
        ((TextView) findViewById(R.id.huangli_cho)).setText(HuangliUtil.getChong(d) + HuangliUtil.getSha(d));
    }
}
