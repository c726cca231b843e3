/*
 * Persistent job-queue job that keeps a breadcrumb stack per section for analytics and reports a
 * page view to Adobe measurement, or clears the saved stack when built without a breadcrumb. onRun
 * injects mContext and builds an extras bundle with ENZTrackPageViewJob's static helpers, then
 * reads the action back from it. On a reset it nulls the model's stack and deletes the stack file.
 * Otherwise it pushes or pops the section's stack and saves it if changed, then derives path,
 * section and template values and sets them on the shared measurement instance before tracking.
 * Failures are never retried.
 */
package com.ixvidex.essentialnz.job;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.analytics.job.ENZTrackPageViewJob;
import com.ixvidex.essentialnz.analytics.model.ENZAnalyticsModel;
import com.ixvidex.essentialnz.core.ENZApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSALogUtil;

/**
 * Updates the analytics page stack and tracks a page view, or resets the page stack.
 */
public class ENZPageAnalyticsJob extends Job {

    /**
     * Serves as both the job group and the log tag; the job queue runs jobs of one group one after
     * another, so page-stack updates do not overlap.
     */
    private static final String TAG = "tag_reset_page_job";

    /**
     * Transient, so it is left out when the persisted job is serialized; it stays null until the
     * injection at the start of onRun sets it.
     */
    @Inject transient Context mContext;

    /**
     * Null selects a stack reset; a non-null value is persisted with the job and pushed onto or
     * popped from its section's stack.
     */
    private final ENZAnalyticsUtil.Breadcrumb mBreadcrumb;

    /**
     * The breadcrumb may be null; the extras are then built by buildResetBundle, which takes no
     * breadcrumb.
     */
    public ENZPageAnalyticsJob(@Nullable final ENZAnalyticsUtil.Breadcrumb breadcrumb) {
        super(createParams());
        mBreadcrumb = breadcrumb;
    }

