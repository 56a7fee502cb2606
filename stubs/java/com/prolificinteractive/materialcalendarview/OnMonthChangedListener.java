// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview): the callback for a month the user pages to.
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {

    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
