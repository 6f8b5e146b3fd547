/*
 * Checks that a monthly event added in March, week 2 is listed with the ↻ mark in October, week 2.
 * Deleting that October copy must clear March too, so that March's add dialog opens again.
 */
package com.jalvonex.clocktodo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepeatsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val face = Face(rule)

    @Test fun monthlyCopyIsListedElsewhereAndDeletingItRemovesAllCopies() {
        face.tap(face.slot(3, 2))
        face.add("Gym", "Monthly")
        face.tap(face.slot(10, 2))
        rule.onNodeWithText("Gym ↻").assertIsDisplayed()
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("Close").performClick()
        face.tap(face.slot(3, 2))
        rule.onNodeWithText("Add to Mar, week 2").assertIsDisplayed()
    }
}
