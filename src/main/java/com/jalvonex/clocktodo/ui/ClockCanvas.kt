/*
 * Draws a year planner as a clock face: twelve month wedges run clockwise from the top, each split
 * into four week segments. Event dots sit on those segments, and a centre disc shows date and time
 * text. Every radius derives from r, which is 0.8 of half the canvas's smaller side, so the draw
 * code and the tap code must repeat the same fractions (0.38, 0.92, 0.54) to stay aligned. A tap
 * is resolved in priority order: centre disc, then the nearest listed dot from
 * computeDotPositions, then the month and week slot found from angle and distance.
 */
package com.jalvonex.clocktodo.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import com.jalvonex.clocktodo.data.Event
import com.jalvonex.clocktodo.data.RepeatType
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

// month 1=January (top), 2=February, ... 12=December (going clockwise)
private fun monthAngle(month: Int): Double =
    (-Math.PI / 2) + (month - 1) * (Math.PI / 6)

// Angle of a tick (in fifths) between the start of a month and the start of the next one
private fun tickAngle(month: Int, tick: Int): Double {
    val base = monthAngle(month)
    // For December, monthAngle(1) is −π/2, which lies below December's base of 4π/3. Adding 2π
    // gives 3π/2, so the span stays the positive π/6 instead of running backwards.
    val next = if (month == 12) monthAngle(1) + 2 * Math.PI else monthAngle(month + 1)
    // Tick 0 gives the month start and tick 5 the next month's start. Tick 2 lands 0.4 of the way,
    // 12° past the start.
    return base + (tick / 5.0) * (next - base)
}

/**
 * Returns (angle, centerRadius) for an event dot given its slot.
 * month=1..12, week=1..4 (week1=outermost, week4=innermost).
 */
private fun segmentCenter(
    m: Int, w: Int,
    pieInner: Float, weekWidth: Float
): Pair<Double, Float> {
    val monthDeg   = 30.0
    val weekDegW   = monthDeg / 4.0                 // 7.5°
    // For m=3, w=2, startDeg is −30 and weekStart is −22.5, so the dot sits at −18.75°.
    val startDeg   = -90.0 + (m - 1) * monthDeg
    val weekStart  = startDeg + (w - 1) * weekDegW
    val midDeg     = weekStart + weekDegW / 2.0
    // Week 1 takes both the first 7.5° quarter and the outermost ring, matching the segment
    // drawClockFace paints for that slot.
    val ring       = 4 - w                          // 0=innermost … 3=outermost
    // This is the middle of the ring's band; with r=100 and week 3, it is 38 + 13.5 + 6.75 =
    // 58.25.
    val midR       = pieInner + ring * weekWidth + weekWidth / 2f
    return Pair(Math.toRadians(midDeg), midR)
}

/**
 * These are packed ARGB ints: the ring colour is wrapped in Compose Color, and the text colours go
 * straight into android.graphics.Paint.
 */
private const val COLOR_CENTER_RING      = 0xFF00BCD4.toInt()
private const val COLOR_CENTER_PRIMARY   = 0xFFFFFFFF.toInt()
private const val COLOR_CENTER_SECONDARY = 0xFF80DEEA.toInt()
private const val COLOR_MONTH_TEXT       = 0xFFFFFFFF.toInt()

/**
 * Indexed with month − 1 when labels are drawn.
 */
val MONTH_LABELS = listOf(
    "Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"
)

private val WEEK_SHADE_A = Color(0xFF1C3448)   // subtle lighter navy
private val WEEK_SHADE_B = Color(0xFF152B3C)   // subtle darker navy

// The slot a tap on the face hits; week 0 is the month's label band.
data class HitTarget(val month: Int, val week: Int)

// ---- Public entry point ----

