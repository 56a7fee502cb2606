// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview): a plain LinearLayout with the two arrow
// buttons, which page the month within the range; it keeps the range, selection, decorators and listeners it is given and
// draws no month grid.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class MaterialCalendarView extends LinearLayout {

    public class State {

        private final CalendarDay minDate;
        private final CalendarDay maxDate;

        private State(CalendarDay minDate, CalendarDay maxDate) {
            this.minDate = minDate;
            this.maxDate = maxDate;
        }

        public StateBuilder edit() {
            return new StateBuilder(minDate, maxDate);
        }
    }

    public class StateBuilder {

        private CalendarDay minDate;
        private CalendarDay maxDate;

        private StateBuilder(CalendarDay minDate, CalendarDay maxDate) {
            this.minDate = minDate;
            this.maxDate = maxDate;
        }

        public StateBuilder setMinimumDate(CalendarDay day) {
            minDate = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            maxDate = day;
            return this;
        }

        /** Applies the range; selected days outside it are dropped, as in the library. */
        public void commit() {
            state = new State(minDate, maxDate);
            for (Iterator<CalendarDay> it = selectedDates.iterator(); it.hasNext(); ) {
                if (!it.next().isInRange(minDate, maxDate)) {
                    it.remove();
                }
            }
        }
    }

    private final ImageView leftArrow;
    private final ImageView rightArrow;
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final List<CalendarDay> selectedDates = new ArrayList<>();
    private CalendarDay currentDate;
    private State state = new State(null, null);
    private int selectionColor;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftArrow = new ImageView(context);
        rightArrow = new ImageView(context);
        addView(leftArrow);
        addView(rightArrow);
        leftArrow.setOnClickListener(v -> page(-1));
        rightArrow.setOnClickListener(v -> page(1));
        CalendarDay today = CalendarDay.today();
        currentDate = CalendarDay.from(today.getYear(), today.getMonth(), 1);
    }

    /** As the library's arrows: pages to the month before or after, within the range, and tells the month listener. */
    private void page(int months) {
        Calendar month = Calendar.getInstance();
        month.set(currentDate.getYear(), currentDate.getMonth() - 1 + months, 1);
        CalendarDay first = CalendarDay.from(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, 1);
        if (first.isInRange(null, state.maxDate) && CalendarDay.from(first.getYear(), first.getMonth(), 31).isInRange(state.minDate, null)) {
            currentDate = first;
            if (monthListener != null) {
                monthListener.onMonthChanged(this, first);
            }
        }
    }

    public State state() {
        return state;
    }

    public ImageView getLeftArrow() {
        return leftArrow;
    }

    public ImageView getRightArrow() {
        return rightArrow;
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    /** As the library: no listener is called; a day outside the range is not selected. */
    public void setDateSelected(CalendarDay date, boolean selected) {
        if (date == null) {
            return;
        }
        if (!selected) {
            selectedDates.remove(date);
        } else if (!selectedDates.contains(date) && date.isInRange(state.minDate, state.maxDate)) {
            selectedDates.add(date);
        }
    }

    /** The last selected day, or null. */
    public CalendarDay getSelectedDate() {
        return selectedDates.isEmpty() ? null : selectedDates.get(selectedDates.size() - 1);
    }

    /** The first day of the month shown: the current month until the arrows page. */
    public CalendarDay getCurrentDate() {
        return currentDate;
    }
}
