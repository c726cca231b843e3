/*
 * Dagger members-injection adapter for ENZPageAnalyticsJob. attach asks the Linker for a Context
 * binding and for the members binding of the Job supertype. injectMembers then sets the target's
 * mContext from the first and hands the target to the second. attach has to run first, since both
 * binding fields stay null until it does.
 */
package com.ixvidex.essentialnz.job;

import android.content.Context;

import com.birbit.android.jobqueue.Job;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

/**
 * Dagger MembersInjector binding for {@link ENZPageAnalyticsJob}.
 */
public final class ENZPageAnalyticsJob$$InjectAdapter
        extends Binding<ENZPageAnalyticsJob>
        implements MembersInjector<ENZPageAnalyticsJob> {

    private Binding<Context> contextBinding;
    private Binding<Job> jobBinding;

    @SuppressWarnings("unchecked")
    public ENZPageAnalyticsJob$$InjectAdapter() {
        // No provide key is passed, so this binding serves members injection only, and it is not a
        // singleton.
        super(null, "members/com.ixvidex.essentialnz.job.ENZPageAnalyticsJob", false, ENZPageAnalyticsJob.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(final Linker linker) {
        contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ENZPageAnalyticsJob.class,
                                                     getClass().getClassLoader());
        jobBinding = (Binding<Job>) linker.requestBinding("members/com.birbit.android.jobqueue.Job",
                                             ENZPageAnalyticsJob.class, getClass().getClassLoader(), false, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(final ENZPageAnalyticsJob target) {
        target.mContext = contextBinding.get();
        // After mContext is set, the Job supertype's own injectable members are filled through its
        // binding.
        jobBinding.injectMembers((Job) target);
    }

}
