/*
 * Job factory for the job library: returns a new DemoSyncJob for DemoSyncJob.TAG, the tag AppUtil
 * schedules, and null for every other tag.
 */
package com.prilevia.prayerminder.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class DemoJobCreator implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {

        if (DemoSyncJob.TAG.equals(tag)) {
            return new DemoSyncJob();
        } else {
            return null;
        }
    }
}
