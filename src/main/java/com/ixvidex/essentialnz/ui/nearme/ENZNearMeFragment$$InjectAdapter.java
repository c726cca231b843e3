/*
 * Dagger binding that builds and member-injects ENZNearMeFragment. The linker calls attach first,
 * which looks up bindings for the four injected types and the members binding of
 * ENZBaseNavigationFragment. injectMembers and get depend on those bindings and would find them
 * null if called before attach. get creates the fragment with its no-argument constructor and then
 * injects it, while injectMembers fills an existing instance and finishes with the base class's
 * own members.
 */
package com.ixvidex.essentialnz.ui.nearme;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.location.ENZLocationProvider;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class ENZNearMeFragment$$InjectAdapter extends Binding<ENZNearMeFragment>
        implements MembersInjector<ENZNearMeFragment>, Provider<ENZNearMeFragment> {
    private Binding<ENZDataHub> dataHubBinding;
    private Binding<EventBus> eventBusBinding;
    private Binding<ENZApplicationModel> applicationModelBinding;
    private Binding<ENZLocationProvider> locationProviderBinding;
    private Binding<ENZBaseNavigationFragment> baseFragmentBinding;

    public ENZNearMeFragment$$InjectAdapter() {
        // Registers both the provider key and the members key for the fragment. Singleton is
        // false, so each get returns a new instance.
        super("com.ixvidex.essentialnz.ui.nearme.ENZNearMeFragment", "members/com.ixvidex.essentialnz.ui.nearme.ENZNearMeFragment", false, ENZNearMeFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        dataHubBinding = (Binding<ENZDataHub>) linker.requestBinding("com.ixvidex.essentialnz.hub.ENZDataHub", ENZNearMeFragment.class, getClass().getClassLoader());
        eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZNearMeFragment.class, getClass().getClassLoader());
        applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZNearMeFragment.class, getClass().getClassLoader());
        locationProviderBinding = (Binding<ENZLocationProvider>) linker.requestBinding("com.ixvidex.essentialnz.location.ENZLocationProvider", ENZNearMeFragment.class, getClass().getClassLoader());
        baseFragmentBinding = (Binding<ENZBaseNavigationFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment", ENZNearMeFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void injectMembers(ENZNearMeFragment object) {
        object.mDataHub = dataHubBinding.get();
        object.mEventBus = eventBusBinding.get();
        object.mApplicationModel = applicationModelBinding.get();
        object.mLocationProvider = locationProviderBinding.get();
        // The base class injection runs last, through its members-only binding, so inherited
        // injected fields are set as well.
        baseFragmentBinding.injectMembers(object);
    }

    @Override
    public ENZNearMeFragment get() {
        ENZNearMeFragment result = new ENZNearMeFragment();
        injectMembers(result);
        return result;
    }
}