@Composable
fun ClockFaceCanvas(
    events: List<Event>,
    currentTimeText: String,
    currentDateText: String,
    modifier: Modifier = Modifier,
    onCenterTap: () -> Unit,
    onDotTap: (Event) -> Unit,
    onSlotTap: (HitTarget) -> Unit
) {
    // Keying on events restarts the gesture block when the list changes, so the hit test never
    // uses a stale list.
    val pointerMod = modifier.pointerInput(events) {
        detectTapGestures { tap ->
            val cx = size.width / 2f
            val cy = size.height / 2f
            // Must match the radius computed in the Canvas block below, or taps and drawing drift
            // apart.
            val r  = min(cx, cy) * 0.80f

            // Center circle hit
            val centerR = r * 0.28f
            // The hit radius r×0.28 reaches slightly past the drawn disc (r×0.26). The return
            // skips the dot and slot checks.
            if (dist(tap, Offset(cx, cy)) < centerR) { onCenterTap(); return@detectTapGestures }

            // Check dot hits
            val dotPositions = computeDotPositions(cx, cy, r, events)
            for ((i, pos) in dotPositions.withIndex()) {
                // Null entries (week-0 events) can't be hit. When dots overlap within 28 px, the
                // earliest event in the list wins.
                if (pos != null && dist(tap, pos) < 28f) { onDotTap(events[i]); return@detectTapGestures }
            }

            // Check slot hit (pie region)
            val angle = atan2((tap.y - cy).toDouble(), (tap.x - cx).toDouble())
            // atan2 grows clockwise on screen, and the shift puts 12 o'clock at 0. Adding 1 and
            // taking rem gives [0,1): a tap due right yields 0.25, which maps to month 4.
            val normalized = ((angle + Math.PI / 2) / (2 * Math.PI) + 1).rem(1.0)
            // The coerce keeps a value rounded to exactly 1.0 from producing month 13.
            val month = (normalized * 12).toInt().coerceIn(0, 11) + 1

            val distFromCenter = dist(tap, Offset(cx, cy))
            val pieInner = r * 0.38f
            // The extra 30 px covers the month label band, drawn 24 px beyond the rim.
            val pieOuter = r * 0.92f + 30f

            if (distFromCenter in pieInner..pieOuter) {
                // Week comes from distance alone. With r=100, pieInner is 38 and weekW is 13.5, so
                // distance 60 gives index 1 and week 3. Anything past 92 is week 0, the label
                // band.
                val week = if (distFromCenter > r * 0.92f) 0
                           else {
                               val weekW = (r * 0.92f - pieInner) / 4f
                               (4 - ((distFromCenter - pieInner) / weekW).toInt().coerceIn(0, 3))
                           }
                // Taps between the centre disc and pieInner, or beyond the label band, trigger no
                // callback.
                onSlotTap(HitTarget(month, week))
            }
        }
    }
    Canvas(modifier = pointerMod) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        val r  = min(cx, cy) * 0.80f

        // Later draws paint over earlier ones, so dots cover segments and the centre disc covers
        // both.
        drawClockFace(cx, cy, r)
        drawEventDots(cx, cy, r, events)
        drawCenterCircle(cx, cy, r, currentTimeText, currentDateText)
    }
}

// ---- Dot position calculator (used by hit-test) ----

private fun computeDotPositions(
    cx: Float, cy: Float, r: Float, events: List<Event>
): List<Offset?> {
    val pieInner  = r * 0.38f
    // Equals (0.92 − 0.38)·r / 4, the band width drawClockFace uses.
    val weekWidth = r * 0.54f / 4f
    // Events in week 0 are never positioned and stay null, so no tap hits them.
    val result = MutableList<Offset?>(events.size) { null }
    // mutableMapOf keeps insertion order, and within a slot the dots keep the order of events.
    val groups = mutableMapOf<Pair<Int, Int>, MutableList<Event>>()
    for (ev in events) groups.getOrPut(ev.month to ev.week) { mutableListOf() }.add(ev)
    for ((slot, slotEvents) in groups) {
        val (m, w) = slot
        if (w == 0) continue                         // week 0 has no ring position
        val (midAngle, midR) = segmentCenter(m, w, pieInner, weekWidth)
        for ((i, ev) in slotEvents.withIndex()) {
            // drawEventDots' spread (dotR × 1.8), so hit positions lie on the drawn dots.
            val spread = weekWidth * 0.28f * 1.8f
            // Dots in a slot spread along the radius around its centre. For three events the
            // offsets are −spread, 0 and spread.
            val offset = (i - (slotEvents.size - 1) / 2f) * spread
            val dr = midR + offset
            // Writing at the event's index keeps result aligned with events, which the tap handler
            // indexes with the same i.
            result[events.indexOf(ev)] = Offset(
                cx + dr * cos(midAngle).toFloat(),
                cy + dr * sin(midAngle).toFloat()
            )
        }
    }
    return result
}

