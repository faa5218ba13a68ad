package com.prilevia.prayerminder;

import android.app.Application;

import com.prilevia.prayerminder.utils.DemoJobCreator;
import com.evernote.android.job.JobManager;

/**
 * Registers DemoJobCreator with the JobManager at start, so that the prayer-alert jobs that
 * AppUtil.scheduleJob queues can run.
 */
public class PrayerMinderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        JobManager.create(this).addJobCreator(new DemoJobCreator());
    }
}
