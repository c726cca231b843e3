/*
 * A date-and-time picker dialog that keeps one Calendar and mirrors it into a DatePicker and a
 * TimePicker. Setters called before onCreate only store state, because the pickers are null until
 * then. onCreate builds the pickers and wires their change listeners to write straight back into
 * that Calendar. It then ends with updateViews to push the stored state into them. The nested
 * fragment rebuilds the dialog from its arguments, so the fragment manager can recreate it.
 */
package nz.co.meldavia.android.widget.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

import nz.co.meldavia.android.R;
import nz.co.meldavia.android.util.JSADeviceUtil;
import nz.co.meldavia.android.util.JSAObjectUtil;

public class JSADateTimeDialog extends JSADialog {

    /**
     * Reads "calendar" (Serializable, optional) and "include_time" (defaults to false, so the time
     * fields stay hidden unless asked for); theme and title come from the base fragment's argument
     * helpers.
     */
    public static class DialogFragment extends JSADialog.DialogFragment<JSADialog.DialogConfigurator> {
        @Override
        public Dialog getDialog() {
            return (JSADateTimeDialog) super.getJsaDialog();
        }

        @Override
        public final JSADialog createDialog() {
            // A theme of 0 means none was stored and selects create, which also starts from the
            // current time, shows the time and sizes the calendar view to the screen; a non-zero
            // theme uses createWithTheme, which sets only the title.
            int theme = getThemeArgument();
            String title = getTitle();
            Calendar calendar = (Calendar) getSerializableArgument("calendar");
            boolean includeTime = getBooleanArgument("include_time", false);

            JSADateTimeDialog dialog;
            if(theme != 0) {
                dialog = JSADateTimeDialog.createWithTheme(
                        getActivity(),
                        theme,
                        title);
            } else {
                dialog = JSADateTimeDialog.create(getActivity(), title);
            }

            if(calendar != null) {
                dialog.setCalendar(calendar);
            }
            // Applied on both paths, so the time shown by create is hidden again unless
            // "include_time" is true.
            dialog.setTimeVisible(includeTime);
            return dialog;
        }
    }

    public static JSADateTimeDialog createWithTheme(Context context, int theme, String title) {
        JSADateTimeDialog datePickerDialog = new JSADateTimeDialog(context, theme);
        datePickerDialog.setTitle(title);
        return datePickerDialog;
    }

    /**
     * Before onCreate the pickers do not exist, so setCalendar, setTimeVisible and updateViews
     * here only record state that onCreate applies later.
     */
    public static JSADateTimeDialog create(Context context, String title) {
        JSADateTimeDialog datePickerDialog = new JSADateTimeDialog(context);
        datePickerDialog.setTitle(title);
        datePickerDialog.setCalendar(new GregorianCalendar());
        datePickerDialog.setTimeVisible(true);
        // The calendar view beside the spinners is shown only on large screens; updateViews runs
        // only when this differs from the field's default of false.
        boolean calendarViewShown = JSADeviceUtil.isLargeScreen(context);
        if(calendarViewShown != datePickerDialog.calendarViewShown) {
            datePickerDialog.calendarViewShown = calendarViewShown;
            datePickerDialog.updateViews();
        }
        return datePickerDialog;
    }

    private JSADateTimeDialog(Context context) {
        // The byte argument selects the JSADialog constructor that makes a cancelable dialog with
        // the default theme.
        super(context, (byte) 0);
    }

    private JSADateTimeDialog(Context context, int theme) {
        super(context, theme);
    }

    private DatePicker datePicker;
    private TimePicker timePicker;
    private boolean timeVisible;
    /**
     * Applied only on Honeycomb and later, where DatePicker has a calendar view.
     */
    private boolean calendarViewShown;
    /**
     * Shared with the picker listeners, which change it in place, so the Calendar handed to
     * setCalendar ends up holding the user's choice.
     */
    private Calendar calendar;

