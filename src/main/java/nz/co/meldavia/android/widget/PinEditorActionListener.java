/*
 * Validates the whole pin through the assigned widget when a digit field's keyboard Done action
 * fires. Other action ids are left unhandled.
 */
package nz.co.meldavia.android.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class PinEditorActionListener implements TextView.OnEditorActionListener {

    JSAPinEntryWidget widget;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            widget.validatePin();
            handled = true;
        }
        return handled;
    }
}
