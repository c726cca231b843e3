package com.ixvidex.essentialnz.hub;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.eo.ENZDbHelper;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;

/**
 * class for accessing data from the ORMLite database helper
 */
public class ENZDatabaseHub {

    /**********
     * MEMBERS
     */

    @Inject
    Context mContext;
    @Inject
    ENZApplicationModel mApplicationModel;
    @Inject
    ENZDbHelper mDbHelper;

    /**********
     * INITIALISATION
     */

    public ENZDatabaseHub(@NonNull final Context context) {
        // The injected fields stay null until this call returns, so nothing in the constructor may
        // read mContext, mApplicationModel or mDbHelper before it.
        JDHInjectUtil.inject(context, this);
    }

}
