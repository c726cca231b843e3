// Stand-in for Google Play services' CredentialsApi (play-services-auth). The account hint picker
// is a screen of the Play services app, which is not here; the hint intent answers plainly with an
// intent that names the request and that nothing on this machine resolves, so the caller's
// result handling sees a cancelled pick (or, in a test, whatever result the test hands back).
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class CredentialsApi {
    public static final String ACTION_HINT = "com.google.android.gms.auth.api.credentials.HINT";

    public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
        Intent intent = new Intent(ACTION_HINT)
                .putExtra("emailAddressIdentifierSupported", request.mEmailAddressIdentifierSupported)
                .putExtra("accountTypes", request.mAccountTypes)
                .putExtra("showCancelButton", request.mHintPickerConfig == null || request.mHintPickerConfig.mShowCancelButton);
        return PendingIntent.getActivity(client.getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
