/*
 * Fills the two @Inject fields of ENZGetDbTripItemsJob. attach asks the Linker for the ENZDbHelper
 * and ENZApplicationModel bindings, and injectMembers later copies the values those bindings
 * supply into the job's fields. attach must run first, because both binding fields stay null until
 * it does.
 */
package com.ixvidex.essentialnz.eo.database.job;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.eo.ENZDbHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

/**
 * Injects the dependencies of ENZGetDbTripItemsJob
 */

public final class ENZGetDbTripItemsJob$$InjectAdapter extends Binding<ENZGetDbTripItemsJob> implements MembersInjector<ENZGetDbTripItemsJob> {
    private Binding<ENZDbHelper> dbHelperBinding;
    private Binding<ENZApplicationModel> applicationModelBinding;

    @Override
    public final void injectMembers(final ENZGetDbTripItemsJob instance) {
        final ENZGetDbTripItemsJob dbJob = instance;
        dbJob.mDbHelper = this.dbHelperBinding.get();
        dbJob.mApplicationModel = this.applicationModelBinding.get();
    }

    public ENZGetDbTripItemsJob$$InjectAdapter() {
        // A null provide key means this adapter only does members injection, under the "members/"
        // key, and false leaves it unscoped.
        super(null, "members/com.ixvidex.essentialnz.eo.database.job.ENZGetDbTripItemsJob", false, ENZGetDbTripItemsJob.class);
    }

    @Override
    public final void attach(final Linker linker) {
        // Each binding is requested by the fully qualified class name, with the job class as the
        // requester and this adapter's class loader used to load the type.
        this.dbHelperBinding = (Binding<ENZDbHelper>) linker
                .requestBinding("com.ixvidex.essentialnz.eo.ENZDbHelper", ENZGetDbTripItemsJob.class,
                        ((Object) this).getClass().getClassLoader());
        this.applicationModelBinding = (Binding<ENZApplicationModel>) linker
                .requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel",
                        ENZGetDbTripItemsJob.class, ((Object) this).getClass().getClassLoader());
    }
}