private fun dist(a: Offset, b: Offset): Float {
    // Plain Euclidean distance in pixels.
    val dx = a.x - b.x; val dy = a.y - b.y
    return sqrt(dx * dx + dy * dy)
}

// ---- Draw functions ----

private fun DrawScope.drawClockFace(cx: Float, cy: Float, r: Float) {
    val monthDeg   = 30f
    val weekDegW   = monthDeg / 4f                    // 7.5° per week
    val pieInner   = r * 0.38f
    val pieOuter   = r * 0.92f
    val weekWidth  = (pieOuter - pieInner) / 4f
    // The Path arcs take degrees measured clockwise from 3 o'clock, so −90 is the top.
    val startDeg   = -90f

    // ── 1. Draw 48 colored pie segments (12 months × 4 weeks) ──
    for (m in 1..12) {
        val monthStart = startDeg + (m - 1) * monthDeg
        for (w in 1..4) {
            val ring     = 4 - w                      // 0=innermost … 3=outermost
            val innerR   = pieInner + ring * weekWidth
            // The 1.5 px is trimmed from the outer edge only, leaving a radial gap between rings.
            val outerR   = innerR + weekWidth - 1.5f  // tiny gap between segments
            // Odd weeks get shade A and even weeks shade B, so neighbouring rings alternate.
            val color    = if (w % 2 == 1) WEEK_SHADE_A else WEEK_SHADE_B
            val wsDeg    = monthStart + (w - 1) * weekDegW
            // The sweep is 6.7° of the 7.5° quarter, leaving an angular gap before the next week.
            val sweep    = weekDegW - 0.8f            // small angular gap

            val path = Path().apply {
                val a0 = Math.toRadians(wsDeg.toDouble())
                val a1 = Math.toRadians((wsDeg + sweep).toDouble())
                // outer arc
                moveTo(cx + outerR * cos(a0).toFloat(), cy + outerR * sin(a0).toFloat())
                // With forceMoveTo false the arc joins the current point, so the outline stays one
                // closed shape.
                arcTo(Rect(cx - outerR, cy - outerR, cx + outerR, cy + outerR),
                    wsDeg, sweep, false)
                // inner arc (reverse)
                lineTo(cx + innerR * cos(a1).toFloat(), cy + innerR * sin(a1).toFloat())
                arcTo(Rect(cx - innerR, cy - innerR, cx + innerR, cy + innerR),
                    wsDeg + sweep, -sweep, false)
                // Closing draws the radial edge from the inner arc's end back to the outer arc's
                // start.
                close()
            }
            drawPath(path, color)
        }

        // ── 2. Month boundary lines ──
        val la  = monthAngle(m)
        // Drawn at each month's start angle across the pie's full radial span.
        drawLine(
            color       = Color(0xFF0D1B2A),
            start       = Offset(cx + pieInner * cos(la).toFloat(),
                                 cy + pieInner * sin(la).toFloat()),
            end         = Offset(cx + pieOuter * cos(la).toFloat(),
                                 cy + pieOuter * sin(la).toFloat()),
            strokeWidth = 2f
        )

        // ── 3. Month label ──
        val labelR = pieOuter + 24f
        // Half of 30° in radians, so January's label sits at −75°.
        val midAngle = monthAngle(m) + (monthDeg / 2f * (Math.PI / 180f))
        val lx = cx + labelR * cos(midAngle).toFloat()
        val ly = cy + labelR * sin(midAngle).toFloat()
        drawContext.canvas.nativeCanvas.apply {
            val paint = android.graphics.Paint().apply {
                color       = COLOR_MONTH_TEXT
                textSize    = r * 0.11f
                textAlign   = android.graphics.Paint.Align.CENTER
                isAntiAlias = true
                typeface    = android.graphics.Typeface.create(
                    android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD
                )
            }
            // drawText's y is the baseline; lowering it by a third of the text size roughly
            // centres the label on its point.
            drawText(MONTH_LABELS[m - 1], lx, ly + paint.textSize / 3f, paint)
        }
    }

    // ── 4. Outer ring border ──
    drawCircle(
        color  = Color.White.copy(alpha = 0.15f),
        radius = pieOuter,
        center = Offset(cx, cy),
        style  = Stroke(width = 1.5f)
    )
}

