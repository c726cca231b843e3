/*
 * Host activity for the content-update fragment. It inflates its layout, is launched through
 * startUpdate and implements FragmentListener.close by finishing itself.
 */
package com.ixvidex.essentialnz.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvidex.essentialnz.R;

public class ENZContentUpdateFragmentActivity extends FragmentActivity implements ENZContentUpdateFragment.FragmentListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_update_activity);
    }

    /**
     * Start the update dialog.
     */
    public static Intent startUpdate(Activity activity) {
		// No extra is attached here, since this fragment's listener asks for no version.
		Intent intent = new Intent(activity, ENZContentUpdateFragmentActivity.class);
        activity.startActivity(intent);
        return intent;
    }

    @Override
    public final void close() {
        finish();
    }
}
