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
        super("com.ixvidex.essentialnz.ui.common.ENZItineraryFragment",
                "members/com.ixvidex.essentialnz.ui.common.ENZItineraryFragment", false,
                ENZItineraryFragment.class);
    }
    @Override
    public final void a(Linker linker) {
        applicationModelBinding = (Binding<ENZApplicationModel>) linker.a("com.ixvidex.essentialnz.core.ENZApplicationModel",
                ENZItineraryFragment.class, getClass().getClassLoader());
        dataHubBinding = (Binding<ENZDataHub>) linker.a("com.ixvidex.essentialnz.hub.ENZDataHub",
                ENZItineraryFragment.class, getClass().getClassLoader());

        // The "members/" key binds the superclass's field injection, so
        // ENZBaseNavigationFragment's fields are filled too.
        baseFragmentBinding = (Binding<ENZBaseNavigationFragment>) linker.a( "members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment", ENZItineraryFragment.class, getClass().getClassLoader(), false);
    }

    @Override
    public final void a(final ENZItineraryFragment object) {
        object.mApplicationModel = applicationModelBinding.a();
        object.mDataHub = dataHubBinding.a();

        // Superclass fields are injected after this class's own fields.
        baseFragmentBinding.a(object);
    }
    @Override
    public final ENZItineraryFragment a() {
        final ENZItineraryFragment result = new ENZItineraryFragment();
        a(result);
        return result;
    }
}
