// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview): the decoration a decorator sets for its days.
package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {

    private boolean daysDisabled;
    private final List<Object> spans = new ArrayList<>();

    DayViewFacade() {
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }

    public void addSpan(Object span) {
        spans.add(span);
    }
}
