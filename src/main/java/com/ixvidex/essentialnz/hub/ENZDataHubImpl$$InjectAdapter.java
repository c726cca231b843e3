/*
 * Injects the five fields of an existing ENZDataHubImpl from the object graph. attach runs first
 * and looks up one binding per field from the Linker. injectMembers then copies each binding's
 * current value into the matching field of the given instance.
 */
package com.ixvidex.essentialnz.hub;

import com.birbit.android.jobqueue.JobManager;
import com.ixvidex.essentialnz.core.ENZApplicationModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as both the binding for ENZDataHubImpl's members and the injector that fills them in.
 */
public final class ENZDataHubImpl$$InjectAdapter extends Binding<ENZDataHubImpl> implements MembersInjector<ENZDataHubImpl> {
	private Binding<ENZDatabaseHub> databaseHubBinding;
	private Binding<ENZNetworkHub> networkHubBinding;
	private Binding<ENZApplicationModel> applicationModelBinding;
	private Binding<JobManager> jobManagerBinding;
	private Binding<EventBus> eventBusBinding;

	@Override
	public final void injectMembers(final ENZDataHubImpl injectObject) {
		// Calling this before attach has set the binding fields would throw a NullPointerException
		// on the first get().
		injectObject.mDatabaseHub = databaseHubBinding.get();
		injectObject.mNetworkHub = networkHubBinding.get();
		injectObject.mApplicationModel = applicationModelBinding.get();
		injectObject.mJobManager = jobManagerBinding.get();
		injectObject.mEventBus = eventBusBinding.get();
	}

	public ENZDataHubImpl$$InjectAdapter() {
		// The key starts with "members/" and has no provide key, so this adapter fills fields on
		// an instance it is given rather than creating one.
		super(null, "members/com.ixvidex.essentialnz.hub.ENZDataHubImpl", false, ENZDataHubImpl.class);
	}

	@Override
	public final void attach(final Linker linker) {
		// Each binding is requested by the field type's fully qualified name, with ENZDataHubImpl
		// as the class that needs it.
		databaseHubBinding = (Binding<ENZDatabaseHub>) linker.requestBinding("com.ixvidex.essentialnz.hub.ENZDatabaseHub", ENZDataHubImpl.class, getClass().getClassLoader());
		networkHubBinding = (Binding<ENZNetworkHub>) linker.requestBinding("com.ixvidex.essentialnz.hub.ENZNetworkHub", ENZDataHubImpl.class, getClass().getClassLoader());
		applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZDataHubImpl.class, getClass().getClassLoader());
		jobManagerBinding = (Binding<JobManager>) linker.requestBinding("com.birbit.android.jobqueue.JobManager", ENZDataHubImpl.class, getClass().getClassLoader());
		eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZDataHubImpl.class, getClass().getClassLoader());
	}
}
