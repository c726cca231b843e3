package com.ixvidex.essentialnz.core;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import nz.co.meldavia.android.model.JSAModel;

import org.greenrobot.eventbus.EventBus;

/**
 * A {@code Binding<ENZApplicationModel>} implementation which satisfies Dagger's
 * compile-time dependency.
 */
public final class ENZApplicationModel$$InjectAdapter
        extends Binding<ENZApplicationModel>
        implements
        MembersInjector<ENZApplicationModel> {

    private Binding<EventBus> eventBusBinding;
    private Binding<JSAModel> superBinding;

    public ENZApplicationModel$$InjectAdapter() {
        // No provide key, so this adapter only injects members; instances are created elsewhere
        // with a Context.
        super(null, "members/com.ixvidex.essentialnz.core.ENZApplicationModel", false,
                ENZApplicationModel.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
        eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZApplicationModel.class, getClass().getClassLoader());
        // Lets JSAModel inject its own fields.
        superBinding = (Binding<JSAModel>) linker.requestBinding("members/nz.co.meldavia.android.model.JSAModel", ENZApplicationModel.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance,
     * satisfying the contract for {@code MembersInjector<ENZApplicationModel>}.
     */
    @Override
    public void injectMembers(ENZApplicationModel object) {
        // Needs attach to have run; the parent's fields are injected after this class's.
        object.mEventBus = eventBusBinding.get();
        superBinding.injectMembers(object);
    }

}
