/*
 * Shows a notice whose only control is an OK button. The button is bound through ButterKnife in
 * onCreateView and released in onDestroyView. A tap goes to onOkClick, which forwards it to the
 * host activity's onConfirm; the host is adopted as listener in onActivityCreated when it
 * implements FragmentListener.
 */
package com.ixvidex.essentialnz.ui.outofnz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseFragment;

public class ENZOutOfNZFragment extends ENZBaseFragment {

    private boolean activityCreated;
    private FragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.out_of_nz_fragment, container, false);
        // Binding right after inflation attaches the ok_button click to onOkClick before the view
        // is handed back.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getHostActivity() instanceof FragmentListener) {
            this.listener = (FragmentListener) getHostActivity();
        }

        activityCreated = true;
    }

    @OnClick(R.id.ok_button)
    public void onOkClick() {
        listener.onConfirm();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding made in onCreateView, so each bind is paired with one unbind.
        ButterKnife.unbind(this);
    }

    public interface FragmentListener {
        void onConfirm();
    }
}
