/*
 * Checks the idle clock face and the hub's date readout on a fresh activity. The expected text
 * uses the pattern "EEE, MMM d" in the default locale, so the screen must format today's date the
 * same way.
 */
package com.jalvonex.clocktodo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val face = Face(rule)
    private val date = SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(Date())

    @Test fun startShowsTheFace() {
        // Week 1 and week 3 segments in the lighter navy, weeks 2 and 4 in the darker one.
        for (month in 1..12) for (week in 1..4) {
            // The "$month/$week" message names the failing segment. Odd weeks expect the lighter
            // fill and even weeks the darker one.
            assertEquals("$month/$week", if (week % 2 == 1) 0xFF1C3448.toInt() else 0xFF152B3C.toInt(), face.pixel(face.slot(month, week)))
        }
        rule.onNodeWithText(date).assertDoesNotExist()
    }

    @Test fun hubTapShowsTheReadoutAndAnyTapClosesIt() {
        face.tap(face.hub)
        rule.onNodeWithText(date).assertIsDisplayed()
        // A tap anywhere on the face, here on April's band, is expected to close the readout.
        face.tap(face.band(4))
        rule.onNodeWithText(date).assertDoesNotExist()
    }
}
