package com.jalvonex.clocktodo.data

enum class RepeatType { NONE, WEEKLY, MONTHLY }

/**
 * month=1..12; week=1..4 (week1=outermost), or 0 for the month's label band: such events are
 * listed, never drawn. colorHex is read by android.graphics.Color.parseColor, e.g. "#FF5252".
 */
data class Event(
    val id: Long = 0,
    val title: String,
    val month: Int,
    val week: Int,
    val colorHex: String,
    val repeatType: RepeatType = RepeatType.NONE,
)
