/*
 * Fills the ENZDataHub field of an AdobeAnalyticsTracker through Dagger. attach asks the linker
 * for the hub binding, and injectMembers reads that binding into the tracker's mDataHub. attach
 * must therefore run before any injection.
 */
package com.ixvidex.essentialnz.analytics;

import com.ixvidex.essentialnz.hub.ENZDataHub;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

/**
 * Uses Dagger to inject the member fields of the AdobeAnalyticsTracker tracker.
 *
 */
public final class ENZAnalyticsUtil$AdobeAnalyticsTracker$$InjectAdapter
        extends Binding<ENZAnalyticsUtil.AdobeAnalyticsTracker>
        implements MembersInjector<ENZAnalyticsUtil.AdobeAnalyticsTracker> {

    /**
     * Null until attach runs, and set once per adapter.
     */
    private Binding<ENZDataHub> hubBinding;

    public ENZAnalyticsUtil$AdobeAnalyticsTracker$$InjectAdapter() {
        // A null provider key and a "members/" key make this a binding that only fills fields of
        // an existing tracker.
        super(null, "members/com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil$AdobeAnalyticsTracker", false,
                ENZAnalyticsUtil.AdobeAnalyticsTracker.class);
    }

    @Override
    public final void attach(Linker linker) {
        this.hubBinding = (Binding<ENZDataHub>) linker.requestBinding("com.ixvidex.essentialnz.hub.ENZDataHub", ENZAnalyticsUtil.AdobeAnalyticsTracker.class,
                getClass().getClassLoader());
    }

    @Override
    public final void injectMembers(ENZAnalyticsUtil.AdobeAnalyticsTracker object) {
        // Each call takes a value from the hub binding and assigns it to the package-visible
        // field.
        object.mDataHub = this.hubBinding.get();
    }
}
