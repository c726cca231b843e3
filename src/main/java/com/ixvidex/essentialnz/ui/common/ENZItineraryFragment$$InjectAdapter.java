/*
 * Dagger binding that creates ENZItineraryFragment instances and fills their injected fields. The
 * linker calls attach first, which looks up bindings for the application model, the data hub and
 * the members of the base navigation fragment. injectMembers and get read the fields that attach
 * sets, so attach must run before either of them. get builds a fragment with the no-argument
 * constructor and then injects it like any other instance.
 */
package com.ixvidex.essentialnz.ui.common;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

public final class ENZItineraryFragment$$InjectAdapter extends Binding<ENZItineraryFragment>
        implements MembersInjector<ENZItineraryFragment>, Provider<ENZItineraryFragment> {
    private Binding<ENZApplicationModel> applicationModelBinding;
    private Binding<ENZDataHub> dataHubBinding;
    private Binding<ENZBaseNavigationFragment> baseFragmentBinding;
    public ENZItineraryFragment$$InjectAdapter() {
        // Registers both the provide key and the members key for the fragment; false marks the
        // binding as not a singleton, so each get returns a new fragment.
        super("com.ixvidex.essentialnz.ui.common.ENZItineraryFragment",
                "members/com.ixvidex.essentialnz.ui.common.ENZItineraryFragment", false,
                ENZItineraryFragment.class);
    }
    @Override
    public final void attach(Linker linker) {
        applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel",
                ENZItineraryFragment.class, getClass().getClassLoader());
        dataHubBinding = (Binding<ENZDataHub>) linker.requestBinding("com.ixvidex.essentialnz.hub.ENZDataHub",
                ENZItineraryFragment.class, getClass().getClassLoader());

        // The members/ key asks only for field injection into the superclass part of the fragment,
        // not for a way to construct a base fragment.
        baseFragmentBinding = (Binding<ENZBaseNavigationFragment>) linker.requestBinding( "members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment", ENZItineraryFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public final void injectMembers(final ENZItineraryFragment object) {
        object.mApplicationModel = applicationModelBinding.get();
        object.mDataHub = dataHubBinding.get();

        // The superclass's injected fields are filled after this class's own two fields.
        baseFragmentBinding.injectMembers(object);
    }
    @Override
    public final ENZItineraryFragment get() {
        final ENZItineraryFragment result = new ENZItineraryFragment();
        injectMembers(result);
        return result;
    }
}
