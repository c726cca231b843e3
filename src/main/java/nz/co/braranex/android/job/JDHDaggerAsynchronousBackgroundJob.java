package nz.co.braranex.android.job;

import android.content.Context;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.background.JSABackgroundJob;

/**
 * SimpleAsynchronousBackgroundJob which injects required dependencies at construction
 */
@Deprecated
public abstract class JDHDaggerAsynchronousBackgroundJob<T> extends JSABackgroundJob.SimpleAsynchronousBackgroundJob<T> {


    //maintain hard reference to context
    private Context context;


	protected JDHDaggerAsynchronousBackgroundJob(Context context) {
        // Injection runs before the context is stored. A context with no graph provider throws
        // IllegalArgumentException, and the job is never built.
        JDHInjectUtil.inject(context, this);
        this.context = context;
	}


}
