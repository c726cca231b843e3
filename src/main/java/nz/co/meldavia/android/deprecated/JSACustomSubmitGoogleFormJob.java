package nz.co.meldavia.android.deprecated;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.background.job.JSASubmitGoogleFormJob;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSADeviceUtil;

/**
 * A subclass of {@link JSASubmitGoogleFormJob}. This class adds package name, package version,
 * device details and, if the READ_PHONE_STATE permission is granted, the device ID as the first
 * few row values before submitting the form.
 */
@Deprecated
public abstract class JSACustomSubmitGoogleFormJob extends JSASubmitGoogleFormJob {

    /**
     * Submits the form, see {@link #submit(Context, Bundle, Handler)}.
     * @param context the android {@link Context}.
     * @param args the submit arguments.
     * @param mainThreadHandler a Handler for the Main / User Interface Thread.
     * @return the result of submit operation.
     */
    @Override
    public final Object execute(Context context, Bundle args, Handler mainThreadHandler) throws Exception {
        // Final so a subclass cannot run the job without the extra leading row values being added.
        return submit(context, args, mainThreadHandler);
    }

    /**
     * @param context the android Context.
     * @param args must contain the serialized String[] with key "form_values". The extended values
     *             are stored under the key "row_values" before the form is submitted.
     * @param mainThreadHandler a Handler for the Main / User Interface Thread.
     * @return the result of submit operation.
     */
    @Override
    public final JSASubmitGoogleFormJob.Result submit(Context context, Bundle args, Handler mainThreadHandler) throws Exception {

        // Get original values
        String[] originalValues = (String[]) args.getSerializable("form_values");
        // The caller's values are required; without them nothing is built and the job fails before
        // any submit.
        if (originalValues == null) {
            throw new IllegalArgumentException();
        }

        // Create new values
        List<String> newValues = new ArrayList<String>();

        // Add package name
        String packageName = context.getPackageName();
        // Row order is fixed: package name, version, device details, the optional device ID, then
        // the caller's values.
        newValues.add(packageName);

        // And version
        String packageVersion;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Keeps the version column present, so later values do not shift when the lookup
            // fails.
            packageVersion = "unknown";
        }
        newValues.add(packageVersion);

        // Add device details
        String deviceDetails = Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.PRODUCT + "|" + Build.VERSION.SDK_INT;
        // One column holding five fields joined by "|", in the form
        // manufacturer|brand|model|product|sdk.
        newValues.add(deviceDetails);

        // Add device ID (if permission given)
        boolean canReadPhoneState = context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // Without the permission no placeholder is added, so the caller's values start at index 3
        // instead of 4.
        if (canReadPhoneState) {
            String deviceId = JSADeviceUtil.getUniqueId(context);
            newValues.add(deviceId);
        }

        // Add original values
        List<String> originalValuesList = JSAArrayUtil.toArrayList(originalValues);
        newValues.addAll(originalValuesList);

        // Save new values
        String[] newValuesArray = JSAArrayUtil.toArray(newValues, String.class);
        // The extended row goes under a separate key; "form_values" is left as it was.
        args.putSerializable("row_values", newValuesArray);

        // Perform submit operation
        return super.submit(context, args, mainThreadHandler);
    }

}
