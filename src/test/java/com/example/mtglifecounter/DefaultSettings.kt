package com.example.mtglifecounter

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.mtglifecounter.data.GamePrefs
import com.example.mtglifecounter.data.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * The app's DataStore outlives a Robolectric test, while the main looper's queue does not, and
 * DataStore runs a save's changes on the saving coroutine's thread. After each test this lets the
 * test's own saves finish on the main looper, then puts the default settings back for the next.
 */
class DefaultSettings : ExternalResource() {
    override fun after() {
        val reset = CoroutineScope(Dispatchers.IO).async {
            SettingsRepository(ApplicationProvider.getApplicationContext()).save(GamePrefs())
        }
        while (!reset.isCompleted) shadowOf(Looper.getMainLooper()).idle()
        runBlocking { reset.await() }
    }
}
