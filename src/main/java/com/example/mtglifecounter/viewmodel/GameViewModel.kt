/*
 * Keeps the running state of a multi-player life counter and the saved game settings. Saved prefs
 * stream from SettingsRepository into prefs, while startGame and fastReset build the player list
 * in state from those prefs. The counter methods rewrite the player whose id matches and leave the
 * others unchanged. nextPlayer and the starting-player spin both stop the turn timer, move the
 * active seat, then call resetTimer, which restarts the countdown only in COUNTDOWN mode. timerJob
 * and randomizerJob each track the one running coroutine of their kind, so it can be cancelled or
 * detected.
 */
package com.example.mtglifecounter.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.mtglifecounter.R
import com.example.mtglifecounter.data.computeRotation
import com.example.mtglifecounter.data.GamePrefs
import com.example.mtglifecounter.data.GameState
import com.example.mtglifecounter.data.PlayerData
import com.example.mtglifecounter.data.SettingsRepository
import com.example.mtglifecounter.data.ThemeScheme
import com.example.mtglifecounter.data.TimerMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GameViewModel(application: Application) : AndroidViewModel(application) {

    private val repo = SettingsRepository(application)

    /**
     * Holds GamePrefs() defaults until the repository flow emits. The init collector then
     * overwrites it on every emission, including values that startGame or updatePrefs set a moment
     * earlier.
     */
    private val _prefs = MutableStateFlow(GamePrefs())
    val prefs: StateFlow<GamePrefs> = _prefs.asStateFlow()

    private val _state = MutableStateFlow(GameState())
    val state: StateFlow<GameState> = _state.asStateFlow()

    private val _timerSeconds = MutableStateFlow(0)
    val timerSeconds: StateFlow<Int> = _timerSeconds.asStateFlow()

    private val _timerRunning = MutableStateFlow(false)
    val timerRunning: StateFlow<Boolean> = _timerRunning.asStateFlow()

    /**
     * At most one ticking coroutine is kept here, and stopTimer and resetTimer cancel it before
     * changing the running flag.
     */
    private var timerJob: Job? = null
    /**
     * randomizeStartingPlayer checks this job to ignore overlapping spins, and startGame and
     * fastReset cancel it so their own spin is not ignored.
     */
    private var randomizerJob: Job? = null

    init {
        viewModelScope.launch {
            repo.prefsFlow.collect { saved ->
                _prefs.value = saved
            }
        }
    }

    // ── Theme auflösen ────────────────────────────────────────────────────────

    /**
     * Löst RANDOM in der Theme-Liste zu konkreten Themes auf.
     * RANDOM wird nie als Theme auf einen Spieler angewendet – Random wählt bevorzugt
     * ein noch nicht vergebenes Theme, erst wenn alle vergeben sind, ein beliebiges.
     */
    private fun resolveThemes(themes: List<ThemeScheme>, count: Int): List<ThemeScheme> {
        // Seats past the end of the list count as RANDOM and extra list entries are dropped, so
        // themes [A, RANDOM] with count 3 gives [A, RANDOM, RANDOM] before resolving.
        val resolved = (0 until count).map { i ->
            themes.getOrElse(i) { ThemeScheme.RANDOM }
        }.toMutableList()

        // Fixed choices are marked as used first, so random seats avoid them. Two seats that fixed
        // the same theme still keep it.
        val usedThemes = resolved.filter { it != ThemeScheme.RANDOM }.toMutableSet()
        val allThemes  = ThemeScheme.entries.filter { it != ThemeScheme.RANDOM }.toMutableSet()

        for (i in 0 until count) {
            if (resolved[i] != ThemeScheme.RANDOM) continue
            val available = (allThemes - usedThemes).toList()
            // Once every non-RANDOM theme is taken, available is empty and any theme may be picked
            // again.
            val picked    = if (available.isNotEmpty()) available.random() else allThemes.random()
            resolved[i]   = picked
            usedThemes.add(picked)
        }
        return resolved
    }

    // ── Spiel-Initialisierung ──────────────────────────────────────────────────

    fun startGame(prefs: GamePrefs) {
        // The save runs asynchronously, while _prefs is set at once so collectors see the new
        // settings without waiting for storage.
        viewModelScope.launch { repo.save(prefs) }
        _prefs.value = prefs

        val resolvedThemes = resolveThemes(prefs.playerThemes, prefs.playerCount)

        val players = (0 until prefs.playerCount).map { i ->
            val theme = resolvedThemes[i]
            // A theme with no backgrounds falls back to bg_void.
            val bg    = theme.backgrounds.randomOrNull() ?: R.drawable.bg_void
            PlayerData(
                id              = i,
                name            = prefs.playerNames.getOrElse(i) { "Spieler ${i + 1}" },
                life            = prefs.startingLife,
                poison          = 0,
                commanderDamage = emptyMap(),
                theme           = theme,
                backgroundRes   = bg,
                rotation        = computeRotation(i, prefs.playerCount),
                isCurrent       = (i == 0)
            )
        }
        _state.value = GameState(
            players           = players,
            activePlayerIndex = 0,
            roundNumber       = 1,
            timerMode         = prefs.timerMode,
            timerSeconds      = prefs.timerSeconds
        )
        // resetTimer may start a countdown, but the spin launched below stops it again and only
        // restarts the timer after a winner is chosen.
        resetTimer()
        // Cancelling first matters because randomizeStartingPlayer returns early while an earlier
        // spin is still active.
        randomizerJob?.cancel()
        randomizeStartingPlayer()
    }

    // ── Schnell-Reset ─────────────────────────────────────────────────────────

    fun fastReset() {
        // The seat count comes from the running game rather than prefs, so a changed playerCount
        // waits for the next startGame.
        val p = _prefs.value
        val resolvedThemes = resolveThemes(p.playerThemes, _state.value.players.size)
        // Names, ids and rotation stay the same. resolvedThemes has one entry per running seat and
        // is indexed by seat.
        _state.update { gs ->
            gs.copy(
                players = gs.players.mapIndexed { i, player ->
                    val theme = resolvedThemes[i]
                    val bg    = theme.backgrounds.randomOrNull() ?: R.drawable.bg_void
                    player.copy(
                        life            = p.startingLife,
                        poison          = 0,
                        radiation       = 0,
                        recentLifeDelta = 0,
                        commanderDamage = emptyMap(),
                        theme           = theme,
                        backgroundRes   = bg,
                        isCurrent       = false
                    )
                },
                roundNumber       = 1,
                timerMode         = p.timerMode,
                timerSeconds      = p.timerSeconds
            )
        }
        randomizerJob?.cancel()
        randomizeStartingPlayer()
    }

    // ── Life / Counter ─────────────────────────────────────────────────────────

    fun changeLife(playerId: Int, delta: Int) {
        // Life is not clamped and can go below zero. recentLifeDelta accumulates until nextPlayer
        // clears it, so +1, +1, −3 leaves it at −1.
        _state.update { gs ->
            gs.copy(players = gs.players.map { p ->
                if (p.id == playerId) p.copy(life = p.life + delta, recentLifeDelta = p.recentLifeDelta + delta)
                else p
            })
        }
    }

    /**
     * Clamped at zero: poison 2 with delta −5 becomes 0.
     */
    fun changePoison(playerId: Int, delta: Int) {
        _state.update { gs ->
            gs.copy(players = gs.players.map { p ->
                if (p.id == playerId) p.copy(poison = (p.poison + delta).coerceAtLeast(0))
                else p
            })
        }
    }

    fun changeRadiation(playerId: Int, delta: Int) {
        _state.update { gs ->
            gs.copy(players = gs.players.map { p ->
                if (p.id == playerId) p.copy(radiation = (p.radiation + delta).coerceAtLeast(0))
                else p
            })
        }
    }

    /**
     * Damage is tracked per source id, and a missing entry counts as 0. The entry is written even
     * when the result is 0, so the key stays in the map.
     */
    fun changeCommanderDamage(targetId: Int, sourceId: Int, delta: Int) {
        _state.update { gs ->
            gs.copy(players = gs.players.map { p ->
                if (p.id == targetId) {
                    val cur = p.commanderDamage[sourceId] ?: 0
                    val newDmg = (cur + delta).coerceAtLeast(0)
                    p.copy(commanderDamage = p.commanderDamage + (sourceId to newDmg))
                } else p
            })
        }
    }

    fun renamePlayer(playerId: Int, newName: String) {
        _state.update { gs ->
            gs.copy(players = gs.players.map { p ->
                if (p.id == playerId) p.copy(name = newName) else p
            })
        }
        // The saved name is only replaced when the list already has an entry for this id;
        // otherwise prefs are saved unchanged.
        val updatedNames = _prefs.value.playerNames.toMutableList()
        if (playerId < updatedNames.size) updatedNames[playerId] = newName
        _prefs.update { it.copy(playerNames = updatedNames) }
        viewModelScope.launch { repo.save(_prefs.value) }
    }

    /**
     * These themes are not written to prefs, so fastReset goes back to the saved themes.
     * Backgrounds are rolled again for every seat.
     */
    fun applyThemesLive(themes: List<ThemeScheme>) {
        val resolved = resolveThemes(themes, _state.value.players.size)
        _state.update { gs ->
            gs.copy(players = gs.players.mapIndexed { i, p ->
                val t  = resolved[i]
                val bg = t.backgrounds.randomOrNull() ?: R.drawable.bg_void
                p.copy(theme = t, backgroundRes = bg)
            })
        }
    }

    // ── Spielerwechsel ────────────────────────────────────────────────────────

    fun nextPlayer() {
        // The timer stops before the seat changes, and resetTimer at the end starts a fresh turn.
        stopTimer()
        _state.update { gs ->
            var newRound  = gs.roundNumber
            val active    = gs.activePlayerIndex
            val alive     = gs.players.filter { !it.isDead }
            val totalAlive= alive.size
            // Nächsten lebenden Spieler finden
            val next = if (totalAlive > 0) {
                // Walks forward from the active seat and skips dead players. totalAlive > 0
                // guarantees the loop ends. Each landing on startingPlayerIndex counts a new
                // round, even when that seat is dead and skipped. Example: 4 seats, start 2,
                // active 1 → idx 2, round + 1.
                var idx = active
                do {
                    idx = (idx + 1) % gs.players.size
                    if (idx == gs.startingPlayerIndex) newRound++
                } while (gs.players[idx].isDead)
                idx
            } else {
                active
            }
            // recentLifeDelta is cleared for every player, so the life-change display restarts
            // each turn.
            gs.copy(
                activePlayerIndex = next,
                roundNumber       = newRound,
                players           = gs.players.mapIndexed { i, p ->
                    p.copy(recentLifeDelta = 0, isCurrent = i == next)
                }
            )
        }
        resetTimer()
    }

    fun randomizeStartingPlayer() {
        // A second call during the spin is ignored, so two animations never fight over
        // activePlayerIndex. A new game or fast reset cancels the running spin first.
        if (randomizerJob?.isActive == true) return
        stopTimer()
        randomizerJob = viewModelScope.launch {
            // The player list is read once, so deaths during the spin do not change which seats it
            // visits.
            val current = _state.value
            val total   = current.players.size
            if (total == 0) return@launch

            val aliveIds = current.players.filter { !it.isDead }.map { it.id }
            if (aliveIds.isEmpty()) return@launch

            var currentIndex = current.activePlayerIndex
            // The loop runs 31 steps (0..30) with delays from 50 ms up to 170 ms, about 3.4
            // seconds in total.
            val spins = 30

            for (spinCount in 0..spins) {
                // Überspringe tote Spieler
                do {
                    currentIndex = (currentIndex + 1) % total
                } while (current.players[currentIndex].isDead)

                val idx = currentIndex
                val delayTime = 50L + spinCount * 4L
                _state.update { gs ->
                    gs.copy(players = gs.players.mapIndexed { i, p -> p.copy(isCurrent = i == idx) },
                            activePlayerIndex = idx)
                }
                delay(delayTime)
            }

            // The winner is a random alive id, independent of where the spin stopped. It is used
            // as a seat index, which holds because startGame gives each player id i.
            val winner = aliveIds.random()
            _state.update { gs ->
                gs.copy(
                    activePlayerIndex = winner,
                    startingPlayerIndex = winner,
                    roundNumber = 1,
                    players = gs.players.mapIndexed { i, p -> p.copy(isCurrent = i == winner) }
                )
            }
            // Restarts the turn timer only once the winner is known, because the timer was stopped
            // before the spin.
            resetTimer()
        }
    }

    // ── Spielzug-Timer ────────────────────────────────────────────────────────

    fun toggleTimer() {
        if (_timerRunning.value) stopTimer() else startTimer()
    }

    /**
     * Refills the countdown from the state's timerSeconds and auto-starts it in COUNTDOWN mode;
     * OFF shows 0.
     */
    private fun resetTimer() {
        timerJob?.cancel()
        _timerRunning.value = false
        val gs = _state.value
        when (gs.timerMode) {
            TimerMode.OFF       -> { _timerSeconds.value = 0 }
            TimerMode.COUNTDOWN -> { _timerSeconds.value = gs.timerSeconds }
        }
        // Automatischer Start bei COUNTDOWN
        if (gs.timerMode != TimerMode.OFF) startTimer()
    }

    private fun startTimer() {
        // Prevents a second ticking job. The first delay keeps the full value on screen for one
        // second.
        if (_timerRunning.value) return
        _timerRunning.value = true
        timerJob = viewModelScope.launch {
            delay(1000)
            while (true) {
                val gs = _state.value
                when (gs.timerMode) {
                    TimerMode.OFF       -> break
                    TimerMode.COUNTDOWN -> {
                        // A 60-second turn reaches 0 after 60 ticks and clears the running flag. A
                        // start value of 0 ticks once to −1 and then stops.
                        _timerSeconds.value--
                        if (_timerSeconds.value <= 0) {
                            _timerRunning.value = false
                            break
                        }
                        delay(1000)
                    }
                }
            }
        }
    }

    /**
     * Seconds are kept, so toggleTimer resumes from the remaining time.
     */
    private fun stopTimer() {
        timerJob?.cancel()
        _timerRunning.value = false
    }

    // ── Einstellungen aktualisieren ───────────────────────────────────────────

    fun updatePrefs(newPrefs: GamePrefs) {
        val old = _prefs.value
        _prefs.value = newPrefs
        viewModelScope.launch { repo.save(newPrefs) }

        // Only the timer fields are copied into the running game; other settings take effect at
        // the next startGame or fastReset.
        val timerChanged = old.timerMode != newPrefs.timerMode
                || old.timerSeconds != newPrefs.timerSeconds

        if (timerChanged) {
            _state.update { it.copy(timerMode = newPrefs.timerMode, timerSeconds = newPrefs.timerSeconds) }
            // Changing the mode or length restarts the current turn's countdown from the new
            // value.
            resetTimer()
        }
    }
}
