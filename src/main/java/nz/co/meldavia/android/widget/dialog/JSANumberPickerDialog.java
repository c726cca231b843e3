/*
 * A dialog wrapping a JSANumberPickerCompat whose settings (range, displayed labels, wrapping,
 * soft input and value) are kept in fields until onCreate creates the picker and applies them.
 * Each setting is also pushed to the picker directly when the picker already exists. The nested
 * fragment rebuilds the dialog from its arguments, and getValue reads the live picker once it
 * exists.
 */
package nz.co.meldavia.android.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import nz.co.meldavia.android.R;
import nz.co.meldavia.android.util.JSAObjectUtil;
import nz.co.meldavia.android.widget.compat.JSANumberPickerCompat;

public class JSANumberPickerDialog extends JSADialog {

    public static class DialogFragment extends JSADialog.DialogFragment<JSADialog.DialogConfigurator> {
        @Override
        public Dialog getDialog() {
            return (JSANumberPickerDialog) super.getJsaDialog();
        }

        @Override
        public final JSADialog createDialog() {
            int theme = getThemeArgument();
            String title = getTitle();
            // Absent int arguments read as 0, so without "min_value" and "max_value" the range is
            // 0 to 0; "soft_input_enabled" defaults to true and "wrap_selector_wheel" to false.
            String[] displayedValues = (String[]) getSerializableArgument("displayed_values");
            int minValue = getIntArgument("min_value");
            int maxValue = getIntArgument("max_value");
            int value = getIntArgument("value");
            boolean wrapSelectorWheel = getBooleanArgument("wrap_selector_wheel", false);
            boolean softInputEnabled = getBooleanArgument("soft_input_enabled", true);

            JSANumberPickerDialog dialog;

            // The themed path takes no displayed values at creation; they are applied below on
            // both paths.
            if(theme != 0) {
                dialog = JSANumberPickerDialog.create(
                        getActivity(),
                        theme,
                        title);
            } else {
                dialog = JSANumberPickerDialog.createWithValues(
                        getActivity(),
                        title,
                        displayedValues);
            }

            // Each setting is compared with the dialog's field and written only when it differs;
            // the picker is normally still null here because onCreate has not run, so the field
            // carries the value into onCreate.
            if(minValue != dialog.minValue) {
                if(dialog.numberPicker != null) {
                    dialog.numberPicker.setMinValue(minValue);
                }
                dialog.minValue = minValue;
            }

            if(maxValue != dialog.maxValue) {
                if(dialog.numberPicker != null) {
                    dialog.numberPicker.setMaxValue(maxValue);
                }
                dialog.maxValue = maxValue;
            }

            // setDisplayedValues rejects an empty array with IllegalArgumentException.
            if(displayedValues != null) {
                dialog.setDisplayedValues(displayedValues);
            }

            if(wrapSelectorWheel != dialog.wrapSelectorWheel) {
                if(dialog.numberPicker != null) {
                    dialog.numberPicker.setWrapSelectorWheel(wrapSelectorWheel);
                }
                dialog.wrapSelectorWheel = wrapSelectorWheel;
            }

            if(softInputEnabled != dialog.softInputEnabled) {
                if(dialog.numberPicker != null) {
                    dialog.numberPicker.setSoftInputEnabled(softInputEnabled);
                }
                dialog.softInputEnabled = softInputEnabled;
            }

            if(value != dialog.value) {
                if(dialog.numberPicker != null) {
                    dialog.numberPicker.setValue(value);
                }
                dialog.value = value;
            }
			return dialog;
        }
    }

    public static JSANumberPickerDialog create(Context context, int theme, String title) {
        JSANumberPickerDialog dialog = new JSANumberPickerDialog(context, theme);
        dialog.setTitle(title);
        return dialog;
    }

    public static JSANumberPickerDialog createWithValues(Context context, String title, String[] displayedValues) {
        JSANumberPickerDialog dialog = new JSANumberPickerDialog(context);
        if(displayedValues != null) {
            dialog.setDisplayedValues(displayedValues);
        }
        dialog.setTitle(title);
        return dialog;
    }

	private JSANumberPickerDialog(Context context) {
		// The byte argument selects the cancelable, default-theme JSADialog constructor.
		super(context, (byte) 0);
	}

	private JSANumberPickerDialog(Context context, int theme) {
		super(context, theme);
	}

    /**
     * Package-visible so the fragment can configure it directly.
     */
    JSANumberPickerCompat numberPicker;
    boolean wrapSelectorWheel;
    int minValue;
    int maxValue;
    boolean softInputEnabled = true;
    int value;
    private String[] displayedValues;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.jsa__numberpicker_dialog, null);

        numberPicker = (JSANumberPickerCompat)view.findViewById(R.id.numberpicker);

		setView(view);

        // The range and labels are set before the value, and all of it before super.onCreate adds
        // the buttons.
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        if(this.displayedValues != null) {
            numberPicker.setDisplayedValues(displayedValues);
        }
        numberPicker.setWrapSelectorWheel(wrapSelectorWheel);
		numberPicker.setSoftInputEnabled(softInputEnabled);
		numberPicker.setValue(value);
		
		super.onCreate(savedInstanceState);
	}

    /**
     * @return the picker's current value once it exists, otherwise the value set
     */
    public final int getValue() {
        return numberPicker != null ? numberPicker.getValue() : value;
    }

    public final void setDisplayedValues(String[] values) {
  		if(values == null || values.length == 0) throw new IllegalArgumentException();
  		
  		// Returns early when areEqual reports the array unchanged, leaving the picker untouched.
  		if(JSAObjectUtil.areEqual(values, this.displayedValues)) {
  			return;
  		}
  		
  		this.displayedValues = values;
        if(numberPicker != null) {
            numberPicker.setDisplayedValues(values);
        }
  	}
}
