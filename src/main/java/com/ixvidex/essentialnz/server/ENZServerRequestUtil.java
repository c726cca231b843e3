/*
 * Wraps a new ENZContentUpdateJob in a JSABackgroundJobAsyncTask, so the content update check can
 * run as an async task that yields its Integer status code.
 */
package com.ixvidex.essentialnz.server;

import android.content.Context;

import com.ixvidex.essentialnz.server.job.ENZContentUpdateJob;

import nz.co.meldavia.android.background.JSABackgroundJobAsyncTask;

public class ENZServerRequestUtil {
    public static class ContentUpdateAsyncTask extends JSABackgroundJobAsyncTask<Integer> {

        public ContentUpdateAsyncTask(Context context) {
            super(new ENZContentUpdateJob(context), context);
        }
    }
}
