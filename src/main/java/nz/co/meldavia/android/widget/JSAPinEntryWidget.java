package nz.co.meldavia.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>A pin entry widget, useful for passcode entry</p>
 * 
 */
@SuppressLint("NewApi")
public class JSAPinEntryWidget extends LinearLayout implements View.OnKeyListener {

    /**
     * The type of pin entry either when the pin is first created or if the pin entry is being validated.
     */
    public static enum PinEntryMode {
        /**The entry is for entering an existing pin. It will be validated against an internal method.*/
        ENTRY,
        /**The entry is for creating a pin. It will allow the user to create the pin.*/
        CREATION
    }

    /**
     * The reason for failure.
     */
    public static enum PinFailureType {
        /**
         * The pin entered was considered invalid.
         */
        INVALID_PIN,
        /**
         * the pin could not be validated.
         */
        VALIDATION_FAILURE
    }

    /**
     * A listener interface for PIN Success of failure
     */
    public interface PinListener {
        /**
         *
         * @param pin the entered pin, joined in field order
         * @return true if the pin was successfully entered, false if the pin was mis-matched
         */
        boolean isPinValid(String pin);

        /**
         * @param failureType why the entered pin failed
         */
        void onPinFailure(PinFailureType failureType);
    }

    private String[] invalidPasscodes;
    private PinEntryMode entryMode;
    private PinListener pinListener;
    private String pin;
    /**
     * Keyed by field index from firstIndex upward; each field's tag holds its Integer index.
     * Neighbours are looked up as index plus or minus 1, so keys must be consecutive. validatePin
     * joins digits in values() order, so iteration must follow index order.
     */
    Map<Integer, EditText> digitFields;

    /**
     * editText and owner must be set before any text change. Any non-empty text moves focus to the
     * field with the next index.
     */
    static class CustomTextWatcher implements TextWatcher {

        protected EditText editText;
        JSAPinEntryWidget owner;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            boolean didComplete = s.length() > 0;

            if (didComplete) {
                moveToNext();
            }
        }

        public final void moveToNext() {
            Integer fieldIndex = (Integer) editText.getTag();
            View nextField = owner.digitFields.get(fieldIndex + 1);
            editText.clearFocus();
            nextField.requestFocus();
        }

        public final void moveToPrevious() {
            View previousField = owner.getPreviousField(editText);
            editText.clearFocus();
            previousField.requestFocus();
        }
    }

    @SuppressLint("NewApi")
    private void setBackgroundCompat(final Drawable background) {
        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            super.setBackgroundDrawable(background);
        } else {
            super.setBackground(background);
        }
    }

    /**
     * @param pinListener the pinListener to set
     */
    public void setPinListener(PinListener pinListener) {
        this.pinListener = pinListener;
    }

    public void setPinEntryMode(PinEntryMode entryMode) {
        this.entryMode = entryMode;
    }

    public void setInvalidPasscodes(String[] invalidPasscodes) {
        this.invalidPasscodes = invalidPasscodes;
    }

    public void setInvalidPasscodes(List<String> invalidPasscodes) {
        // Copies the list into an array, so later changes to the list are not seen.
        this.invalidPasscodes = invalidPasscodes.toArray(new String[invalidPasscodes.size()]);
    }

    public EditText getFirstDigitEditText() {
        return digitFields.get(firstIndex);
    }

    /**
     * @return the pin last entered in full, or the digits before the first blank field
     */
    public String getPin() {
        return pin;
    }

    public void getFocus() {
        getFirstDigitEditText().requestFocus();
    }

    /**
     * Static, so it is shared by every widget; the first field uses index 1.
     */
    static int firstIndex = 1;

    public final View getPreviousField(View currentField) {
        Integer fieldIndex = (Integer) currentField.getTag();
        return digitFields.get(fieldIndex - 1);
    }

    /**
     * Throws before reading any field if no listener is set. Digits are joined in field order, so
     * "1", "2", "3", "4" give "1234". The first blank field gets an error, and nothing after it is
     * checked.
     */
    public final void validatePin() {
        if (pinListener == null) {
            throw new IllegalArgumentException("a PinListener must be set");
        }
        pin = "";
        for (EditText editText : digitFields.values()) {
            boolean valid = true;

            if (editText.getText().length() == 0) {
                editText.setError("Number can't be blank");
                valid = false;
            }

            // append the digit to the pin, stop at the first blank digit
            if (valid) {
                pin += editText.getText().toString();
            } else {
                return;
            }
        }

        switch (entryMode) {
            case CREATION:
                // CREATION compares the pin with invalidPasscodes by exact string match; a null
                // list skips the check.
                if (invalidPasscodes != null && Arrays.asList(invalidPasscodes).contains(pin)) {
                    this.pinListener.onPinFailure(PinFailureType.INVALID_PIN);
                }
                break;
            case ENTRY:
                // ENTRY asks the listener to judge the pin.
                if (!this.pinListener.isPinValid(pin)) {
                    this.pinListener.onPinFailure(PinFailureType.VALIDATION_FAILURE);
                }
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;

        // Only ACTION_DOWN of delete on an empty field is consumed. Focus moves back and the
        // previous field is cleared. On a non-empty field, delete falls through so the field
        // removes its own digit.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (((EditText) v).getText().length() == 0 && this.getPreviousField(v) != null) {
                View previousField = this.getPreviousField(v);
                v.clearFocus();
                previousField.requestFocus();
                ((EditText) previousField).setText("");
                handled = true;
            }
        }

        return handled;
    }

    protected JSAPinEntryWidget() {
        super(null);
    }

    public JSAPinEntryWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The EditText children declared in the layout become the digit fields, in layout order from
     * firstIndex. Each takes one digit; the last one validates when filled, the others move on.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        digitFields = new TreeMap<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                int fieldIndex = firstIndex + digitFields.size();
                getChildAt(i).setTag(fieldIndex);
                digitFields.put(fieldIndex, (EditText) getChildAt(i));
            }
        }
        int lastIndex = firstIndex + digitFields.size() - 1;
        for (EditText field : digitFields.values()) {
            field.setFilters(new InputFilter[]{new PinDigitFilter()});
            field.setOnKeyListener(this);
            PinEditorActionListener actionListener = new PinEditorActionListener();
            actionListener.widget = this;
            field.setOnEditorActionListener(actionListener);
            CustomTextWatcher watcher;
            if ((Integer) field.getTag() == lastIndex) {
                PinFieldWatcher lastWatcher = new PinFieldWatcher();
                lastWatcher.widget = this;
                watcher = lastWatcher;
            } else {
                watcher = new CustomTextWatcher();
            }
            watcher.editText = field;
            watcher.owner = this;
            field.addTextChangedListener(watcher);
        }
    }
}
