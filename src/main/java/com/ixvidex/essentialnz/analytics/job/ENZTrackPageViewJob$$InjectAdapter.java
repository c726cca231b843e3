package com.ixvidex.essentialnz.analytics.job;

import com.ixvidex.essentialnz.core.ENZApplicationModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

/**
 * A {@code Binding<ENZTrackPageViewJob>} implementation which satisfies Dagger's
 * compile-time dependency.
 */
public final class ENZTrackPageViewJob$$InjectAdapter
        extends Binding<com.ixvidex.essentialnz.analytics.job.ENZTrackPageViewJob>
        implements
        MembersInjector<com.ixvidex.essentialnz.analytics.job.ENZTrackPageViewJob>,
        Provider<com.ixvidex.essentialnz.analytics.job.ENZTrackPageViewJob> {

    private Binding<ENZApplicationModel> applicationModelBinding;

    public ENZTrackPageViewJob$$InjectAdapter() {
        // The first key is the one this type is provided under, the second its members key; false
        // makes each request build a new instance.
        super("com.ixvidex.essentialnz.analytics.job.ENZTrackPageViewJob", "members/com.ixvidex.essentialnz.analytics.job.ENZTrackPageViewJob", false,
                com.ixvidex.essentialnz.analytics.job.ENZTrackPageViewJob.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
        // Must run before get or injectMembers, which read this binding.
        applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", com.ixvidex.essentialnz.analytics.job.ENZTrackPageViewJob.class, getClass().getClassLoader());
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<ENZTrackPageViewJob>}.
     */
    @Override
    public com.ixvidex.essentialnz.analytics.job.ENZTrackPageViewJob get() {
        // The constructor already injects through JDHInjectUtil, so mApplicationModel is assigned
        // again below.
        com.ixvidex.essentialnz.analytics.job.ENZTrackPageViewJob result = new ENZTrackPageViewJob();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance,
     * satisfying the contract for {@code MembersInjector<ENZTrackPageViewJob>}.
     */
    @Override
    public void injectMembers(com.ixvidex.essentialnz.analytics.job.ENZTrackPageViewJob object) {
        object.mApplicationModel = applicationModelBinding.get();
    }

}
