/*
 * Calls GameViewModel directly, with Robolectric supplying the application context and a paused
 * main looper whose clock advance moves forward. JUnit builds a new test instance, and so a new
 * view model, for each test. The tests cover turn order, the starter draw, fast reset, the
 * commander damage floor, random themes and the countdown.
 */
package com.example.mtglifecounter

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.mtglifecounter.data.GamePrefs
import com.example.mtglifecounter.data.ThemeScheme
import com.example.mtglifecounter.data.TimerMode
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
class GameViewModelTest {
    @get:Rule
    val settings = DefaultSettings()

    private val vm = GameViewModel(ApplicationProvider.getApplicationContext())
    private val state get() = vm.state.value

    /** Runs the view model's delays on Robolectric's paused clock; the start spin takes 3.4 s. */
    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun turnSkipsDeadPlayersAndTheRoundCountsAtTheStartingSeatEvenIfItIsOut() {
        vm.startGame(GamePrefs(playerCount = 4))
        advance(4)
        val start = state.activePlayerIndex
        // Trace with start s: s+1 drops to 0 life, so the first pass skips to s+2 and the second
        // reaches s+3. Then s takes 10 poison, so the third pass skips s and s+1, lands on s+2 and
        // counts a round for passing s's seat.
        vm.changeLife((start + 1) % 4, -40)
        vm.nextPlayer()
        assertEquals((start + 2) % 4, state.activePlayerIndex)
        vm.nextPlayer()
        vm.changePoison(start, 10)
        vm.nextPlayer()
        assertEquals((start + 2) % 4, state.activePlayerIndex)
        assertEquals(2, state.roundNumber)
        assertEquals(listOf((start + 2) % 4), state.players.filter { it.isCurrent }.map { it.id })
    }

    @Test
    fun aNewGameDuringTheStartSpinDrawsItsStarterFromItsOwnPlayers() {
        vm.startGame(GamePrefs(playerCount = 6))
        advance(4)
        (0 until 5).forEach { vm.changeLife(it, -40) }
        vm.randomizeStartingPlayer()
        // The new game starts while the old spin, which could only pick player 5, is still
        // pending; the starter must come from the two new seats.
        vm.startGame(GamePrefs(playerCount = 2))
        advance(4)
        assertEquals(state.activePlayerIndex, state.players.single { it.isCurrent }.id)
    }

    @Test
    fun fastResetAfterTheSavedPlayerCountDropsKeepsTheRunningSeats() {
        vm.startGame(GamePrefs(playerCount = 4))
        // Only the saved count changes; fastReset keeps the running game's four seats.
        vm.updatePrefs(vm.prefs.value.copy(playerCount = 2))
        vm.fastReset()
        assertEquals(4, state.players.size)
    }

    @Test
    fun commanderDamageNeverGoesBelowZero() {
        vm.startGame(GamePrefs(playerCount = 2))
        vm.changeCommanderDamage(0, 1, -1)
        assertEquals(0, state.players[0].commanderDamage[1])
        vm.changeCommanderDamage(0, 1, 3)
        // Adding 3 and then subtracting 5 stops at 0 instead of −2.
        vm.changeCommanderDamage(0, 1, -5)
        assertEquals(0, state.players[0].commanderDamage[1])
    }

    @Test
    fun randomThemesAvoidChosenOnesAndDoNotRepeatUntilAllAreUsed() {
        vm.startGame(GamePrefs(playerCount = 6, playerThemes = listOf(ThemeScheme.RED) + List(5) { ThemeScheme.RANDOM }))
        val themes = state.players.map { it.theme }
        assertEquals(ThemeScheme.RED, themes[0])
        // Together with the chosen RED, every scheme except RANDOM appears among the six seats.
        assertEquals((ThemeScheme.entries - ThemeScheme.RANDOM).toSet(), themes.toSet())
        assertTrue(state.players.all { it.backgroundRes in it.theme.backgrounds })
    }

    @Test
    fun passingTheTurnRestartsTheCountdown() {
        vm.startGame(GamePrefs(playerCount = 2, timerMode = TimerMode.COUNTDOWN, timerSeconds = 60))
        advance(4)
        assertEquals(60, vm.timerSeconds.value)
        // The countdown starts only after the spin: it reads 60 after four seconds and 55 five
        // seconds later.
        advance(5)
        assertEquals(55, vm.timerSeconds.value)
        vm.nextPlayer()
        assertEquals(60, vm.timerSeconds.value)
        assertTrue(vm.timerRunning.value)
    }
}
