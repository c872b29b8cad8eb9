package pl.norririo.treespot.application_basic.screen.event.list

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.spans.DotSpan

/**
 * Marks the calendar's days that have an event with a dot; the calendar shows new dates after
 * invalidateDecorators.
 */
class EventDecorator(var dates: List<CalendarDay>) : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay): Boolean = day in dates

    override fun decorate(view: DayViewFacade) {
        view.addSpan(DotSpan(DOT_RADIUS))
    }

    private companion object {
        const val DOT_RADIUS = 5f
    }
}