private fun DrawScope.drawEventDots(cx: Float, cy: Float, r: Float, events: List<Event>) {
    val pieInner  = r * 0.38f
    val weekWidth = r * 0.54f / 4f
    // Dots take 28% of a band's width, so each dot's diameter is just over half a band.
    val dotR      = weekWidth * 0.28f

    // Group by (month, week) for side-by-side positioning
    val groups = mutableMapOf<Pair<Int, Int>, MutableList<Event>>()
    for (ev in events) groups.getOrPut(ev.month to ev.week) { mutableListOf() }.add(ev)

    for ((slot, slotEvents) in groups) {
        val (m, w) = slot
        if (w == 0) continue   // week 0 has no ring position

        val (midAngle, midR) = segmentCenter(m, w, pieInner, weekWidth)

        for ((i, ev) in slotEvents.withIndex()) {
            val spread = dotR * 1.8f
            // For two events the offsets are −0.5 and +0.5 spread. This formula must match
            // computeDotPositions.
            val offset = (i - (slotEvents.size - 1) / 2f) * spread
            val dr = midR + offset
            val dx = cx + dr * cos(midAngle).toFloat()
            val dy = cy + dr * sin(midAngle).toFloat()

            // parseColor throws IllegalArgumentException on a string it can't parse, and that
            // exception propagates out of this draw.
            val dotColor = Color(android.graphics.Color.parseColor(ev.colorHex))

            // Glow
            drawCircle(dotColor.copy(alpha = 0.35f), dotR + 4f, center = Offset(dx, dy))
            drawCircle(dotColor, dotR, center = Offset(dx, dy))

            // Ring outline for recurring
            if (ev.repeatType != RepeatType.NONE) {
                // The stroke at dotR + 3 lies just outside the fill, inside the halo.
                drawCircle(Color.White.copy(alpha = 0.75f), dotR + 3f,
                    center = Offset(dx, dy),
                    style = Stroke(width = 2f))
            }
        }
    }
}

private fun DrawScope.drawCenterCircle(
    cx: Float, cy: Float, r: Float,
    timeText: String, dateText: String
) {
    // Slightly smaller than the r×0.28 tap radius.
    val centerR = r * 0.26f

    // Outer border glow
    drawCircle(
        color  = Color(COLOR_CENTER_RING),
        radius = centerR + 4f,
        center = Offset(cx, cy),
        style  = Stroke(width = 3f)
    )
    // The stroke at centerR + 4 with width 3 spans radii centerR + 2.5 to + 5.5, so this fill
    // never covers it.
    drawCircle(Color(0xFF0D1B2A), centerR, center = Offset(cx, cy))

    drawContext.canvas.nativeCanvas.apply {
        val datePaint = android.graphics.Paint().apply {
            color       = COLOR_CENTER_PRIMARY
            textSize    = centerR * 0.32f
            textAlign   = android.graphics.Paint.Align.CENTER
            isAntiAlias = true
            typeface    = android.graphics.Typeface.create(
                android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD
            )
        }
        val timePaint = android.graphics.Paint().apply {
            color       = COLOR_CENTER_SECONDARY
            textSize    = centerR * 0.27f
            textAlign   = android.graphics.Paint.Align.CENTER
            isAntiAlias = true
        }
        // The date baseline sits just above the centre, so the bold date reads above the time.
        drawText(dateText, cx, cy - datePaint.textSize * 0.1f, datePaint)
        // The time baseline drops 1.2 × its own size below the centre, leaving a gap under the
        // date.
        drawText(timeText, cx, cy + timePaint.textSize * 1.2f, timePaint)
    }
}
