/*
 * Shows a fixed message screen with one OK button, wired up only after the host activity exists.
 * onActivityCreated looks up the views through getView(), so the layout inflated in onCreateView
 * must already be in place. It adopts the host as listener when the host implements
 * FragmentListener, and an OK tap is forwarded to that host's onConfirm.
 */
package com.ixvidex.essentialnz.ui.nouserlocation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseFragment;

public class ENZNoUserLocationFragment extends ENZBaseFragment {

    private Button okButton;
    private TextView primaryTextView;
    private TextView secondaryTextView;
    private FragmentListener listener;
    private boolean activityCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.no_user_location_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host is kept as listener only if it implements FragmentListener; the OK handler
        // below calls it without a check.
        if (getHostActivity() instanceof FragmentListener) {
            this.listener = (FragmentListener) getHostActivity();
        }

        primaryTextView = (TextView) getView().findViewById(R.id.no_user_location_primary_textview);
        secondaryTextView = (TextView) getView().findViewById(R.id.no_user_location_secondary_textview);
        okButton = (Button) getView().findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm();
            }
        });

        activityCreated = true;
    }

    /**
     * Implemented by the host activity to learn that the user has tapped OK on this screen.
     */
    public interface FragmentListener {
        void onConfirm();
    }
}
