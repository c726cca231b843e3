package com.ixvidex.essentialnz.server;

import android.content.Context;

import nz.co.braranex.android.job.JDHDaggerJob;

/**
 * Base class for jobs that make server requests.
 */
public abstract class ENZServerRequestJob<P, T> extends JDHDaggerJob<P, T> {

    public ENZServerRequestJob(Context context) {
        super(context);
    }
}
