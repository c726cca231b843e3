/*
 * Watches the last pin field. Filling it validates the whole pin, while clearing it moves focus
 * back to the previous field.
 */
package nz.co.meldavia.android.widget;

import android.text.Editable;

class PinFieldWatcher extends JSAPinEntryWidget.CustomTextWatcher {

    @Override
    public void afterTextChanged(Editable s) {

        boolean didComplete = s.length() > 0;

        if (didComplete) {
            widget.validatePin();
        } else {
            moveToPrevious();
        }
    }

    JSAPinEntryWidget widget;


}
