package nz.co.meldavia.android.widget.adapter;

import java.util.ArrayList;
import java.util.List;

public class JSAAdapterSelectionMixin {
	/**
	 * Holds at most one position; it is empty when nothing is selected.
	 */
	protected List<Integer> selectedPositions = new ArrayList<Integer>();

	/**
	 * Sets the currently selected position
	 * @return true if a new position was selected
	 */
	public final boolean setSelectedPosition(int position) {
		boolean result = false;
		// Positions below -1 are ignored and return false.
		if (position < -1) {
			// invalid position
		} else if (position == -1 && this.selectedPositions.size() == 0) {
			// position deselected and already deselected
		} else if (this.selectedPositions.size() == 1 && this.selectedPositions.get(0).equals(position)) {
			// position selected and already selected
		} else {
			// position changed
			this.selectedPositions.clear();
			// -1 clears the selection. Any other position replaces the previous one. Example:
			// selecting 3 while 5 is selected leaves only 3.
			if (position == -1) {
				// deselected
			} else {
				// selected
				this.selectedPositions.add(position);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Clears the currently selected position
	 * @return true if a selection was cleared
	 */
	public final boolean clearSelection() {
		boolean result = false;
		if (this.selectedPositions.size() == 0) {
			// nothing to clear
		} else {
			this.selectedPositions.clear();
			result = true;
		}
		return result;
	}

	/**
	 * Gets the currently selected position, or -1 if none selected
	 * @return the currently selected position (or -1)
	 */
	public final int getSelectedPosition() {
		return this.selectedPositions.size() == 0 ? -1 : this.selectedPositions.get(0);
	}
}
