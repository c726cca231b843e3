/*
 * Helpers for contextual action mode over a multi-choice ListView. They start the mode through the
 * activity's AppCompat delegate, inflate its menu, switch the list to multiple choice, and clear
 * or delete the checked rows. Deleting maps the checked positions to ENZModel items, then removes
 * those items from the given list and from the trip held by ENZDataHub.
 */
package com.ixvidex.essentialnz.utils;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ListView;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.library.model.ENZModel;

import java.util.ArrayList;
import java.util.List;

import nz.co.braranex.android.util.JDHInjectUtil;

public class ENZActionModeUtil {

    public static ActionMode startSupportActionMode(AppCompatActivity activity, ActionMode.Callback callback) {
        AppCompatDelegate delegate = activity.getDelegate();
        return delegate.startSupportActionMode(callback);
    }

    public static boolean inflateActionMenu(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.contextual_actions_menu, menu);
        // Returning true lets the action mode be created, as
        // ActionMode.Callback.onCreateActionMode expects.
        return true;
    }

    public static boolean setMultiChoiceMode(ListView listView) {
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return false;
    }

    public static void clearCheckedItems(ListView listView) {
        // Only positions whose value is true are unchecked, because the array can also hold
        // positions mapped to false.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            int key = checked.keyAt(i);
            boolean value = checked.get(key);
            if (value) {
                listView.setItemChecked(key, false);
            }
        }
    }

    public static class TripItems {

        public static void removeCheckedItems(ListView listView, List<ENZModel> list) {

            SparseBooleanArray checked = listView.getCheckedItemPositions();
            // All models are gathered before anything is removed, so every position is read
            // against the list as it stood when the loop began.
            ArrayList<ENZModel> checkedIds = new ArrayList<>();
            for (int i = 0; i < checked.size(); i++) {
                int key = checked.keyAt(i);
                boolean value = checked.get(key);
                if (value) {
                    ENZModel model = (ENZModel) listView.getItemAtPosition(key);
                    checkedIds.add(model);
                }
            }

            // With no checked rows, neither the list nor the data hub is touched.
            if (!checkedIds.isEmpty()) {
                list.removeAll(checkedIds);

                ENZDataHub dataHub = JDHInjectUtil.getInstance(ENZApplication.getContext(), ENZDataHub.class);
                dataHub.removeAllFromTrip(checkedIds);
            }
        }
    }
}
