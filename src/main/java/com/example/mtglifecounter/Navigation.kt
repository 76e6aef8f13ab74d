/*
 * Runs a two-screen flow on one back stack. Setup is the root. Starting a game passes the chosen
 * preferences to a view model that both screens share, then pushes the game key. Back or leaving
 * the game pops that key.
 */
package com.example.mtglifecounter

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import com.example.mtglifecounter.ui.game.GameScreen
import com.example.mtglifecounter.ui.setup.SetupScreen
import com.example.mtglifecounter.viewmodel.GameViewModel

@Composable
fun MainNavigation() {
    // The stack starts with only the setup key, so popping the game key always returns to setup.
    val backStack = rememberNavBackStack(SetupRoute)
    // Shared by the setup and game screens
    val gameViewModel: GameViewModel = viewModel()

    NavDisplay(
        backStack = backStack,
        onBack = { backStack.removeLastOrNull() },
        entryProvider = entryProvider {
            entry<SetupRoute> {
                // The view model receives the preferences before the game key is pushed.
                SetupScreen(
                    onStartGame = { prefs ->
                        gameViewModel.startGame(prefs)
                        backStack.add(GameRoute)
                    }
                )
            }
            entry<GameRoute> {
                // Pops the game key, uncovering the setup entry beneath it.
                GameScreen(
                    viewModel = gameViewModel,
                    onBackToSetup = { backStack.removeLastOrNull() }
                )
            }
        }
    )
}
