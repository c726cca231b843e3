package nz.co.meldavia.android.deprecated;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** A set of edit text views used for pin entry. */
@SuppressLint("NewApi")
public class JSAPinEntryWidget extends LinearLayout implements View.OnKeyListener {

	// The listener used to notify PIN
	private PinListener pinListener;

	// The entry mode
	private PinEntryMode entryMode;

	// The invalid PINs
	private String [] invalidPasscodes;

	// The digit fields, keyed by their position starting at 1
	Map<Integer, EditText> digitFields;
	/**
	 * Field keys start at 1, which getFirstDigitEditText relies on.
	 */
	static int firstDigitIndex = 1;



	/**
	 * Listens to PIN entry validation events made by the JSAPinEntryWidget
	 */
	public static interface PinListener {

	}

	public static enum PinEntryMode {
		/** Standard PIN entry. */
		ENTRY,
		/** PIN creation. The entered PIN is checked against the invalid pass codes. */
		CREATION,
		/** PIN confirmation. */
		CONFIRM
	}

	public void setPinListener(PinListener pinListener) {
		this.pinListener = pinListener;
	}

	public void setPinEntryMode(PinEntryMode entryMode) {
		this.entryMode = entryMode;
	}

	public void setInvalidPasscodes(String [] invalidPasscodes) {
		this.invalidPasscodes = invalidPasscodes;
	}

	public void setInvalidPasscodes(List<String> invalidPasscodeList) {
		this.invalidPasscodes = invalidPasscodeList.toArray(new String[invalidPasscodeList.size()]);
	}


	public EditText getFirstDigitEditText() {
		return digitFields.get(1);
	}

	  @SuppressLint("NewApi")
	  private void setBackgroundCompat(Drawable drawable) {
	    // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
	    if(Build.VERSION.SDK_INT < 16) {
	      super.setBackgroundDrawable(drawable);
	    } else {
	      super.setBackground(drawable);
	    }
	  }

	public void getFocus() {
		getFirstDigitEditText().requestFocus();
	}

	/**
	 * Checks that every digit has been entered, marking the first blank digit with an error,
	 * then checks the entered number against the invalid pass codes in creation mode.
	 */
	public final void validatePin() {

		if (pinListener == null) throw new IllegalArgumentException("a PinListener must be set");

		// Ensure the number entered is valid
		boolean isValid = true;

		String number = "";
		// Digits are joined in the iteration order of digitFields.
		for (EditText edittext : digitFields.values()) {
			if (edittext.getText().length() == 0) {
				isValid = false;
				edittext.setError("Number can't be blank");
			}
			// Stops at the first blank field, so only that field is marked with an error.
			if (!isValid) return;
			number += edittext.getText().toString();
		}

		switch (entryMode) {

		case CREATION:
			if (invalidPasscodes != null && Arrays.asList(invalidPasscodes).contains(number)) {

				// Invalid creation-mode passcode
			}
			break;
		default:
			break;
		}

	}

	class CustomTextWatcher implements TextWatcher {

		protected EditText editText;
		JSAPinEntryWidget owner;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any non-empty text moves focus to the field at the next position.
			if (s.length() > 0) {
				moveToNext();
			}
		}

		public final void moveToPrevious() {
			View previous = owner.getPreviousEditText(editText);
			editText.clearFocus();
			previous.requestFocus();
		}

		public final void moveToNext() {
			// Each field's tag holds its Integer position in digitFields.
			Integer id = (Integer) editText.getTag();
			View next = owner.digitFields.get(id+1);
			if (next == null) return;
			editText.clearFocus();
			next.requestFocus();
		}

	}

	protected JSAPinEntryWidget() {
		super(null);
	}

	public final View getPreviousEditText(View view) {
		Integer id = (Integer) view.getTag();
		// The first field has no previous position, so the lookup returns null there.
		return digitFields.get(id-1);
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {

		boolean consumed = false;

	    // Checking ACTION_DOWN handles each delete press once rather than on both down and up.
	    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {

	        // Delete in an empty field moves back and clears the previous digit; in a non-empty
	        // field the key is not consumed, so normal deletion happens.
	        if (((EditText) view).getText().length() == 0) {
	           View previous = getPreviousEditText(view);
	           if (previous == null) return consumed;
	           view.clearFocus();
	           previous.requestFocus();
	           ((EditText) previous).setText("");
	           consumed = true;
	        }
	    }

	    return consumed;

	}


}
