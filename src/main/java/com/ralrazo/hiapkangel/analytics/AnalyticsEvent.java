/*
 * Defines the analytics events the app reports. Each constant pairs the name sent to analytics
 * with a display label, and the getters return them.
 */
package com.ralrazo.hiapkangel.analytics;

public enum AnalyticsEvent {

    ANALYZE_EVENT_MP_CHANGE_DATE("MainPageChangeDate", "主页切换_日期"),
    ANALYZE_EVENT_MP_C_DATE_CONFIRM("MainPageChangeDateConfirm", "主页切换_确定"),
    ANALYZE_EVENT_MP_BACK_TODAY("MainPageBackToday", "主页_返回今天"),
    ANALYZE_EVENT_MP_MC_DATE_CLICK("MonthCalendarDateClick", "月历_点击"),
    ANALYZE_EVENT_MP_HUANGLI_CLICK("MainPageHuangLi", "主页_黄历"),
    ANALYZE_EVENT_HUANGLI_JIRI_CHECK("HuangLiJiRi", "黄历_吉日查询"),
    ANALYZE_EVENT_IGNORE_VERSION("AppUpdateIgnore", "升级_忽略该版");

    private String analyticsName;
    private String label;

    /**
     * A null argument is stored as an empty string, so neither getter returns null.
     */
    private AnalyticsEvent(String analyticsName, String label) {
        this.analyticsName = analyticsName == null ? "" : analyticsName;
        this.label = label == null ? "" : label;
    }

    public String getAnalyticsName() {
        return analyticsName;
    }

    public String getLabel() {
        return label;
    }
}
