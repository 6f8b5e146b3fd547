/*
 * Drives the whole activity under Robolectric, tapping points on the clock face that Face computes
 * and checking which dialog opens. Each test starts from a fresh activity with no events, so a tap
 * on an unused segment is expected to open the add dialog, and a tap on a used one its list.
 * Native graphics mode is needed so that pixel reads see real rendering.
 */
package com.jalvonex.clocktodo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EventDialogsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Face reads the screen size through getters, so it can be built before the rule launches the
     * activity.
     */
    private val face = Face(rule)

    @Test fun emptySegmentOpensAddDialogAndConfirmDrawsTheDot() {
        face.tap(face.slot(3, 2))
        rule.onNodeWithText("Add to Mar, week 2").assertIsDisplayed()
        // The Add button starts disabled because the title is still empty.
        rule.onNodeWithText("Add").assertIsNotEnabled()
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("Add to Mar, week 2").assertDoesNotExist()

        face.tap(face.slot(3, 2))
        face.add("Dentist", "#40C4FF")
        // getPixel returns opaque ARGB, so the chosen "#40C4FF" must appear exactly at the
        // segment's centre.
        assertEquals(0xFF40C4FF.toInt(), face.pixel(face.slot(3, 2)))
        face.tap(face.slot(3, 2))
        rule.onNodeWithText("Dentist").assertIsDisplayed()
    }

    /**
     * After the last event is deleted, the list dialog stays open and empty, and the segment
     * counts as unused again.
     */
    @Test fun deleteEmptiesTheListAndItStaysOpen() {
        face.tap(face.slot(5, 4))
        face.add("Dentist")
        face.tap(face.slot(5, 4))
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("Dentist").assertDoesNotExist()
        rule.onNodeWithText("Events").assertIsDisplayed()
        rule.onNodeWithText("Close").performClick()
        face.tap(face.slot(5, 4))
        rule.onNodeWithText("Add to May, week 4").assertIsDisplayed()
    }

    // On a dense screen the fourth of four dots is drawn 1.5 spacings out, past its ring's edge.
    @Test @Config(qualifiers = "xxxhdpi") fun aTapOnTheOuterDotOfAFullSegmentOpensItsList() {
        face.tap(face.slot(3, 2))
        face.add("Dentist")
        face.tap(face.slot(3, 2))
        // The loop relies on the list dialog returning after each add, so that Add more is there
        // to click.
        for (title in listOf("Gym", "Rent", "Vet")) {
            rule.onNodeWithText("Add more").performClick()
            face.add(title)
        }
        rule.onNodeWithText("Close").performClick()
        face.tap(face.slot(3, 2, dots = 1.5f))
        rule.onNodeWithText("Vet").assertIsDisplayed()
    }

    @Test fun addMoreAddsToTheSameSegment() {
        face.tap(face.slot(8, 1))
        face.add("Dentist")
        face.tap(face.slot(8, 1))
        rule.onNodeWithText("Add more").performClick()
        rule.onNodeWithText("Add to Aug, week 1").assertIsDisplayed()
        face.add("Gym")
        rule.onNodeWithText("Dentist").assertIsDisplayed()
        rule.onNodeWithText("Gym").assertIsDisplayed()
    }

    /**
     * Month 11's band gives week 0, so the title has no week part, and the event is expected only
     * in the list.
     */
    @Test fun monthBandAddsAndListsAWeekZeroEvent() {
        face.tap(face.band(11))
        rule.onNodeWithText("Add to Nov").assertIsDisplayed()
        face.add("Rent")
        face.tap(face.band(11))
        rule.onNodeWithText("Rent").assertIsDisplayed()
    }
}