    private static Params createParams() {
        // Priority 1, grouped by TAG and persisted, so a queued job is kept by the queue across an
        // app restart.
        return new Params(1).groupBy(TAG).persist();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAdded() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRun() throws Throwable {
        //inject dependencies
        JDHInjectUtil.inject(ENZApplication.getContext(), ENZPageAnalyticsJob.this);

        //build the page view extras
        final Bundle data;
        if (mBreadcrumb != null) {
            data = ENZTrackPageViewJob.buildTrackBundle(mBreadcrumb);
        } else {
            data = ENZTrackPageViewJob.buildResetBundle();
        }

        // This page view job is never run here. It only supplies the application model and
        // getAnalyticsPageStack.
        ENZTrackPageViewJob job = new ENZTrackPageViewJob();

        final Context context = mContext;

        ENZAnalyticsModel analyticsModel = job.mApplicationModel.mAnalyticsModel;
        // valueOf throws if "extra_action" is missing or names no Action, so both bundle
        // builders must set it.
        final ENZTrackPageViewJob.Action action = ENZTrackPageViewJob.Action.valueOf(
                                                                    data.getString("extra_action"));

        //check if we should reset the page stack
        if (action == ENZTrackPageViewJob.Action.RESET) {

            //reset
            analyticsModel.analyticsPageStack = null;

            //delete file from disk
            File pageFile = mContext.getFileStreamPath("analytics.dat");
            if (pageFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                pageFile.delete();
            }

        } else {

            ENZAnalyticsUtil.AnalyticsPageStack pageStack = job.getAnalyticsPageStack(context);

            //get bread crumb
            final ENZAnalyticsUtil.Breadcrumb breadcrumb = data.getParcelable("extra_breadcrumb");

            //find breadcrumb stack for section
            boolean isDirty = true;
            // A breadcrumb with no section is filed under the section of the last page view.
            final String section = ENZAnalyticsUtil.Breadcrumb.getSection(breadcrumb) != null
                    ? ENZAnalyticsUtil.Breadcrumb.getSection(breadcrumb) : pageStack.mLastSection;
            List<ENZAnalyticsUtil.Breadcrumb> breadcrumbStack = pageStack.mPagesStack.get(section);
            if (breadcrumbStack == null) {
                // A section seen for the first time starts with an empty stack, which the next
                // step fills.
                breadcrumbStack = new ArrayList<>();
            }

            //update stack
            if (breadcrumbStack.isEmpty()) {

                breadcrumbStack.add(breadcrumb);

            } else {

                if (breadcrumb.equals(ENZAnalyticsUtil.AnalyticsPageStack.getLastBreadcrumb(breadcrumbStack))) {
                    // Repeating the top page changes nothing, so the save below is skipped, but
                    // the page view is still tracked.
                    isDirty = false;
                } else {
                    // A return to the page just below the top counts as going back: with [A, B,
                    // C], a new B pops C to give [A, B], while a new D pushes to give [A, B, C,
                    // D].
                    ENZAnalyticsUtil.Breadcrumb second = null;
                    if (!JSAArrayUtil.isNullOrEmpty(breadcrumbStack) && breadcrumbStack.size() > 1) {
                        second = breadcrumbStack.get(breadcrumbStack.size() - 2);
                    }
                    if (breadcrumb.equals(second)) {
                        breadcrumbStack.remove(breadcrumbStack.size() - 1);
                    } else {
                        breadcrumbStack.add(breadcrumb);
                    }
                }

            }

            //update the saved state
            pageStack.mLastSection = ENZAnalyticsUtil.Breadcrumb.getSection(
                    ENZAnalyticsUtil.AnalyticsPageStack.getFirstBreadcrumb(breadcrumbStack));
            // The stack is stored under the section of its first breadcrumb, which also becomes
            // the last section used by the next run.
            pageStack.mPagesStack.put(pageStack.mLastSection, breadcrumbStack);

            //save new state to disk
            if (isDirty) {
                ENZTrackPageViewJob.saveAnalyticsPageStack(context, pageStack);
            }

            // calculate new values
            final String screenName = pageStack.getPath();
            String pageName = pageStack.getShortPath();
            // Index 1 of the colon-split path is read as the section, so getPath must return at
            // least two parts.
            final String[] screenNameSplit = screenName.split(":");
            final String pageSection = screenNameSplit[1];

            final List<ENZAnalyticsUtil.Breadcrumb> stack = pageStack.mPagesStack.get(pageStack.mLastSection);
            if (JSAArrayUtil.isNullOrEmpty(stack)) {
                // Reached only if no non-empty stack is stored under mLastSection.
                throw new IllegalStateException();
            }

            final ENZAnalyticsUtil.TrackablePageType pageType = ENZAnalyticsUtil.Breadcrumb.getPageType(
                    ENZAnalyticsUtil.AnalyticsPageStack.getLastBreadcrumb(stack));
            final String template;

            // Template from the short path: for "x:walks:track" the prefix becomes "track", for
            // "x:walks:home" it stays "walks", and for "x:walks:+map" it becomes "walks+map". An
            // empty last part would make charAt throw.
            String[] split = pageName.split(":");
            String pageId = split[split.length - 1];
            String pagePrefix = split.length > 2 ? split[split.length - 2] : null;
            if (pageId.charAt(0) == '+') {
                pagePrefix += pageId;
            } else if (!"home".equals(pageId)) {
                pagePrefix = pageId;
            }
            template = pageType.mType + ":" + pagePrefix;

            // subSection is joined before part 3 is added, so "app:nature:walks:track" gives
            // subSection "nature:walks" and detailSection "nature:walks:track".
            final List<String> sectionParts = new ArrayList<>(3);
            sectionParts.add(pageSection);
            if (screenNameSplit.length > 2) {
                sectionParts.add(screenNameSplit[2]);
            }
            final String subSection = JSAArrayUtil.joinCollection(sectionParts, ":");

            if (screenNameSplit.length > 3) {
                sectionParts.add(screenNameSplit[3]);
            }
            final String detailSection = JSAArrayUtil.joinCollection(sectionParts, ":");

            final List<ENZAnalyticsUtil.Breadcrumb> stack1 = pageStack.mPagesStack.get(pageStack.mLastSection);
            if (JSAArrayUtil.isNullOrEmpty(stack1)) {
                throw new IllegalStateException();
            }
            // A listing on the top breadcrumb adds event5 and eVar15 below.
            final ENZAnalyticsUtil.AnalyticsListing listing = ENZAnalyticsUtil.Breadcrumb.getListing(
                    ENZAnalyticsUtil.AnalyticsPageStack.getLastBreadcrumb(stack1));

            // prepare adobe extras
            final ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            // The measurement object is a shared instance, so every variable is set on each run,
            // with "" where a value is missing, keeping values from an earlier page view out of
            // this one.
            measurement.setEvar(1, "app");
            measurement.setProp(1, "app");
            measurement.setServer(template);
            measurement.setEvar(10, screenName != null ? screenName : "");
            measurement.setEvar(2, pageSection != null ? pageSection : "");
            measurement.setChannel(pageSection == null ? "" : pageSection);
            measurement.setEvar(3, subSection != null ? subSection : "");
            measurement.setProp(2, subSection == null ? "" : subSection);
            measurement.setEvar(63, detailSection != null ? detailSection : "");
            measurement.setProp(5, detailSection == null ? "" : detailSection);
            measurement.setEvar(39, pageType != null ? pageType.mName : "");
            measurement.setProp(39, pageType != null ? pageType.mName : "");
            measurement.setAppState("");
            measurement.setEvents(listing != null ? "event5" : "");
            if (listing != null) {
                measurement.setEvar(15, listing.mId);
            } else {
                measurement.setEvar(15, "");
            }

            // eVar15 is listed for link tracking only when a listing supplied it.
            measurement.setLinkTrackVars((listing != null ? "eVar15, " : "")
                    + "eVar1, prop1, eVar10, eVar3, prop2, eVar63, prop5, eVar2, eVar39, prop39");

            // prep the tracker and send
            ENZAnalyticsUtil.AdobeAnalyticsTracker tracker = ENZAnalyticsUtil.AdobeAnalyticsTracker.create(measurement);
            tracker.trackPageView(screenName != null ? screenName : "");
            if (ENZApplication.isDebugMode()) {
                JSALogUtil.log("Stack after page view: " + pageStack, "ENZAnalytics");
            }

        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCancel(final int currentRunCount, @Nullable final Throwable throwable) {
        // Runs after the retry policy below cancels the job; logs the run count and the failure.
        Log.e(TAG, "onCancel: " + currentRunCount, throwable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(@Nullable final Throwable throwable, final int runCount, final int maxRunCount) {
        // Any throwable cancels the job at once; it is never run again.
        return RetryConstraint.CANCEL;
    }

}
