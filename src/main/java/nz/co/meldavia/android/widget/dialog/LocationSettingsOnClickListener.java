/*
 * Opens the system location source settings from the given activity with request code 10, then
 * dismisses the dialog; activity must be set before any click.
 */
package nz.co.meldavia.android.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsOnClickListener implements DialogInterface.OnClickListener {

	Activity activity;
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivityForResult(intent, 10);
		dialog.dismiss();
	}
}
