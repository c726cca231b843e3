package nz.co.meldavia.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Locale;

/**
 * Builds the common outgoing intents.
 */
public final class JSAIntentUtil {

    private JSAIntentUtil() {
    }

    /**
     * ACTION_VIEW on a URL.
     */
    public static Intent createViewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * ACTION_DIAL on a phone number, so the user confirms the call.
     */
    public static Intent createDialIntent(String phoneNumber) {
        return new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber != null ? phoneNumber.trim() : "", null));
    }

    /**
     * ACTION_SENDTO mailto: the given address.
     */
    public static Intent createEmailIntent(String emailAddress) {
        return new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress != null ? emailAddress.trim() : "", null));
    }

    /**
     * A geo: intent centred on (latitude, longitude) with a labelled pin at (pinLatitude, pinLongitude).
     */
    public static Intent newMapIntent(double latitude, double longitude, double pinLatitude, double pinLongitude, String label) {
        String uri = String.format(Locale.US, "geo:%f,%f?q=%f,%f", latitude, longitude, pinLatitude, pinLongitude);
        if (label != null) {
            uri += "(" + Uri.encode(label) + ")";
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Opens this application's page in the Play Store app, or on the web where no store app is installed.
     */
    public static Intent openPlayStore(Context context) {
        final String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!isIntentAvailable(context, intent)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        return intent;
    }

    /**
     * Whether an activity can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
