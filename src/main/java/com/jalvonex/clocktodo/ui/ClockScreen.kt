/*
 * Draws a full-screen clock face of events and turns taps on it into add and list dialogs backed
 * by EventViewModel. The expanded event list feeds the face and the per-slot filters, while the
 * stored list is read only to choose which event to delete. A 30-second loop refreshes the time
 * and date text, and a center tap toggles a blurred backdrop with a large readout. Three
 * remembered values decide what is shown: showClock, pendingAdd for the add dialog and listSlot
 * for the list dialog, and the two dialogs are independent, so both can be open together.
 */
package com.jalvonex.clocktodo.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.delay

private val BG_COLOR = Color(0xFF0D1B2A)

@Composable
fun ClockScreen(vm: EventViewModel = viewModel()) {
    val events by vm.events.collectAsStateWithLifecycle()
    val expandedEvents by vm.expandedEvents.collectAsStateWithLifecycle()

    // Each refresh stores a new Calendar instance, so the state changes and the text below is
    // recomputed.
    var now by remember { mutableStateOf(Calendar.getInstance()) }
    // Keyed on Unit, so the loop starts once when ClockScreen enters composition and is cancelled
    // when it leaves. The first update comes 30 seconds later, so the shown minute can lag by up
    // to about 30 seconds; opened at 9:59:50, it reads 9:59 until 10:00:20.
    LaunchedEffect(Unit) {
        while (true) {
            delay(30_000)
            now = Calendar.getInstance()
        }
    }
    // Remembered so the formatters are built once rather than on every recomposition; both follow
    // the device locale.
    val timeFmt = remember { SimpleDateFormat("h:mm a", Locale.getDefault()) }
    val dateFmt = remember { SimpleDateFormat("EEE, MMM d", Locale.getDefault()) }
    val timeText = timeFmt.format(now.time)
    val dateText = dateFmt.format(now.time)

    // The readout starts hidden; a center tap on the face flips it.
    var showClock by remember { mutableStateOf(false) }
    // Non-null means the add dialog is open for that month and week.
    var pendingAdd by remember { mutableStateOf<HitTarget?>(null) }
    // Non-null means the event list dialog is open for that month and week.
    var listSlot by remember { mutableStateOf<HitTarget?>(null) }

    // Blur eases from 0 to 18 dp over 350 ms while the readout is shown, and back again when it
    // hides.
    val blurRadius by animateDpAsState(
        targetValue = if (showClock) 18.dp else 0.dp,
        animationSpec = tween(350, easing = FastOutSlowInEasing),
        label = "blur",
    )

    // A tap on a dot always opens the list for its month and week. A tap on an empty slot, one
    // with no expanded events, opens the add dialog instead.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BG_COLOR),
        contentAlignment = Alignment.Center,
    ) {
        // The clock face itself, blurred when clock is expanded.
        ClockFaceCanvas(
            events = expandedEvents,
            currentTimeText = timeText,
            currentDateText = dateText,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .padding(12.dp)
                .blur(blurRadius),
            onCenterTap = { showClock = !showClock },
            onDotTap = { ev -> listSlot = HitTarget(ev.month, ev.week) },
            onSlotTap = { hit ->
                val onSlot = expandedEvents.filter { it.month == hit.month && it.week == hit.week }
                if (onSlot.isEmpty()) pendingAdd = hit else listSlot = hit
            },
        )

        // Central clock readout (only visible when expanded).
        AnimatedVisibility(
            visible = showClock,
            enter = fadeIn(tween(300)) + scaleIn(
                spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium),
                initialScale = 0.5f,
            ),
            exit = fadeOut(tween(200)) + scaleOut(tween(200), targetScale = 0.5f),
        ) {
            // Fills the whole screen with no ripple, so while the readout is shown it covers the
            // face and any tap closes the readout.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { showClock = false },
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        text = timeText,
                        color = Color.White,
                        fontSize = 56.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = dateText,
                        color = Color(0xFF80DEEA),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Normal,
                    )
                }
            }
        }
    }

    // Confirming adds the event through the view model and closes the dialog; dismissing only
    // closes it.
    pendingAdd?.let { target ->
        AddEventDialog(
            month = target.month,
            week = target.week,
            onDismiss = { pendingAdd = null },
            onConfirm = { e ->
                vm.addEvent(e)
                pendingAdd = null
            },
        )
    }

    // The slot's events are filtered again on each recomposition, so a deletion shows up while the
    // list stays open.
    listSlot?.let { target ->
        val onSlot = expandedEvents.filter { it.month == target.month && it.week == target.week }
        // With integer ids, a tapped id of 1203 that no stored event has falls back to stored id
        // 12. Deleting leaves listSlot set, so the list stays open.
        EventListDialog(
            events = onSlot,
            onDelete = { e ->
                // Delete the stored event: match by id, then by id / 100, else the tapped one.
                val origin = events.firstOrNull { it.id == e.id }
                    ?: events.firstOrNull { it.id == e.id / 100 }
                    ?: e
                vm.deleteEvent(origin)
            },
            onAddMore = {
                // Defer to add dialog for same slot.
                pendingAdd = target
            },
            onDismiss = { listSlot = null },
        )
    }
}
