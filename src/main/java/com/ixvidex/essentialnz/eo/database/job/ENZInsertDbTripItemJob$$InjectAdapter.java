/*
 * Fills the three @Inject fields of ENZInsertDbTripItemJob. attach resolves bindings for
 * ENZDbHelper, EventBus and ENZApplicationModel through the Linker, and injectMembers copies their
 * current values into the job. The bindings stay null until attach has run, so the Linker must
 * link this adapter before any injection.
 */
package com.ixvidex.essentialnz.eo.database.job;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.eo.ENZDbHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import org.greenrobot.eventbus.EventBus;

/**
 * Injects the dependencies of ENZInsertDbTripItemJob
 */

public final class ENZInsertDbTripItemJob$$InjectAdapter extends Binding<ENZInsertDbTripItemJob> implements MembersInjector<ENZInsertDbTripItemJob> {
    private Binding<ENZDbHelper> dbHelperBinding;
    private Binding<EventBus> eventBusBinding;
    private Binding<ENZApplicationModel> applicationModelBinding;

    @Override
    public final void injectMembers(final ENZInsertDbTripItemJob instance) {
        final ENZInsertDbTripItemJob dbJob = instance;
        dbJob.mDbHelper = this.dbHelperBinding.get();
        dbJob.mEventBus = this.eventBusBinding.get();
        dbJob.mApplicationModel = this.applicationModelBinding.get();
    }

    public ENZInsertDbTripItemJob$$InjectAdapter() {
        // The adapter is registered only under the members key, with no provide key, and not as a
        // singleton.
        super(null, "members/com.ixvidex.essentialnz.eo.database.job.ENZInsertDbTripItemJob", false, ENZInsertDbTripItemJob.class);
    }

    @Override
    public final void attach(final Linker linker) {
        this.dbHelperBinding = (Binding<ENZDbHelper>) linker
                .requestBinding("com.ixvidex.essentialnz.eo.ENZDbHelper", ENZInsertDbTripItemJob.class,
                        ((Object) this).getClass().getClassLoader());
        // The event bus is looked up by its class name like the other two bindings, and loaded
        // with this adapter's class loader.
        this.eventBusBinding = (Binding<EventBus>) linker
                .requestBinding("org.greenrobot.eventbus.EventBus", ENZInsertDbTripItemJob.class,
                        ((Object) this).getClass().getClassLoader());
        this.applicationModelBinding = (Binding<ENZApplicationModel>) linker
                .requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel",
                        ENZInsertDbTripItemJob.class, ((Object) this).getClass().getClassLoader());
    }
}
