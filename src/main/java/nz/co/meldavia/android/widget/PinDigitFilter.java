/*
 * Limits a pin field to one digit. Returning "" rejects the edit, while null accepts it unchanged.
 */
package nz.co.meldavia.android.widget;

import android.text.InputFilter;
import android.text.Spanned;

class PinDigitFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // With "5" in the field, typing "7" is refused. A deletion still goes through, because its
        // replacement is already empty.
        if (dest.length() == 1) {
            return "";
        }

        for (int i = start; i < end; i++) {
            // One non-digit rejects the whole insert, for example pasting "4a".
            if (!Character.isDigit(source.charAt(i))) {
                return "";
            }
        }

        return null;
    }
}
