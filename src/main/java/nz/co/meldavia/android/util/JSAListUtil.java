package nz.co.meldavia.android.util;

import android.annotation.SuppressLint;
import android.util.SparseBooleanArray;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Provides utility methods that fix Android version compatibility issues with lists.
 *
 */
public class JSAListUtil {

    /**
     * Sets the selection state for list elements.
     * Relevant to Android, this method makes sure the list view supports the given choice mode.
     */
    @SuppressLint("NewApi")
    public static boolean setChoiceModeSafe(AbsListView listView, int MODE_SELECTION_STATE_CONSTANT) {
        // When isHoneycomb() is false, only a ListView is accepted. Other AbsListView types, such
        // as GridView, are left unchanged and false is returned.
        boolean choiceModeSupported = true;
        if (JSADeviceUtil.isHoneycomb()) {
            listView.setChoiceMode(MODE_SELECTION_STATE_CONSTANT);
        }
        else if (listView instanceof ListView) {
            ListView v = ( ListView ) listView;
            v.setChoiceMode(MODE_SELECTION_STATE_CONSTANT);
        } else {
            choiceModeSupported = false;
        }
        return choiceModeSupported;
    }

    /**
     * Returns the item position that is currently selected,
     * or ListView.INVALID_POSITION if the list type is unsupported.
     */
    @SuppressLint("NewApi")
    public static int getCheckedItemPosition(AbsListView listView) {
        int checkedPosition;
        if (listView == null) {
            throw new IllegalArgumentException();
        }
        if (JSADeviceUtil.isHoneycomb()) {
            checkedPosition = listView.getCheckedItemPosition();
        } else if (listView instanceof ListView) {
            ListView v = ( ListView ) listView;
            checkedPosition = v.getCheckedItemPosition();
        } else {
            // Unsupported list types report INVALID_POSITION (-1), the same value as when nothing
            // is checked.
            checkedPosition = ListView.INVALID_POSITION;
        }
        return checkedPosition;
    }

    /**
     * Returns the item positions that are currently selected,
     * or null if the list type is unsupported.
     */
    @SuppressLint("NewApi")
    public static SparseBooleanArray getCheckedItemPositions(AbsListView listView) {
        SparseBooleanArray checkedPositions;
        if (listView == null) {
            throw new IllegalArgumentException();
        }
        if (JSADeviceUtil.isHoneycomb()) {
            checkedPositions = listView.getCheckedItemPositions();
        } else if (listView instanceof ListView) {
            ListView v = ( ListView ) listView;
            checkedPositions = v.getCheckedItemPositions();
        } else {
            // Unlike getCheckedItemCount, unsupported types give null here, so callers must check
            // for it.
            checkedPositions = null;
        }
        return checkedPositions;
    }

    /**
     * Returns the number of items that are currently selected.
     */
    @SuppressLint("NewApi")
    public static int getCheckedItemCount(AbsListView listView) {
        int checkedItemCount;
        if (listView == null) {
            throw new IllegalArgumentException();
        }
        if (JSADeviceUtil.isHoneycomb()) {
            checkedItemCount = listView.getCheckedItemCount();
        } else if (listView instanceof ListView) {
            ListView v = (ListView) listView;
            SparseBooleanArray checkedPositions = v.getCheckedItemPositions();
            checkedItemCount = 0;
            if (checkedPositions != null) {
                for (int i = 0; i < checkedPositions.size(); i++) {
                    if (checkedPositions.valueAt(i)) {
                        checkedItemCount++;
                    }
                }
            }
        } else {
            // Unsupported types report zero rather than failing.
            checkedItemCount = 0;
        }
        return checkedItemCount;
    }

    /**
     * Returns the item ids that are currently selected.
     */
    @SuppressLint("NewApi")
    public static long[] getCheckedItemIds(AbsListView listView) {
        long[] checkedItemIds;
        if (listView == null) {
            throw new IllegalArgumentException();
        }
        if (JSADeviceUtil.isHoneycomb()) {
            // Ids come from the adapter, so they are meaningful only when it has stable ids.
            checkedItemIds = listView.getCheckedItemIds();
        } else if (listView instanceof ListView) {
            ListView v = (ListView) listView;
            checkedItemIds = v.getCheckedItemIds();
        } else {
            // Null, not an empty array, for unsupported types.
            checkedItemIds = null;
        }
        return checkedItemIds;
    }


}
