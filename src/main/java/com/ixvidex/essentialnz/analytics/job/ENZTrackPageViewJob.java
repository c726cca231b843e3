/*
 * Packs a TRACK or RESET action, with an optional breadcrumb, into a Bundle. It also keeps one
 * analytics page stack cached on the injected application model. On first use the stack is read
 * from analytics.dat, and an empty stack is used if that fails. saveAnalyticsPageStack writes the
 * stack back to that same file. Instances inject themselves in the constructor, so ENZApplication
 * must already exist before one is created.
 */
package com.ixvidex.essentialnz.analytics.job;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.analytics.model.ENZAnalyticsModel;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;

import java.io.IOException;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.util.JSASerializationUtil;

/**
 * Builds the extras for page tracking jobs and loads or stores the analytics page stack.
 */
public class ENZTrackPageViewJob {

  public enum Action {
    RESET, TRACK
  }

  @Inject
  public ENZApplicationModel mApplicationModel;

  public static Bundle buildTrackBundle(@NonNull ENZAnalyticsUtil.Breadcrumb breadcrumb) {
    return buildActionBundle(Action.TRACK, breadcrumb);
  }

  public static Bundle buildResetBundle() {
    return buildActionBundle(Action.RESET, null);
  }

  @SuppressWarnings("SameParameterValue")
  private static Bundle buildActionBundle(@NonNull Action action, @Nullable ENZAnalyticsUtil.Breadcrumb breadcrumb) {

    Bundle bundle = new Bundle();

    // The action is stored by its enum name, so a reader can turn it back into an Action with
    // Action.valueOf.
    bundle.putString("extra_action", action.name());
    // For RESET the breadcrumb is null, so the extra is present but holds no value.
    bundle.putParcelable("extra_breadcrumb", breadcrumb);

    return bundle;
  }

  public ENZTrackPageViewJob() {
    // ENZApplication.getContext dereferences the static application instance, so this throws
    // NullPointerException if it runs before the application is constructed.
    JDHInjectUtil.inject(ENZApplication.getContext(), this);
  }

  @NonNull
  public final ENZAnalyticsUtil.AnalyticsPageStack getAnalyticsPageStack(Context context) {

    ENZAnalyticsModel model = mApplicationModel.mAnalyticsModel;
    ENZAnalyticsUtil.AnalyticsPageStack stack = model.analyticsPageStack;

    if (stack == null) {
      try {
        stack = (ENZAnalyticsUtil.AnalyticsPageStack) JSASerializationUtil.deserializeFromFile(context, "analytics.dat");
      } catch (IOException e) {
        // Nothing readable on disk yet, so start with an empty stack.
        stack = new ENZAnalyticsUtil.AnalyticsPageStack();
      } catch (Exception e) {
        // Failures other than IOException, such as a ClassCastException from the cast, are logged
        // before falling back to an empty stack.
        Crashlytics.logException(e);
        stack = new ENZAnalyticsUtil.AnalyticsPageStack();
      }
      model.analyticsPageStack = stack;
    }

    return stack;

  }

  public static boolean saveAnalyticsPageStack(Context context, ENZAnalyticsUtil.AnalyticsPageStack pageStack) {
    if (pageStack != null) {
      try {
        JSASerializationUtil.serializeToFile(pageStack, context, "analytics.dat", true);
      } catch (IOException e) {
        // Persisting the stack is best effort only.
      }
    }

    // Returns true whether the write succeeded, failed with an IOException, or was skipped because
    // pageStack was null.
    return true;
  }

}
