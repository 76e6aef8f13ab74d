/*
 * Launches MainActivity through ActivityScenario under an empty compose rule, so one test can
 * launch the app twice and check that settings are saved. Each test makes setup choices, starts
 * the game and counts the resulting texts. DefaultSettings is the outer rule and restores the
 * defaults afterwards.
 */
package com.example.mtglifecounter

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.example.mtglifecounter.data.ThemeScheme
import com.example.mtglifecounter.viewmodel.GameViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SetupTest {
    @get:Rule(order = 0)
    val settings = DefaultSettings()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Matches nodes whose semantic role is Button.
     */
    private val isButton = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    private fun startGame() {
        compose.onNodeWithText("Spiel starten").performScrollTo().performClick()
        compose.waitForIdle()
    }

    @Test
    fun opensOnSetupWithDefaultSettings() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Grimoire-Life").assertIsDisplayed()
            // Seat rows "1." to "4." mean four players by default.
            compose.onNodeWithText("4.").assertExists()
            compose.onNodeWithText("5.").assertDoesNotExist()
            startGame()
            assertEquals(4, count("40"))
            // The hub shows ∞ under the default timer setting.
            compose.onNodeWithText("∞").assertExists()
        }
    }

    @Test
    fun setupChoicesReachTheGame() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("3").performClick()
            compose.onNodeWithText("3.").assertExists()
            compose.onNodeWithText("4.").assertDoesNotExist()
            // Letters typed into the custom life are dropped; a preset clears the custom value.
            compose.onNodeWithText("Eigene").performTextInput("3a5")
            // Only the digits of "3a5" are kept.
            compose.onNodeWithText("35").assertExists()
            compose.onNodeWithText("20").performClick()
            compose.onNodeWithText("Eigene").assertExists()
            compose.onNodeWithText("Countdown").performClick()
            // The stepper's buttons are − then +, before the start button.
            compose.onAllNodes(isButton and !hasText("Spiel starten"))[1].performClick()
            startGame()
            // Three zones at the 20 preset.
            assertEquals(3, count("20"))
            compose.onNodeWithText("04:00").assertExists()
        }
    }

    @Test
    fun customLifeStartsTheGame() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Eigene").performTextInput("35")
            startGame()
            assertEquals(4, count("35"))
        }
    }

    @Test
    fun clearedCustomLifeFallsBackToTheDefault() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Eigene").performTextInput("35")
            compose.onNodeWithText("35").performTextClearance()
            startGame()
            // An empty custom field starts with the default 40.
            assertEquals(4, count("40"))
        }
    }

    @Test
    fun themesOfSeatsBeyondThePlayerCountStayFree() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // Six colour circles a row, without the dice: row 4's first is 18, row 1's is 0.
            val circles = compose.onAllNodes(hasClickAction() and !hasText("", substring = true) and !hasSetTextAction())
            circles[18].performScrollTo().performClick()
            compose.onNodeWithText("2").performScrollTo().performClick()
            // Seat 4 is outside a two-player game, so its choice does not block seat 1 from the
            // same first circle.
            circles[0].performScrollTo().assertIsEnabled().performClick()
            startGame()
            scenario.onActivity {
                // Seat 1 ends up with the first circle's scheme, RED.
                assertEquals(ThemeScheme.RED, ViewModelProvider(it)[GameViewModel::class.java].state.value.players[0].theme)
            }
        }
    }

    @Test
    fun savedSettingsComeBackOnANewStart() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("5").performClick()
            compose.onNodeWithText("20").performClick()
            startGame()
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            // Saved settings load after launch, so the test waits until the seat rows show five
            // players.
            compose.waitUntil { count("5.") == 1 }
            compose.onNodeWithText("6.").assertDoesNotExist()
            startGame()
            assertEquals(5, count("20"))
        }
    }
}
