/*
 * A month calendar widget built in code once inflation finishes: a bar with previous and next
 * buttons and month and year spinners, a seven-column weekday header, and a 42-cell grid of day
 * numbers. All controls read and change one static Calendar shared by every instance. Each change
 * calls refresh(false), which refills the days adapter from buildDays, after which updateControls
 * syncs the spinners, the selected day cell and which buttons are enabled. Grid positions map to
 * dates through getFirstDayOffset, with leading cells from the previous month and trailing cells
 * from the next. setCalendar and setStartYear replace state and force a rebuild.
 */
package nz.co.meldavia.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nz.co.meldavia.android.widget.adapter.JSACustomArrayAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomRowWrapper;

public class JSACalendarView extends LinearLayout {

    /**
     * Static, so every instance and the static adapters read and modify the same date; setCalendar
     * replaces it for all of them.
     */
    static Calendar calendar = Calendar.getInstance();

    CalendarListener listener;

    private Context context;

    private GridView daysGrid;
    private GridView weekdaysGrid;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private Spinner monthSpinner;
    private Spinner yearSpinner;
    private JSACyclicViewPager pager;

    private DaysArrayAdapter daysAdapter;
    private WeekdaysArrayAdapter weekdaysAdapter;
    private MonthsArrayAdapter monthsAdapter;
    private YearsArrayAdapter yearsAdapter;

    private String[] monthNames;
    private String[] weekdayNames;

    /**
     * First year offered in the year spinner; the list runs from here up to the calendar's year.
     */
    private int startYear;

    private int weekdayResource;
    private int yearResource;
    private int yearDropDownResource;
    private int monthResource;
    private int monthDropDownResource;
    private int prevButtonResource;
    private int nextButtonResource;
    /**
     * The three day layouts go to DaysArrayAdapter in the order normal, outside-month, selected,
     * matching view types 0, 1 and 2 from getItemViewType.
     */
    private int dayResource;
    private int outsideDayResource;
    private int selectedDayResource;


    protected JSACalendarView() {super(null); }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        LinearLayout monthBar = new LinearLayout(context);
        LinearLayout.LayoutParams monthBarLayoutParams = new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        monthBar.setLayoutParams(monthBarLayoutParams);

        LayoutParams widgetLayoutParams = new LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        prevButton = new ImageButton(context);
        prevButton.setLayoutParams(widgetLayoutParams);
        prevButton.setBackgroundResource(prevButtonResource);
        nextButton = new ImageButton(context);
        nextButton.setLayoutParams(widgetLayoutParams);
        nextButton.setBackgroundResource(nextButtonResource);

