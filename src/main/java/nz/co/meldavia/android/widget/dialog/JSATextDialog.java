/*
 * Shows a dialog whose body is a single TextView with optional text, optional gravity and
 * clickable links. Text and gravity set before creation are only stored in fields, and onCreate
 * applies them to the inflated view. Once the view exists, setText pushes changes straight to it.
 * The nested DialogFragment stores the title, text, gravity and configurator in its arguments and
 * rebuilds the dialog from them in createDialog.
 */
package nz.co.meldavia.android.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import nz.co.meldavia.android.R;
import nz.co.meldavia.android.util.JSAObjectUtil;

public class JSATextDialog extends JSADialog {
	protected TextView messageView;
	protected CharSequence text;
	protected int gravity;

	private JSATextDialog(Context context) {
		super(context);
	}

	private JSATextDialog(Context context, int theme) {
		super(context, theme);
	}

	public static JSATextDialog createWithTheme(Context context, int theme, String title) {
		JSATextDialog dialog = new JSATextDialog(context, theme);
		dialog.setTitle(title);
		return dialog;
	}

	public static JSATextDialog create(Context context, String title) {
		JSATextDialog dialog = new JSATextDialog(context);
		dialog.setTitle(title);
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.jsa__text_dialog, null);
		messageView = (TextView) view.findViewById(R.id.textview);
		// Lets links in the text respond to taps.
		messageView.setMovementMethod(LinkMovementMethod.getInstance());

		if (text != null)
			messageView.setText(text);

		// A gravity of 0 keeps the gravity from the layout.
		if (gravity != 0)
			messageView.setGravity(gravity);

		// A null message takes no space in the dialog.
		messageView.setVisibility(text != null ? View.VISIBLE : View.GONE);

		setView(view);

		super.onCreate(savedInstanceState);
	}

	public final JSATextDialog setText(CharSequence text, int gravity) {
		// Gravity is only taken along with a changed text: calling again with the same text and a
		// new gravity keeps the old gravity.
		if (!JSAObjectUtil.areEqual(text, this.text)) {
			this.text = text;
			this.gravity = gravity;

			// Before onCreate the view is null, so the values wait in the fields for onCreate.
			if (messageView != null) {
				messageView.setText(text);

				if (this.gravity != 0)
					messageView.setGravity(this.gravity);

				messageView.setVisibility(this.text != null ? View.VISIBLE : View.GONE);
			}
		}

		return this;
	}

	public static class DialogFragment extends JSADialog.DialogFragment<JSADialog.DialogConfigurator> {
		@Override
		public Dialog getDialog() {
			return (JSATextDialog) super.getJsaDialog();
		}

		@Override
		public final JSADialog createDialog() {
			// A theme of 0 picks the constructor without a theme.
			int theme = getTheme();
			String title = getTitle();
			Bundle args = getArguments();
			CharSequence text = null;

			if (args != null && args.containsKey("text"))
				text = args.getCharSequence("text");

			Integer gravity = getIntArgument("text_gravity");

			JSATextDialog dialog;

			if (theme != 0)
				dialog = JSATextDialog.createWithTheme(getActivity(), theme, title);
			else
				dialog = JSATextDialog.create(getActivity(), title);

			// gravity is unboxed here. createFragment always stores 0 for it, which keeps the
			// layout gravity.
			if (text != null)
				dialog.setText(text, gravity);

			return dialog;
		}

		public static DialogFragment newInstance(String title, CharSequence text) {
			return createFragment(title, text, null);
		}

		public static DialogFragment newInstanceWithConfigurator(String title, CharSequence text,
																 JSADialog.DialogConfigurator configurator) {
			return createFragment(title, text, configurator);
		}

		private static DialogFragment createFragment(String title, CharSequence text,
													 JSADialog.DialogConfigurator configurator) {
			DialogFragment dialogFragment = new DialogFragment();

			// Each step reuses the existing arguments bundle when there is one, so the title, text
			// and configurator land in the same bundle.
			Bundle args = dialogFragment.getArguments() != null
					? dialogFragment.getArguments() : new Bundle();
			args.putString("title", title);
			dialogFragment.setArguments(args);

			args = dialogFragment.getArguments() != null
					? dialogFragment.getArguments() : new Bundle();
			args.putCharSequence("text", text);
			dialogFragment.setArguments(args);

			dialogFragment.putInt("text_gravity", 0);

			args = dialogFragment.getArguments() != null
					? dialogFragment.getArguments() : new Bundle();
			// Stored even when null, since newInstance passes no configurator.
			args.putSerializable("dialog_configurator", configurator);
			dialogFragment.setArguments(args);

			return dialogFragment;
		}
	}
}
