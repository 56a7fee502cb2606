/*
 * Disables today and every later day in a MaterialCalendarView and shows them in bold, so that
 * only past dates stay selectable.
 */
package com.galnozo.myusage.utils

import android.graphics.Typeface
import android.text.style.StyleSpan

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class CalendarDayDisableDecorator : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay?): Boolean {
        // A null upper bound leaves the range open, so this is day >= today; a null day throws
        // here.
        return day!!.isInRange(CalendarDay.today(), null)
    }

    override fun decorate(view: DayViewFacade?) {
        view?.setDaysDisabled(true)
        view?.addSpan(StyleSpan(Typeface.BOLD))
    }

}
