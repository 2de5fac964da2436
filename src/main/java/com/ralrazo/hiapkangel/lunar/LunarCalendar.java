/*
 * Converts Gregorian dates to Chinese lunar dates and computes solar-term days, ganzhi indices and
 * their names, and Chinese text for lunar days. solarToLunar counts days from 1900-01-31, then
 * walks whole lunar years and months out of them. The lengths come from getLunarYearDays,
 * getLunarMonthDays and getLeapMonthDays, all reading the bit table returned by getLunarInfo.
 * Solar-term days come from solarTermTable when it holds the year, or from a formula otherwise,
 * and they set the year and month boundaries used for ganzhi. Both tables are static state
 * replaced only by reload, which reads the preferences written by updateLunar and
 * updateSolarTerms.
 */
package com.ralrazo.hiapkangel.lunar;

import android.content.Context;
import android.text.TextUtils;

import com.ralrazo.hiapkangel.util.JsonUtils;
import com.ralrazo.hiapkangel.util.PrefsUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 农历计算
 */
public class LunarCalendar {


    // 农历某年的总天数，按位表中的大小月累加，再加闰月天数
    public static int getLunarYearDays(int year) {
        // 348 is twelve 29-day months. The mask walks from 0x8000 down to 0x10, twelve bits, and
        // each set bit adds one day for a 30-day month. The leap month's days are added last.
        int sum = 348;
        for (int i = 0x8000; i > 0x8; i >>= 1) {
            sum += ((getLunarInfo()[year - 1900] & i) > 0) ? 1 : 0;
        }
        return (sum + getLeapMonthDays(year));
    }

    /**
     * month runs 1 to 12: month 1 tests 0x8000 and month 12 tests 0x10, the same bits
     * getLunarYearDays counts.
     */
    public static int getLunarMonthDays(int year, int month) {
        return ((getLunarInfo()[year - 1900] & (0x10000 >> month)) > 0) ? 30 : 29;
    }

    public static int getLeapMonthDays(int year) {
        // The leap month's length is read from the low four bits of the following year's entry,
        // where 0xf means 30 days.
        if (getLeapMonth(year) > 0)
            return ((getLunarInfo()[year - 1899] & 0xf) == 0xf) ? 30 : 29;
        else
            return 0;
    }

    // 闰哪个月，没有闰月返回0
    public static int getLeapMonth(int year) {
        // The low four bits name the leap month, 1 to 12. Both 0 and 0xf mean no leap month, so an
        // entry whose low bits are 0xf reports 0.
        return ((getLunarInfo()[year - 1900] & 0xf) == 0xf) ? 0 : (getLunarInfo()[year - 1900] & 0xf);
    }

    /**
     * 将时间转换为UTC时间毫秒
     *
     * @param year
     * @param month 0开始
     * @param date
     * @param hour
     * @param minute
     * @param second
     * @return
     */
    private static long toUtcMillis(int year, int month, int date, int hour, int minute,
                                    int second) {
        // set() does not touch the millisecond field, which keeps its value from the current time.
        // Results therefore carry up to 999 extra milliseconds, which callers round or floor away.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeZone(TimeZone.getTimeZone("UTC"));
        gc.set(year, month, date, hour, minute, second);
        return gc.getTimeInMillis();
    }

    private static long utcMillisOfDate(int year, int month, int date) {
        return toUtcMillis(year, month, date, 0, 0, 0);
    }

