// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview): the callback for a day the user selects.
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {

    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
