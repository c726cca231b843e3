/*
 * Dagger members injector for ENZBaseFragmentActivity. attach looks up the ENZApplicationModel
 * binding and the members binding of JDHDaggerAppCompatActivity, and injectMembers sets
 * mApplicationModel before injecting the superclass's own fields. attach must run before
 * injectMembers, since both bindings start null.
 */
package com.ixvidex.essentialnz.ui.base.activities;

import com.ixvidex.essentialnz.core.ENZApplicationModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import nz.co.braranex.android.compat.ui.JDHDaggerAppCompatActivity;

/**
 * Injects field in ENZBaseFragmentActivity
 */
public final class ENZBaseFragmentActivity$$InjectAdapter extends Binding<ENZBaseFragmentActivity> implements MembersInjector<ENZBaseFragmentActivity> {
	private Binding<ENZApplicationModel> applicationModelBinding;
	private Binding<JDHDaggerAppCompatActivity> activityBinding;

	public ENZBaseFragmentActivity$$InjectAdapter() {
		// A null provide key means this binding only injects into an existing instance and never
		// constructs one; false marks it as not a singleton.
		super(null, "members/com.ixvidex.essentialnz.ui.base.activities.ENZBaseFragmentActivity", false, com.ixvidex.essentialnz.ui.base.activities.ENZBaseFragmentActivity.class);
	}

	@Override
	public final void attach(Linker linker) {
		applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", com.ixvidex.essentialnz.ui.base.activities.ENZBaseFragmentActivity.class, getClass().getClassLoader());
		// The superclass's members binding, requested so that its injected fields are filled too.
		activityBinding = (Binding<JDHDaggerAppCompatActivity>) linker.requestBinding("members/nz.co.braranex.android.compat.ui.JDHDaggerAppCompatActivity", com.ixvidex.essentialnz.ui.base.activities.ENZBaseFragmentActivity.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public final void injectMembers(ENZBaseFragmentActivity object) {
		object.mApplicationModel = applicationModelBinding.get();
		activityBinding.injectMembers(object);
	}
}