    /**
     * 陽 历日期Y/M/D→農曆yyyy/(m+1)/d中的陰曆yyyy/m/d
     * yearLunar,monthLunar,dateLunar,isLeap(是否是闰)
     */
    public static int[] solarToLunar(int year, int month, int date) {
        int[] lunarDate = {0, 0, 0, 0}; // {year,month,date,isLeap}
        int solarToLunarYear = 1900;
        int solarToLunarMonth = 0;
        int solarToLunarDate = 0;
        int dateCount = 0;

        boolean isLeap;
        int leapMonth;

        // Days from 1900-01-31 (month 0 is January) to the given date, found by dividing the
        // millisecond difference by 86,400,000 and rounding, which also absorbs the extra
        // milliseconds. For 1900-01-31 itself temp is 0, and the result is lunar year 1900, month
        // 1, day 1, not leap.
        int temp = (int) Math.round((utcMillisOfDate(year, month, date) - utcMillisOfDate(1900, 0, 31))
                / 8.64E07);

        // Whole lunar years are subtracted until temp reaches zero or below. The loop stops at
        // 2100, the last year covered by the 201-entry table.
        for (solarToLunarYear = 1900; solarToLunarYear < 2100 && temp > 0; solarToLunarYear++) {
            dateCount = getLunarYearDays(solarToLunarYear);
            temp -= dateCount;
        }
        // A negative temp means the last year overshot, so its days are added back and the year
        // steps back. A temp of 0 means the date is the first day of the year already reached.
        if (temp < 0) {
            temp += dateCount;
            solarToLunarYear--;
        }

        lunarDate[0] = solarToLunarYear;

        leapMonth = getLeapMonth(solarToLunarYear);
        isLeap = false;//当月是否是闰月

        for (solarToLunarMonth = 1; solarToLunarMonth < 13 && temp > 0; solarToLunarMonth++) {

            //if there is a leap month
            if (leapMonth > 0 && solarToLunarMonth == (leapMonth + 1) && isLeap == false) {
                solarToLunarMonth--;
                isLeap = true;
                dateCount = getLeapMonthDays(lunarDate[0]);
            } else {
                dateCount = getLunarMonthDays(lunarDate[0], solarToLunarMonth);
            }
            //从新推回原先的月份状态
            if (isLeap == true && solarToLunarMonth == (leapMonth + 1))
                isLeap = false;
            temp -= dateCount;
        }
        // Ending exactly at zero on the month after the leap month means the date is the first day
        // of either the leap month or the next month. If the leap month was just counted, it is
        // the next regular month. Otherwise the leap month begins, so the month steps back and
        // isLeap is set.
        if (temp == 0 && leapMonth > 0 && solarToLunarMonth == leapMonth + 1) {
            if (isLeap) {
                isLeap = false;
            } else {
                isLeap = true;
                solarToLunarMonth--;
            }
        }
        // An overshoot undoes the last month counted. If that was the leap month, isLeap is still
        // true and the month steps back to the leap month's number.
        if (temp < 0) {
            temp += dateCount;
            solarToLunarMonth--;
        }

        // temp is the number of days already passed in the month, so 0 gives day 1.
        solarToLunarDate = temp + 1;

        lunarDate[1] = solarToLunarMonth;
        lunarDate[2] = solarToLunarDate;
        lunarDate[3] = isLeap ? 1 : 0;
        return lunarDate;
    }

// 阳历日期->阴历日期算法---end

