/*
 * Scheduler service on the GCM-based job queue scheduler that gives the library the app's
 * JobManager from the injection graph.
 */
package com.ixvidex.essentialnz.service;

import android.support.annotation.NonNull;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.ixvidex.essentialnz.core.ENZApplication;

import nz.co.braranex.android.util.JDHInjectUtil;

public class ENZGcmJobSchedulerService extends GcmJobSchedulerService
{
    @NonNull
    @Override
    protected final JobManager getJobManager() {
        // Looks the JobManager up in the application context's graph on every call and keeps no
        // copy in the service.
        return JDHInjectUtil.getGraph(ENZApplication.getContext()).get(JobManager.class);
    }
}
