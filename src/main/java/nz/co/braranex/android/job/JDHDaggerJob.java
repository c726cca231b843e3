package nz.co.braranex.android.job;

import android.content.Context;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.background.JSAJob;

/**
 * JSAJob which injects required dependencies at construction
 */
public abstract class JDHDaggerJob<P, T> extends JSAJob<P, T> {

    protected JDHDaggerJob(Context context) {
        super(context);
        // A context with no graph provider throws IllegalArgumentException, and the job is never
        // built.
        JDHInjectUtil.inject(context, this);
    }
}
