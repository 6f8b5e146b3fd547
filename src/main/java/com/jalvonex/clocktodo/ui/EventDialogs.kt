/*
 * Provides two dialogs. The first builds a new Event for a fixed month and week from a typed
 * title, a preset colour and a repeat choice. The second lists the events it is given, with
 * delete, add-more and close actions. Neither dialog stores or removes anything itself: every
 * choice goes out through a callback, so the caller must keep the event list and decide which
 * dialog is shown. The add dialog keeps its title, colour and repeat choice in remembered state,
 * which lasts only while that dialog stays in composition.
 */
package com.jalvonex.clocktodo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.jalvonex.clocktodo.data.Event
import com.jalvonex.clocktodo.data.RepeatType

/**
 * The first entry is the add dialog's default colour. Each entry also becomes the content
 * description of its dot, which is how a colour can be picked by its hex string.
 */
private val PRESET_COLORS = listOf("#FF5252", "#FFD740", "#69F0AE", "#40C4FF", "#E040FB")

/**
 * The hex string goes through android.graphics.Color.parseColor, which throws
 * IllegalArgumentException on a string it cannot read. The caller's modifiers come first in the
 * chain, ahead of the size and the circular fill.
 */
@Composable
private fun ColorDot(hex: String, size: Int, modifier: Modifier = Modifier) =
    Box(modifier.size(size.dp).background(Color(android.graphics.Color.parseColor(hex)), CircleShape))

/**
 * MONTH_LABELS is indexed at month - 1, so month must be 1..12. Week 0 leaves the week out of the
 * title, so the tests expect "Add to Nov" for the band and "Add to Mar, week 2" for a segment.
 */
@Composable
fun AddEventDialog(month: Int, week: Int, onDismiss: () -> Unit, onConfirm: (Event) -> Unit) {
    // These start blank, on the first preset and on NONE when the dialog enters composition. The
    // remember calls have no keys, so a new month or week passed in does not reset them.
    var title by remember { mutableStateOf("") }
    var colorHex by remember { mutableStateOf(PRESET_COLORS[0]) }
    var repeat by remember { mutableStateOf(RepeatType.NONE) }
    // Dismissing outside the buttons calls onDismiss, just as Cancel does. Add stays disabled
    // while the title is blank or only whitespace. The Event it passes on has the default id 0, so
    // giving it a real id is left to the receiver.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Add to ${MONTH_LABELS[month - 1]}" + if (week == 0) "" else ", week $week") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(value = title, onValueChange = { title = it }, label = { Text("Title") })
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping a dot only changes colorHex; recomposition then moves the black ring
                    // to that dot.
                    for (hex in PRESET_COLORS) {
                        // The chosen colour gets a dark ring.
                        ColorDot(hex, 32, Modifier
                            .border(3.dp, if (hex == colorHex) Color.Black else Color.Transparent, CircleShape)
                            .semantics { contentDescription = hex }
                            .clickable { colorHex = hex })
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // There is one chip per RepeatType, in declaration order, and only the chip
                    // equal to repeat shows as selected. The label lowercases the name and
                    // capitalises its first letter, so MONTHLY becomes "Monthly", the text the
                    // tests click.
                    for (type in RepeatType.entries) {
                        FilterChip(
                            selected = repeat == type,
                            onClick = { repeat = type },
                            label = { Text(type.name.lowercase().replaceFirstChar { it.uppercase() }) },
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = title.isNotBlank(),
                onClick = { onConfirm(Event(title = title, month = month, week = week, colorHex = colorHex, repeatType = repeat)) },
            ) { Text("Add") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/**
 * Events are shown in the order given, with no filtering. The dialog never closes itself on
 * delete, so after onDelete the caller must pass a new list for the row to disappear. An empty
 * list still shows the title and both buttons.
 */
@Composable
fun EventListDialog(
    events: List<Event>,
    onDelete: (Event) -> Unit,
    onAddMore: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Events") },
        text = {
            Column {
                for (e in events) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A bad colorHex makes parseColor throw here, while this dialog is being
                        // composed.
                        ColorDot(e.colorHex, 16)
                        // ↻ marks a repeated event.
                        Text(e.title + if (e.repeatType == RepeatType.NONE) "" else " ↻", Modifier.weight(1f))
                        // The Event object from this row is passed unchanged, so the receiver
                        // matches it by whatever fields it chooses.
                        TextButton(onClick = { onDelete(e) }) { Text("Delete") }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onAddMore) { Text("Add more") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Close") } },
    )
}
