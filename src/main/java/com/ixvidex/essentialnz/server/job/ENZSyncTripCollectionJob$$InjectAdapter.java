/*
 * Injects the four dependencies of ENZSyncTripCollectionJob into its fields. attach asks the
 * linker for one binding per dependency and stores it, and injectMembers later reads each binding
 * and assigns the job's package-visible fields. attach must run before injectMembers, because the
 * binding fields stay null until then. The constructor registers only the members key, with no
 * provide key, so this binding fills fields of an existing job.
 */
package com.ixvidex.essentialnz.server.job;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.eo.ENZDbHelper;
import com.ixvidex.essentialnz.hub.ENZNetworkHub;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import org.greenrobot.eventbus.EventBus;

/**
 * Dagger Injector
 */
public final class ENZSyncTripCollectionJob$$InjectAdapter
    extends Binding<ENZSyncTripCollectionJob>
    implements MembersInjector<ENZSyncTripCollectionJob>
{
    private Binding<ENZDbHelper> dbHelperBinding;
    private Binding<ENZApplicationModel> applicationModelBinding;
    private Binding<ENZNetworkHub> networkHubBinding;
    private Binding<EventBus> eventBusBinding;

    public ENZSyncTripCollectionJob$$InjectAdapter() {
        super(null,
                "members/com.ixvidex.essentialnz.server.job.ENZSyncTripCollectionJob", false,
                ENZSyncTripCollectionJob.class);
    }

    @Override
    public final void attach(Linker linker) {
    	// Each lookup uses the dependency's fully qualified class name, names the job class as the
    	// requester and uses this adapter's class loader. The unchecked casts assume the linker
    	// returns a binding of the named type.
    	dbHelperBinding = (Binding<ENZDbHelper>) linker.requestBinding("com.ixvidex.essentialnz.eo.ENZDbHelper",
                ENZSyncTripCollectionJob.class, getClass().getClassLoader());
        applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel",
                ENZSyncTripCollectionJob.class, getClass().getClassLoader());
        networkHubBinding = (Binding<ENZNetworkHub>) linker.requestBinding("com.ixvidex.essentialnz.hub.ENZNetworkHub",
                ENZSyncTripCollectionJob.class, getClass().getClassLoader());
        eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus",
                ENZSyncTripCollectionJob.class, getClass().getClassLoader());
    }

    @Override
    public final void injectMembers(final ENZSyncTripCollectionJob response) {
    	// get() resolves each dependency from the binding stored by attach at the moment of
    	// injection.
    	response.mDbHelper = dbHelperBinding.get();
    	response.mApplicationModel = applicationModelBinding.get();
        response.mNetworkHub = networkHubBinding.get();
        response.mEventBus = eventBusBinding.get();
    }
}
