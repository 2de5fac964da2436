/*
 * Drives CalendarUpdater against a local stub HTTP server that serves JSON files the tests write
 * into a temporary folder. The system property calendar.server points requests at that stub. Each
 * test writes versioned sets, then calls update(), which clears the answers, fires the requests
 * through the shared callback and blocks in awaitAnswers until every answer has been handled on
 * the main looper. Type 1 answers bring holiday adjustments and festivals. Type 2 answers are the
 * weekly ones, bringing lunar data, solar terms and the almanac. restore resets every static cache
 * and the preferences, so no test sees another's data.
 */
package com.ralrazo.hiapkangel.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.SparseArray;

import com.ralrazo.hiapkangel.R;
import com.ralrazo.hiapkangel.activity.CalendarActivity;
import com.ralrazo.hiapkangel.db.CalendarDbHelper;
import com.ralrazo.hiapkangel.festival.FestivalManager;
import com.ralrazo.hiapkangel.holiday.HolidayStore;
import com.ralrazo.hiapkangel.huangli.HuangliStore;
import com.ralrazo.hiapkangel.lunar.LunarCalendar;
import com.ralrazo.hiapkangel.net.HttpClient;
import com.ralrazo.hiapkangel.net.HttpMethod;
import com.ralrazo.hiapkangel.net.RequestFactory;
import com.ralrazo.hiapkangel.net.request.ResponseCallback;
import com.ralrazo.hiapkangel.util.PrefsUtil;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import calendarserver.CalendarServerStub;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * A preference key holding the last weekly update time. Setting it to now keeps the weekly
     * request from being due; setting it eight days back makes it due.
     */
    private static final String WEEK_KEY = "sp_week_update_time_key";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds "ok" or "fail" followed by the request type, in the order the callbacks run.
     */
    private final List<String> answers = new ArrayList<>();
    private HttpServer server;

    /** Hands answers to CalendarUpdater as the activity's callback does, and records them. */
    private final ResponseCallback<JSONObject> callback = new ResponseCallback<JSONObject>() {
        @Override
        public void onSuccess(int type, JSONObject data) {
            answers.add("ok" + type);
            CalendarUpdater.handleResponse(app, type, data);
        }

        @Override
        public void onFailure(int type, Exception e) {
            answers.add("fail" + type);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the stub take any free port. The folder root is where write and time.txt put
        // the files the stub serves.
        server = CalendarServerStub.start(0, dir.getRoot().getPath());
        System.setProperty("calendar.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** The database helper and the caches are static and would carry this test's data on. */
    @After
    public void restore() throws Exception {
        server.stop(0);
        System.clearProperty("calendar.server");
        // Through reflection the singleton helper is closed and set to null, so the next
        // getInstance opens a fresh database.
        Field instance = CalendarDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((CalendarDbHelper) instance.get(null)).close();
        instance.set(null, null);
        Field years = HolidayStore.class.getDeclaredField("yearCache");
        years.setAccessible(true);
        ((SparseArray<?>) years.get(null)).clear();
        FestivalManager.lunarFestivals.clear();
        FestivalManager.solarFestivals.clear();
        DayInfoCache.clearCache();
        // Clearing the preferences drops the stored versions and the weekly time.
        // LunarCalendar.reload then brings back the bundled tables, whose versions read "0.0".
        app.getSharedPreferences("calendar_prefs", 0).edit().clear().commit();
        LunarCalendar.reload(app);
    }

    @Test
    public void dailyAnswerBringsHolidaysAndFestivals() throws Exception {
        // 2021: 2-7 a make-up working day, 2-11 a day off; 中国航天日 since 2016
        write("adjustment", "2", "[{\"year\":2021,\"data\":[{\"month\":2,\"date\":7,\"status\":1},"
                + "{\"month\":2,\"date\":11,\"status\":0}]}]");
        write("festival", "2", "[{\"festivalId\":100,\"month\":4,\"date\":24,\"lunar\":0,"
                + "\"name\":\"中国航天日\",\"shortName\":\"航天日\",\"startYear\":2016}]");
        // Before the update the day has no entry, which reads as -1.
        assertEquals(-1, HolidayStore.getHolidayStatus(app, day(2021, Calendar.FEBRUARY, 11)));
        assertNotEquals("航天日", DayInfoCache.getDayInfo(app, day(2025, Calendar.APRIL, 24)).getText());

        update();
        // A stored weekly time of 0 makes the weekly request due too.
        assertEquals(Arrays.asList("ok1", "ok2"), answers);
        assertEquals("2", HolidayStore.getHolidayVersion(app));
        assertEquals("2", FestivalManager.getFestivalVersion(app));
        assertEquals(0, HolidayStore.getHolidayStatus(app, day(2021, Calendar.FEBRUARY, 11)));
        assertEquals(1, HolidayStore.getHolidayStatus(app, day(2021, Calendar.FEBRUARY, 7)));
        assertEquals("航天日", DayInfoCache.getDayInfo(app, day(2025, Calendar.APRIL, 24)).getText());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Same version, other data: the request carries the stored version, so the set is left out.
        write("adjustment", "2", "[{\"year\":2020,\"data\":[{\"month\":1,\"date\":19,\"status\":1}]}]");
        update();
        // 2020-01-19 is still -1, because the stub left out the set whose version the request
        // already carried.
        assertEquals(-1, HolidayStore.getHolidayStatus(app, day(2020, Calendar.JANUARY, 19)));
        assertEquals("2", HolidayStore.getHolidayVersion(app));
        assertEquals("2", FestivalManager.getFestivalVersion(app));
    }

    @Test
    public void weeklyAnswerReplacesLunarTermsAndAlmanac() throws Exception {
        JSONArray lunar = new JSONArray(LunarCalendar.getLunarInfo());
        lunar.put(130, lunar.getInt(130) ^ 0x8000); // 2030's first month changes length
        write("lunar", "3", lunar.toString());
        // Collects the date of each 2030 solar term, month by month, so the array is in calendar
        // order.
        JSONArray terms = new JSONArray();
        for (int m = 0; m < 12; m++) {
            for (int d = 1; d <= 31; d++) {
                if (!LunarCalendar.getSolarTermName(2030, m, d).isEmpty()) {
                    terms.put(d);
                }
            }
        }
        // The first term, in January, is moved one day later, so the served set differs from the
        // built-in one on a day the test can check.
        int xiaohan = terms.getInt(0) + 1;
        terms.put(0, xiaohan);
        write("solarTerms", "3", "{\"y2030\":" + terms + "}");
        write("almanac", "3", almanac("祭祀", "动土", null).toString());

        long now = System.currentTimeMillis();
        PrefsUtil.putLong(app, WEEK_KEY, now);
        update();
        // With the weekly time set to now, only the daily request goes out, and the lunar version
        // stays at "0.0".
        assertEquals(Arrays.asList("ok1"), answers);
        assertEquals("0.0", LunarCalendar.getLunarVersion(app));

        PrefsUtil.putLong(app, WEEK_KEY, now - 8 * 86400000L);
        // The lunar date of 2030-06-01 is recorded before the update. Since 2030's first month
        // changes length, this date shifts afterwards.
        int[] lunarDate = LunarCalendar.solarToLunar(2030, Calendar.JUNE, 1);
        assertNotEquals("小寒", DayInfoCache.getDayInfo(app, day(2030, Calendar.JANUARY, xiaohan)).getText());
        update();
        assertEquals(Arrays.asList("ok1", "ok2"), answers);
        assertFalse(Arrays.equals(lunarDate, LunarCalendar.solarToLunar(2030, Calendar.JUNE, 1)));
        assertEquals("小寒", DayInfoCache.getDayInfo(app, day(2030, Calendar.JANUARY, xiaohan)).getText());
        // Every key holds the same pair, so any jx and gz pair would return it.
        assertArrayEquals(new String[]{"祭祀", "动土"}, HuangliStore.queryYiJi(app, 8, 54));
        assertEquals("3", LunarCalendar.getLunarVersion(app));
        assertEquals("3", LunarCalendar.getSolarTermsVersion(app));
        assertEquals("3", HuangliStore.getHuangliVersion(app));

        // A set lacking one of its 720 keys is refused whole.
        JSONObject lacking = new JSONObject().put("ver", "4").put("data", almanac("嫁娶", "出行", "1159"));
        assertFalse(HuangliStore.updateHuangli(app, lacking));
        assertEquals("3", HuangliStore.getHuangliVersion(app));
        // A refused set keeps the earlier data, here read at key 0000.
        assertArrayEquals(new String[]{"祭祀", "动土"}, HuangliStore.queryYiJi(app, 0, 0));
    }

    @Test
    public void serverDateUnlikeDeviceShowsToast() throws Exception {
        // time.txt holds a time two days behind the device, in seconds, for the stub to report.
        long twoDaysAgo = System.currentTimeMillis() / 1000 - 2 * 86400;
        Files.write(dir.getRoot().toPath().resolve("time.txt"), String.valueOf(twoDaysAgo).getBytes());
        Robolectric.buildActivity(CalendarActivity.class).setup();
        // Advancing the main looper three seconds lets the activity's delayed posts run before the
        // test waits for answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitAnswers();
        assertEquals(app.getString(R.string.server_time_not_match_local_time_tips),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerChangesNothing() throws Exception {
        // The free port is closed again before use, so nothing listens there and every connection
        // fails.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("calendar.server", "http://127.0.0.1:" + port);
        update();
        // Both requests fail, and every stored version stays at the bundled "0.0".
        assertEquals(Arrays.asList("fail1", "fail2"), answers);
        assertEquals("0.0", HolidayStore.getHolidayVersion(app));
        assertEquals("0.0", FestivalManager.getFestivalVersion(app));
        assertEquals("0.0", LunarCalendar.getLunarVersion(app));
        assertEquals("0.0", HuangliStore.getHuangliVersion(app));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private void update() throws Exception {
        answers.clear();
        CalendarUpdater.requestUpdate(app, callback);
        awaitAnswers();
    }

    /**
     * HttpClient sends on one thread in order, so the answer to one more request (type 0, which
     * handleResponse ignores) comes after every answer before it.
     */
    private void awaitAnswers() throws Exception {
        String url = System.getProperty("calendar.server") + "/frame/api/GetCalendarDay";
        HttpClient.getInstance().send(0, RequestFactory.create(url, HttpMethod.GET), callback);
        // Waits up to 100 × 50 ms, about 5 s. The looper is idled on each pass because callbacks
        // run on the main thread.
        for (int i = 0; i < 100 && !answers.contains("ok0") && !answers.contains("fail0"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The type 0 answer is removed and its type checked, so answers keep only the update's
        // entries. If the wait ran out, the last entry is of another type and the assertion fails.
        // For example, "ok0" with non-digits stripped becomes "0".
        assertEquals("0", answers.remove(answers.size() - 1).replaceAll("\\D", ""));
    }

    private void write(String set, String ver, String data) throws Exception {
        // Each set is wrapped as {"ver":…,"data":…} and saved as <set>.json in the served folder.
        String text = "{\"ver\":\"" + ver + "\",\"data\":" + data + "}";
        Files.write(dir.getRoot().toPath().resolve(set + ".json"), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Almanac data with the same 宜 and 忌 under every key but the one left out. */
    private static JSONObject almanac(String yi, String ji, String leftOut) throws Exception {
        JSONObject data = new JSONObject();
        for (int jx = 0; jx < 12; jx++) {
            for (int gz = 0; gz < 60; gz++) {
                // Keys are two-digit jx followed by two-digit gz, for example jx 8 and gz 54 give
                // "0854". That makes 12 × 60 = 720 keys.
                data.put(String.format("%02d%02d", jx, gz), new JSONObject().put("Y", yi).put("J", ji));
            }
        }
        // With leftOut null, no key matches, so all 720 stay.
        data.remove(leftOut);
        return data;
    }

    private static Calendar day(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, date);
        return calendar;
    }
}
