/*
 * Shows a list of events beside a sliding calendar panel, which the calendar button toggles and
 * the confirm button collapses. The calendar marks days that have events through one decorator,
 * filled from the event list passed to onItemsLoaded. Confirming turns the selected days into a
 * start-date range, or into "after now" when nothing is selected. It then sets that filter on the
 * fragment's query and reloads the items. The reload runs on the fragment at once if its view
 * exists, or is queued on the fragment's view-created transmitter.
 */
package pl.norririo.treespot.application_basic.screen.event.list

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import java.util.Calendar
import java.util.Date
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.views.fullScreenAware.FullScreenAwareSlidingPanel
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.entities.SimpleEvent
import pl.norririo.library.android_utils_library.toDefaultString
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.base.BaseTreespotListActivity

/**
 * Receives loaded events through onItemsLoaded as the OnItemsListener, and uses them to mark the
 * calendar.
 */
class EventListActivity : BaseTreespotListActivity(), OnItemsListener {

    override val layoutId: Int = R.layout.activity_event_list

    /**
     * Created on first access through ViewModelProviders, so it is scoped to this activity and
     * outlives configuration changes.
     */
    override val viewModel: AbstractItemListViewModel<*> by lazy {
        ViewModelProviders.of(this).get(EventListViewModel::class.java)
    }

    override var dataFragment: AbstractPostFragment = EventListFragment()

    /**
     * Starts with no dates. onItemsLoaded fills it only while its dates are still empty, so later
     * filtered loads do not replace the marked days.
     */
    val eventDecorator = EventDecorator(listOf())