        // Zero width with weight 1 splits the bar's leftover width equally between the spinners;
        // the same params object is given to both.
        LayoutParams monthSpinnerLayoutParams = new LinearLayout.LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT);
        monthSpinnerLayoutParams.weight = 1;
        monthSpinnerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        monthSpinner = new Spinner(context);
        monthSpinner.setLayoutParams(monthSpinnerLayoutParams);
        yearSpinner = new Spinner(context);
        yearSpinner.setLayoutParams(monthSpinnerLayoutParams);

        monthBar.addView(prevButton);
        monthBar.addView(monthSpinner);
        monthBar.addView(yearSpinner);
        monthBar.addView(nextButton);

        weekdaysGrid = new GridView(context);
        // Reuses the month bar's params: full width, height wrapping the header row.
        weekdaysGrid.setLayoutParams(monthBarLayoutParams);

        // Zero height with weight 1 lets the pager fill the vertical space left below the bar and
        // header.
        LayoutParams daysPagerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        daysPagerLayoutParams.weight = 1;

        pager = new JSACyclicViewPager(getContext());
        pager.setLayoutParams(daysPagerLayoutParams);

        this.addView(monthBar);
        this.addView(weekdaysGrid);
        this.addView(pager);
        this.setOrientation(LinearLayout.VERTICAL);
        daysGrid.setNumColumns(7);
        daysGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        weekdaysGrid.setNumColumns(7);
        weekdaysGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        daysGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final int day = (Integer)parent.getItemAtPosition(position);
                final int firstDayOffset = getFirstDayOffset(calendar);
                // A cell outside the month belongs to the previous month if it lies before the
                // first day, otherwise to the next; for June 2013 (offset 6), position 2 holds 28,
                // so the calendar moves to May and then day 28 is set.
                if (!isInMonth(calendar, position)) {
                    calendar.add(Calendar.MONTH, position <= firstDayOffset? -1:1);
                }
                calendar.set(Calendar.DAY_OF_MONTH, day);
                if (listener != null) {
                    calendar.getTime();
                }
                refresh(false);
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.add clamps the day to the new month's length, so for example March 31
                // minus one month lands on the last day of February.
                calendar.add(Calendar.MONTH, -1);
                if (listener != null) {
                    calendar.getTime();
                }
                refresh(false);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendar.add(Calendar.MONTH, 1);
                if (listener != null) {
                    calendar.getTime();
                }
                refresh(false);
            }
        });
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Adds the difference instead of setting MONTH so the day is clamped the same way;
                // for example moving from month 0 to spinner position 3 adds 3.
                calendar.add(Calendar.MONTH, position - calendar.get(Calendar.MONTH));
                if (listener != null) {
                    calendar.getTime();
                }
                refresh(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same difference approach for the year, so February 29 moved to a non-leap year
                // becomes February 28.
                calendar.add(Calendar.YEAR, (Integer)(parent.getItemAtPosition(position)) - calendar.get(Calendar.YEAR));
                if (listener != null) {
                    calendar.getTime();
                }
                refresh(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        // Builds any missing adapters and fills the grid, then syncs the controls to the calendar.
        refresh(false);
        updateControls();
    }

    /**
     * force replaces the days adapter; the month, year and weekday adapters are only created when
     * missing.
     */
    final void refresh(boolean force) {

        if (this.daysAdapter == null || force) {
            int[] dayResources = new int[] {this.dayResource, this.outsideDayResource, this.selectedDayResource};
            this.daysAdapter = new DaysArrayAdapter(this.context, dayResources, buildDays(calendar));
            this.daysGrid.setAdapter(this.daysAdapter);
        }
        if (this.monthsAdapter == null) {
            monthsAdapter = new MonthsArrayAdapter(context, monthResource, monthNames);
            monthsAdapter.setDropDownViewResource(this.monthDropDownResource);
            monthSpinner.setAdapter(monthsAdapter);
        }
        if (this.yearsAdapter == null) {
            createYearsAdapter();
        }
        if (this.weekdaysAdapter == null) {
            this.weekdaysAdapter = new WeekdaysArrayAdapter(this.context, this.weekdayResource, this.weekdayNames);
            this.weekdaysGrid.setAdapter(this.weekdaysAdapter);
        }

        // Clearing the old selection before refilling leaves updateControls to mark the current
        // day.
        this.daysAdapter.clear();
        this.daysAdapter.clearSelection();
        this.daysAdapter.addItems(buildDays(calendar));
        updateControls();
    }

    private void updateControls() {
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int maxMonth = calendar.getMaximum(Calendar.MONTH);
        final int minMonth = calendar.getMinimum(Calendar.MONTH);

        // MONTH is 0-based and is used directly as the spinner position.
        monthSpinner.setSelection(month);
        // Years are stored newest first, so the position comes from the adapter's lookup rather
        // than arithmetic.
        yearSpinner.setSelection(this.yearsAdapter.getPosition(year));
        // Cell of the current day is day + offset - 1; for June 15 2013 that is 15 + 6 - 1 = 20.
        daysAdapter.toggleSelection(calendar.get(Calendar.DAY_OF_MONTH) + getFirstDayOffset(calendar) - 1);
        
        // Next stays enabled in any year before the present one and, from the present year on,
        // only until the calendar's last month.
        nextButton.setEnabled((year < Calendar.getInstance().get(Calendar.YEAR)) ? true: (month < maxMonth));
        // Previous is enabled after startYear, or within startYear for any month after the first.
        prevButton.setEnabled((year > this.startYear) || (month > minMonth));
    }

    private void createYearsAdapter() {
        final int currentYear = calendar.get(Calendar.YEAR);
        // One entry per year from startYear to the calendar's year, filled newest first; for 2013
        // and start 2010 this gives 2013, 2012, 2011, 2010.
        final Integer[] years = new Integer[currentYear - this.startYear + 1];
        for (int i = years.length - 1; i >= 0; i--) {
            years[i] = currentYear - i;
        }
        this.yearsAdapter = new YearsArrayAdapter(this.context, this.yearResource, years);
        this.yearsAdapter.setDropDownViewResource(this.yearDropDownResource);
        this.yearSpinner.setAdapter(this.yearsAdapter);
    }

    /**
     * Always 42 cells, six rows of seven: previous-month tail, this month, then next-month head.
     */
    private static List<Integer> buildDays(Calendar calendar) {
        final int lastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        final int firstDayOffset = getFirstDayOffset(calendar);
        // Trailing cells from the next month; June 2013 has 30 days and offset 6, so 42 - 30 - 6 =
        // 6.
        final int lastFiller = 42 - calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - getFirstDayOffset(calendar);

        // Works on a copy so stepping back a month does not move the shared calendar.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(calendar.getTime());
        cal.add(Calendar.MONTH, -1);

        final int lastDayOfPreviousMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Lower range: Number of days in the previous month - first day offset + 1
        // Upper range: Number of days in the previous month
        // For June 2013, this will be 31 - 6 + 1 (26-31)
        final List<Integer> list = new ArrayList<Integer>();

        // With offset 0 the range is empty and the grid starts on day 1.
        for (int i = lastDayOfPreviousMonth - firstDayOffset + 1; i <= lastDayOfPreviousMonth; i++) {
            list.add(i);
        }
        for (int i = 1; i <= lastDayOfMonth; i++) {
            list.add(i);
        }
        for (int i = 1; i <= lastFiller; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * @return If the given view index is in the range of valid days for the month of the given calendar
     * @param calendar The calendar whose month is checked
     * @param index The position of the current day adapter
     */
    static boolean isInMonth(Calendar calendar, int index) {
        final int lastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        final int firstDayOffset = getFirstDayOffset(calendar);
        // For June 2013, offset 6 and 30 days make positions 6 to 35 in the month.
        return (index >= firstDayOffset) && ((index - firstDayOffset) < lastDayOfMonth);
    }

    /**
     * Assuming the "first day" is Sunday.
     * @return The position of the first day of the month, from 0 to 6 inclusive
     * @param calendar The calendar whose month is checked
     */
    static int getFirstDayOffset(Calendar calendar) {
        // A copy is set to day 1, leaving the shared calendar's day untouched.
        final Calendar calForDate = Calendar.getInstance();
        calForDate.setTime(calendar.getTime());
        calForDate.set(Calendar.DAY_OF_MONTH, 1);
        // This is the NUMBER of the day, not the index. EG: Sunday(1); Monday(2); Tuesday (3); etc...
        return (calForDate.get(Calendar.DAY_OF_WEEK) - 1);
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        // Skips the rebuild when the new calendar holds the same instant.
        if (!JSACalendarView.calendar.getTime().equals(calendar.getTime())) {
            JSACalendarView.calendar = calendar;
            this.refresh(true);
        }
    }

    public int getStartYear() {
        return this.startYear;
    }

    public void setStartYear(int startYear) {
        if (this.startYear != startYear) {
            // The year list depends on startYear, so it is rebuilt before the forced refresh.
            this.startYear = startYear;
            createYearsAdapter();
            this.refresh(true);
        }
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    public interface CalendarListener {
    }

    public static class DaysRowWrapper extends AndroidText1RowWrapper {

        public DaysRowWrapper(View row) {
            super(row);
        }
    }

    /**
     * Day cells use view type 0 inside the month, 1 outside it, and 2 for the selected day inside
     * it.
     */
    public static class DaysArrayAdapter extends JSACustomArrayAdapter {

        /**
         * Day text is set per position here, which is why bindRowItem is left empty.
         */
        @Override
        protected final void updateRow(JSACustomRowWrapper holder, int position) {
            ((DaysRowWrapper)holder).getDayTextView().setText(((Integer)(this.getItem(position))).toString());
        }

        @Override
        protected final void bindRowItem(JSACustomRowWrapper holder, Object item) {
        }

        public DaysArrayAdapter(Context context, int[] dayResources, List<Integer> days) {
            super(DaysRowWrapper.class, context, dayResources, days);
        }

        @Override public int getItemViewType(int position) {
            final boolean isSelected = (this.selectionMixin.getSelectedPosition() == position);
            int typeView = 0;

            // Reads the static calendar, so the view types follow whichever month is currently
            // shown.
            if (isInMonth(calendar, position)) {
                typeView = isSelected? 2:0;
            }
            else {
                typeView = 1;
            }
            return typeView;
        }
    }

    public static class WeekdaysRowWrapper extends AndroidText1RowWrapper {

        public WeekdaysRowWrapper(View row) {
            super(row);
        }
    }

    public static class WeekdaysArrayAdapter extends JSACustomArrayAdapter {

        @Override
        protected final void bindRowItem(JSACustomRowWrapper holder, Object item) {
            ((WeekdaysRowWrapper)holder).getDayTextView().setText((String)item);
        }

        public WeekdaysArrayAdapter(Context context, int textViewResourceId, String[] weekdays) {
            super(WeekdaysRowWrapper.class, context, textViewResourceId, weekdays);
        }

        /**
         * Weekday header cells are disabled so they cannot be clicked.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
    }

    public static class MonthsRowWrapper extends AndroidText1RowWrapper {

        public MonthsRowWrapper(View row) {
            super(row);
        }
    }

    public static class MonthsArrayAdapter extends JSACustomArrayAdapter {

        @Override
        protected final void bindRowItem(JSACustomRowWrapper holder, Object item) {
            ((MonthsRowWrapper)holder).getDayTextView().setText((String)item);
        }

        public MonthsArrayAdapter(Context context, int textViewResourceId, String[] monthNames) {
            super(MonthsRowWrapper.class, context, textViewResourceId, monthNames);
        }
    }

    public static class YearsRowWrapper extends AndroidText1RowWrapper {

        public YearsRowWrapper(View row) {
            super(row);
        }
    }

    public static class YearsArrayAdapter extends JSACustomArrayAdapter {

        @Override
        protected final void bindRowItem(JSACustomRowWrapper holder, Object item) {
            ((YearsRowWrapper)holder).getDayTextView().setText(((Integer)item).toString());
        }

        public YearsArrayAdapter(Context context, int textViewResourceId, Integer[] years) {
            super(YearsRowWrapper.class, context, textViewResourceId, years);
        }
    }

    static class AndroidText1RowWrapper extends JSACustomRowWrapper {
        protected TextView mDayTextView;

        public AndroidText1RowWrapper(View row) {
            super(row);
        }

        /**
         * Looks up android.R.id.text1 once and caches it, so every row layout used by these
         * adapters needs a TextView with that id.
         */
        public TextView getDayTextView() {
            if (this.mDayTextView == null) {
                this.mDayTextView = (TextView)this.mRow.findViewById(android.R.id.text1);
            }
            return this.mDayTextView;
        }
    }
}
