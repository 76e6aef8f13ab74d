/*
 * Converts the app's DataStore preferences into GamePrefs and writes them back. prefsFlow fills in
 * defaults for any missing or malformed value, and save writes every field in one edit. Names and
 * themes are stored as single strings joined with "|", holding six entries. Theme and timer mode
 * are stored by enum ordinal, so the order of ThemeScheme and TimerMode entries is part of the
 * saved format.
 */
package com.example.mtglifecounter.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// One preferences file for the app, shared by every repository instance.
private val Context.dataStore by preferencesDataStore(name = "settings")

class SettingsRepository(private val context: Context) {
    companion object {
        val KEY_PLAYER_COUNT = intPreferencesKey("player_count")
        val KEY_STARTING_LIFE = intPreferencesKey("starting_life")
        val KEY_TIMER_MODE = intPreferencesKey("timer_mode")
        val KEY_TIMER_SECONDS = intPreferencesKey("timer_seconds")
        val KEY_PLAYER_NAMES = stringPreferencesKey("player_names")
        val KEY_PLAYER_BACKGROUNDS = stringPreferencesKey("player_backgrounds")
    }

    // Each emission rebuilds GamePrefs from the current preferences. Names are kept only if they
    // split into exactly six parts; otherwise all six become "Spieler 1" to "Spieler 6".
    val prefsFlow: Flow<GamePrefs> = context.dataStore.data.map { prefs ->
        val names = (prefs[KEY_PLAYER_NAMES]?.split("|")?.takeIf { it.size == 6 }
            ?: List(6) { "Spieler ${it + 1}" })
        // Non-numeric parts are dropped before the size check, so "0|1|x|2|3|4" yields five ints,
        // and all six themes fall back to RANDOM.
        val backgrounds = (prefs[KEY_PLAYER_BACKGROUNDS]?.split("|")
            ?.mapNotNull { it.toIntOrNull() }
            ?.takeIf { it.size == 6 }
            ?: List(6) { ThemeScheme.RANDOM.ordinal })
        GamePrefs(
            playerCount = prefs[KEY_PLAYER_COUNT] ?: 4,
            startingLife = prefs[KEY_STARTING_LIFE] ?: 40,
            playerNames = names,
            playerThemes = backgrounds.map {
                // An ordinal outside the enum's range becomes RANDOM instead of throwing.
                ThemeScheme.entries.getOrElse(it) { ThemeScheme.RANDOM }
            },
            timerMode = TimerMode.entries.getOrElse(prefs[KEY_TIMER_MODE] ?: 0) { TimerMode.OFF },
            timerSeconds = prefs[KEY_TIMER_SECONDS] ?: 180
        )
    }

    suspend fun save(prefs: GamePrefs) {
        context.dataStore.edit {
            it[KEY_PLAYER_COUNT] = prefs.playerCount
            it[KEY_STARTING_LIFE] = prefs.startingLife
            it[KEY_TIMER_MODE] = prefs.timerMode.ordinal
            it[KEY_TIMER_SECONDS] = prefs.timerSeconds
            it[KEY_PLAYER_NAMES] = prefs.playerNames.joinToString("|")
            // Themes are saved as ordinals, so reordering ThemeScheme entries would remap choices
            // that were already saved.
            it[KEY_PLAYER_BACKGROUNDS] = prefs.playerThemes.joinToString("|") { theme -> theme.ordinal.toString() }
        }
    }
}
