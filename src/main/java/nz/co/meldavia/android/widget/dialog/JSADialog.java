/*
 * A base AlertDialog that applies a serializable DialogConfigurator in onCreate to add its
 * buttons, and reports button clicks as DialogEvents through a composite listener. The nested
 * DialogFragment builds the concrete dialog through createDialog and then applies common arguments
 * from its Bundle. It subscribes to the dialog's events and forwards them, with the "dialog_id"
 * argument, to a hosting activity that implements DialogFragmentEventListener. The type codes used
 * here are 0 for OK, 1 for the negative button and 3 for a cancel seen by the fragment.
 */
package nz.co.meldavia.android.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.io.Serializable;

import nz.co.meldavia.android.event.JSACompositeEventListener;
import nz.co.meldavia.android.event.JSAICompositeEventListener;
import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAEvent;

public abstract class JSADialog extends AlertDialog
		implements JSAICompositeEventListener<JSADialog.DialogEvent> {

	public static class DialogEvent extends JSAEvent {
		private final int type;

		@Deprecated
		private final String tag;
		@Deprecated
		private final JSADialog dialog;
		@Deprecated
		@NonNull
		public String getTag() { return tag; }

		@Nullable
		public JSADialog getDialog() { return dialog; }

		/**
		 * The dialog is null for events raised by the fragment's onCancel, where only the fragment
		 * is at hand.
		 */
		protected DialogEvent(@Nullable JSADialog dialog, final int type, @NonNull final String tag) {
			super();
			this.type = type;
			this.tag = tag;
			this.dialog = dialog;
		}
	}

	public static abstract class DialogFragment<C extends DialogConfigurator>
			extends android.support.v4.app.DialogFragment
	{
		@Override
		public Dialog getDialog() {
			return getJsaDialog();
		}

		public JSADialog getJsaDialog() {
			// Casts the support library's dialog, which is the one returned by onCreateDialog
			// below.
			return (JSADialog) super.getDialog();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			JSADialog dialog = createDialog();

			// Common arguments are applied after the subclass hook, so "title" here overrides any
			// title createDialog set, and a stored configurator replaces the default used in
			// JSADialog.onCreate.
			dialog.setInverseBackgroundForced(getBooleanArgument("inverse_background_forced", false));

			String title = getStringArgument("title");
			if (title != null) {
				dialog.setTitle(title);
			}

			DialogConfigurator configurator = (DialogConfigurator) getSerializableArgument("dialog_configurator");
			if(configurator != null) {
				dialog.configurator = configurator;
			}

			// Every event the dialog raises goes to dispatchEvent; the cast expects only
			// DialogEvents on this listener.
			dialog.listeners.addListener(new JSAOnEventListener() {
				@Override
				public void onEvent(final JSAEvent e_) {
					DialogEvent e = (DialogEvent) e_;
					dispatchEvent(e);
				}
			}, false);

			return dialog;
		}

		protected abstract JSADialog createDialog();

		public final DialogFragment<C> setDialogId(int dialogId) {
			putInt("dialog_id", dialogId);
			return this;
		}

		/**
		 * The type bound requires an activity that can receive the forwarded events.
		 */
		public final <F extends FragmentActivity & DialogFragmentEventListener> void show(F activity) {
			Bundle bundle;
			if (getArguments() != null) {
				bundle = getArguments();
			} else {
				bundle = new Bundle();
			}
			// Marks the fragment for callbacks; dispatchEvent treats a missing flag as true too,
			// so only an explicit false stops them.
			bundle.putBoolean("dialog_perform_callback", true);
			setArguments(bundle);

			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Any fragment already under the shared tag "dialog" is removed in the same
			// transaction, so this method shows at most one such dialog at a time.
			Fragment prev = fm.findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.add(this, "dialog");
			// Allows showing after the activity saved its state, at the cost of the transaction
			// being lost if the activity is then restored.
			ft.commitAllowingStateLoss();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);

			// A cancel by the back key or a touch outside is reported with type 3 and no dialog
			// reference.
			dispatchEvent(new DialogEvent(null, 3, "cancel"));
		}

		private void dispatchEvent(DialogEvent e) {
			// Events reach only an activity that implements the listener; "dialog_id" falls back
			// to 0 when setDialogId was never called.
			if (getActivity() instanceof DialogFragmentEventListener &&
					getBooleanArgument("dialog_perform_callback", true)) {
				DialogFragmentEventListener l = (DialogFragmentEventListener) getActivity();

				int dialogId = getIntArgument("dialog_id");

				l.onDialogEvent(dialogId, e);
			}
		}

		protected final Bundle putInt(String key, int value) {
			Bundle bundle;
			// Reuses the existing arguments Bundle or creates one, so keys stored earlier are
			// kept.
			if (getArguments() != null) {
				bundle = getArguments();
			} else {
				bundle = new Bundle();
			}
			bundle.putInt(key, value);
			setArguments(bundle);
			return bundle;
		}

		protected final String getTitle() {
			return getStringArgument("title");
		}

		// theme resource id from the arguments, 0 when none was set
		protected final int getThemeArgument() {
			return getIntArgument("theme");
		}

		protected final String getStringArgument(String key) {
			Bundle arguments = getArguments();
			return arguments != null && arguments.containsKey(key) ? arguments.getString(key) : null;
		}

		protected final int getIntArgument(String key) {
			Bundle arguments = getArguments();
			// A missing Bundle or key yields 0, which callers read as not set for the theme and
			// the dialog id.
			return arguments != null ? arguments.getInt(key, 0) : 0;
		}

		protected final boolean getBooleanArgument(String key, boolean defaultValue) {
			Bundle arguments = getArguments();
			return arguments != null ? arguments.getBoolean(key, defaultValue) : defaultValue;
		}

		protected final Serializable getSerializableArgument(String key) {
			Bundle arguments = getArguments();
			return arguments != null ? arguments.getSerializable(key) : null;
		}
	}

	public static interface DialogFragmentEventListener {
		void onDialogEvent(int dialogId, DialogEvent e);
	}

	public interface DialogConfigurator extends Serializable {
		void configure(@NonNull JSADialog dialog);
	}

	public static class DefaultDialogConfigurator implements DialogConfigurator {
		private static final long serialVersionUID = -7719445770044434561L;

        /**
         * Resolved from the context on the first configure and cached, so later configure calls
         * and serialized copies reuse it.
         */
        private String mButtonText;

        @Override
        public final void configure(final JSADialog dialog) {
			if(mButtonText == null) {
				mButtonText = dialog.getContext().getString(android.R.string.ok);
			}
			// A single neutral button; clicking it dismisses the dialog and then raises an OK
			// event.
			dialog.setButton(BUTTON_NEUTRAL, mButtonText, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog2, int which) {
                    onOk(dialog);
                }
            });
        }

        protected static void onOk(final JSADialog dialog) {
			dialog.dismiss();
            // Listeners are notified after dismiss, so they see a dialog that is already closed.
            dialog.listeners.onEvent(new DialogEvent(dialog, 0, "ok"));
        }
    }

	public static class DecisionDialogConfigurator implements DialogConfigurator {
		private static final long serialVersionUID = 5901699836023802819L;

		private String mPositiveButtonText, mNegativeButtonText;

		public DecisionDialogConfigurator() {
		}

		public DecisionDialogConfigurator(String positiveButtonText, String negativeButtonText) {
			this.mPositiveButtonText = positiveButtonText;
			this.mNegativeButtonText = negativeButtonText;
		}

		@Override
		public void configure(final JSADialog dialog) {
			// Missing texts fall back to the system OK and Cancel strings.
			if(mPositiveButtonText == null) {
				mPositiveButtonText = dialog.getContext().getString(android.R.string.ok);
			}
			dialog.setButton(BUTTON_POSITIVE, mPositiveButtonText, new Dialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog2, int which) {
					onPositive(dialog);
				}
			});

			if(mNegativeButtonText == null) {
				mNegativeButtonText = dialog.getContext().getString(android.R.string.cancel);
			}
			dialog.setButton(BUTTON_NEGATIVE, mNegativeButtonText, new Dialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog2, int which) {
					onNegative(dialog);
				}
			});
		}

		/**
		 * Not static, unlike onNegative, so subclasses can override what the positive button does.
		 */
		protected void onPositive(final JSADialog dialog) {
			dialog.dismiss();
			dialog.listeners.onEvent(new DialogEvent(dialog, 0, "ok"));
		}

		protected static void onNegative(final JSADialog dialog) {
			dialog.dismiss();
			dialog.listeners.onEvent(new DialogEvent(dialog, 1, "cancel"));
		}
	}

	/**
	 * Package-visible so the fragment and the configurators can add to it and fire it.
	 */
	JSACompositeEventListener<DialogEvent> listeners = new JSACompositeEventListener<DialogEvent>();

	protected JSADialog(Context context) {
		super(context);
	}

	// creates a cancelable dialog without a cancel listener
	protected JSADialog(Context context, byte marker) {
		// Only the byte parameter's type matters: it selects this overload over the int theme one,
		// and its value is not read.
		super(context, true, null);
		configurator = null;
	}

	protected JSADialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Null makes onCreate fall back to a fresh DefaultDialogConfigurator.
	 */
	DialogConfigurator configurator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(configurator != null) {
			// Buttons must be added before super.onCreate, where AlertDialog builds its layout.
			configurator.configure(this);
		} else {
			new DefaultDialogConfigurator().configure(this);
		}

		super.onCreate(savedInstanceState);
	}

	protected DialogConfigurator getConfigurator() {
		return configurator;
	}
}
