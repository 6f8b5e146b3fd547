package com.jalvonex.clocktodo.ui

import androidx.lifecycle.ViewModel
import com.jalvonex.clocktodo.data.Event
import com.jalvonex.clocktodo.data.RepeatType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// Holds the events in memory for as long as the screen lives.
class EventViewModel : ViewModel() {
    private val _events = MutableStateFlow<List<Event>>(emptyList())
    val events: StateFlow<List<Event>> = _events

    // The stored events with each repeated one replaced by its copies. A copy's id is the stored
    // id × 100 + n (n = 1..48), so id / 100 finds the stored event again.
    private val _expandedEvents = MutableStateFlow<List<Event>>(emptyList())
    val expandedEvents: StateFlow<List<Event>> = _expandedEvents

    private var nextId = 1L

    fun addEvent(e: Event) = store(_events.value + e.copy(id = nextId++))

    fun deleteEvent(e: Event) = store(_events.value.filter { it.id != e.id })

    private fun store(list: List<Event>) {
        _events.value = list
        _expandedEvents.value = list.flatMap(::expand)
    }

    private fun expand(e: Event): List<Event> = when (e.repeatType) {
        RepeatType.NONE -> listOf(e)
        RepeatType.MONTHLY -> (1..12).map { m -> e.copy(id = e.id * 100 + m, month = m) }
        RepeatType.WEEKLY -> (1..12).flatMap { m ->
            (1..4).map { w -> e.copy(id = e.id * 100 + (m - 1) * 4 + w, month = m, week = w) }
        }
    }
}
