/*
 * Lets the user choose one filter from a list, with an all-activities row placed first.
 * newInstance copies the items into the arguments. onCreate reads them back, sorts them with
 * labelComparator and builds a label array one longer than the list. onCreateDialog maps a tapped
 * row back to its filter and reports it through the public callback, where null means no filter.
 */
package com.ixvidex.essentialnz.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.library.model.ENZFilterType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog to select an activity to filter by.
 */
public class ENZFilterByActivityDialog extends DialogFragment {

    /**
     * Assigned by the caller; taps are ignored while it is null.
     */
    public FilterCallback callback;
    private List<ENZFilterType> items;
    private String[] labels;

    public static ENZFilterByActivityDialog newInstance(@NonNull List<ENZFilterType> items) {

        Bundle args = new Bundle();
        ENZFilterByActivityDialog fragment = new ENZFilterByActivityDialog();
        // Copied into a new ArrayList because the bundle stores Parcelable lists as ArrayList.
        args.putParcelableArrayList("items_extra", new ArrayList<>(items));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = getArguments().getParcelableArrayList("items_extra");
        // One extra slot for the all-activities label at index 0; an empty list gives a single-row
        // dialog.
        int size = items.size() + 1;
        labels = new String[size];
        labels[0] = getString(R.string.all_activities);

        // Sorting comes before the labels are filled, so label index i and item index i-1 refer to
        // the same filter, which the click handler relies on.
        Collections.sort(items, ENZFilterType.labelComparator);

        for (int i = 1; i < size; i++) {
            labels[i] = items.get(i - 1).label;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.filter_by);
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    // Row 0 is the all-activities entry and yields null. With three items, row 2
                    // maps to items.get(1).
                    if (which == 0) {
                        callback.onFilterSelected(null);
                    } else {
                        callback.onFilterSelected(items.get(which - 1));
                    }
                }
            }
        });

        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);
        return dialog;

    }

    public interface FilterCallback {
        void onFilterSelected(ENZFilterType filterType);
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops a retained dialog from having that message sent when
        // only its view is torn down.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
