/*
 * Fragment announcing a content update. It binds one text view and, once the host activity exists,
 * styles part of a string resource in bold. One onClick handles both buttons: OK only closes the
 * host, while don't-show-again first records the suppression in ENZApplicationModel.
 */
package com.ixvidex.essentialnz.ui.dialogs;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseFragment;
import com.ixvidex.essentialnz.widget.ENZFontTextView;

import javax.inject.Inject;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;

public class ENZContentUpdateFragment extends ENZBaseFragment {

    @Bind(R.id.available_free_in_textview)
    ENZFontTextView mAvailableFreeTextView;

    @Inject
    ENZApplicationModel mApplicationModel;

    /**
     * Assigned only if the host implements FragmentListener; both click branches close through it.
     */
    private FragmentListener listener;

    private boolean activityCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.content_update_fragment, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getHostActivity() instanceof FragmentListener) {
            listener = (FragmentListener) getHostActivity();
        }

        // Characters 10 through 44 of the resource get the bold style, with the end offset 45
        // exclusive; the offsets have to follow any change to the string's text.
        SpannableString spannableString = new SpannableString(getString(R.string.available_free_in_auckland));
        spannableString.setSpan(
            new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Medium_Body_White_Bold),
            10,
            45,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        mAvailableFreeTextView.setText(spannableString);

        activityCreated = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound text view through the view binder.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.ok_button, R.id.dont_show_again_textview})
    public void onClick(View v) {
        // Branches on the tapped view's id because one handler serves both ids in the annotation;
        // any other id does nothing.
        switch (v.getId()) {
            case R.id.ok_button:
                listener.close();
                break;

            case R.id.dont_show_again_textview:
                mApplicationModel.suppressContentDialog();
                listener.close();
                break;

            default:
                break;
        }
    }

    public interface FragmentListener {
        void close();
    }
}
