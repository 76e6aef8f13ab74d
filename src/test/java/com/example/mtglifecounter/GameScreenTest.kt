/*
 * Drives the real app under Robolectric from the setup screen into a three-player game and checks
 * the game screen against the view model's state. Helpers find nodes by text, content description
 * or dialog ancestry. advance moves the paused main-looper clock so the view model's delays, such
 * as the start spin and the countdown, actually run. zoneButton maps a player id to that player's
 * button in screen order.
 */
package com.example.mtglifecounter

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.espresso.Espresso
import com.example.mtglifecounter.viewmodel.GameViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameScreenTest {
    /**
     * Order 0 makes the settings rule the outer one, so its reset of the saved settings runs after
     * the activity rule has torn down.
     */
    @get:Rule(order = 0)
    val settings = DefaultSettings()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    // The activity's view model, the one MainNavigation hands to both screens.
    private val players get() = ViewModelProvider(app.activity)[GameViewModel::class.java].state.value.players
    /**
     * single fails unless exactly one player is current, so every read also checks that rule.
     */
    private val current get() = players.single { it.isCurrent }.id
    /**
     * Matches nodes that sit inside a dialog window.
     */
    private val inDialog = hasAnyAncestor(isDialog())

    private fun count(text: String) = app.onAllNodesWithText(text).fetchSemanticsNodes().size

    /**
     * Gathers the text of every node inside a dialog, for checks on results that are random.
     */
    private fun dialogTexts() = app.onAllNodes(inDialog).fetchSemanticsNodes()
        .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Runs the view model's delays on Robolectric's paused clock; the start spin takes 3.4 s. */
    private fun advance(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        // waitForIdle then lets Compose show the state the delays produced.
        app.waitForIdle()
    }

    private fun startGame(setup: () -> Unit = {}) {
        // Picks three players on the setup screen; setup then makes any further choices before the
        // start.
        app.onNodeWithText("3").performClick()
        setup()
        app.onNodeWithText("Spiel starten").performScrollTo().performClick()
        // Four seconds cover the 3.4 s start spin.
        advance(4)
    }

    /** With 3 players the top seat (id 1) comes first, then the bottom row left to right: 0, 2. */
    private fun zoneButton(label: String, playerId: Int) =
        app.onAllNodesWithText(label)[listOf(1, 0, 2).indexOf(playerId)]

    private fun pass() {
        app.onNodeWithText("Zug beenden").performClick()
        app.waitForIdle()
    }

    @Test
    fun startShowsEachPlayerWithStartingLife() {
        startGame()
        listOf("Spieler 1", "Spieler 2", "Spieler 3").forEach { app.onNodeWithText(it).assertIsDisplayed() }
        // One "40" per zone.
        assertEquals(3, count("40"))
    }

    @Test
    fun lifeButtonsChangeOnePlayerAndShowTheChange() {
        startGame()
        zoneButton("+", 0).performClick()
        zoneButton("+", 0).performClick()
        zoneButton("−", 2).performClick()
        // Player 0 gained 2 and player 2 lost 1; player 1 is untouched.
        assertEquals(listOf(42, 40, 39), players.map { it.life })
        listOf("42", "+2", "39", "−1").forEach { app.onNodeWithText(it).assertIsDisplayed() }
    }

    @Test
    fun passMovesTheTurnAndCountsRounds() {
        startGame()
        val start = current
        app.onNodeWithContentDescription("Runde 1").assertIsDisplayed()
        for (step in 1..3) {
            pass()
            // Each pass moves to the next id modulo 3; after the third the turn is back at the
            // start, which the counter shows as round 2.
            assertEquals((start + step) % 3, current)
            assertEquals(1, count("Zug beenden"))
        }
        app.onNodeWithContentDescription("Runde 2").assertIsDisplayed()
    }

    @Test
    fun commanderDamageOrPoisonPutsAPlayerOutAndPassSkipsThem() {
        startGame()
        val start = current
        val victim = (start + 1) % 3
        zoneButton("⚔", victim).performClick()
        app.onNodeWithText("Spieler ${victim + 1} nimmt Schaden von:").assertIsDisplayed()
        val fromFirstOpponent = app.onAllNodes(hasContentDescription("Add damage"))[0]
        // 21 hits from one opponent is the count at which the overlay is expected to show the
        // elimination.
        repeat(21) { fromFirstOpponent.performClick() }
        app.onNodeWithText("💀 Eliminated!").assertExists()
        app.onNodeWithText("Schließen").performClick()
        app.onNodeWithText("💀").assertIsDisplayed()
        pass()
        // The victim sits right after start, so the pass jumps over it to start + 2.
        assertEquals((start + 2) % 3, current)

        app.onNodeWithText("☠").performClick()
        // The dialog's "+" buttons are taken to follow player id order, so index start belongs to
        // the starting player.
        val poison = app.onAllNodes(hasText("+") and inDialog)[start]
        repeat(10) { poison.performClick() }
        app.onNodeWithText("Fertig").performClick()
        assertEquals(2, count("💀"))
        pass()
        // Both other seats are out now, so passing leaves the turn on start + 2.
        assertEquals((start + 2) % 3, current)
    }

    @Test
    fun countdownRunsAndPauses() {
        startGame { app.onNodeWithText("Countdown").performClick() }
        // Without a stepper change the countdown starts at 03:00.
        app.onNodeWithText("03:00").assertIsDisplayed()
        advance(1)
        app.onNodeWithText("02:59").assertIsDisplayed()
        app.onNodeWithText("⏸").performClick()
        advance(3)
        // While paused, three more seconds leave the time unchanged, and the button now offers
        // play.
        app.onNodeWithText("02:59").assertIsDisplayed()
        app.onNodeWithText("▶").assertIsDisplayed()
    }

    @Test
    fun diceDialogRollsAndPicksALivingStartPlayer() {
        startGame()
        app.onNodeWithText("🎲").performClick()
        // "?" stands until the first roll.
        app.onNodeWithText("?").assertIsDisplayed()
        app.onNodeWithText("W6").performClick()
        app.waitForIdle()
        app.onNodeWithText("?").assertDoesNotExist()
        app.onNodeWithText("W20").performClick()
        app.waitForIdle()
        // The W20 result is random, so the check only needs some dialog text that is a number from
        // 1 to 20.
        assertTrue(dialogTexts().any { it.toIntOrNull() in 1..20 })
        app.onNodeWithText("🪙").performClick()
        app.waitForIdle()
        assertTrue(dialogTexts().any { it == "Kopf" || it == "Zahl" })
        app.onNodeWithText("Schließen").performClick()
        app.onNode(isDialog()).assertDoesNotExist()

        // Two players out: the random start can only land on the third.
        listOf(0, 1).forEach { id -> zoneButton("−", id).let { minus -> repeat(40) { minus.performClick() } } }
        app.onNodeWithText("🎲").performClick()
        app.onNodeWithText("Startspieler auslosen").performClick()
        // The dialog closes at once while the spin runs in the view model.
        app.onNode(isDialog()).assertDoesNotExist()
        advance(4)
        // Forty − taps each took players 0 and 1 from 40 to 0.
        assertEquals(2, current)
    }

    @Test
    fun settingsDialogRenamesPlayersLive() {
        startGame()
        app.onNodeWithText("⚙").performClick()
        // Finds the name field in the dialog that still holds the default name and replaces its
        // text.
        app.onNode(hasSetTextAction() and hasText("Spieler 1") and inDialog).performTextReplacement("Anna")
        app.onNodeWithText("Speichern").performScrollTo().performClick()
        app.onNodeWithText("Anna").assertIsDisplayed()
        app.onNodeWithText("Spieler 1").assertDoesNotExist()
    }

    @Test
    fun resetDialogCancelsOrRestartsTheSameLineup() {
        startGame()
        zoneButton("+", 0).performClick()
        app.onNodeWithText("☠").performClick()
        app.onNodeWithText("☢ Strahlung").performClick()
        // The first "+" on the radiation page is taken as player 0's.
        app.onAllNodes(hasText("+") and inDialog)[0].performClick()
        app.onNodeWithText("Fertig").performClick()
        listOf("41", "+1", "☢ 1").forEach { app.onNodeWithText(it).assertIsDisplayed() }

        app.onNodeWithText("🔄").performClick()
        app.onNodeWithText("Abbrechen").performClick()
        // Cancelling leaves the game as it was.
        app.onNodeWithText("41").assertIsDisplayed()

        app.onNodeWithText("🔄").performClick()
        app.onNodeWithText("Gleiche Aufstellung").performClick()
        advance(4)
        // The same lineup restarts with a new spin: all lives are back to 40, and the life change
        // and radiation badges are gone.
        assertEquals(3, count("40"))
        listOf("+1", "☢ 1").forEach { app.onNodeWithText(it).assertDoesNotExist() }
    }

    @Test
    fun newLineupAndSystemBackReturnToSetup() {
        startGame()
        app.onNodeWithText("🔄").performClick()
        app.onNodeWithText("Neue Aufstellung").performClick()
        app.onNodeWithText("Spiel starten").assertIsDisplayed()
        app.onNodeWithText("Zug beenden").assertDoesNotExist()

        app.onNodeWithText("Spiel starten").performClick()
        app.onNodeWithText("Zug beenden").assertExists()
        // System back from the game also returns to setup.
        Espresso.pressBack()
        app.onNodeWithText("Spiel starten").assertIsDisplayed()
        app.onNodeWithText("Zug beenden").assertDoesNotExist()
    }
}
