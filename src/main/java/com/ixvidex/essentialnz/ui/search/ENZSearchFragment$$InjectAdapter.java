package com.ixvidex.essentialnz.ui.search;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@link ENZSearchFragment} instances and injects their fields.
 */
public final class ENZSearchFragment$$InjectAdapter extends Binding<ENZSearchFragment> implements
        Provider<ENZSearchFragment>, MembersInjector<ENZSearchFragment> {

    /**
     * Resolved in attach and used for every injection.
     */
    private Binding<ENZApplicationModel>         applicationModelBinding;
    private Binding<ENZBaseNavigationFragment>   baseFragmentBinding;

    public ENZSearchFragment$$InjectAdapter() {
        // The first key provides new fragments and the second injects existing ones. The false
        // flag means get() builds a new instance on every call.
        super("com.ixvidex.essentialnz.ui.search.ENZSearchFragment",
                "members/com.ixvidex.essentialnz.ui.search.ENZSearchFragment", false, ENZSearchFragment.class);
    }

    /**
     * Links the bindings this adapter depends on.
     *
     * @param linker the linker used to obtain required bindings/providers.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void attach(Linker linker) {
        applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel",
                ENZSearchFragment.class, getClass().getClassLoader());
        baseFragmentBinding = (Binding<ENZBaseNavigationFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment",
                ENZSearchFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for {@code Provider<T>}.
     */
    @Override
    public final ENZSearchFragment get() {
        // Built with the no-arg constructor, so it has no arguments and therefore no deep link.
        ENZSearchFragment result = new ENZSearchFragment();
        injectFields(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance, satisfying the
     * contract for {@code MembersInjector<T>}.
     */
    @Override
    public final void injectMembers(ENZSearchFragment object) {
        injectFields(object);
    }

    private void injectFields(ENZSearchFragment object) {
    	// This class's field is set first, then the base class's @Inject members through its own
    	// binding.
    	object.mApplicationModel = applicationModelBinding.get();
    	baseFragmentBinding.injectMembers(object);
    }

}
