package com.jalvonex.clocktodo.ui

import com.jalvonex.clocktodo.data.Event
import com.jalvonex.clocktodo.data.RepeatType
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Plain JUnit test that calls EventViewModel directly, without Android.
 */
class EventViewModelTest {
    private val vm = EventViewModel()
    private fun event(repeat: RepeatType) = Event(title = "t", month = 3, week = 2, colorHex = "#FF5252", repeatType = repeat)

    @Test fun expansionGivesEachCopyItsSlotAndAnIdThatLeadsBack() {
        vm.addEvent(event(RepeatType.NONE))
        vm.addEvent(event(RepeatType.MONTHLY))
        vm.addEvent(event(RepeatType.WEEKLY))
        // Stored ids are handed out 1, 2, 3 in the order the events are added.
        assertEquals(listOf(1L, 2L, 3L), vm.events.value.map { it.id })
        // Ids below 100 are stored events; any larger id is divided by 100 to find its stored
        // event.
        val byOrigin = vm.expandedEvents.value.groupBy { if (it.id < 100) it.id else it.id / 100 }
        assertEquals(listOf(1 to (3 to 2)), byOrigin.getValue(1).map { it.id.toInt() to (it.month to it.week) })
        // The monthly copies get ids 201..212, one for each month, and all keep week 2.
        assertEquals((1..12).map { 200L + it to (it to 2) }, byOrigin.getValue(2).map { it.id to (it.month to it.week) })
        // Weekly ids run month by month. For example, month 2, week 3 gives 300 + 1 × 4 + 3 = 307,
        // and the 48 copies end at 348.
        assertEquals(
            (1..12).flatMap { m -> (1..4).map { w -> 300L + (m - 1) * 4 + w to (m to w) } },
            byOrigin.getValue(3).map { it.id to (it.month to it.week) },
        )
        vm.deleteEvent(vm.events.value[1])
        // Deleting the monthly event (id 2) leaves 1 single event plus 48 weekly copies, which
        // makes 49.
        assertEquals(49, vm.expandedEvents.value.size)
    }
}