    @TargetApi(11)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.jsa__datetime_dialog, null);

        datePicker = (DatePicker) view.findViewById(R.id.datepicker);
        timePicker = (TimePicker) view.findViewById(R.id.timepicker);

        if (JSADeviceUtil.isHoneycomb()) {
            // Earliest selectable date lies in the year 1901
            Calendar minCal = Calendar.getInstance();
            // Only the year is changed, so the minimum keeps the current month, day and time of
            // day, moved into 1901.
            minCal.set(Calendar.YEAR, 1901);
            datePicker.setMinDate(minCal.getTime().getTime());
        }

        // Still null when the themed path ran without a "calendar" argument; the current time
        // gives the pickers a starting value.
        if (this.calendar == null) {
            this.calendar = new GregorianCalendar();
        }
        final Calendar calendar = this.calendar;
        // setView must come before super.onCreate, which is where AlertDialog installs its content
        // view.
        setView(view);
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int month, int day) {
                        // Writes through the field rather than the local alias, so a Calendar set
                        // later by setCalendar is the one that receives the changes.
                        JSADateTimeDialog.this.calendar.set(Calendar.YEAR, year);
                        JSADateTimeDialog.this.calendar.set(Calendar.MONTH, month);
                        JSADateTimeDialog.this.calendar.set(Calendar.DAY_OF_MONTH, day);
                    }
                }
        );

        // The time picker always uses 24-hour display, matching HOUR_OF_DAY in the range 0 to 23.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                JSADateTimeDialog.this.calendar.set(Calendar.HOUR_OF_DAY, hour);
                JSADateTimeDialog.this.calendar.set(Calendar.MINUTE, minute);
            }
        });

        // Runs the configurator to add the buttons and lets AlertDialog build its layout from the
        // view set above.
        super.onCreate(savedInstanceState);

        // try to disable text input and set speed of flinging
        try {
            // Reads the picker's private fields and calls NumberPicker's setSpeed with 50 by
            // reflection. Any exception, such as a missing class, field or method or a null field,
            // is caught and ignored, so the pickers keep their defaults. The date and time blocks
            // are separate, so a failure in one does not skip the other.
            Class<?> c = Class.forName("android.widget.NumberPicker");
            if (c != null) {
                DatePicker picker = datePicker;
                NumberPicker day, month, year;
                EditText dayText, monthText, yearText;
                year = (NumberPicker) JSAObjectUtil.findField(DatePicker.class, "mYearPicker").get(picker);
                month = (NumberPicker) JSAObjectUtil.findField(DatePicker.class, "mMonthPicker").get(picker);
                day = (NumberPicker) JSAObjectUtil.findField(DatePicker.class, "mDayPicker").get(picker);

                dayText = (EditText) JSAObjectUtil.findField(NumberPicker.class, "mText").get(day);
                // An unfocusable inner text field cannot be typed into, so values change only
                // through the spinner.
                dayText.setFocusable(false);
                monthText = (EditText) JSAObjectUtil.findField(NumberPicker.class, "mText").get(month);
                monthText.setFocusable(false);
                yearText = (EditText) JSAObjectUtil.findField(NumberPicker.class, "mText").get(year);
                yearText.setFocusable(false);

                JSAObjectUtil.findMethod(NumberPicker.class, "setSpeed", int.class).invoke(day, 50);
                JSAObjectUtil.findMethod(NumberPicker.class, "setSpeed", int.class).invoke(month, 50);
                JSAObjectUtil.findMethod(NumberPicker.class, "setSpeed", int.class).invoke(year, 50);
            }
        } catch (Exception e) {
        }

        // try to disable text input and set speed of flinging
        try {
            Class<?> c = Class.forName("android.widget.NumberPicker");
            if (c != null) {
                TimePicker picker = timePicker;
                NumberPicker hour, minute;
                EditText hourText, minuteText;
                hour = (NumberPicker) JSAObjectUtil.findField(TimePicker.class, "mHourPicker").get(picker);
                minute = (NumberPicker) JSAObjectUtil.findField(TimePicker.class, "mMinutePicker").get(picker);

                hourText = (EditText) JSAObjectUtil.findField(NumberPicker.class, "mText").get(hour);
                hourText.setFocusable(false);
                minuteText = (EditText) JSAObjectUtil.findField(NumberPicker.class, "mText").get(minute);
                minuteText.setFocusable(false);

                JSAObjectUtil.findMethod(NumberPicker.class, "setSpeed", int.class).invoke(hour, 50);
                JSAObjectUtil.findMethod(NumberPicker.class, "setSpeed", int.class).invoke(minute, 50);
            }
        } catch (Exception e) {
        }

        // Reapplies the calendar, the calendar view and the time visibility now that the pickers
        // exist, covering any setter called before onCreate.
        updateViews();
    }

    @SuppressLint("NewApi")
    private void updateViews() {
        final Calendar calendar = this.calendar;
        if(datePicker != null) {
            datePicker.updateDate(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }
        if(datePicker != null && JSADeviceUtil.isHoneycomb()) {
            // setCalendarViewShown needs API 11, hence the Honeycomb check and the lint
            // suppression.
            datePicker.setCalendarViewShown(calendarViewShown);
        }
        if(timePicker != null) {
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        }
        if(timePicker != null) {
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
        if(timePicker != null) {
            timePicker.setVisibility(timeVisible ? View.VISIBLE : View.GONE);
        }
    }

    public final void setCalendar(Calendar calendar) {
        // Null is rejected; when areEqual reports the new calendar equal to the current one,
        // nothing changes and the old instance stays the one the pickers write into.
        if (calendar == null) throw new IllegalArgumentException();

        if(JSAObjectUtil.areEqual(calendar, this.calendar)) {
            return;
        }
        this.calendar = calendar;
        updateViews();
    }

    public final void setTimeVisible(boolean timeVisible) {
        // Returns early on no change, so the default of false needs no update.
        if(timeVisible == this.timeVisible) {
            return;
        }
        this.timeVisible = timeVisible;
        updateViews();
    }
}
