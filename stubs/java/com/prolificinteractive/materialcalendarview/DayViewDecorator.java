// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview): decides which days get which decoration.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