    /**
     * 每个月的天数
     *
     * @param year
     * @param month 0~11
     * @return
     */
    public static int getSolarMonthDays(int year, int month) {
        // month is 0-based, so 1 is February. A year divisible by 4 but not by 100, or divisible
        // by 400, gives 29: 2000 has 29 days and 1900 has 28.
        if (month == 1) {
            // 二月份
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                return 29;
            } else {
                return 28;
            }
        } else {
            return DAYS_IN_MONTH[month];
        }
    }

    public static String getGanzhiName(int ganzhiIndex) {
        // A ganzhi index of a year, month or day, as from getYearGanzhiIndex. Index 156 (2020)
        // gives 庚子.
        return HEAVENLY_STEMS[ganzhiIndex % 10] + EARTHLY_BRANCHES[ganzhiIndex % 12];
    }

    /**
     * 农历年的干支名称，如甲辰；索引与getYearGanzhiIndex相同
     */
    public static String getLunarYearName(int lunarYear) {
        // Year 1900 gives index 36, which is 庚子 (36 mod 10 is 6 and 36 mod 12 is 0), and each
        // later year adds one.
        return getGanzhiName((lunarYear - 1900) + 36);
    }

    public static String getEarthlyBranch(int ganzhiIndex) {
        return EARTHLY_BRANCHES[ganzhiIndex % 12];
    }

    public static String getZodiacAnimal(int yyyy) {
        // 2020 gives 2016 mod 12, which is 0, so 鼠, and the result repeats every 12 years.
        return ZODIAC_ANIMALS[(yyyy - 4) % 12];
    }

    private static int getSolarTermDay(int year, int termIndex) {

        String key = "y" + year;
        // termIndex runs from 0 to 23 (callers pass mm * 2 or mm * 2 + 1). A table entry such as
        // "y2024" is used only if it holds all 24 days; otherwise the day is computed in UTC.
        int[] termDays = getSolarTermTable().get(key);
        if (termDays != null && termDays.length == 24) {
            return termDays[termIndex];
        } else {
            // 计算24节气中某一节气在当月的哪一天
            long timeDiff = (long) (3.15569259747E10 * (year - 1900)
                    + TERM_OFFSETS[termIndex] * 60000L);
            timeDiff += toUtcMillis(1900, 0, 6, 2, 5, 0);
            GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            gc.setTimeInMillis(timeDiff);
            return gc.get(Calendar.DAY_OF_MONTH);
        }
    }

    public static int toJulianDay(int yyyy, int mm, int dd) {
        // For 1970-01-01 timeDiff is between 0 and 999, floorDiv gives 0 and the result is 25577.
        // Each later day adds one.
        long timeDiff = toUtcMillis(yyyy, mm, dd, 0, 0, 0);
        // floorDiv rounds down, so the stray milliseconds of toUtcMillis keep a day before 1970
        // on its own day number rather than the next.
        return (int) (10 + 25567 + Math.floorDiv(timeDiff, 86400000L));
    }

    /**
     * 当年的天干地支索引
     *
     * @param yyyy
     * @param mm
     * @param dd
     * @return
     */
    public static int getYearGanzhiIndex(int yyyy, int mm, int dd) {
        int ganzhiIndex;
        // mm is 0-based. Term 2 is 立春 in February (mm 1), so all of January and the days of
        // February before it belong to the previous year. With 立春 on day 4, 2024-02-03 gives 124 +
        // 36 - 1 = 159 and 2024-02-04 gives 160.
        if (mm < 2) {
            // 立春
            int springDay = getSolarTermDay(yyyy, 2);
            if (mm == 1 && dd >= springDay) {
                // 立春起为新的一年
                ganzhiIndex = (yyyy - 1900) + 36;
            } else {
                // 立春之前取上一年
                ganzhiIndex = (yyyy - 1900) + 36 - 1;
            }
        } else {
            ganzhiIndex = (yyyy - 1900) + 36;
        }
        return ganzhiIndex;
    }

    /**
     * 月干地支索引
     *
     * @param yyyy
     * @param mm
     * @param dd
     * @return
     */
    public static int getMonthGanzhiIndex(int yyyy, int mm, int dd) {
        int ganzhiIndex;
        // Term mm * 2 is the first term of each Gregorian month (小寒 for January), and from its day
        // on the index moves to the next ganzhi month. For January 1900 (mm 0) this gives 13, 丁丑,
        // on or after the term, and 12, 丙子, before it.
        if (dd >= getSolarTermDay(yyyy, mm * 2)) {
            ganzhiIndex = (yyyy - 1900) * 12 + mm + 13;
        } else {
            ganzhiIndex = (yyyy - 1900) * 12 + mm + 12;
        }
        return ganzhiIndex;
    }

    /**
     * 获取节气名称
     *
     * @param yyyy
     * @param mm
     * @param dd
     * @return
     */
    public static String getSolarTermName(int yyyy, int mm, int dd) {
        // Each Gregorian month holds terms mm * 2 and mm * 2 + 1. A day matching neither yields
        // the empty string.
        if (getSolarTermDay(yyyy, mm * 2) == dd) {
            return SOLAR_TERMS[mm * 2];
        } else if (getSolarTermDay(yyyy, mm * 2 + 1) == dd) {
            return SOLAR_TERMS[mm * 2 + 1];
        } else {
            return "";
        }
    }

    /**
     * 输出阴历月份和日期，如六月初一
     *
     * @param lunarArr
     * @return
     */
    public static String formatLunarDate(int[] lunarArr) {
        // Only [1] and [2] are read. (month - 1) % 12 maps month 1 to 正 and month 12 to 腊, and the
        // leap flag in [3] does not change the text.
        if (lunarArr != null && lunarArr.length >= 4) {
            return LUNAR_MONTH_NAMES[(lunarArr[1] - 1) % 12] + "月"
                    + formatChineseDay(lunarArr[2]);
        } else {
            return "";
        }
    }

    /**
     * 初一显示月份和日期，如正月初一；其他日期只显示日期，如廿七
     *
     * @param lunarArr
     * @return
     */
    public static String formatLunarDateAbbrev(int[] lunarArr) {
        if (lunarArr != null && lunarArr.length >= 4) {
            int month = lunarArr[1];
            int day = lunarArr[2];

            String result;
            // Day 1 also gets the month name, as in 正月初一, so the start of each month shows in the
            // short form.
            if (day == 1) {

                result = LUNAR_MONTH_NAMES[(month - 1) % 12] + "月"
                        + formatChineseDay(lunarArr[2]);
            } else {
                result = formatChineseDay(day);
            }
            return result;
        } else {
            return "";
        }
    }

    /**
     * 农历日期的中文表示，如10为初十，20为二十，30为三十，其它由前缀和数字组成
     *
     * @param lunarDay
     * @return
     */
    private static String formatChineseDay(int lunarDay) {
        String chineseDay;
        switch (lunarDay) {
            case 10:
                chineseDay = "初十";
                break;

            case 20:
                chineseDay = "二十";
                break;

            case 30:
                chineseDay = "三十";
                break;

            default:
                // The tens digit picks the prefix and the units digit the numeral: 5 gives 初五, 15
                // gives 十五 and 21 gives 廿一. 10, 20 and 30 are handled above, because this rule
                // would give 十日, 廿日 and 卅日.
                chineseDay = TEN_PREFIXES[(int) Math.floor(1.0 * lunarDay / 10) % 5]
                        + DAY_NUMERALS[lunarDay % 10];
                break;
        }
        return chineseDay;
    }

    // //////////////////// 常量数据
    private static final int[] DAYS_IN_MONTH = new int[]{
            31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };

    private static final String[] HEAVENLY_STEMS = {"甲", "乙", "丙", "丁", "戊",
            "己", "庚", "辛", "壬", "癸"};

    private static final String[] EARTHLY_BRANCHES = {"子", "丑", "寅", "卯",
            "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] ZODIAC_ANIMALS = {"鼠", "牛", "虎", "兔", "龙",
            "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};

    private static final String[] SOLAR_TERMS = {"小寒", "大寒", "立春", "雨水",
            "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑",
            "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};

    /**
     * One offset for each of the 24 terms, in SOLAR_TERMS order, counted in minutes because
     * getSolarTermDay multiplies each by 60,000.
     */
    private static final int[] TERM_OFFSETS = {
            0, 21208, 42467, 63836, 85337, 107014, 128867, 150921, 173149,
            195551, 218072, 240693, 263343, 285989, 308563, 331033, 353350,
            375494, 397447, 419210, 440795, 462224, 483532, 504758
    };

    /**
     * Index 0 serves a units digit of zero, and index 10 is never reached by lunarDay % 10.
     */
    private static final String[] DAY_NUMERALS = {"日", "一", "二", "三", "四",
            "五", "六", "七", "八", "九", "十"};

    private static final String[] TEN_PREFIXES = {"初", "十", "廿", "卅", "□"};

    private static final String[] LUNAR_MONTH_NAMES = {"正", "二", "三", "四",
            "五", "六", "七", "八", "九", "十", "冬", "腊"};

    /**
     * 农历1900-2100年的数据，每年一个数：0x8000到0x10为1到12月（置位为30天），低4位为闰月（0或0xf表示无闰月）；
     * 闰月天数看下一年的低4位，0xf为30天，否则29天
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x06554, 0x056af,
            0x09ad0, 0x055d2, 0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x0d255, 0x0b54f,
            0x0d6a0, 0x08da3, 0x095bf, 0x04977, 0x0497f, 0x0a4b0, 0x0b0b6, 0x06a5f,
            0x06d40, 0x0ab54, 0x02b6f, 0x09570, 0x052f2, 0x04970, 0x06566, 0x0d4a0,
            0x0ea50, 0x06a95, 0x05adf, 0x02b60, 0x086e3, 0x092ef, 0x0c8d7, 0x0c95f,
            0x0d4a0, 0x0d8a6, 0x0b55f, 0x056a0, 0x0a5b4, 0x025df, 0x092d0, 0x0d2b2,
            0x0a950, 0x0b557, 0x06ca0, 0x0b550, 0x05355, 0x04dbf, 0x025b0, 0x08573,
            0x052bf, 0x0a9a8, 0x0e950, 0x06aa0, 0x0aea6, 0x0ab50, 0x04b60, 0x0aae4,
            0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, 0x096d0, 0x04dd5,
            0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x095a6,
            0x095bf, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0ad47,
            0x0ab6f, 0x09570, 0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58,
            0x05ac0, 0x0ab60, 0x096e5, 0x092e0, 0x0c960, 0x0d954, 0x0d4a0, 0x0da50,
            0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, 0x0a950, 0x0b4a0,
            0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x05176, 0x0527f, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260,
            0x0ea65, 0x0d520, 0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0,
            0x0d0b6, 0x0d25f, 0x0d520, 0x0dd45, 0x0b5a0, 0x056d0, 0x055b2, 0x049b0,
            0x0a577, 0x0a4b0, 0x0aa50, 0x0b255, 0x06d2f, 0x0ada0, 0x04b63, 0x0937f,
            0x049f8, 0x04970, 0x064b0, 0x068a6, 0x0ea5f, 0x06b20, 0x0a6c4, 0x0aaef,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0,
            0x0a6d0, 0x055d4, 0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50,
            0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, 0x0b273, 0x06930, 0x07337, 0x06aa0,
            0x0ad50, 0x04b55, 0x04b6f, 0x0a570, 0x054e4, 0x0d160, 0x0e968, 0x0d520,
            0x0daa0, 0x06aa6, 0x056df, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520
    };

    /**
     * The active table, where entry n is year 1900 + n. reload replaces it, and every later
     * conversion reads the new one through getLunarInfo.
     */
    private static int[] lunarInfo = LUNAR_INFO;

    // "y" + 年份 -> 当年24节气的日期；内置为空，由LunarCalendar计算
    private static Map<String, int[]> solarTermTable = new HashMap<String, int[]>();

    /**
     * All year, month and leap lookups go through this getter, so they all switch together when
     * reload replaces the table.
     */
    public static int[] getLunarInfo() {
        return lunarInfo;
    }

    public static Map<String, int[]> getSolarTermTable() {
        return solarTermTable;
    }

    public static String getLunarVersion(Context context) {
        return PrefsUtil.getString(context, "lunar_ver", "0.0");
    }

    public static String getSolarTermsVersion(Context context) {
        return PrefsUtil.getString(context, "solar_terms_ver", "0.0");
    }

    /**
     * Stores {"ver", "data": [201 ints]}; reload puts it in use.
     *
     * @return 是否保存
     */
    public static boolean updateLunar(Context context, JSONObject obj) {
        if (obj == null) {
            return false;
        }
        String ver = JsonUtils.getString(obj, "ver");
        JSONArray data = JsonUtils.getArray(obj, "data");
        // ver must be non-empty, and data must hold exactly as many integers as the built-in
        // table, 201 for 1900 to 2100. The parsed ints are only a check; the JSON text is what
        // gets stored.
        if (TextUtils.isEmpty(ver) || toInts(data, LUNAR_INFO.length) == null) {
            return false;
        }
        // The active table is not changed here, and the data is written before its version.
        PrefsUtil.putString(context, "lunar_data", data.toString());
        PrefsUtil.putString(context, "lunar_ver", ver);
        return true;
    }

    /**
     * Stores {"ver", "data": {"y2027": [24 days], ...}}; reload puts it in use.
     *
     * @return 是否保存
     */
    public static boolean updateSolarTerms(Context context, JSONObject obj) {
        if (obj == null) {
            return false;
        }
        String ver = JsonUtils.getString(obj, "ver");
        JSONObject data = JsonUtils.getJSONObject(obj, "data");
        // An empty data object passes and stores a table with no years, so every term day is then
        // computed.
        if (TextUtils.isEmpty(ver) || toTermTable(data) == null) {
            return false;
        }
        PrefsUtil.putString(context, "solar_terms_data", data.toString());
        PrefsUtil.putString(context, "solar_terms_ver", ver);
        return true;
    }

    /**
     * Puts the stored data in use, the built-in table where none is stored.
     */
    public static void reload(Context context) {
        // Each part falls back on its own: stored data that is absent or the wrong size, or lunar
        // data that fails to parse, leaves that part at the built-in value.
        int[] info = null;
        Map<String, int[]> terms = null;
        try {
            String lunarData = PrefsUtil.getString(context, "lunar_data", null);
            if (lunarData != null) {
                info = toInts(new JSONArray(lunarData), LUNAR_INFO.length);
            }
            String termData = PrefsUtil.getString(context, "solar_terms_data", null);
            if (termData != null) {
                terms = toTermTable(new JSONObject(termData));
            }
        } catch (JSONException e) {
            // A parse error in the term data comes after the lunar data has been read, so the
            // stored lunar data still takes effect while the term table falls back to empty.
            e.printStackTrace();
        }
        lunarInfo = info != null ? info : LUNAR_INFO;
        solarTermTable = terms != null ? terms : new HashMap<String, int[]>();
    }

    // null unless every value is an array of 24 ints
    private static Map<String, int[]> toTermTable(JSONObject data) {
        if (data == null) {
            return null;
        }
        Map<String, int[]> table = new HashMap<String, int[]>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A single entry that is not exactly 24 integers rejects the whole table.
            int[] days = toInts(JsonUtils.getArray(data, key), 24);
            if (days == null) {
                return null;
            }
            table.put(key, days);
        }
        return table;
    }

    // null unless the array holds exactly length ints
    private static int[] toInts(JSONArray array, int length) {
        if (array == null || array.length() != length) {
            return null;
        }
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            Object value = array.opt(i);
            // opt returns the parsed value as it is. Only Integer instances are accepted, so a
            // string such as "3" or a decimal number makes the array fail.
            if (!(value instanceof Integer)) {
                return null;
            }
            values[i] = (Integer) value;
        }
        return values;
    }
}
