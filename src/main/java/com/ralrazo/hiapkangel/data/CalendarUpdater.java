/*
 * Keeps the locally stored calendar data current by asking a server for changes on two schedules
 * and applying the replies. requestUpdate sends a day request (type 1) on every call. It sends a
 * week request (type 2) only when seven or more days have passed since the last one. Each URL
 * carries the local data versions and a token derived from today's date. handleResponse takes a
 * reply with its type, stores the new holiday, festival, lunar, solar term and almanac data, and
 * clears DayInfoCache when the day text may have changed. refresh reloads the in-memory festival,
 * lunar and holiday data from local storage.
 */
package com.ralrazo.hiapkangel.data;

import android.content.Context;
import android.widget.Toast;

import com.ralrazo.hiapkangel.R;
import com.ralrazo.hiapkangel.db.TableInfoDao;
import com.ralrazo.hiapkangel.festival.FestivalManager;
import com.ralrazo.hiapkangel.holiday.HolidayStore;
import com.ralrazo.hiapkangel.huangli.HuangliStore;
import com.ralrazo.hiapkangel.net.HttpClient;
import com.ralrazo.hiapkangel.net.HttpMethod;
import com.ralrazo.hiapkangel.net.RequestFactory;
import com.ralrazo.hiapkangel.net.request.HttpRequest;
import com.ralrazo.hiapkangel.net.request.ResponseCallback;
import com.ralrazo.hiapkangel.net.util.HashUtil;
import com.ralrazo.hiapkangel.util.CalendarUtil;
import com.ralrazo.hiapkangel.util.IoUtils;
import com.ralrazo.hiapkangel.util.JsonUtils;
import com.ralrazo.hiapkangel.util.Logger;
import com.ralrazo.hiapkangel.util.PrefsUtil;
import com.ralrazo.hiapkangel.lunar.LunarCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class CalendarUpdater {

    public static void init(Context context) {
        TableInfoDao.initTableInfo(context);
    }

    public static void refresh(Context context) {
        FestivalManager.refreshCache(context, false);
        LunarCalendar.reload(context);
        HolidayStore.preloadCurrentYear(context);
    }

    private static boolean isUpdateAllowed(Context context) {
        return true;
    }

    /**
     * Due when more than six whole days lie between the stored time and now. For example, a
     * request seven days ago gives 7 > 6, which is due. With no stored time the default 0 counts
     * from the epoch, so the first check is due. Any exception from the date math reports not due.
     */
    private static boolean isWeekUpdateDue(Context context) {
        try {
            return CalendarUtil.daysBetween(PrefsUtil.getLong(context, "sp_week_update_time_key", 0L), System.currentTimeMillis()) > 6;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Type 2 writes the week timestamp, and any other type writes the day timestamp.
     */
    private static void markUpdated(Context context, int type) {
        PrefsUtil.putLong(context, type == 2 ? "sp_week_update_time_key" : "sp_day_update_time_key", System.currentTimeMillis());
    }

    // Request type 1 is the daily update, 2 the weekly update
    public static String buildRequestUrl(Context context, int reqType) {
        String channel = IoUtils.getChannel(context);
        // The token hashes a fixed prefix plus today's date as yyyyMMdd, so it changes each
        // calendar day.
        String keySign = HashUtil.hash("YOUR_TOKEN_SALT" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().getTime()));
        StringBuilder sb = new StringBuilder();
        // The system property "calendar.server", when set, replaces the default host.
        String server = System.getProperty("calendar.server", "https://tools.calendar-service.example");
        // Any type other than 1 or 2 appends nothing, so the method returns an empty string.
        switch (reqType) {
            case 1:
                sb.append(server).append("/frame/api/GetCalendarDay").append("?");
                sb.append("token=").append(keySign).append("&");
                sb.append("channel=").append(channel).append("&");
                // The day request reports the local holiday-adjustment and festival versions. The
                // week request below reports the lunar, solar term and almanac versions.
                String adjustVersion = HolidayStore.getHolidayVersion(context);
                String festivalVersion = FestivalManager.getFestivalVersion(context);
                sb.append("verAdjust=").append(adjustVersion).append("&");
                sb.append("verFestival=").append(festivalVersion);
                break;
            case 2:
                sb.append(server).append("/frame/api/GetCalendarWeek").append("?");
                sb.append("token=").append(keySign).append("&");
                sb.append("channel=").append(channel).append("&");
                String lunarVersion = LunarCalendar.getLunarVersion(context);
                String solarTermVersion = LunarCalendar.getSolarTermsVersion(context);
                String huangliVersion = HuangliStore.getHuangliVersion(context);
                sb.append("verLunar=").append(lunarVersion).append("&");
                sb.append("verSolarTerms=").append(solarTermVersion).append("&");
                sb.append("verAlmanac=").append(huangliVersion);
                break;
        }
        return sb.toString();
    }

    /**
     * Both requests share one callback. The type given to send (1 or 2) matches the respType cases
     * in handleResponse.
     */
    public static void requestUpdate(Context context, ResponseCallback<JSONObject> callback) {
        requestDayUpdate(context, callback);
        requestWeekUpdate(context, callback);
    }

    private static void requestDayUpdate(Context context, ResponseCallback<JSONObject> callback) {
        if (!isUpdateAllowed(context)) {
            return;
        }
        int type = 1;
        String requestUrl = buildRequestUrl(context, type);
        Logger.debug("dev_user", "requestUrl=" + requestUrl);
        HttpRequest request = RequestFactory.create(requestUrl, HttpMethod.GET);
        HttpClient.getInstance().send(type, request, callback);
        // The timestamp is written right after send returns, whatever the reply turns out to be.
        markUpdated(context, type);
    }

    private static void requestWeekUpdate(Context context, ResponseCallback<JSONObject> callback) {
        if (!isWeekUpdateDue(context)) {
            return;
        }
        int type = 2;
        String requestUrl = buildRequestUrl(context, type);
        Logger.debug("dev_user", "requestUrl=" + requestUrl);
        HttpRequest request = RequestFactory.create(requestUrl, HttpMethod.GET);
        HttpClient.getInstance().send(type, request, callback);
        // Writing the week timestamp here starts a new seven-day wait before isWeekUpdateDue is
        // true again.
        markUpdated(context, type);
    }

    /**
     * The time is in seconds, hence the multiplication by 1000. Zero or a negative value is
     * ignored. A toast appears only when the server's calendar day differs from the local one.
     */
    private static void checkServerTime(Context context, long time) {
        if (time <= 0) {
            return;
        }
        Calendar serverCalendar = Calendar.getInstance();
        serverCalendar.setTimeInMillis(time * 1000L);
        if (!CalendarUtil.isSameDay(serverCalendar, Calendar.getInstance())) {
            Toast.makeText(context, R.string.server_time_not_match_local_time_tips, Toast.LENGTH_SHORT).show();
        }
    }

    public static void handleResponse(Context context, int respType, JSONObject respData) {
        if (context == null || respData == null) {
            return;
        }
        try {
            switch (respType) {
                case 1:
                    checkServerTime(context, JsonUtils.getLong(respData, "time"));
                    JSONObject adjustData = JsonUtils.getJSONObject(respData, "adjustment");
                    JSONObject festivalData = JsonUtils.getJSONObject(respData, "festival");
                    // Both stores are updated before the check, so festivals are still stored when
                    // the holidays are unchanged.
                    boolean updateAdjust = HolidayStore.updateHolidays(context, adjustData);
                    boolean updateFestival = FestivalManager.updateFestivals(context, festivalData);
                    // The cached day text is kept unless at least one store reports a change.
                    if (!updateAdjust && !updateFestival) {
                        return;
                    }
                    DayInfoCache.clearCache();
                    break;
                case 2:
                    JSONObject lunarData = JsonUtils.getJSONObject(respData, "lunar");
                    JSONObject solarTermData = JsonUtils.getJSONObject(respData, "solarTerms");
                    JSONObject huangliData = JsonUtils.getJSONObject(respData, "almanac");
                    boolean lunarChanged = LunarCalendar.updateLunar(context, lunarData);
                    boolean solarTermsChanged = LunarCalendar.updateSolarTerms(context, solarTermData);
                    // The lunar data is reloaded before the cache is cleared, so text resolved
                    // again afterwards uses the new tables.
                    if (lunarChanged || solarTermsChanged) {
                        LunarCalendar.reload(context);
                        DayInfoCache.clearCache();
                    }
                    // The almanac update always runs and its result is not checked. No
                    // DayInfoCache text comes from the almanac.
                    HuangliStore.updateHuangli(context, huangliData);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
