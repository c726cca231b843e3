package com.ixvidex.essentialnz.utils;

import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

/**
 * Base for jobs that need no cancel handling: onAdded and onCancel do nothing and
 * shouldReRunOnThrowable always returns null.
 */
public abstract class ENZSimpleJob extends Job {
    @Override
    protected final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    }

    protected ENZSimpleJob(Params params) {
        super(params);
    }
}
