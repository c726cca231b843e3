/*
 * Shows a dialog with a title and an editable field whose text, hint, input type, IME options and
 * related settings can be set before or after the dialog is created. Setters store each value and
 * also push it to the EditText once onCreate has inflated the field. onCreate applies the stored
 * values and then installs and runs a configurator. The default configurator also turns the Done
 * key into a positive action. The nested DialogFragment rebuilds the dialog from its arguments.
 */
package nz.co.meldavia.android.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nz.co.meldavia.android.R;
import nz.co.meldavia.android.util.JSAObjectUtil;
import nz.co.meldavia.android.widget.JSAClearableEditText;

/**
 * Display a dialog with a title and an {@link EditText}.  If no configurator is set, a
 * {@link DefaultTextInputDialogConfigurator} is used, which keeps the positive button disabled
 * while the text is empty.
 */
public class JSATextInputDialog extends JSADialog {
	protected EditText editText;
	protected String hint, text;
	/**
	 * A value of 0 for maxLines, inputType or imeOptions keeps the layout's value. clearMode
	 * starts at 1 and reaches the field only when it is a JSAClearableEditText.
	 */
	protected int maxLines, inputType, imeOptions, clearMode = 1;
	/**
	 * singleLine is applied on every onCreate. alwaysEnabled stops the default configurator from
	 * ever changing the positive button.
	 */
	protected boolean singleLine = true, alwaysEnabled;
	protected InputFilter[] filters;

	private JSATextInputDialog(Context context) {
		super(context);
	}

	private JSATextInputDialog(Context context, int theme) {
		super(context, theme);
	}

	public static JSATextInputDialog createWithTheme(Context context, int theme, String title) {
		JSATextInputDialog dialog = new JSATextInputDialog(context, theme);
		dialog.setTitle(title);
		return dialog;
	}

	public static JSATextInputDialog create(Context context, String title) {
		JSATextInputDialog dialog = new JSATextInputDialog(context);
		dialog.setTitle(title);
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.jsa__text_input_dialog, null);
		editText = (EditText) view.findViewById(R.id.input_edittext);
		// Only the clearable subclass takes a clear mode, so a plain EditText skips that step.
		JSAClearableEditText clearableEditText = (editText instanceof JSAClearableEditText)
				? (JSAClearableEditText) editText : null;

		if (imeOptions != 0)
			editText.setImeOptions(imeOptions);

		if (inputType != 0)
			editText.setInputType(inputType);

		if (text != null)
			editText.setText(text);

		if (hint != null)
			editText.setHint(hint);

		editText.setSingleLine(singleLine);

		if (maxLines != 0)
			editText.setMaxLines(maxLines);

		if (filters != null)
			editText.setFilters(filters);

		if (clearableEditText != null)
			clearableEditText.setClearMode(clearMode);

		setView(view);

		// A missing configurator gets the default one, stored in the inherited field before
		// super.onCreate runs.
		if (super.getConfigurator() == null)
			configurator = new DefaultTextInputDialogConfigurator();

		// After the base onCreate, the configurator is cast to TextInputDialogConfigurator, so any
		// configurator set must implement it. The call binds to the more specific
		// configure(JSATextInputDialog) overload.
		super.onCreate(savedInstanceState);

		((TextInputDialogConfigurator) super.getConfigurator()).configure(this);
	}

	public final JSATextInputDialog setImeOptions(int imeOptions) {
		// Each setter acts only on a change. Before onCreate, editText is null and the value waits
		// in its field; onCreate then applies it unless it is 0 or null.
		if (imeOptions != this.imeOptions) {
			this.imeOptions = imeOptions;

			if (editText != null)
				editText.setImeOptions(imeOptions);
		}

		return this;
	}

	public final JSATextInputDialog setInputType(int inputType) {
		if (inputType != this.inputType) {
			this.inputType = inputType;

			if (editText != null)
				editText.setInputType(inputType);
		}

		return this;
	}

	public final JSATextInputDialog setHint(String hint) {
		if (!JSAObjectUtil.areEqual(hint, this.hint)) {
			this.hint = hint;

			if (editText != null)
				editText.setHint(hint);
		}

		return this;
	}

	public final JSATextInputDialog setText(String text) {
		if (!JSAObjectUtil.areEqual(text, this.text)) {
			this.text = text;

			if (editText != null)
				editText.setText(text);
		}

		return this;
	}

	/**
	 * The typed text once the field exists, otherwise the text set.
	 */
	public final String getText() {
		return editText != null ? editText.getText().toString() : text;
	}

	public interface TextInputDialogConfigurator extends DialogConfigurator {
		void configure(JSATextInputDialog dialog);
	}

	public static class DefaultTextInputDialogConfigurator extends DecisionDialogConfigurator
			implements TextInputDialogConfigurator {
		private static final long serialVersionUID = -145428351711271871L;

		@Override
		public final void configure(JSADialog dialog) {
			final JSATextInputDialog inputDialog = (JSATextInputDialog) dialog;

			inputDialog.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
					// Done hides the soft keyboard from the field and then runs the positive
					// action. Returning false keeps the editor's default handling.
					switch (actionId) {
						case EditorInfo.IME_ACTION_DONE: {
							InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(inputDialog.editText.getWindowToken(), 0);
							onPositive(inputDialog);
							break;
						}
					}

					return false;
				}
			});

			inputDialog.editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Runs on every edit, so the button state follows the text as it is typed.
					updatePositiveButton(inputDialog);
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// Sets the initial button state before the inherited configuration runs.
			updatePositiveButton(inputDialog);
			super.configure(dialog);
		}

		@Override
		public final void configure(JSATextInputDialog dialog) {
			// This is the overload onCreate calls, and it only refreshes the button.
			updatePositiveButton(dialog);
		}

		protected static void updatePositiveButton(JSATextInputDialog dialog) {
			// Unless alwaysEnabled is set, the button is enabled for any non-empty text,
			// whitespace included: "" disables it and " " enables it. A null button leaves things
			// unchanged.
			if (!dialog.alwaysEnabled) {
				Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

				if (button != null) {
					button.setEnabled(dialog.editText.getText().toString().length() != 0);
				}
			}
		}
	}

	public static class DialogFragment extends JSADialog.DialogFragment<TextInputDialogConfigurator> {
		@Override
		public Dialog getDialog() {
			return (JSATextInputDialog) super.getJsaDialog();
		}

		@Override
		public final JSADialog createDialog() {
			int theme = getTheme();
			String title = getTitle();
			String text = getStringArgument("text");
			String hint = getStringArgument("hint");
			// Zero and null values are skipped below, which leaves the dialog's defaults in place.
			int inputType = getIntArgument("input_type");
			int imeOptions = getIntArgument("ime_options");

			JSATextInputDialog dialog;

			// A theme of 0 picks the constructor without a theme.
			if (theme != 0)
				dialog = JSATextInputDialog.createWithTheme(getActivity(), theme, title);
			else
				dialog = JSATextInputDialog.create(getActivity(), title);

			if (text != null)
				dialog.setText(text);

			if (hint != null)
				dialog.setHint(hint);

			if (inputType != 0)
				dialog.setInputType(inputType);

			if (imeOptions != 0)
				dialog.setImeOptions(imeOptions);

			return dialog;
		}
	}
}
