/*
 * Dagger members injector for ENZCacheImagesJob. attach looks up the ENZApplicationModel binding
 * through the Linker, and injectMembers then copies that binding's instance into the job's
 * mApplicationModel field.
 */
package com.ixvidex.essentialnz.server.job;

import com.ixvidex.essentialnz.core.ENZApplicationModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

public final class ENZCacheImagesJob$$InjectAdapter extends Binding<ENZCacheImagesJob>
		implements MembersInjector<ENZCacheImagesJob> {
	private Binding<ENZApplicationModel> applicationModelBinding;

	public ENZCacheImagesJob$$InjectAdapter() {
		super(null, "members/com.ixvidex.essentialnz.server.job.ENZCacheImagesJob", false, ENZCacheImagesJob.class);
	}

	@Override
	public final void attach(Linker linker) {
		applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding
				("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZCacheImagesJob.class,
						getClass().getClassLoader());
	}

	@Override
	public final void injectMembers(ENZCacheImagesJob o) {
		// attach must have run first, because the binding field is null until then.
		o.mApplicationModel = applicationModelBinding.get();
	}
}
