/*
 * Runs once per process start, before any screen opens. init comes before refresh, so the caches
 * load from an already seeded database.
 */
package com.ralrazo.hiapkangel.app;

import android.app.Application;

import com.ralrazo.hiapkangel.data.CalendarUpdater;

/**
 * Seeds the database from the bundled data, then loads the caches.
 */
public class CalendarApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CalendarUpdater.init(this);
        CalendarUpdater.refresh(this);
    }
}
