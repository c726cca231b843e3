/*
 * Supplies Dagger 1 field injection for the listing fragment. attach asks the linker for bindings
 * of the application model, event bus and data hub, plus the members binding of its base fragment.
 * get and injectMembers then copy those values into the fragment's fields. attach must run before
 * either of them, or the binding fields are still null.
 */
package com.ixvidex.essentialnz.ui.common;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseContentFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class ENZListingFragment$$InjectAdapter extends Binding<ENZListingFragment> implements MembersInjector<ENZListingFragment>, Provider<ENZListingFragment> {
    private Binding<ENZApplicationModel> applicationModelBinding;
    private Binding<EventBus> eventBusBinding;
    private Binding<ENZDataHub> dataHubBinding;
    private Binding<ENZBaseContentFragment> baseFragmentBinding;

    public @Override ENZListingFragment get()
    {
        ENZListingFragment result = new ENZListingFragment();
        injectFields(result);
        return result;
    }

    public @Override void injectMembers(ENZListingFragment object)
    {
        injectFields(object);
    }

    public ENZListingFragment$$InjectAdapter()
    {
        // Registers both the provide key and the members key for the fragment; false marks the
        // binding as not a singleton, so get builds a new fragment on each call.
        super("com.ixvidex.essentialnz.ui.common.ENZListingFragment", "members/com.ixvidex.essentialnz.ui.common.ENZListingFragment", false, ENZListingFragment.class);
    }

    @SuppressWarnings("unchecked")public @Override void attach(Linker linker)
    {
        applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZListingFragment.class, getClass().getClassLoader());
        eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZListingFragment.class, getClass().getClassLoader());
        dataHubBinding = (Binding<ENZDataHub>) linker.requestBinding("com.ixvidex.essentialnz.hub.ENZDataHub", ENZListingFragment.class, getClass().getClassLoader());
        // The base fragment is requested by its members key, so only its field injection is
        // reused, not a provider of base fragments.
        baseFragmentBinding = (Binding<ENZBaseContentFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseContentFragment", ENZListingFragment.class, getClass().getClassLoader(), false, true);
    }

    private void injectFields(ENZListingFragment object) {
        object.mApplicationModel = applicationModelBinding.get();
        object.mEventBus = eventBusBinding.get();
        object.mDataHub = dataHubBinding.get();
        // Runs after the fragment's own three fields are set, so base-class injection completes
        // the same object.
        baseFragmentBinding.injectMembers(object);
    }
}
