/*
 * Fragment offering the user an app update. onCreateView inflates the layout and binds the views,
 * and onActivityCreated picks up the host as FragmentListener and styles parts of two string
 * resources with a bold span. The OK handler opens the store listing. The other two handlers
 * record the host's app version and a remind-later or suppress choice in the injected
 * ENZApplicationModel, then ask the host to close. onDestroyView unbinds the views.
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

import java.util.Calendar;

import javax.inject.Inject;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;
import nz.co.meldavia.android.util.JSAIntentUtil;

public class ENZAppUpdateFragment extends ENZBaseFragment {

    @Bind(R.id.data_available_textview)
    ENZFontTextView mDataAvailableTextView;

    @Bind(R.id.available_free_in_textview)
    ENZFontTextView mAvailableFreeTextView;

    @Inject
    ENZApplicationModel mApplicationModel;

    /**
     * Set only when the host activity implements FragmentListener; the remind-later and don't-show
     * handlers read the version from it and close through it.
     */
    private FragmentListener listener;

    private boolean activityCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.app_update_fragment, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getHostActivity() instanceof FragmentListener) {
            listener = (FragmentListener) getHostActivity();
        }


        // The offsets 51–58, 61–69 and 74–81 are character positions in the data_available string,
        // with exclusive ends, so the first span covers seven characters, 51 through 57. They must
        // change together with the string text, because SpannableString throws
        // IndexOutOfBoundsException if an end lies past the text's length.
        SpannableString spannableString = new SpannableString(getString(R.string.data_available));
        spannableString.setSpan(
            new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Medium_Body_White_Bold),
            51,
            58,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        spannableString.setSpan(
            new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Medium_Body_White_Bold),
            61,
            69,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        spannableString.setSpan(
            new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Medium_Body_White_Bold),
            74,
            81,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        mDataAvailableTextView.setText(spannableString);

        // The same bold style covers characters 10 through 44 of the second string, with the end
        // offset 45 exclusive.
        spannableString = new SpannableString(getString(R.string.available_free_in_auckland));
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
        // Clears both bound text views through the view binder so they do not outlive the
        // destroyed view.
        ButterKnife.unbind(this);

    }

    @OnClick(R.id.ok_button)
    public void onOkButtonClick() {
        // Unlike the other two handlers this does not close the host, so the screen is still there
        // when the user comes back.
        startActivity(JSAIntentUtil.openPlayStore(getActivity()));
    }

    @OnClick(R.id.remind_me_later)
    public void onRemindMeLaterClick() {
        // Stores the offered version, marks the remind-later state and records the current time in
        // epoch milliseconds before closing the host.
        mApplicationModel.setRemindLaterAppUpdateVersion(listener.getAppVersion());
        mApplicationModel.setRemindLaterAppUpdateDialog();
        mApplicationModel.setRemindLaterAppUpdateDate(Calendar.getInstance().getTimeInMillis());
        listener.close();
    }

    @OnClick(R.id.dont_show_again_textview)
    public void onDontShowMeLaterClick() {
        // Records which version is being declined before suppressing the dialog, then closes the
        // host.
        mApplicationModel.setSuppressedAppUpdateVersion(listener.getAppVersion());
        mApplicationModel.suppressAppUpdateDialog();
        listener.close();
    }

    /**
     * Contract the host activity implements to supply the offered version and to dismiss the
     * screen.
     */
    public interface FragmentListener {
        int getAppVersion();

        void close();
    }
}
