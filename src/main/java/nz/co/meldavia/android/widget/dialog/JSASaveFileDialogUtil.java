/*
 * Builds a save-file AlertDialog in which a Controller ties the filename field to the dialog's
 * buttons. Builder.create makes the dialog and wraps it, with the BuilderParams, in a Controller.
 * It then registers that Controller as a listener on the save and cancel ClickHandlers and hands
 * the Controller to them. A button click or the Done key makes a ClickHandler send a DialogEvent
 * to its listeners, and the Controller dismisses or cancels the dialog according to that handler's
 * fileName string. Each text change shows or hides the overwrite warning, and the positive button
 * is enabled only while a name is typed.
 */
package nz.co.meldavia.android.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nz.co.meldavia.android.R;
import nz.co.meldavia.android.event.JSACompositeEventListener;
import nz.co.meldavia.android.event.JSAICompositeEventListener;
import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAEvent;
import nz.co.meldavia.android.util.JSAFileUtil;

public final class JSASaveFileDialogUtil {
	public static class Builder extends AlertDialog.Builder {
		/**
		 * Must hold a view that contains the filename EditText and the overwrite TextView before
		 * create is called, because the Controller looks both up in params.view.
		 */
		protected BuilderParams params;

		@Override
		public AlertDialog create() {
			AlertDialog alertDialog = super.create();

			// The Controller is built before the dialog is shown, so its first updateState may
			// find no positive button yet.
			Controller controller = new Controller(alertDialog, params);

			if (params.cancelHandler != null)
				params.cancelHandler.addListener((JSAOnEventListener) controller);

			if (params.saveHandler != null)
				params.saveHandler.addListener((JSAOnEventListener) controller);

			// Handlers get the Controller so that each DialogEvent they send can read the typed
			// name through it.
			if (params.cancelHandler != null)
				params.cancelHandler.setController(controller);

			if (params.saveHandler != null)
				params.saveHandler.setController(controller);

			return alertDialog;
		}

		protected Builder() {
			super(null);
		}

		protected Builder(Context context) {
			super(context);
		}
	}

	public static class BuilderParams {
		protected View view;
		protected String title;
		protected ClickHandler saveHandler, cancelHandler;
		protected String initialText;

		protected BuilderParams() {

		}
	}

	public static class Controller implements TextWatcher, TextView.OnEditorActionListener, JSAOnEventListener {
		protected BuilderParams params;
		protected EditText filenameEdit;
		protected TextView overwriteText;
		protected AlertDialog dialog;

		@Override
		public final void onEvent(JSAEvent event) {
			// The sending handler's fileName string acts as a button tag: "save" dismisses,
			// "cancel" cancels, and any other value leaves the dialog open.
			DialogEvent dialogEvent = (DialogEvent) event;

			if (dialogEvent.fileName.equals("save"))
				dialog.dismiss();
			else if (dialogEvent.fileName.equals("cancel"))
				dialog.cancel();
		}

		public Controller(AlertDialog dialog, BuilderParams params) {
			this.dialog = dialog;
			this.params = params;

			// overwriteText must be found before the watcher is added and setText runs, because
			// setText fires afterTextChanged, which calls updateState and so touches
			// overwriteText.
			overwriteText = (TextView) this.params.view.findViewById(R.id.overwrite_textview);

			filenameEdit = (EditText) this.params.view.findViewById(R.id.filename_edittext);
			filenameEdit.addTextChangedListener(this);
			filenameEdit.setText(this.params.initialText);
			filenameEdit.setOnEditorActionListener(this);

			updateState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			updateState();
		}

		private void updateState() {
			String text = filenameEdit.getText().toString();
			boolean isEmpty = false;

			if (text == null || text.equals(""))
				isEmpty = true;

			boolean fileExists = JSAFileUtil.exists(params.title, text);

			// The warning shows only for a non-empty name the check reports as existing; an empty
			// field hides it whatever the check returns.
			if (fileExists && !isEmpty) {
				overwriteText.setVisibility(View.VISIBLE);
			} else {
				overwriteText.setVisibility(View.GONE);
			}

			Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

			// getButton returns null until the dialog has built its buttons, so the first calls
			// may leave the enabled state untouched.
			if (button != null) {
				button.setEnabled(!isEmpty);
			}
		}

		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
			// Done acts like the save button: dispatchEvent reaches this Controller's onEvent,
			// which dismisses the dialog when the save handler's fileName is "save". Returning
			// false leaves the key to the editor's default handling.
			if (actionId == EditorInfo.IME_ACTION_DONE && params.saveHandler != null)
				params.saveHandler.dispatchEvent();

			return false;
		}
	}

	public static class ClickHandler implements DialogInterface.OnClickListener, JSAICompositeEventListener<DialogEvent> {
		protected JSACompositeEventListener<DialogEvent> eventListener = new JSACompositeEventListener<DialogEvent>();
		protected String fileName;
		/**
		 * Set by Builder.create. DialogEvent.getFileName reads the EditText through it, so it must
		 * be set before an event's name is read.
		 */
		protected Controller controller;

		protected final void setController(Controller controller) {
			this.controller = controller;
		}

		public final void dispatchEvent() {
			eventListener.onEvent(new DialogEvent(controller, fileName));
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			// Sends the same event as dispatchEvent; which button was pressed (i) is not used.
			eventListener.onEvent(new DialogEvent(controller, fileName));
		}

		public final boolean addListener(JSAOnEventListener<DialogEvent> onEventListener) {
			return eventListener.addListener(onEventListener);
		}
	}

	public static class DialogEvent extends JSAEvent {
		protected Controller controller;
		/**
		 * Copied from the sending ClickHandler and compared by Controller.onEvent.
		 */
		protected String fileName;

		public DialogEvent(Controller controller, String fileName) {
			this.controller = controller;
			this.fileName = fileName;
		}

		/**
		 * The name typed in the field; the fileName field names the button.
		 */
		public final String getFileName() {
			return controller.filenameEdit.getText().toString();
		}
	}
}
