/*
 * Dagger binding for ENZNavDrawerFragment that can both create new fragments and fill the injected
 * fields of existing ones. The linker has to call attach first so the four dependency bindings are
 * resolved. After that, get and injectMembers both go through injectFields. injectFields sets the
 * model, event bus and location provider, then passes the same object to the superclass binding so
 * the base class's own injected members are filled as well.
 */
package com.ixvidex.essentialnz.ui.navigation;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.location.ENZLocationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import nz.co.braranex.android.ui.JDHDaggerListFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * A class used by Dagger to inject the dependencies of ENZNavDrawerFragment
 */
public final class ENZNavDrawerFragment$$InjectAdapter extends Binding<ENZNavDrawerFragment>
		implements MembersInjector<ENZNavDrawerFragment>, Provider<ENZNavDrawerFragment>
{
	/**
	 * These are null until attach has run, so injectFields only works after linking.
	 */
	private Binding<ENZApplicationModel> applicationModelBinding;
	private Binding<EventBus> eventBusBinding;
	private Binding<ENZLocationProvider> locationProviderBinding;
	/**
	 * This binding is looked up under a members/ key, so it injects the JDHDaggerListFragment
	 * fields of an object it is given rather than providing an instance.
	 */
	private Binding<JDHDaggerListFragment> fragmentBinding;

	public ENZNavDrawerFragment$$InjectAdapter()
	{
		// The provide key and members key both name the fragment, and false marks the binding as
		// not a singleton, so each get call builds a new fragment.
		super("com.ixvidex.essentialnz.ui.navigation.ENZNavDrawerFragment", "members/com.ixvidex.essentialnz.ui.navigation.ENZNavDrawerFragment", false, ENZNavDrawerFragment.class);
	}

	@Override
	public final void attach(Linker linker)
	{
		applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZNavDrawerFragment.class, getClass().getClassLoader());
		eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZNavDrawerFragment.class, getClass().getClassLoader());
		locationProviderBinding = (Binding<ENZLocationProvider>) linker.requestBinding("com.ixvidex.essentialnz.location.ENZLocationProvider", ENZNavDrawerFragment.class, getClass().getClassLoader());
		fragmentBinding = (Binding<JDHDaggerListFragment>) linker.requestBinding("members/nz.co.braranex.android.ui.JDHDaggerListFragment", ENZNavDrawerFragment.class, getClass().getClassLoader(), false, true);
	}

	private void injectFields(ENZNavDrawerFragment object)
	{
		object.mApplicationModel = applicationModelBinding.get();
		object.mEventBus = eventBusBinding.get();
		object.mLocationProvider = locationProviderBinding.get();
		// The same instance is handed on so that JDHDaggerListFragment's injected members are set
		// too.
		fragmentBinding.injectMembers(object);
	}

	@Override
	public final ENZNavDrawerFragment get()
	{
		ENZNavDrawerFragment result = new ENZNavDrawerFragment();
		injectFields(result);
		return result;
	}

    @Override
    public final void injectMembers(ENZNavDrawerFragment o)
    {
        injectFields(o);
    }
}