    @Suppress("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each click collapses the panel when it is expanded and expands it otherwise. Nothing
        // happens if the panel is missing.
        findViewById<View>(R.id.calendar)?.onClick {
            if (findViewById<FullScreenAwareSlidingPanel>(R.id.calendar_sliding_panel)?.isExpanded == true) {
                findViewById<FullScreenAwareSlidingPanel>(R.id.calendar_sliding_panel)?.collapse()
            } else {
                findViewById<FullScreenAwareSlidingPanel>(R.id.calendar_sliding_panel)?.expand()
            }
        }

        // The calendar is looked up inside the sliding panel. If either view is missing,
        // calendarView is null, and the decorator, the minimum date and the confirm filter are all
        // skipped.
        val calendarView = findViewById<FullScreenAwareSlidingPanel>(R.id.calendar_sliding_panel)?.findViewById<MaterialCalendarView>(R.id.calendar_view)
        calendarView?.addDecorator(eventDecorator)

        val today = Calendar.getInstance()
        // Changes to the calendar state take effect only when commit is called at the end of this
        // block.
        with(calendarView?.state()?.edit()) {
            // The calendar starts at the first day of the current month. CalendarDay months are
            // 0-based, as Calendar.MONTH is.
            this?.setMinimumDate(CalendarDay.from(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1))
            this?.commit()
        }

        // The selection picks one of three filters. The panel is then collapsed, whichever branch
        // ran.
        findViewById<View>(R.id.confirm)?.onClick {
            val selectedDates = calendarView?.selectedDates
            if (selectedDates != null) {
                when {
                    // Only the first and last entries of selectedDates are used as the range
                    // bounds. The days between them are not looked at one by one.
                    selectedDates.size > 1 -> {
                        val startDate = selectedDates.first()
                        val calendarStartDate = convertToCalendar(startDate)
                        // The start is moved to the second before 00:00 and the end to the second
                        // after 23:59:59, as both bounds are strict, so the whole of both boundary
                        // days is covered.
                        calendarStartDate.set(Calendar.HOUR_OF_DAY, 0)
                        calendarStartDate.set(Calendar.MINUTE, 0)
                        calendarStartDate.set(Calendar.SECOND, -1)

                        val endDate = selectedDates.last()
                        val calendarEndDate = convertToCalendar(endDate)
                        calendarEndDate.set(Calendar.HOUR_OF_DAY, 23)
                        calendarEndDate.set(Calendar.MINUTE, 59)
                        calendarEndDate.set(Calendar.SECOND, 60)

                        // itemSqlBuilder is rebuilt from baseBuilder each time, so each confirm
                        // replaces the previous date filter rather than adding to it.
                        val action: EventListFragment.() -> Unit = {
                            val formattedStart = calendarStartDate.time.toDefaultString()
                            val formattedEnd = calendarEndDate.time.toDefaultString()

                            itemSqlBuilder = baseBuilder.filterByStartDate {
                                FilterOption.GT(it, formattedStart).addAnd(FilterOption.LT(it, formattedEnd))
                            }
                            loadItems { itemSqlBuilder }
                        }
                        // Run now if the fragment's view exists, otherwise queue until it is created
                        val transmitter = dataFragment.onViewCreatedTransmitter
                        val fragment = transmitter.fragment
                        // If the transmitter holds a fragment of another type, the action is
                        // dropped and no reload happens.
                        if (fragment is EventListFragment) {
                            if (!transmitter.isViewCreated) {
                                // The list stores Fragment receivers. This action uses
                                // EventListFragment members, so it depends on the queued receiver
                                // being that fragment.
                                @Suppress("UNCHECKED_CAST")
                                transmitter.fragmentRunnables.add(action as Fragment.() -> Unit)
                            } else {
                                fragment.action()
                            }
                        }
                    }
                    // One selected day serves as both bounds. For example, picking 10 March covers
                    // from just before 10 March 00:00 to just after 10 March 23:59:59.
                    selectedDates.size == 1 -> {
                        val date = selectedDates.first()
                        val calendarStartDate = convertToCalendar(date)
                        calendarStartDate.set(Calendar.HOUR_OF_DAY, 0)
                        calendarStartDate.set(Calendar.MINUTE, 0)
                        calendarStartDate.set(Calendar.SECOND, -1)

                        val calendarEndDate = convertToCalendar(date)
                        calendarEndDate.set(Calendar.HOUR_OF_DAY, 23)
                        calendarEndDate.set(Calendar.MINUTE, 59)
                        calendarEndDate.set(Calendar.SECOND, 60)

                        val action: EventListFragment.() -> Unit = {
                            val formattedStart = calendarStartDate.time.toDefaultString()
                            val formattedEnd = calendarEndDate.time.toDefaultString()

                            itemSqlBuilder = baseBuilder.filterByStartDate {
                                FilterOption.GT(it, formattedStart).addAnd(FilterOption.LT(it, formattedEnd))
                            }
                            loadItems { itemSqlBuilder }
                        }
                        val transmitter = dataFragment.onViewCreatedTransmitter
                        val fragment = transmitter.fragment
                        if (fragment is EventListFragment) {
                            if (!transmitter.isViewCreated) {
                                @Suppress("UNCHECKED_CAST")
                                transmitter.fragmentRunnables.add(action as Fragment.() -> Unit)
                            } else {
                                fragment.action()
                            }
                        }
                    }
                    else -> {
                        val action: EventListFragment.() -> Unit = {
                            itemSqlBuilder = baseBuilder.filterByStartDate {
                                FilterOption.GT(it, Date().toDefaultString())
                            }
                            loadItems { itemSqlBuilder }
                        }
                        val transmitter = dataFragment.onViewCreatedTransmitter
                        val fragment = transmitter.fragment
                        if (fragment is EventListFragment) {
                            if (!transmitter.isViewCreated) {
                                @Suppress("UNCHECKED_CAST")
                                transmitter.fragmentRunnables.add(action as Fragment.() -> Unit)
                            } else {
                                fragment.action()
                            }
                        }
                    }
                }
            }

            // Collapses the panel even when calendarView is null and no filter was applied.
            findViewById<FullScreenAwareSlidingPanel>(R.id.calendar_sliding_panel)?.collapse()
        }
    }

    override fun onItemsLoaded(items: List<SimpleEvent>) {
        if (eventDecorator.dates.isEmpty()) {
            // Events with no start date are dropped first, so the non-null assertion below only
            // sees set dates.
            val dates = items.filter {
                it.dateStart != null
            }.map {
                with(it.dateStart!!) {
                    // Date.year counts from 1900, so it is shifted to fit CalendarDay; months are
                    // 0-based in both. For example, year 123 and month 0 become January 2023.
                    CalendarDay.from(year + 1900, month, date)
                }
            }
            eventDecorator.dates = dates

            // Redraws the calendar's decorations so the new marks show on days already on screen.
            findViewById<FullScreenAwareSlidingPanel>(R.id.calendar_sliding_panel)?.findViewById<MaterialCalendarView>(R.id.calendar_view)?.invalidateDecorators()
        }
    }

    /**
     * Only the date is taken from the CalendarDay. The time of day stays at the current time, so
     * callers set the hour, minute and second themselves.
     */
    private fun convertToCalendar(date: CalendarDay): Calendar {
        // The instance starts at the current moment in the default time zone, and only its year,
        // month and day are replaced.
        val calendar = Calendar.getInstance()
        // CalendarDay and Calendar months are both 0-based.
        calendar.set(date.year, date.month, date.day)
        return calendar
    }
}
