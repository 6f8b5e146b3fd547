package com.jalvonex.clocktodo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.hasSetTextAction
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/** Points on the clock face, worked out from the screen's size the way ClockCanvas does. */
class Face(private val rule: AndroidComposeTestRule<*, MainActivity>) {
    private val screen get() = rule.onAllNodes(isRoot())[0].fetchSemanticsNode().size
    // The canvas is a full-width square padded by 12 dp, centred on the screen.
    private val r get() = min(screen.width, screen.height) / 2f - 12 * rule.density.density
    private val radius get() = r * 0.80f

    private fun at(deg: Double, dist: Float) = Offset(
        screen.width / 2f + dist * cos(Math.toRadians(deg)).toFloat(),
        screen.height / 2f + dist * sin(Math.toRadians(deg)).toFloat(),
    )

    /** A segment's centre, or [dots] dot spacings (0.28 × 1.8 of a ring) outward from it. */
    fun slot(month: Int, week: Int, dots: Float = 0f) = at(
        -90.0 + (month - 1) * 30 + (week - 1) * 7.5 + 3.75,
        radius * (0.38f + (4 - week) * 0.135f + 0.0675f + dots * 0.135f * 0.28f * 1.8f),
    )

    /** The month's label band, beyond the rings. */
    fun band(month: Int) = at(-75.0 + (month - 1) * 30, radius * 0.92f + 15f)

    val hub get() = at(0.0, 0f)

    fun tap(point: Offset) {
        rule.onAllNodes(isRoot())[0].performTouchInput { click(point) }
        rule.waitForIdle()
    }

    /** The colour drawn at a point, read from the activity's rendered content. */
    fun pixel(point: Offset): Int {
        val view = rule.activity.findViewById<View>(android.R.id.content)!!
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(point.x.toInt(), point.y.toInt())
    }

    /** Fills the open add dialog with a title and the chosen colour and repeat, then confirms. */
    fun add(title: String, vararg choices: String) {
        rule.onNode(hasSetTextAction()).performTextInput(title)
        for (c in choices) {
            if (c.startsWith("#")) rule.onNodeWithContentDescription(c).performClick()
            else rule.onNodeWithText(c).performClick()
        }
        rule.onNodeWithText("Add").performClick()
    }
}
