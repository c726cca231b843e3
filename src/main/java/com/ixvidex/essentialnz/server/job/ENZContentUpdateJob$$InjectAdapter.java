/*
 * Dagger members injector for ENZContentUpdateJob. attach looks up bindings for the application
 * model, the data hub and the EventBus by their type keys, plus the members binding of the
 * ENZServerRequestJob superclass. injectMembers fills the job's three fields from those bindings
 * and then delegates to the superclass binding, so inherited injected members are set as well.
 * attach has to run before injectMembers, because every binding field is null until then.
 */
package com.ixvidex.essentialnz.server.job;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.server.ENZServerRequestJob;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import org.greenrobot.eventbus.EventBus;

public final class ENZContentUpdateJob$$InjectAdapter extends Binding<ENZContentUpdateJob>
		implements MembersInjector<ENZContentUpdateJob> {
	private Binding<ENZApplicationModel> applicationModelBinding;
	private Binding<ENZDataHub> dataHubBinding;
	private Binding<EventBus> eventBusBinding;
	private Binding<ENZServerRequestJob> superBinding;

	public ENZContentUpdateJob$$InjectAdapter() {
		super(null, "members/com.ixvidex.essentialnz.server.job.ENZContentUpdateJob",
				false, ENZContentUpdateJob.class);
	}

	@Override
	public final void attach(Linker linker) {
		applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding
				("com.ixvidex.essentialnz.core.ENZApplicationModel",
						ENZContentUpdateJob.class, getClass().getClassLoader());
		dataHubBinding = (Binding<ENZDataHub>) linker.requestBinding
				("com.ixvidex.essentialnz.hub.ENZDataHub", ENZContentUpdateJob.class,
						getClass().getClassLoader());
		eventBusBinding = (Binding<EventBus>) linker.requestBinding
				("org.greenrobot.eventbus.EventBus", ENZContentUpdateJob.class,
						getClass().getClassLoader());
		superBinding = (Binding<ENZServerRequestJob>) linker.requestBinding
				("members/com.ixvidex.essentialnz.server.ENZServerRequestJob",
						ENZContentUpdateJob.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public final void injectMembers(ENZContentUpdateJob job) {
		job.mApplicationModel = applicationModelBinding.get();
		job.mDataHub = dataHubBinding.get();
		job.mEventBus = eventBusBinding.get();
		// Runs after the subclass fields are set, and handles the members declared on
		// ENZServerRequestJob and above.
		superBinding.injectMembers(job);
	}
}
