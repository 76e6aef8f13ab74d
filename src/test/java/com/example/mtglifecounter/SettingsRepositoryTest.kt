/*
 * Checks SettingsRepository by saving prefs and reading the first value of prefsFlow back, inside
 * runBlocking.
 */
package com.example.mtglifecounter

import androidx.test.core.app.ApplicationProvider
import com.example.mtglifecounter.data.GamePrefs
import com.example.mtglifecounter.data.SettingsRepository
import com.example.mtglifecounter.data.ThemeScheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsRepositoryTest {
    @get:Rule
    val settings = DefaultSettings()

    private val repo = SettingsRepository(ApplicationProvider.getApplicationContext())

    @Test
    fun themesComeBackButANameWithTheSeparatorResetsAllNames() = runBlocking {
        val themes = listOf(ThemeScheme.BLUE, ThemeScheme.RANDOM) + ThemeScheme.entries.take(4)
        // "A|B" contains the separator, so all names read back as the GamePrefs defaults while the
        // six themes survive.
        repo.save(GamePrefs(playerNames = listOf("A|B") + List(5) { "P$it" }, playerThemes = themes))
        val read = repo.prefsFlow.first()
        assertEquals(themes, read.playerThemes)
        assertEquals(GamePrefs().playerNames, read.playerNames)
    }
}
