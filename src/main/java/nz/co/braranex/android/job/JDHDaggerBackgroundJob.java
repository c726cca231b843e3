package nz.co.braranex.android.job;

import android.content.Context;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.background.JSABackgroundJob;

/**
 * SimpleBackgroundJob which injects required dependencies at construction
 */
@Deprecated
public abstract class JDHDaggerBackgroundJob<T> extends JSABackgroundJob.SimpleBackgroundJob<T> {


    //maintain hard reference to context
    private Context context;


	protected JDHDaggerBackgroundJob(Context context) {
        // This throws IllegalArgumentException when neither the context nor its application
        // context provides a graph.
        JDHInjectUtil.inject(context, this);

        this.context = context;
	}
	
	
}
