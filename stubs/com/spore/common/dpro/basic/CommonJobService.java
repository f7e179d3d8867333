// Stand-in for the maker's keep-alive library (com.spore.common.dpro.basic.CommonJobService): the project uses only its class name.
package com.spore.common.dpro.basic;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** A job service that has no work: every job ends at once. */
public class CommonJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
