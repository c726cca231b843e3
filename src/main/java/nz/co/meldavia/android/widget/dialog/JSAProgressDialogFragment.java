package nz.co.meldavia.android.widget.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows an indeterminate progress dialog with a message. The message is kept in the arguments, so
 * the dialog is rebuilt when the fragment is recreated.
 */
public class JSAProgressDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    public static JSAProgressDialogFragment newInstance(String message) {
        JSAProgressDialogFragment fragment = new JSAProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getArguments().getString(ARG_MESSAGE));
        return dialog;
    }
}
