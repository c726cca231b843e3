/*
 * Robolectric tests for the dialog classes. Four dialog fragments are shown through show() from
 * Host, a FragmentActivity that records each onDialogEvent as "id:tag" together with the reporting
 * dialog. Those tests press a button or the keyboard's done action, then compare the record.
 * show() sets the arguments, assigns the id, shows the fragment and idles the main looper, so the
 * dialog exists before it is returned. The image dialog, the progress fragment, the
 * location-settings listener and the save-file builder are driven directly, with their own
 * listeners or views.
 */
package nz.co.meldavia.android.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import nz.co.meldavia.android.R;
import nz.co.meldavia.android.event.events.JSAEvent;
import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.widget.compat.JSANumberPickerCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class JSADialogsTest {

    public static class Host extends FragmentActivity implements JSADialog.DialogFragmentEventListener {
        /**
         * Each event adds one entry to both lists, so index i of events and of dialogs describes
         * the same event.
         */
        final List<String> events = new ArrayList<>();
        final List<JSADialog> dialogs = new ArrayList<>();

        @Override
        public void onDialogEvent(int dialogId, JSADialog.DialogEvent e) {
            events.add(dialogId + ":" + e.getTag());
            dialogs.add(e.getDialog());
        }
    }

    /**
     * Built through setup so the activity is resumed before any fragment is shown.
     */
    private final Host host = Robolectric.buildActivity(Host.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog show(JSADialog.DialogFragment<?> fragment, int id, Bundle args) {
        // Arguments go in before show, since a fragment's arguments cannot be replaced once it has
        // been added. setDialogId returns the fragment, which lets show be chained.
        if (args != null) fragment.setArguments(args);
        fragment.setDialogId(id).show(host);
        idle();
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    /**
     * Only an AlertDialog has getButton. Idling afterwards lets the posted dismissal and the event
     * run before the asserts.
     */
    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    @Test
    public void textDialogShowsItsTextAndReportsOk() {
        Dialog dialog = show(JSATextDialog.DialogFragment.newInstance("Title", "Body text"), 5, null);

        assertEquals("Body text", ((TextView) dialog.findViewById(R.id.textview)).getText().toString());
        // These dialogs put OK on the neutral button. The expected "5:ok" pairs the id given to
        // show with the event's tag.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("[5:ok]", host.events.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void textInputDialogEnablesOkOnceTextIsEnteredAndReportsIt() {
        Bundle args = new Bundle();
        args.putString("title", "Name");
        Dialog dialog = show(new JSATextInputDialog.DialogFragment(), 2, args);
        EditText edit = (EditText) dialog.findViewById(R.id.input_edittext);

        // The positive button starts disabled while the input is empty and turns on as soon as
        // text is set.
        assertFalse(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        edit.setText("trip.txt");
        assertTrue(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // The keyboard's done action is expected to act like OK, reporting "2:ok", and the typed
        // text can be read back from the reported dialog.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("[2:ok]", host.events.toString());
        assertEquals("trip.txt", ((JSATextInputDialog) host.dialogs.get(0)).getText());
    }

    @Test
    public void dateTimeDialogWritesThePickedDateAndTimeIntoTheCalendar() {
        Calendar calendar = new GregorianCalendar(2015, Calendar.MARCH, 3, 10, 0);
        Bundle args = new Bundle();
        // The caller's Calendar goes in as an argument, and the test reads the picked values back
        // from that same object afterwards.
        args.putSerializable("calendar", calendar);
        args.putBoolean("include_time", true);
        Dialog dialog = show(new JSADateTimeDialog.DialogFragment(), 3, args);

        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(2016, Calendar.FEBRUARY, 29);
        ((TimePicker) dialog.findViewById(R.id.timepicker)).setHour(18);
        click(dialog, DialogInterface.BUTTON_NEUTRAL);

        // 29 February 2016 is a leap day. The minutes stay 0 from the starting 10:00, so the
        // expected time is 18:00 on that day.
        assertEquals(new GregorianCalendar(2016, Calendar.FEBRUARY, 29, 18, 0).getTime(), calendar.getTime());
        assertEquals("[3:ok]", host.events.toString());
    }

    @Test
    public void numberPickerDialogStartsAtItsValueAndHandsOnThePickedOne() {
        Bundle args = new Bundle();
        args.putInt("min_value", 1);
        args.putInt("max_value", 9);
        args.putInt("value", 4);
        Dialog dialog = show(new JSANumberPickerDialog.DialogFragment(), 4, args);
        JSANumberPickerCompat picker = (JSANumberPickerCompat) dialog.findViewById(R.id.numberpicker);

        // The picker opens at value 4 with a maximum of 9. After 7 is set, OK makes the reported
        // dialog return 7.
        assertEquals(4, picker.getValue());
        assertEquals(9, picker.getMaxValue());
        picker.setValue(7);
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("[4:ok]", host.events.toString());
        assertEquals(7, ((JSANumberPickerDialog) host.dialogs.get(0)).getValue());
    }

    @Test
    public void imageDialogShowsItsImageAndReportsOk() {
        // Built directly rather than as a fragment, so its events go to its own listeners, whose
        // tags are collected here instead of in Host.
        JSAImageDialog dialog = new JSAImageDialog(host, R.drawable.jsa__ic_input_delete);
        final List<String> tags = new ArrayList<>();
        dialog.listeners.addListener(new JSAOnEventListener() {
            @Override
            public void onEvent(JSAEvent e) {
                tags.add(((JSADialog.DialogEvent) e).getTag());
            }
        }, false);
        dialog.show();

        assertNotNull(((ImageView) dialog.findViewById(R.id.imageview)).getDrawable());
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("[ok]", tags.toString());

        // The subclass sets imageResId in an instance initializer, which runs after the superclass
        // constructor. The image still shows, so the resource is applied no earlier than show.
        JSAImageDialog sub = new JSAImageDialog(host) {
            {
                imageResId = R.drawable.jsa__ic_input_delete;
            }
        };
        sub.show();
        assertNotNull(((ImageView) sub.findViewById(R.id.imageview)).getDrawable());
    }

    @Test
    public void progressDialogFragmentShowsItsMessage() {
        JSAProgressDialogFragment fragment = JSAProgressDialogFragment.newInstance("Signing in");
        fragment.show(host.getSupportFragmentManager(), "progress");
        idle();

        assertTrue(fragment.getDialog().isShowing());
        ArrayList<android.view.View> found = new ArrayList<>();
        // Searching the whole decor view finds the message wherever the layout places it, and
        // exactly one match is expected.
        fragment.getDialog().getWindow().getDecorView().findViewsWithText(found, "Signing in", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void locationSettingsListenerOpensTheSettingsAndClosesTheDialog() {
        AlertDialog dialog = new AlertDialog.Builder(host).setMessage("Location is off").create();
        dialog.show();
        LocationSettingsOnClickListener listener = new LocationSettingsOnClickListener();
        listener.activity = host;

        // Pressing positive is expected to start the location settings screen for a result and
        // dismiss the dialog that was clicked.
        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult started = shadowOf((Activity) host).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        assertEquals(10, started.requestCode);
        assertFalse(dialog.isShowing());
    }

    /** What a builder in the library fills: the caller's view, the directory, the two buttons and their tags. */
    static class SaveBuilder extends JSASaveFileDialogUtil.Builder {
        /**
         * Each button's ClickHandler is told apart by its fileName, and title carries the
         * directory that the existing-file check looks in. params is filled before setView and the
         * buttons are set.
         */
        SaveBuilder(Context context, View view, String directory) {
            super(context);
            params = new JSASaveFileDialogUtil.BuilderParams();
            params.view = view;
            params.title = directory;
            params.saveHandler = new JSASaveFileDialogUtil.ClickHandler();
            params.saveHandler.fileName = "save";
            params.cancelHandler = new JSASaveFileDialogUtil.ClickHandler();
            params.cancelHandler.fileName = "cancel";
            setView(view);
            setPositiveButton("Save", params.saveHandler);
            setNegativeButton("Cancel", params.cancelHandler);
        }
    }

    @Test
    public void saveFileDialogWarnsOfAnExistingFileAndHandsOnTheTypedName() throws Exception {
        // A real notes.txt in the directory makes that name count as an existing file.
        assertTrue(new File(host.getFilesDir(), "notes.txt").createNewFile());
        LinearLayout view = new LinearLayout(host);
        TextView overwrite = new TextView(host);
        overwrite.setId(R.id.overwrite_textview);
        view.addView(overwrite);
        final EditText name = new EditText(host);
        name.setId(R.id.filename_edittext);
        view.addView(name);
        SaveBuilder builder = new SaveBuilder(host, view, host.getFilesDir().getPath());
        AlertDialog dialog = builder.create();
        final List<String> got = new ArrayList<>();
        // The listener is added after create but before show. Each save hands it the typed file
        // name.
        builder.params.saveHandler.addListener(e -> got.add(e.getFileName()));
        dialog.show();

        // An existing name shows the overwrite warning.
        name.setText("notes.txt");
        assertEquals(View.VISIBLE, overwrite.getVisibility());
        // An empty name disables Save, and a new name hides the warning again.
        name.setText("");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("new.txt");
        assertEquals(View.GONE, overwrite.getVisibility());
        // The keyboard's done action saves like the Save button: the listener gets "new.txt" once
        // and the dialog closes.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        assertEquals(Arrays.asList("new.txt"), got);
        assertFalse(dialog.isShowing());
    }
}
